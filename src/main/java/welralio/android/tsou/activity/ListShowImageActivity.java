/*
 * Lists items under a parent id, fetched page by page as JSON, and opens MainMessage for a tapped
 * row. onCreate reads "position" and "FatherId" into inherited fields, builds the views and calls
 * setListData, which asks mServersPort for a URL prefix and submits ListTask. The task appends
 * dataPage, parses the reply into the shared list and posts a message that mHandler answers by
 * refreshing the adapter. onLoadMore raises dataPage and repeats this path until an empty reply
 * sets ifFinish.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import norvilia.android.tsou.adapter.ListShowImageAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.StaticConstant;

public class ListShowImageActivity extends ManagersActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Message code for a non-empty page that has been added to list.
	 */
	private final int NEWSLISTBEAN_DATA_END = 1001;
	/**
	 * 列表数据
	 */
	private List<NewsListBean> list = new ArrayList<NewsListBean>();
	private ListShowImageAdapter adapter;
	private XListView listView;
	private TextView txtTextView;
	private ImageView titBackImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_xml);
		initGeneral(this);
		Intent intent = getIntent();
		// position and FatherId are inherited fields; FatherId later selects the listing in
		// setListData.
		position = intent.getExtras().getInt("position");
		FatherId = intent.getExtras().getString("FatherId");
		initView();
		// 加载列表数据
		setListData();
	}

	private void initView() {
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		// The title comes from the shared AdvDataShare.title, not from this Intent.
		txtTextView.setText(AdvDataShare.title);
		titBackImg = (ImageView) findViewById(R.id.title_back_img);
		titBackImg.setVisibility(View.VISIBLE);
		titBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ListShowImageActivity.this.finish();
			}
		});
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);

		adapter = new ListShowImageAdapter(this);
	}

	public void setListData() {// 判读有无网络
		if (Utils.isConnect(mContext)) {// 有网络则从网络中获取数据
			// The URL built from FatherId is used as a prefix; ListTask appends the page number to
			// it.
			httpUrl = mServersPort.Company_List_latorlog(FatherId);
			mTaskManager.submit(new ListTask(Task.TASK_PRIORITY_HIGH));
		}else{//否则提示请求网络
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's chid is stored in the shared AdvDataShare.messageId before MainMessage
		// starts.
		AdvDataShare.messageId = list.get(position).getChid();
		Intent intent = new Intent();
		if(EffectConstant.GPS){
			// With GPS on, the row's maplat and maplng strings become the shared route end point;
			// a non-numeric value makes Double.valueOf throw NumberFormatException.
			StaticConstant.endLatitude = Double.valueOf(list.get(position).getMaplat());//终点的纬度
			StaticConstant.endLongitude = Double.valueOf(list.get(position).getMaplng());//终点的经度
			intent.putExtra("maplat", list.get(position).getMaplat());
			intent.putExtra("maplng", list.get(position).getMaplng());
		}
		// Records which screen opened MainMessage.
		AdvDataShare.contentSign = "ListShowImageActivity";
		String page_url = "News_Page?id=";
		String disCount_url = "";
		String itemId = adapter.getList().get(position).getIid();// 获取要传到再下一个界面的titleId

		// MainMessage receives the row index, title, item id and the two URL prefixes in these
		// extras.
		intent.putExtra("count", position);
		intent.putExtra("mainlistName", adapter.getList().get(position).getTitle());// 获取文章类
		// 别标题
		intent.putExtra("id", itemId);
		intent.putExtra("page_url", page_url);
		intent.putExtra("disCount_url", disCount_url);
		intent.setClass(this, MainMessage.class);
		startActivity(intent);

	}

	@Override
	public void onLoadMore() {
		if (!ifFinish) {
			dataPage++;
			setListData();
		}
	}

	@Override
	protected void onDestroy() {

		// Drops the loaded items before the activity is torn down.
		list.clear();
		super.onDestroy();
	}

	class ListTask extends Task {

		public ListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {

			// Stays null when either connection exception is caught, and the check below turns
			// that into NET_ERROR.
			String newsListString = null;
			try {
				newsListString = mProtocol.getJsonData(httpUrl + dataPage);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			// 请求失败时没有数据可解析
			if (newsListString == null) {
				mHandler.sendEmptyMessage(NET_ERROR);
				return;
			}
			if (!newsListString.isEmpty() && !newsListString.equals("[]")) {// 判断是否有新闻列表数据
				// The anonymous TypeToken subclass keeps the element type, so Gson builds
				// NewsListBean objects rather than untyped maps.
				Type listType = new TypeToken<ArrayList<NewsListBean>>() {
				}.getType();
				Gson gson = new Gson();
				list.addAll((ArrayList<NewsListBean>) gson.fromJson(
						newsListString, listType));// 解析json数组放到list里面
				mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);// 发消息通知主线程刷新列表
			} else {
				mHandler.sendEmptyMessage(DATA_END);// 没有数据时发送结束消息
			}
		}
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case NEWSLISTBEAN_DATA_END:
				adapter.refresh(list);
				listView.setAdapter(adapter);
				// Setting the adapter again shows the list from the top, so this jumps to the
				// first row of the newest page (12 a page).
				listView.setSelection((dataPage - 1) * 12);
				Utils.onfinishDialog();
				break;
			// DATA_END marks an empty or "[]" response: further loading stops and the dialog closes.
			case DATA_END:
				ifFinish = true;
				mToastShow.show(R.string.not_data);
				Utils.onfinishDialog();
				break;
			// The server could not be reached.
			case NET_ERROR:
				onNetError();
				break;
			default:
				break;
			}
		}
	};
}
