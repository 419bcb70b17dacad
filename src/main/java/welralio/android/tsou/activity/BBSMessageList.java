/*
 * Lists the comments on one forum post page by page and lets a logged-in user add one. setListData
 * builds the list URL and submits BlogRe_ListTask. That task appends dataPage, parses the JSON
 * array into commentList and signals mHandler, which refreshes the adapter and scrolls to the new
 * page. Pull-to-load calls onLoadMore, which advances dataPage until a DATA_END reply sets
 * ifFinish. On success, the Report AsyncTask clears the list and reloads it. The face grid, the
 * keyboard and the two comment bars are switched as on the post screen, through switching and
 * keyboardMode.
 */
package welralio.android.tsou.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.BBSMessageListAdapter;
import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BBSMessageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.widget.KeyboardLayout;

/**
 * 评论列表
 * 
 */
public class BBSMessageList extends ManagersActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * The message mHandler receives once a page has been parsed into commentList.
	 */
	private static final int NEWSLISTBEAN_DATA_END = 1001;
	private ImageButton btnShare, btnBack;
	private Button btnExpression, btnSend;
	private XListView listView;
	private TextView listTitle;
	private BBSMessageListAdapter adapter;
	private String errorCode = "";
	/**
	 * Every page loaded so far, in order; the adapter is handed this whole list each time.
	 */
	private List<BBSMessageListBean> commentList = new ArrayList<BBSMessageListBean>();
	private RelativeLayout layout2, layout3;
	private ImageView iv_wirte;
	private EditText et_comments;
	private boolean switching = false, faceFlag = true;
	private InputMethodManager imm;
	private KeyboardLayout mainView;
	/**
	 * A value of 1 means the keyboard was last asked for, so its hiding brings back the
	 * placeholder bar; 0 means faces replaced it. Unlike in BBSMessage, this is an instance field.
	 */
	private int keyboardMode = 0;
	private String comment;
	private GridViewFaceAdapter mGVFaceAdapter;
	private GridView gv_message_exfaces;
	private String mainlistName, encodedName, blogId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbsmessage_list);
		initGeneral(this); // 初始化
		Intent intent = this.getIntent();
		blogId = intent.getExtras().getString("id");
		mainlistName = intent.getExtras().getString("mainlistName");
		initView();
		// initGridView uses gv_message_exfaces, which initView binds, so initView must run first.
		initGridView();
		setListData();
	}

	/**
	 * 获取数据
	 */
	private void setListData() {
		// The URL has no page number yet. The task appends dataPage when it runs, so it uses the
		// value current at that time.
		httpUrl = mServersPort.BlogRe_List(blogId);
		if (Utils.isConnect(mContext)) {
			Utils.onCreateDialog(mContext); // 显示对话框
			mTaskManager.submit(new BlogRe_ListTask(Task.TASK_PRIORITY_HIGH));
		} else {
			// Nothing was asked for, so the next load asks for this page again.
			dataPage--;
			mToastShow.show();
		}
	}

	class BlogRe_ListTask extends norvilia.android.tsou.task.Task {
		public BlogRe_ListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				// Concatenates dataPage onto the URL; for example, base URL U and page 2 give U2.
				String bbsString = mProtocol.getJsonData(httpUrl + dataPage);
				// An empty reply and an empty JSON array both lead to DATA_END.
				if (!bbsString.isEmpty() && !bbsString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<BBSMessageListBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Pages accumulate in commentList, and the adapter is refreshed with the whole list.
					commentList.addAll(gson.fromJson(
							bbsString, listType));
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

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (NEWSLISTBEAN_DATA_END): // 获取NewsListBean数据
				// Hands over the whole accumulated list. setAdapter is called again each time,
				// which resets the scroll position, so setSelection then moves to row (dataPage -
				// 1) * 12. For example, dataPage 3 selects row 24, and dataPage 1 selects row 0.
				adapter.refresh(commentList);
				listView.setAdapter(adapter);
				listView.setSelection((dataPage - 1) * 12);
				Utils.onfinishDialog();
				break;

			case DATA_END: // 请求判断
				// Once set, ifFinish stops onLoadMore from asking for further pages.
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

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.bbsmessage_list_back);
		btnBack.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 获取软键盘监听的根布局
		mainView = (KeyboardLayout) findViewById(R.id.keyboard_3);
		// 设置软键盘监听
		mainView.setOnkbdStateListener(new onKybdsChange());

		listTitle = (TextView) findViewById(R.id.bbsmessage_list_title);
		listTitle.setText(R.string.BBS);
		btnSend = (Button) findViewById(R.id.bbsmessage_list_send);
		btnSend.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.bbsmessage_list_back);
		btnBack.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.bbsmessage_list_listView);
		// Pulling up to load more calls onLoadMore through the listener set on the next line.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The adapter is created here but attached only after the first page arrives.
		adapter = new BBSMessageListAdapter(this);

		// 初始化表情
		gv_message_exfaces = (GridView) findViewById(R.id.bbsmessage_exfaces1);
		gv_message_exfaces.setVisibility(View.GONE);

		// 分享
		btnShare = (ImageButton) findViewById(R.id.bbsmessage_list_share);
		btnShare.setOnClickListener(this);
		// 表情
		btnExpression = (Button) findViewById(R.id.bbsmessage_list_exsion);
		btnExpression.setOnClickListener(this);

		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		layout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);

		iv_wirte = (ImageView) findViewById(R.id.bbsmessage_list_wirte);
		iv_wirte.setOnClickListener(this);

		btnSend.setText(R.string.send_list);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);

		et_comments = (EditText) findViewById(R.id.bbsmessage_list_comments);
		// TYPE_NULL stops the keyboard from opening on focus; onClick chooses between the keyboard
		// and the faces.
		et_comments.setInputType(InputType.TYPE_NULL);
		et_comments.setOnClickListener(this);
	}

	/** 初始化GridView表情 */
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		gv_message_exfaces.setAdapter(mGVFaceAdapter);

		gv_message_exfaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped face's tag is its text code. An ImageSpan over that whole text shows
				// the picture while the field still holds the code, and sendComment later reads
				// and encodes that code.
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				Drawable d = getResources()
						.getDrawable((int) mGVFaceAdapter.getItemId(position));
				d.setBounds(0, 0, 45, 45);// 这里设置图片的大小
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserts at the cursor rather than appending to the end.
				et_comments.getText().insert(
						et_comments.getSelectionStart(), ss);
			}
		});
	}

	private void sendComment() {
		// An empty userId sends the user to the login screen with TAG set to "finish", and nothing
		// is posted.
		if (AdvDataShare.userId.equals("")) { // 为空 没有登陆
			AdvDataShare.TAG = "finish";
			Intent intent = new Intent();
			intent.setClass(this, LoadOrRegister.class);
			startActivity(intent);
		} else {
			if (Utils.isConnect(mContext)) {
				comment = et_comments.getText().toString();
				try {
					// Percent-encodes both values for the URL; for example, "a b" becomes "a+b".
					comment = URLEncoder.encode(comment, "UTF-8");
					encodedName = URLEncoder.encode(mainlistName, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				new Report().execute();
			} else {
				mToastShow.show();
			}
		}
	}

	/**
	 * Posts the comment on a background thread and handles the reply on the UI thread. A reply of
	 * "0" (also set on a connection failure) means failure, "1" means success, and any other reply
	 * is ignored.
	 */
	public class Report extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				errorCode = mProtocol.getJsonData(mServersPort.BlogRe_Add(
						comment, blogId, encodedName));
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				errorCode = "0";
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				errorCode = "0";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (errorCode.equals("0")) {
				mToastShow.show(R.string.fail);
			} else if (errorCode.equals("1")) {
				mToastShow.show(R.string.succeed);
				et_comments.setText("");
				// Clearing before the reload makes setListData refill commentList from scratch
				// instead of appending pages onto the old rows; toRestore runs in between.
				commentList.clear();
				toRestore();
				setListData();
			}
		}
	}

	/**
	 * 隐藏/显示软键盘、表情及设置对应的图片
	 */
	private void showOrHideIMM() {
		// Toggles between the face grid and the keyboard. keyboardMode is 0 while faces show, so
		// hiding the keyboard leaves the input bar open.
		if (!switching) {
			// Faces shown: keyboardMode 0 keeps the keyboard-hidden callback from closing the
			// input bar.
			keyboardMode = 0;
			imm.hideSoftInputFromWindow(btnExpression.getWindowToken(), 0);
			showFace();
			btnExpression.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.keyboard));
			switching = true;
		} else {
			keyboardMode = 1;
			imm.showSoftInput(et_comments, 0);
			hideFace();
			btnExpression.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.expression));
			switching = false;
		}
	}

	/**
	 * 隐藏/显示表情
	 */
	private void showFace() {
		btnExpression.setTag(Integer.valueOf(1));
		gv_message_exfaces.setVisibility(View.VISIBLE);
		faceFlag = true;
	}

	private void hideFace() {
		btnExpression.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		faceFlag = true;
	}

	/**
	 * 软键盘监听事件
	 * 
	 */
	class onKybdsChange implements KeyboardLayout.onKybdsChangeListener {
		@Override
		public void onKeyBoardStateChange(int state) {
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_HIDE: // 软键盘隐藏
				// Restores the placeholder bar only if the keyboard was the last thing requested.
				if (faceFlag && keyboardMode == 1) {
					layout3.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * 显示软键盘
	 */
	private void openKeyboard() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_comments, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK while the face grid is up closes it and the input bar and does not call super, so
		// the screen stays open. Any other key returns false without reaching super.
		Boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!switching) {
				flag = super.onKeyDown(keyCode, event);
			} else {
				gv_message_exfaces.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				switching = false;
				faceFlag = true;
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onLoadMore() {
		// Once a DATA_END has arrived, no further pages are requested. When offline, setListData
		// undoes this increment.
		if (!ifFinish) {
			dataPage += 1;
			setListData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.bbsmessage_list_back):
			finish();
			break;

		case R.id.bbsmessage_list_exsion:
			showOrHideIMM();
			break;

		case R.id.bbsmessage_list_comments:
			// Forces showOrHideIMM into its keyboard branch, which ends with the faces hidden and
			// switching false.
			switching = true;
			showOrHideIMM();
			break;
		case R.id.bbsmessage_list_send:
			sendComment();
			break;
		// keyboardMode = 1 lets the keyboard-hidden callback restore the placeholder bar.
		case R.id.bbsmessage_list_wirte:
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			openKeyboard();
			et_comments.requestFocus();
			keyboardMode = 1;
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (commentList != null) {
			commentList.clear();
		}
		super.onDestroy();
	}
}
