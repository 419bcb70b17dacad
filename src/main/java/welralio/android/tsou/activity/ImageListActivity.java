/*
 * Shows a paged grid of image items fetched from the server as JSON, twelve to a page. onCreate
 * reads the "count", "type" and "typeId" extras and calls setListData, which stores a URL prefix
 * ending in "page=" in the inherited httpUrl. ImageListTask then appends dataPage, parses the
 * reply with Gson into the shared list and posts a message to mHandler, which rebinds the adapter.
 * Pulling up the XListView calls onLoadMore, which raises dataPage and repeats the same path until
 * an empty reply sets ifFinish.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.ImageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.TypeConstant;

public class ImageListActivity extends ManagersActivity implements
		XListView.IXListViewListener {
	/**
	 * 列表数据
	 */
	private List<ImageListBean> list = new ArrayList<ImageListBean>();
	private ImageListAdapter adapter;
	private XListView listView;
	private String type, typeId;
	/**
	 * Message code that mHandler answers by rebinding the adapter and closing the progress dialog.
	 */
	public static final int IMAGE_DATA_END = 1001;
	/**
	 * Index from the "count" extra: it picks the MenuActivity.list entry whose chid goes into the
	 * URL, or the listing variant in allProt; it is kept so onLoadMore can rebuild the same URL.
	 */
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_xml);
		initGeneral(this);
		EffectConstant.news = true;
		initView();
		Intent intent = getIntent();
		 // getExtras() must not be null here, so the launching Intent has to carry these extras or
		 // onCreate throws a NullPointerException.
		 count = intent.getExtras().getInt("count");
		type = intent.getExtras().getString("type");
		typeId = intent.getExtras().getString("typeId");

		// 加载列表数据
		setListData(count);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	public void setListData(int count) {
		// Only the URL prefix is set here; the task appends the page number, so "Pro_List?id=" +
		// chid + "&size=12&page=" becomes "...&page=2" when dataPage is 2.
		if (Utils.isConnect(mContext)) {
			if (EffectConstant.ISALL) {// 判断产品馆
				allProt(count);
			} else {
				// type is compared with equals, so a null "type" extra throws here whenever ISALL
				// is false.
				if (type.equals(TypeConstant.IMAGE)) {// 判断类型
					
					
					if (!EffectConstant.LISTSHOW) {
						
						httpUrl = "News_List?id="
								+ MenuActivity.list.get(count).getChid()
								+ "&size=12&page=";
					
						
					}
				} else if (type.equals(TypeConstant.PRODUCT)) {
					httpUrl = "Pro_List?id="
							+ MenuActivity.list.get(count).getChid()
							+ "&size=12&page=";
				} else if (type.equals("group")) {
					httpUrl = "Group_List?id="
							+ MenuActivity.list.get(count).getChid()
							+ "&size=12&page=";
				} else if (type.equals(TypeConstant.COMPANY)) {
					httpUrl = "Company_List?id="
							+ MenuActivity.list.get(count).getChid()
							+ "&size=12&page=";
				}
			}
			// The IMAGE_DATA_END and DATA_END branches of mHandler close the dialog opened here.
			if (!AdvDataShare.ISMENU) {
				 Utils.onCreateDialog(this);
			}
			mTaskManager.submit(new ImageListTask(Task.TASK_PRIORITY_HIGH));
			
			
		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	/**
	 * Count 0 picks the plain product list, and 1, 2 and 3 pick the recommended list with str=new,
	 * top and hot; onClickALL chooses between the Pro_ListSon* and Pro_List* endpoints, both keyed
	 * by AdvDataShare.chid.
	 */
	private void allProt(int count) {
		if (EffectConstant.onClickALL) {//判断得到产品馆是全部的ID还是产品推荐的
			if (count == 0) {
				httpUrl = "Pro_ListSon?id=" + AdvDataShare.chid
						+ "&size=12&page=";
			}else if (count == 1) {
				httpUrl = "Pro_ListSonTj?id=" + AdvDataShare.chid
						+ "&str=new&size=12&page=";
			} else if (count == 2) {
				httpUrl = "Pro_ListSonTj?id=" + AdvDataShare.chid
						+ "&str=top&size=12&page=";
			} else if (count == 3) {
				httpUrl = "Pro_ListSonTj?id=" + AdvDataShare.chid
						+ "&str=hot&size=12&page=";
			}
			
		} else {
			if (count == 0) {
				httpUrl = "Pro_List?id=" + AdvDataShare.chid + "&size=12&page=";
			} else if (count == 1) {
				httpUrl = "Pro_ListTj?id=" + AdvDataShare.chid
						+ "&str=new&size=12&page=";
			} else if (count == 2) {
				httpUrl = "Pro_ListTj?id=" + AdvDataShare.chid
						+ "&str=top&size=12&page=";
			} else if (count == 3) {
				httpUrl = "Pro_ListTj?id=" + AdvDataShare.chid
						+ "&str=hot&size=12&page=";
			}
		}
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);
		// The adapter is built here but is attached to the list only in refreshAdapter, after a
		// page has been parsed.
		adapter = new ImageListAdapter(this, getWindowManager());
	}

	

	@Override
	public void onLoadMore() {
		// ifFinish is set once the server returns an empty page (message DATA_END); after that,
		// pulling up loads nothing more.
		if (!ifFinish) {
			dataPage++;
			setListData(count);
		}
	}
/**
 * adapter数据
 */
	private void refreshAdapter() {
		adapter.setType(type, typeId);
		adapter.refresh(list);
		listView.setAdapter(adapter);
		// Setting the adapter again shows the list from the top, so this scrolls to the first row
		// of the newest page; with dataPage 3 that is row (3 - 1) * 12 = 24.
		listView.setSelection((dataPage - 1) * 12);

	}

	@Override
	protected void onDestroy() {
		
		// Drops the loaded items before the activity is torn down.
		list.clear();
		super.onDestroy();
	}

	class ImageListTask extends Task {

		public ImageListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {

			try {
				// This method changes no views; it reports each outcome to mHandler as a message
				// code.
				String listString = Protocol.getInstance(ImageListActivity.this)
						.getJsonData(httpUrl + dataPage);
				// Both an empty body and "[]" count as the end of the data.
				if (!listString.isEmpty() && !listString.equals("[]")) {// 判断是否有新闻列表数据
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds ImageListBean objects rather than untyped maps.
					Type listType = new TypeToken<ArrayList<ImageListBean>>() {
					}.getType();
					Gson gson = new Gson();
					list.addAll((ArrayList<ImageListBean>) gson.fromJson(
							listString, listType));// 解析json数组放到list里面
					mHandler.sendEmptyMessage(IMAGE_DATA_END);// 发消息通知主线程刷新列表
				} else {
					mHandler.sendEmptyMessage(DATA_END);// 没有数据时发送结束消息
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

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case IMAGE_DATA_END:
				refreshAdapter();
				Utils.onfinishDialog();
				break;
			// Marks the list finished, shows the not_data toast and closes the progress dialog.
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
