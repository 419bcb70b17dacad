/*
 * Shows a paged list of news, show or search items fetched as JSON. onCreate builds the request
 * URL from the shared AdvDataShare.contentSign, then setListData submits a ListTask to
 * mTaskManager. The task appends the fetched page to newsList and posts a message to mHandler,
 * which refreshes the adapter and scrolls to the new page, or flags the end of the data. Each
 * pull-to-load raises dataPage and repeats the fetch until ifFinish is set. Tapping an item opens
 * a detail screen chosen by the same content sign.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.NewsListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.A_C;

public class NotMenuNewsListActivity extends ManagersActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	private ImageView title_back_img;
	private TextView txtTextView;
	
	/**
	 * Holds every page loaded so far, because pages are appended and never cleared, so the adapter
	 * always receives the whole accumulated list.
	 */
	private List<NewsListBean> newsList = new ArrayList<NewsListBean>();
	private XListView listView;
	private NewsListAdapter adapter;
	/**
	 * Message code for a page that was parsed and appended; DATA_END is the other outcome the
	 * handler handles.
	 */
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_xml);
		// Order matters: initView creates the adapter and list view that mHandler uses, and
		// getHttpUrl must set httpUrl before setListData's task reads it.
		initGeneral(this);
		initView();
		getHttpUrl();
		setListData();
	}
	
	/**
	 * For SEARCH_RESULTS the URL comes from the search string and no intent extras are read. NEWS_LIST and
	 * SHOW_LIST need the intent to carry "FatherId" and "position". Any other sign leaves httpUrl
	 * unchanged.
	 */
	public void getHttpUrl()
	{
		if(AdvDataShare.contentSign.equals(A_C.SEARCH_RESULTS))
		{
			httpUrl = mServersPort.News_SchAll(AdvDataShare.grabbleStr);
		}
		else{
			final Intent intent = getIntent();
			FatherId = intent.getExtras().getString("FatherId");
			position = intent.getExtras().getInt("position");
			if(AdvDataShare.contentSign.equals(A_C.NEWS_LIST))
			{
				httpUrl = mServersPort.News_List(FatherId);
			}
			else if(AdvDataShare.contentSign.equals(A_C.SHOW_LIST))
			{
				httpUrl = mServersPort.Show_List(FatherId);
			}
		}
	}
	
	public void setListData()
	{
		// Without a connection no task is submitted and only the toast is shown.
		if (Utils.isConnect(mContext))
		{
			// The loading dialog opens only when ISMENU is false, while the handler closes the
			// dialog in both of its cases.
			if(!AdvDataShare.ISMENU)
			{
				Utils.onCreateDialog(this);
			}
			mTaskManager.submit(new ListTask(Task.TASK_PRIORITY_HIGH));
			
		} else
		{
			mToastShow.show();
		}
	}

	private void initView()
	{
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.xListView);
		// Enabling pull-load makes XListView call onLoadMore, which drives the paging.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// The adapter is not attached yet; the handler calls setAdapter once the first page has
		// arrived.
		adapter = new NewsListAdapter(this);
	}

	class ListTask extends Task
	{
		public ListTask(int priority)
		{
			super(priority);
		}

		@Override
		protected void doTask()
		{
			String newsListString = null;
			try
			{
				// The page number is appended to httpUrl as plain text, so with dataPage 2 the
				// request string ends in 2.
				newsListString = mProtocol.getJsonData(httpUrl + dataPage);
			}catch (HttpHostConnectException e)
			{
				e.printStackTrace();
			} catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
			}
			// A null, empty or "[]" reply all mean there are no more items.
			if (newsListString == null || newsListString.isEmpty() || newsListString.equals("[]"))
			{
				
				mHandler.sendEmptyMessage(DATA_END);
			} else
			{
				// The anonymous TypeToken subclass keeps the generic type ArrayList<NewsListBean>,
				// so Gson builds NewsListBean objects instead of generic maps.
				Type listType = new TypeToken<ArrayList<NewsListBean>>(){}.getType();
				Gson gson = new Gson();
				newsList.addAll((gson.fromJson(newsListString, listType)));
				mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
			}
		}
	}

	public Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case NEWSLISTBEAN_DATA_END:
				// The adapter is handed the full list and attached again on every page.
				adapter.refresh(newsList);
				listView.setAdapter(adapter);
				// Treats each page as 12 rows and jumps to the first row of the newest one; with
				// dataPage 3 the list scrolls to position 24.
				listView.setSelection((dataPage-1)*12);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				// no (more) data was returned
				ifFinish = true;
				mToastShow.show(R.string.not_data);
				Utils.onfinishDialog();
				break;
				
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.putExtra("count", position);
		intent.putExtra("mainlistName", adapter.getList().get(position).getTitle());
		// Show items (SHOW_LIST) open ZhWebActivity keyed by getId with extra fields. Everything
		// else opens MainMessage keyed by getIid.
		if(AdvDataShare.contentSign.equals(A_C.SHOW_LIST))
		{
			String itemId = adapter.getList().get(position).getId();
			String page_url = "Show_Page?id=";
			String disCount_url = " ";
			intent.putExtra("id", itemId);
			intent.putExtra("page_url", page_url);
			intent.putExtra("disCount_url", disCount_url);
			intent.putExtra("logo", adapter.getList().get(position).getLogo());
			intent.putExtra("regtime", adapter.getList().get(position).getRegtime());
			intent.putExtra("master", adapter.getList().get(position).getMaster());
			intent.putExtra("status", adapter.getList().get(position).getStatus());
			intent.setClass(this, ZhWebActivity.class);
		}
		else
		{
			String itemId = adapter.getList().get(position).getIid();
			String page_url = "News_Page?id=";
			String disCount_url = "News_DisCount?id=";
			intent.putExtra("id", itemId);
			intent.putExtra("page_url", page_url);
			intent.putExtra("disCount_url", disCount_url);
			intent.setClass(this, MainMessage.class);
		}
		startActivity(intent);
	}

	public void onLoadMore()
	{
		// Once DATA_END has set ifFinish, further pulls neither raise dataPage nor fetch.
		if(!ifFinish)
		{
			dataPage+=1;
			setListData();
		}		
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.title_back_img:
			finish();
			break;
		}
	}
}
