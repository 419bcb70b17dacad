/*
 * Shows the news list of one channel taken from AdvDataShare.channelBean and loads further pages
 * as the user pulls up. onCreate reads count, page and num, sets the title from one channel and
 * builds the request from another. ListTask fetches the page numbered by dataPage, appends parsed
 * rows to list and posts NEWSLISTBEAN_DATA_END or DATA_END to mHandler. onLoadMore advances
 * dataPage and fetches again until DATA_END sets ifFinish, and tapping a row opens MainMessage.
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
import java.util.Collection;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.EmploymentAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.Constants;

public class EmploymentActivity extends ManagersActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener{
	TextView titTextView;
	ImageView title_back_img;
	XListView listView;
	private EmploymentAdapter adapter = null;
	/**
	 * Grows across pages; the adapter is refreshed with the whole list each time.
	 */
	private List<NewsListBean> list = new ArrayList<NewsListBean>();
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	/**
	 * count picks the channel for the request URL, while page and num together pick the channel
	 * for the title.
	 */
	int count,page,num;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_collection);
		initGeneral(this);
		Intent intent = getIntent();
		count = intent.getExtras().getInt("count");
		page = intent.getExtras().getInt("page");
		num = intent.getExtras().getInt("num");
		initView();
		setListData();
	}
	private void initView() 
	{
		titTextView = (TextView) findViewById(R.id.top_title_tv);
		// The index is page*PAGECOUNT+num; for page 1 and num 2 it is PAGECOUNT+2.
		AdvDataShare.title = AdvDataShare.channelBean.get(page*Constants.PAGECOUNT+num).getTitle();

		titTextView.setText(AdvDataShare.title);
		listView = (XListView) findViewById(R.id.xListView);
		
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		
		title_back_img.setOnClickListener( this );

		adapter  = new EmploymentAdapter(getBaseContext());
	}
	public void setListData()
	{
		if(Utils.isConnect(mContext))
		{
			Utils.onCreateDialog(mContext);
			// No page number here: ListTask appends dataPage to this URL on each request.
			httpUrl = mServersPort.News_List(AdvDataShare.channelBean.get(count).getChid());
			mTaskManager.submit(new ListTask(Task.TASK_PRIORITY_HIGH));
		}
		else{
			mToastShow.show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Reads from the adapter's list, which is the same set of rows refreshed in mHandler.
		String itemId = adapter.getList().get(position).getIid();
		/* 传 收藏和复制的URL*/
		String page_url = "News_Page?id=";
		String disCount_url = "News_DisCount?id=";
		Intent intent = new Intent();
		intent.putExtra("mainlistName", adapter.getList().get(position).getTitle());
		intent.putExtra("count", position);
		intent.putExtra("id", itemId);
		intent.putExtra("page_url", page_url);
		intent.putExtra("disCount_url", disCount_url);
		intent.setClass(this, MainMessage.class);
		startActivity(intent);
	}
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case NEWSLISTBEAN_DATA_END:
				{
					adapter.refresh(list);
					listView.setAdapter(adapter);
					// Scrolls to the first row of the newest page, taking 12 rows per page: after
					// page 3 it selects row (3-1)*12 = 24.
					listView.setSelection((dataPage-1)*12);
					Utils.onfinishDialog();
				}
					break;
				case DATA_END:
				{
					// Stops further paging in onLoadMore. A connection failure also lands here,
					// since the reply stays null.
					ifFinish =true;
					mToastShow.show(R.string.not_data);
					Utils.onfinishDialog();
				}
				break;
			}
		}
	};
	/**
	 * 拼串，用于获得新闻列表
	 */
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
			// The request is made only for this contentSign. Otherwise newsListString stays null
			// and DATA_END is sent.
			if (AdvDataShare.contentSign.equals("EmploymentActivity"))
			{
				try {
					// The page number is concatenated onto the URL, e.g. page 2 adds "2".
					newsListString = mProtocol.getJsonData(httpUrl+dataPage);
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}			
			}
			if (newsListString != null && !newsListString.isEmpty()&&!newsListString.equals("[]")) 
			{
				Type listType = new TypeToken<ArrayList<NewsListBean>>(){}.getType();
				Gson gson = new Gson();
				list.addAll((Collection<? extends NewsListBean>) gson.fromJson(newsListString, listType));
				mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
			}else 
			{
				mHandler.sendEmptyMessage(DATA_END);
			}
		}
	}
	@Override
	public void onLoadMore()
	{
		// Once ifFinish is set a pull-up does nothing; otherwise the next page number is used
		// before fetching.
		if (!ifFinish) 
		{
			dataPage ++;
			setListData();
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.title_back_img: // 返回键，关闭当前Activity
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() 
	{
		list.clear();
		super.onDestroy();
	}
}
