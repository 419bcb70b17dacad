/*
 * Shows the user's saved favourites as a list that loads more pages when pulled. Tapping an entry
 * opens it in MainMessage, and a long press asks to delete it. setListData builds the favourites
 * URL and submits a CollectListTask. That task fetches page dataPage off the main thread, appends
 * the parsed CollectBean items to the shared list and posts a message code to mHandler, which
 * updates the adapter and view on the UI thread. Deletion takes the same route: Fav_DelTask leaves
 * the row in deleteRow and the server reply in deleteCode, and the handler reads both.
 */
package welralio.android.tsou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import norvilia.android.tsou.adapter.MainCollectionAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CollectBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;

public class MainCollectionActivity extends ManagersActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener {

	boolean isRefresh = true;

	boolean isFirstRun = true;

	private XListView listView;

	private MainCollectionAdapter adapter = null;

	/**
	 * Posted when a page came back with content, meaning neither an empty string nor "[]".
	 */
	public static final int NEWSLISTBEAN_DATA_END = 1001;

	/**
	 * Posted once the delete reply is stored in deleteCode.
	 */
	public static final int DELETE_DATA_END = 1003;

	private ImageView title_back_img;

	private TextView titleTextView;

	/**
	 * Holds every page loaded so far, since each task appends to it; the handler passes the whole
	 * list to the adapter each time.
	 */
	private List<CollectBean> list = new ArrayList<CollectBean>();

	/**
	 * Raw delete reply: "1" removes the row, "0" shows an error, and any other value changes
	 * nothing.
	 */
	private String deleteCode;

	/**
	 * -100 marks that no row is set; Fav_DelTask's constructor overwrites it with the pressed
	 * position.
	 */
	private int deleteRow = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_collection);

		initGeneral(this);

		initView();

		setListData();

	}

	/**
	 * Does nothing but show a toast when offline. The URL is only rebuilt when the effect is
	 * Collection; otherwise httpUrl keeps whatever it last held.
	 */
	public void setListData() {
		if (Utils.isConnect(mContext)) {

			Utils.onCreateDialog(MainCollectionActivity.this);

			if (A_C.ActivityEffect.equals(EffectConstant.Collection)) {
				httpUrl = mServersPort.Fav_List();
				AdvDataShare.title = getString(R.string.collection_title);
			}
			
			titleTextView.setText(AdvDataShare.title);
			// The task appends dataPage to httpUrl, so the page to fetch is fixed by the counter
			// at the moment it runs.
			mTaskManager.submit(new CollectListTask(Task.TASK_PRIORITY_HIGH));
		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}
    //初始化控件
	private void initView() {
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.top_title_tv);

		listView = (XListView) findViewById(R.id.xListView);
		listView.setOnItemLongClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// The adapter is built here but only attached to the list once the first page arrives in
		// the handler.
		adapter = new MainCollectionAdapter(getBaseContext());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String disCount_url = null;
		String page_url = null;
		AdvDataShare.contentSign = "MainCollectionAdapter";
		AdvDataShare.infoType = adapter.getList().get(position).getInfotype();
		String infoId = adapter.getList().get(position).getInfoid();

		Intent intent = new Intent();
		intent.putExtra("id", infoId);
		// "count" carries the tapped row position, not a total.
		intent.putExtra("count", position);

		intent.putExtra("mainlistName", adapter.getList().get(position).getInfotitle());

		// The type decides which page paths MainMessage gets: company and group have no discount
		// path, and any other type leaves both null.
		if (AdvDataShare.infoType.equals("news") || AdvDataShare.infoType.equals("image")) {
			page_url = "News_Page?id=";
			disCount_url = "News_DisCount?id=";
		} else if (AdvDataShare.infoType.equals("company")) {
			page_url = "Company_Page?id=";
			disCount_url = " ";
		} else if (AdvDataShare.infoType.equals("product")) {
			page_url = "Pro_Page?id=";
			disCount_url = "Pro_DisCount?id=";
		} else if (AdvDataShare.infoType.equals("group")) {
			page_url = "Group_Page?id=";
			disCount_url = " ";
		}

		intent.putExtra("page_url", page_url);
		intent.putExtra("disCount_url", disCount_url);
		
		intent.setClass(this, MainMessage.class);

		startActivity(intent);

	}

	@Override
	public void onLoadMore() {
		
		// ifFinish becomes true after an empty page, so further pulls stop asking the server.
		if(!ifFinish) {
			dataPage = dataPage + 1;
			setListData();
		}
		
	}

	class CollectListTask extends Task {

		public CollectListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String newsListString = mProtocol.getJsonData(httpUrl
						+ dataPage);
				// An empty reply or the literal "[]" both count as the end of the data.
				if (!newsListString.isEmpty() && !newsListString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<CollectBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Appends rather than replaces; two full pages of 12 items leave 24 entries.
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

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				Utils.onfinishDialog();
				adapter.refresh(list);
				// Setting the adapter again after each page resets the view, so the next line
				// scrolls back to the new data.
				listView.setAdapter(adapter);
				// Jumps to the first item of the page just loaded, assuming 12 items a page; with
				// dataPage 3 this selects position 24.
				listView.setSelection((dataPage - 1) * 12);
				break;
			case DELETE_DATA_END:

				Utils.onfinishDialog();
				if (deleteCode.equals("0")) {
					mToastShow.show(R.string.delete_error);
				} else if (deleteCode.equals("1")) {
					// Skips removal while deleteRow still holds the -100 marker.
					if (deleteRow != -100) {
						// Removes by the position captured when the delete was submitted, so a
						// list changed in between would drop a different row.
						adapter.getList().remove(deleteRow);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case DATA_END:
				Utils.onfinishDialog();
				ifFinish = true;
				mToastShow.show(R.string.not_data);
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

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {

		AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle("\u5220\u9664").setMessage("\u662f\u5426\u5220\u9664\u5f53\u524d\u6570\u636e\uff1f");
		b.setPositiveButton("\u5220\u9664",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						if (Utils.isConnect(mContext)) {
							String id = adapter.getList().get(position)
									.getId();
							// Overwrites the same httpUrl field that list loading uses.
							httpUrl = mServersPort.Fav_Del(id);

							mTaskManager.submit(new Fav_DelTask(
									Task.TASK_PRIORITY_HIGH, position));
						} else {
							mToastShow.show();
						}

						dialog.cancel();
					}
				});

		b.setNeutralButton("\u53d6\u6d88",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();

		return true;
	}

	class Fav_DelTask extends Task {
		public Fav_DelTask(int priority, int position) {
			super(priority);

			// Stores the position in the activity field, because the handler, not the task, does
			// the removal.
			deleteRow = position;
		}

		@Override
		protected void doTask() {
			try {
				// On a connection or timeout exception no message is posted, so the row simply
				// stays.
				deleteCode = mProtocol.getJsonData(httpUrl);
				mHandler.sendEmptyMessage(DELETE_DATA_END);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;

		default:

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the accumulated pages when the activity is destroyed.
		list.clear();
		super.onDestroy();
	}
}
