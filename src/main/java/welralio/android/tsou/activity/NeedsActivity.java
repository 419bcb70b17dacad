/*
 * Shows a paged, two-tab list of supply and demand entries for the channel named by the FatherId
 * extra, and opens one entry's detail screen when it is tapped. setListData keeps the request
 * type, builds the base URL and submits Needs_ListTask. The task appends the current dataPage,
 * parses the JSON into NeedsBean rows, adds them to the shared list and reports back through
 * mHandler. The handler then redraws the list, marks the end of the data or shows a network error.
 * Switching tabs empties the list before loading the other type, and onLoadMore raises dataPage
 * while ifFinish is false.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.NeedsAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NeedsBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

public class NeedsActivity extends ManagersActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Message code for a page that held rows. It is kept apart from the inherited DATA_END and
	 * NET_ERROR codes.
	 */
	public static final int NEEDS_DATA_END = 1000;

	/**
	 * Holds every row loaded so far for the current tab. The task appends pages to it and the
	 * handler hands it to the adapter.
	 */
	private List<NeedsBean> list = new ArrayList<NeedsBean>();
	private XListView xListView;

	private NeedsAdapter adapter;
	private ImageButton gqListBack;
	private Button gq_list_fb;
	private Button btn_qgxx, btn_gyxx;
	/**
	 * Id of the tab button whose type is showing. onClick compares against it so that pressing the
	 * current tab does not reload it.
	 */
	public int shownButtonId;
	/**
	 * Remembers the type of the last request so that onLoadMore asks for further pages of the same
	 * tab.
	 */
	private String needsType = "";
	/**
	 * The Handler is built with no Looper while the activity is being constructed, so it binds to
	 * the main thread. The adapter and dialog calls below therefore run on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEEDS_DATA_END:
				adapter.refresh(list);
				xListView.setAdapter(adapter);
				// Setting the adapter again shows the list from the top, so this jumps to the
				// first row of the newest page (12 a page).
				xListView.setSelection((dataPage - 1) * 12);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				// Once this is set, onLoadMore stops asking for further pages.
				ifFinish = true;
				Utils.onfinishDialog();
				break;
			// The server could not be reached.
			case NET_ERROR:
				onNetError();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needs);
		initGeneral(this);
		Intent intent = getIntent();
		position = intent.getExtras().getInt("position");
		// FatherId must be a decimal integer string, because Integer.valueOf below throws
		// otherwise. The publish screen posts with the resulting AdvDataShare.chid.
		FatherId = intent.getExtras().getString("FatherId");
		initView();
		AdvDataShare.chid = Integer.valueOf(FatherId);
		// Type "1" matches the tab that initView highlights.
		setListData("1");
	}

	private void setListData(String type) {
		needsType = type;
		if (Utils.isConnect(this)) {
			// While AdvDataShare.ISMENU is set, the loading dialog is skipped. The handler still
			// calls onfinishDialog.
			if (!AdvDataShare.ISMENU) {
				Utils.onCreateDialog(this);
			}
			// This is only the base URL. Needs_ListTask appends dataPage to it on each request.
			httpUrl = mServersPort.Needs_List(FatherId, type);
			mTaskManager.submit(new Needs_ListTask(
					Task.TASK_PRIORITY_HIGH));

		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	public void initView() {
		btn_qgxx = (Button) findViewById(R.id.btn_qgxx);
		btn_qgxx.setOnClickListener(this);
		btn_gyxx = (Button) findViewById(R.id.btn_gyxx);
		btn_gyxx.setOnClickListener(this);
		gq_list_fb = (Button) findViewById(R.id.gq_list_fb);
		gq_list_fb.setOnClickListener(this);
		gqListBack = (ImageButton) findViewById(R.id.gq_list_back);
		gqListBack.setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		adapter = new NeedsAdapter(this);
		// Initial tab state. shownButtonId must agree with the type first requested in onCreate.
		btn_gyxx.setBackgroundResource(R.drawable.record_fb_bg2);
		btn_qgxx.setBackgroundResource(R.drawable.record_fb_bg);
		// The selected tab gets a red text colour and the other tab gets near-black. onClick swaps
		// the two the same way.
		btn_gyxx.setTextColor(0xFFAF0A16);
		btn_qgxx.setTextColor(0xf0000000);
		shownButtonId = btn_gyxx.getId();
	}

	class Needs_ListTask extends Task {

		public Needs_ListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String needsString = mProtocol.getJsonData(httpUrl + dataPage);
				// A body of exactly "[]" means the page is past the last entry. This becomes
				// DATA_END, which ends paging.
				if (!needsString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<NeedsBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Rows are appended rather than replaced, so earlier pages stay in the list.
					list.addAll(gson.fromJson(needsString, listType));
					mHandler.sendEmptyMessage(NEEDS_DATA_END);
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

	public void clearList() {
		if (list != null) {
			list.clear();
		}
		// Runs after the list has been emptied, when the user switches tabs.
		toRestore();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gq_list_back:
			finish();
			break;

		case R.id.gq_list_fb:
			startActivity(new Intent(this, NeedsFbActivity.class));
			break;
		case R.id.btn_gyxx:
			if (shownButtonId != btn_gyxx.getId()) {
				btn_gyxx.setBackgroundResource(R.drawable.record_fb_bg2);
				btn_qgxx.setBackgroundResource(R.drawable.record_fb_bg);
				btn_gyxx.setTextColor(0xFFAF0A16);
				btn_qgxx.setTextColor(0xf0000000);
				// The old tab's rows must be cleared before the new type is requested. Otherwise
				// the two types would mix in one list.
				clearList();
				shownButtonId = btn_gyxx.getId();
				setListData("1");
			}
			break;
		case R.id.btn_qgxx:
			if (shownButtonId != btn_qgxx.getId()) {

				btn_qgxx.setBackgroundResource(R.drawable.record_fb_bg2);
				btn_gyxx.setBackgroundResource(R.drawable.record_fb_bg);
				btn_qgxx.setTextColor(0xFFAF0A16);
				btn_gyxx.setTextColor(0xf0000000);
				clearList();
				shownButtonId = btn_qgxx.getId();
				setListData("2");
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AdvDataShare.contentSign = "NeedsActivity";
		String page_url = "Needs_Page?id=";
		String disCount_url = "";
		
		// The row is looked up in the adapter's list by the clicked position.
		String itemId = adapter.getList().get(position).getId();
		Intent intent = new Intent();
		intent.putExtra("count", position);
		intent.putExtra("mainlistName", adapter.getList().get(position)
				.getTitle());
		intent.putExtra("id", itemId);
		intent.putExtra("page_url", page_url);
		intent.putExtra("disCount_url", disCount_url);
		intent.setClass(this, MainMessage.class);
		// The detail screen gets the entry id, its title and the "Needs_Page?id=" prefix. The
		// discount URL is empty. Request code 100.
		startActivityForResult(intent, 100);

	}

	public void onLoadMore() {
		if (!ifFinish) {
			// The page number is raised before the request. If the device is offline, setListData
			// lowers it again.
			dataPage++;
			setListData(needsType);
		}

	}

	@Override
	protected void onDestroy() {
		list.clear();
		super.onDestroy();
	}
}
