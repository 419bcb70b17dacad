/*
 * Shows a paged news list for the menu channel at index "count" of MenuActivity.list, 12 items a
 * page, and opens an item's detail screen when it is tapped. setListData sets the base URL and
 * submits NewListTask. The task appends dataPage, parses the JSON into NewsListBean rows, adds
 * them to the shared list and signals mHandler. The handler refreshes the adapter, marks the end
 * with a no-data toast, or reports a network error. onLoadMore raises dataPage until an empty page
 * has set ifFinish.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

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

/**
 * 资讯列表
 * 
 */
public class NewsListActivity extends ManagersActivity implements
	XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView listView;
    private NewsListAdapter adapter;
    /**
     * Holds every page loaded so far. The task appends to it and refreshAdapter hands it to the
     * adapter.
     */
    private List<NewsListBean> list = new ArrayList<NewsListBean>();
    private String type;
    /**
     * Index into MenuActivity.list. It must be in range, because setListData reads that entry's
     * chid on every load.
     */
    int count;
    private String typeId;

    public static final int NEWSLISTBEAN_DATA_END = 1001;
    /**
     * The Handler is created on the main thread during construction, so list and dialog updates
     * from the task run on the UI thread.
     */
    public Handler mHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case NEWSLISTBEAN_DATA_END:

		refreshAdapter();
		Utils.onfinishDialog();

		break;
	    case DATA_END:
		ifFinish = true;
		// Unlike the needs list, reaching the end here also tells the user there is no more data.
		mToastShow.show(R.string.not_data);
		Utils.onfinishDialog();
		break;
	    // The server could not be reached.
	    case NET_ERROR:
		onNetError();
		break;
	    }
	};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.news_list_xml);
	initGeneral(this);
	final Intent intent = getIntent();
	count = intent.getExtras().getInt("count");
	type = intent.getExtras().getString("type");
	typeId = intent.getExtras().getString("typeId");
	initView();
	setListData();
    }

    public void setListData() {
	if (Utils.isConnect(mContext)) {
	    if (!AdvDataShare.ISMENU) {
		Utils.onCreateDialog(this);
	    }
	    // the page number is appended by the task
	    httpUrl = "News_List?id=" + MenuActivity.list.get(count).getChid()
		    + "&size=12&page=";
	    mTaskManager.submit(new NewListTask(Task.TASK_PRIORITY_HIGH));
	} else {
	    // Nothing was asked for, so the next load asks for this page again.
	    dataPage--;
	    mToastShow.show();
	}
    }

    private void initView() {
	listView = (XListView) findViewById(R.id.xListView);
	listView.setPullLoadEnable(true);
	listView.setOnItemClickListener(this);
	listView.setXListViewListener(this);
	adapter = new NewsListAdapter(this);
    }

    class NewListTask extends Task {

	public NewListTask(int priority) {

	    super(priority);
	}

	@Override
	protected void doTask() {
	    try {
		String newsListString = mProtocol.getJsonData(httpUrl
			+ dataPage);
		// Both an empty body and "[]" count as the end of the data.
		if (!newsListString.isEmpty() && !newsListString.equals("[]")) {
		    Type listType = new TypeToken<ArrayList<NewsListBean>>() {
		    }.getType();
		    Gson gson = new Gson();
		    // Rows are appended rather than replaced, so earlier pages stay in the list.
		    list.addAll(gson.fromJson(newsListString, listType));
		    mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
		} else {
		    mHandler.sendEmptyMessage(DATA_END);
		}
	    } catch (HttpHostConnectException e) {
		e.printStackTrace();
		mHandler.sendEmptyMessage(NET_ERROR);
	    } catch (ConnectTimeoutException e) {
		e.printStackTrace();
		mHandler.sendEmptyMessage(NET_ERROR);
	    }
	}

    }

    @Override
    public void onLoadMore() {
	// ifFinish is set by the DATA_END message once an empty page comes back, which stops paging.
	if (!ifFinish) {
	    dataPage++;
	    setListData();
	}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	String page_url = "News_Page?id=";
	String disCount_url = "News_DisCount?id=";
	String itemId = adapter.getList().get(position).getIid();
	// The detail screen gets the item's iid as "id", while its chid is stored in
	// AdvDataShare.messageId.
	AdvDataShare.messageId = adapter.getList().get(position).getChid();
	System.out.println(" messageId  " + AdvDataShare.messageId);

	AdvDataShare.contentSign = "MainListViewAdapter";
	// The "type" extra this screen received is passed on through AdvDataShare.infoType for the
	// detail screen.
	AdvDataShare.infoType = type;
	Intent intent = new Intent();
	intent.putExtra("count", position);
	intent.putExtra("mainlistName", adapter.getList().get(position)
		.getTitle());
	intent.putExtra("id", itemId);
	intent.putExtra("page_url", page_url);
	intent.putExtra("disCount_url", disCount_url);
	intent.setClass(this, MainMessage.class);
	// The detail screen gets the "News_Page?id=" and "News_DisCount?id=" prefixes together with
	// the item's iid. Request code 100.
	startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新数据
     */
    private void refreshAdapter() {
	adapter.refresh(list);
	// Setting the adapter again resets the scroll, so the next line moves to the first row of the
	// newest page.
	listView.setAdapter(adapter);
	// Example: after the second page, dataPage is 2, so the selection moves to row 12.
	listView.setSelection((dataPage - 1) * 12);
    }

    @Override
    protected void onDestroy() {
	// Empties the rows when the screen is destroyed.
	list.clear();
	super.onDestroy();
    }

}
