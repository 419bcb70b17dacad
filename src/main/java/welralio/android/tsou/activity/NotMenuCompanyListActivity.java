/*
 * Shows a paged list of companies under the FatherId from the intent. setListData shows a progress
 * dialog and submits ImageListTask. The task fetches httpUrl followed by the page number and
 * appends the parsed rows to list. It then posts IMAGE_DATA_END, DATA_END or NET_ERROR to
 * mHandler, which rebinds the list, marks the end, or reports the error on the main thread.
 * onLoadMore moves dataPage forward and repeats until ifFinish is set. dataPage, ifFinish,
 * httpUrl, position and FatherId are fields inherited from ManagersActivity.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import norvilia.android.tsou.adapter.ImageCompanyAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CompanyImageBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

public class NotMenuCompanyListActivity extends ManagersActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private ImageCompanyAdapter adapter;
	private ImageView title_back_img;
	private TextView txtTextView;
	private final int IMAGE_DATA_END = 1001;
	private XListView listView;
	/**
	 * Holds the rows of every page loaded so far; pages are appended and never cleared before
	 * onDestroy.
	 */
	private List<CompanyImageBean> list = new ArrayList<CompanyImageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_menu_image_list);
		initGeneral(this);
		Intent intent = this.getIntent();
		// The starting intent must carry extras, or getExtras() gives no Bundle to read from.
		position = intent.getExtras().getInt("position");
		FatherId = intent.getExtras().getString("FatherId");
		initView();
		setListData();
	}

	public Handler mHandler = new Handler() {// 处理服务器返回的数据
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_DATA_END:
				adapter.setType(AdvDataShare.infoType, AdvDataShare.typeid);
				adapter.refresh(list);// 数据装进adapte
				listView.setAdapter(adapter);
				// Jumps to the first row of the newest page when each page has 12 rows: page 3
				// goes to row 24.
				listView.setSelection(12 * (dataPage - 1));// 翻页第一列显示
				Utils.onfinishDialog();
				break;
			case DATA_END:
				// Once set, onLoadMore stops asking for pages.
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

	/*
	 * 设置list视图的数据即发送http请求
	 */
	public void setListData() {
		if (Utils.isConnect(mContext)) {
			Utils.onCreateDialog(mContext);
			// The base URL is rebuilt on every call; ImageListTask appends the page number to it.
			httpUrl = mServersPort.Company_List(FatherId);
			mTaskManager.submit(new ImageListTask(Task.TASK_PRIORITY_HIGH));
		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	/*
	 * 网络获取数据线程 接受到数据就发送Message 展示在UI
	 */
	class ImageListTask extends Task {
		public ImageListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String listString = mProtocol.getJsonData(httpUrl
						+ dataPage);
				// An empty body or an empty JSON array means there are no more pages.
				if (!listString.isEmpty() && !listString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<CompanyImageBean>>() {
					}.getType();
					Gson gson = new Gson();
					list.addAll((Collection<? extends CompanyImageBean>) gson
							.fromJson(listString, listType));
					mHandler.sendEmptyMessage(IMAGE_DATA_END);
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

	private void initView() {
		txtTextView = (TextView) this.findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		title_back_img = (ImageView) this.findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);
		listView = (XListView) this.findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);// 分界线
		adapter = new ImageCompanyAdapter(NotMenuCompanyListActivity.this,
				getWindowManager());
	}

	@Override
	public void onLoadMore() {
		// dataPage is moved forward before the request, so the task asks for the next page.
		if (!ifFinish) {
			dataPage++;
			setListData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		list.clear();
		super.onDestroy();
	}

}
