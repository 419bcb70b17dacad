/*
 * Shows one menu tab's company list, twelve entries a page, using the chid of the
 * MenuActivity.list entry at the index passed as count. Each fetched page is appended to the list
 * and the adapter is refreshed with the whole list. An empty reply marks the end, so onLoadMore
 * stops asking for more.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

public class MenuCompanyListActivity extends ManagersActivity implements XListView.IXListViewListener {
	private XListView listView;
	public ImageCompanyAdapter adapter;
	private List<CompanyImageBean> list = new ArrayList<CompanyImageBean>();
	int count;
	private String type;// 接收类型
	private String typeId;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_image_list);
		initGeneral(this);
		Intent intent = getIntent();
		type = intent.getExtras().getString("type");
		typeId = intent.getExtras().getString("typeId");
		count = intent.getExtras().getInt("count");
		initView();
		setListData(count);
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);
		adapter = new ImageCompanyAdapter(this, getWindowManager());
	}

	public void setListData(int count) {
		if (Utils.isConnect(mContext)) {
			// Inside a menu, ISMENU is already true, so no second dialog is opened.
			if (!AdvDataShare.ISMENU) {
				Utils.onCreateDialog(this);
			}
			 // The page number is left off here and appended when the task runs. For example, chid
			 // 5 and dataPage 2 give "Company_List?id=5&size=12&page=2". Because count indexes the
			 // shared menu list, that list must still be filled when this runs.
			 httpUrl = "Company_List?id="+MenuActivity.list.get(count).getChid()+"&size=12&page=";
			mTaskManager.submit(new ImageListTask(Task.TASK_PRIORITY_HIGH));
		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	public static final int IMAGE_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_DATA_END:
				// type and typeId are the values this tab was started with.
				adapter.setType(type,typeId);
				adapter.refresh(list);
				listView.setAdapter(adapter);
				// Setting the adapter again shows the list from the top, so this jumps to the
				// first row of the newest page (12 a page).
				listView.setSelection((dataPage - 1) * 12);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				// Once this is set, onLoadMore no longer advances the page or sends requests.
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

	class ImageListTask extends Task {
		public ImageListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			String listString;
			try {
				listString = mProtocol.getJsonData(httpUrl + dataPage);
				if (!listString.isEmpty() && !listString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<CompanyImageBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Pages accumulate in list, and the handler passes the whole list to the
					// adapter.
					list.addAll((Collection<? extends CompanyImageBean>) gson.fromJson(listString, listType));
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

	@Override
	public void onLoadMore() {
		if (!ifFinish) {
			// If setListData finds no connection it steps dataPage back, so the page number only
			// stays advanced when a request is actually sent.
			dataPage++;
			setListData(count);
		}
	}

	@Override
	protected void onDestroy() {
		list.clear();
		super.onDestroy();
	}

}
