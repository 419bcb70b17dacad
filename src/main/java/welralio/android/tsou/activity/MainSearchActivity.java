/*
 * Search screen that loads a paged list of keyword entries from the SchKey_Cid endpoint and lets
 * the user run a search. setListData stores that endpoint in the inherited httpUrl and submits a
 * GrabbleHoodTask. The task fetches httpUrl with dataPage appended, adds the parsed beans to list
 * on the worker thread and signals mHandler to rebind the adapter. Tapping an entry copies its
 * text into the search box, and the button passes the text to NotMenuNewsListActivity through
 * static AdvDataShare fields. onLoadMore pages forward until an empty reply sets ifFinish, and
 * Back asks for confirmation before closing.
 */
package welralio.android.tsou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.GrabbleHoodAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.GrabbleHoodBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;
import tiansou.protocol.constant.A_C;

public class MainSearchActivity extends ManagersActivity implements View.OnClickListener, XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private GrabbleHoodAdapter adapter;
	private List<GrabbleHoodBean> list = new ArrayList<GrabbleHoodBean>();
	private EditText grabble_e;
	private Button grabble_bt;
	private XListView listView;
	private TextView titTextView;
	/**
	 * Message code for a page that was appended to list. It sits beside the inherited DATA_END as
	 * a case label, so the values must differ.
	 */
	private final int NEWSLISTBEAN_DATA_END = 1001;
	private ImageView title_back_img;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		initGeneral(this);
		initView();
		setListData();
	}
	public void setListData(){
		if (Utils.isConnect(mContext)) {
			// httpUrl holds only the endpoint base; the page number is added when the task builds
			// the request.
			httpUrl = mServersPort.SchKey_Cid(); 
			mTaskManager.submit(new GrabbleHoodTask(Task.TASK_PRIORITY_HIGH));//线程指定 
		} else {
			mToastShow.show();
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		titTextView=(TextView)findViewById(R.id.top_title_tv);
		titTextView.setText("搜索");
		grabble_bt = (Button) findViewById(R.id.grabble_bt);
		grabble_bt.setOnClickListener(this);
		grabble_e = (EditText) findViewById(R.id.grabble_e);
		listView = (XListView) findViewById(R.id.xListView);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.GONE);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		adapter = new GrabbleHoodAdapter(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.grabble_bt:
			// The search is handed over through static AdvDataShare fields rather than intent
			// extras, so they are set before startActivity.
			AdvDataShare.contentSign = A_C.SEARCH_RESULTS; //   搜索内容的标示
			AdvDataShare.title = getString(R.string.grabble);
			AdvDataShare.grabbleStr = grabble_e.getText().toString(); // 传递搜索的字段
			startActivity(new Intent(this, NotMenuNewsListActivity.class));
			break;
		}
	}
	class GrabbleHoodTask extends Task {
		public GrabbleHoodTask(int priority) {
			super(priority);
		}
		@Override
		protected void doTask() {
			try {
				// The page number is appended as plain text, so for dataPage 3 the request is
				// httpUrl followed by "3".
				String json = Protocol.getInstance(MainSearchActivity.this).getJsonData(httpUrl+dataPage);
				if (!json.isEmpty() && !(json.equals("[]"))) {
					Type listType = new TypeToken<ArrayList<GrabbleHoodBean>>() {}.getType();
					Gson gson = new Gson();
					// list is filled here on the worker thread; the adapter sees the new rows only
					// when mHandler calls refresh.
					list.addAll(gson.fromJson(json, listType));
					mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
				} else {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调用Adapter 数据传递
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				adapter.refresh(list);
				listView.setAdapter(adapter);
				// Scrolls to the first row of the newly added page when pages hold 12 rows. For
				// dataPage 2 this is row 12.
				listView.setSelection(12 * (dataPage - 1));
				break;
			case DATA_END:
				// Once set, onLoadMore requests no further pages.
				ifFinish = true;
				mToastShow.show(R.string.not_data);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Copies the tapped entry's text into the search box without starting a search; the button
		// does that.
		grabble_e.setText(adapter.getList().get(position).getStr());
	}



	@Override
	public void onLoadMore() {
		if (!ifFinish) {
			dataPage++;
			setListData();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			// Every Back press opens this dialog. Yes finishes the screen and No only dismisses
			// the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(MainSearchActivity.this)
					.setTitle(getString(R.string.quit)).setMessage(getString(R.string.isQuit));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							finish();
						}
					})
					.setNeutralButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.cancel();
								}
							}).show();
			// Back is always consumed here, so the screen closes only through the dialog's Yes
			// button.
			handled= true;
			} else {
				handled= super.onKeyDown(keyCode, event);
			}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// The loaded entries are dropped when the screen is destroyed.
		list.clear();
		super.onDestroy();
	}
}
