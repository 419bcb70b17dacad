/*
 * Lists the user's own comments of one kind, chosen by A_C.ActivityEffect: message, goods or forum
 * comments. Each request fetches page dataPage from the matching endpoint, appends the parsed
 * items to commentList and shows them, and an empty reply marks the end. Tapping an item sets
 * AdvDataShare.title and opens the commented item, passing an id and URL prefixes that depend on
 * the same kind.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.MycommentsListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.MyCommentsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;

public class MyCommentsListActivity extends ManagersActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private XListView listView;
	private MycommentsListAdapter adapter;
	private ImageButton unload_back;
	private TextView listTitle;
	/**
	 * Private code for a loaded page, kept apart from DATA_END and NET_ERROR in the same handler.
	 */
	private final int NEWSLISTBEAN_DATA_END = 1001;
	private List<MyCommentsListBean> commentList = new ArrayList<MyCommentsListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycomments);
		initGeneral(this);
		initView();
		setListData();
	}

	public void setListData() {
		if (Utils.isConnect(mContext)) {
			// The dialog is opened before the URL is chosen and closed by whichever message the
			// task sends back.
			Utils.onCreateDialog(mContext);
			// If ActivityEffect matches none of the three kinds, httpUrl keeps its earlier value.
			if (A_C.ActivityEffect.equals(EffectConstant.my_message_comment)) {
				httpUrl = mServersPort.NewsDis_Local();
			} else if (A_C.ActivityEffect.equals(EffectConstant.my_goods_comment)) {
				httpUrl = mServersPort.ProDis_Local();
			} else if (A_C.ActivityEffect.equals(EffectConstant.my_forum_comment)) {
				httpUrl = mServersPort.BlogRe_Local();
			}

			// The task appends dataPage to httpUrl when it runs, so the page requested is
			// whichever one is current at that moment.
			mTaskManager.submit(new NewListTask(Task.TASK_PRIORITY_HIGH));
		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	private void initView() {
		listTitle = (TextView) findViewById(R.id.myComments_title);
		listTitle.setText(getString(R.string.myComments_en));
		listView = (XListView) findViewById(R.id.myComments_listView);
		unload_back = (ImageButton) findViewById(R.id.unload_back);
		unload_back.setOnClickListener(this);

		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		adapter = new MycommentsListAdapter(this);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				// commentList holds every page loaded so far, so the adapter is refreshed with all
				// of them. The selection then moves to the first row of the newest page; for
				// example, page 2 gives row 12.
				adapter.refresh(commentList);
				listView.setAdapter(adapter);
				listView.setSelection((dataPage - 1) * 12);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				// This stops onLoadMore from asking for any further pages.
				ifFinish = true;
				mToastShow.show(R.string.not_data);
				Utils.onfinishDialog();
				break;
			// The server could not be reached.
			case NET_ERROR:
				onNetError();
				break;
			}
		}
	};

	class NewListTask extends Task {
		public NewListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			String newsListString;
			try {
				newsListString = mProtocol.getJsonData(httpUrl + dataPage);
				if (!newsListString.isEmpty() && !newsListString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<MyCommentsListBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Gson's generic return type lets the parsed list go straight into addAll
					// without a cast.
					commentList.addAll(gson
							.fromJson(newsListString, listType));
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
		if (!ifFinish) {
			dataPage += 1;
			setListData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("count", position);
		// Both shared fields are blanked before opening, so the next screen does not see values
		// left by an earlier one.
		AdvDataShare.contentSign = AdvDataShare.infoType = "";
		// Message and goods comments open MainMessage for a result with request code 100. Each
		// passes the item id, title, and the page and count URL prefixes for its kind.
		if (A_C.ActivityEffect.equals(EffectConstant.my_message_comment)) {
			AdvDataShare.title = getString(R.string.my_message_comment);
			String itemId = adapter.getList().get(position)
					.getIid();
			String page_url = "News_Page?id=";
			String disCount_url = "News_DisCount?id=";
			intent.putExtra("id", itemId);
			intent.putExtra("mainlistName", adapter.getList().get(position).getItitle());
			intent.putExtra("page_url", page_url);
			intent.putExtra("disCount_url", disCount_url);
			intent.setClass(MyCommentsListActivity.this, MainMessage.class);
			startActivityForResult(intent, 100);
		} else if (A_C.ActivityEffect.equals(EffectConstant.my_goods_comment)) {
			AdvDataShare.title = getString(R.string.my_goods_comment);
			// Goods entries take their id and title from the proid and ptitle fields.
			String itemId = adapter.getList().get(position)
					.getProid();
			String page_url = "Pro_Page?id=";
			String disCount_url = "Pro_DisCount?id=";
			intent.putExtra("id", itemId);
			intent.putExtra("mainlistName",
					adapter.getList().get(position)
							.getPtitle());
			intent.putExtra("page_url", page_url);
			intent.putExtra("disCount_url", disCount_url);
			intent.setClass(MyCommentsListActivity.this, MainMessage.class);
			startActivityForResult(intent, 100);
		} else if (A_C.ActivityEffect.equals(EffectConstant.my_forum_comment)) {
			// Forum comments open BBSMessage with only the id and title, as a plain start that
			// expects no result.
			AdvDataShare.title = getString(R.string.my_forum_comment);
			String itemId = adapter.getList().get(position)
					.getBid();
			intent.putExtra("id", itemId);
			intent.putExtra(
					"mainlistName",
					adapter.getList().get(position)
							.getBtitle());
			
			intent.setClass(this,BBSMessage.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unload_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		commentList.clear();
		super.onDestroy();
	}
}
