/*
 * Shows one forum post and lets a logged-in user comment on it. onCreate reads the post id, a list
 * name and a count from the Intent extras, and setListData submits ForunTask. ForunTask fetches
 * the post as JSON and reports back through mHandler, which fills the three text views. The
 * comment area switches between a placeholder bar (relativeLayout3) and an input row
 * (relativeLayout2) with a face grid; onClick, showOrHideIMM, the keyboard listener and onKeyDown
 * drive this through switching and keyboardMode. Sending runs the Report AsyncTask, and the
 * comments button opens BBSMessageList, after which the post is reloaded.
 */
package welralio.android.tsou.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BlogBean;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.widget.KeyboardLayout;

public class BBSMessage extends ManagersActivity implements View.OnClickListener {
	private TextView bbs_message_head, bbs_message_headDate, bbs_message_body,
			tv_title;
	/**
	 * Request code for opening BBSMessageList; onActivityResult does not check it and reloads for
	 * any return.
	 */
	private final int REQUEST_COMMENTS = 10001;
	/**
	 * Holds the parsed post; ForunTask clears and refills it, and setContent reads only element 0.
	 */
	private List<BlogBean> list = new ArrayList<BlogBean>();
	private Button btn_return, btn_comments, btn_expression, btn_share,
			btn_send;
	private EditText et_comments;
	private GridView gv_message_exfaces;
	private InputMethodManager imm;
	/**
	 * switching is true while the face grid is up; onKeyDown and showOrHideIMM both branch on it.
	 */
	private boolean switching = false, faceFlag = true;
	/**
	 * Static, so one value is shared by every BBSMessage instance. A value of 1 means the keyboard
	 * was last asked for, so its hiding should bring back the placeholder bar; 0 means faces took
	 * the keyboard's place.
	 */
	private static int keyboardMode = 0;
	/**
	 * errorCode holds the raw server reply to a comment post, or "0" after a connection failure;
	 * comment holds the URL-encoded text that Report sends.
	 */
	private String errorCode = "", comment;
	private KeyboardLayout mainView;
	private RelativeLayout relativeLayout2, relativeLayout3;
	private ImageView iv_wirte;
	/**
	 * blogId identifies the post both for fetching it and for commenting on it; encodedName is
	 * mainlistName URL-encoded at send time.
	 */
	private String blogId, mainlistName, encodedName;
	private int messageId;
	/**
	 * Message code for a loaded post. DATA_END signals an empty response.
	 */
	private static final int NEWSLISTBEAN_DATA_END = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_message);
		initGeneral(this); // 初始化
		Intent intent = this.getIntent();
		// getExtras() must return non-null, so the starting Intent has to carry extras; count is
		// only passed on to BBSMessageList.
		messageId = intent.getExtras().getInt("count");
		blogId = intent.getExtras().getString("id");
		mainlistName = intent.getExtras().getString("mainlistName");
		// Views must be bound before setListData, because the handler writes into them when the
		// load finishes.
		initView();
		setListData();
	}

	/**
	 * 获取数据
	 */
	private void setListData() {
		// When offline, no task is submitted and no dialog opens; only the toast appears.
		if (Utils.isConnect(mContext)) {
			Utils.onCreateDialog(this); // 显示对话框
			// Each of the three messages ForunTask can send closes this dialog in mHandler.
			mTaskManager.submit(new ForunTask(Task.TASK_PRIORITY_HIGH));
		} else {
			mToastShow.show();
		}
	}

	class ForunTask extends norvilia.android.tsou.task.Task {
		public ForunTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				// Writes the shared httpUrl field, which Report also overwrites.
				httpUrl = mServersPort.Blog_Json(blogId);

				String newsListString = mProtocol.getJsonData(httpUrl);

				if (!newsListString.isEmpty() && !newsListString.equals("")) {
					// Wrapping the reply in brackets turns one JSON object into a one-element
					// array, so Gson can parse it as a list. For example, {"title":"T"} becomes
					// [{"title":"T"}], and list ends up with one BlogBean.
					newsListString = "[" + newsListString + "]";
					Type listType = new TypeToken<ArrayList<BlogBean>>() {
					}.getType();
					Gson gson = new Gson();
					// Clearing first means a reload after BBSMessageList replaces the post instead
					// of adding a second entry that setContent would ignore.
					list.clear();
					list.addAll(gson.fromJson(newsListString,
							listType));
					// No view is touched here; the message hands the update to mHandler.
					mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
				} else {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				// Only these two connection failures are caught, and both map to NET_ERROR.
				mHandler.sendEmptyMessage(NET_ERROR);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NET_ERROR);
			}
		}

	}

	/**
	 * 设置布局属性
	 */
	private void setContent() {
		// Reads only the first BlogBean. It is called only from the NEWSLISTBEAN_DATA_END branch,
		// after list has been refilled.
		bbs_message_head.setText(list.get(0).getTitle());
		bbs_message_headDate.setText(list.get(0).getRegtime());
		bbs_message_body.setText(list.get(0).getContent());
	}

	// 发表
	private void sendComment() {
		// An empty userId means nobody is logged in. The login screen opens with AdvDataShare.TAG
		// set to "finish", and nothing is sent.
		if (AdvDataShare.userId.equals("")) { // 为空 没有登陆
			AdvDataShare.TAG = "finish";
			Intent intent = new Intent();
			intent.setClass(mContext, LoadOrRegister.class);
			startActivity(intent);
		} else {
			if (Utils.isConnect(mContext)) {
				comment = et_comments.getText().toString();
				try {
					// Both values go into a URL, so they are percent-encoded; for example, "a b"
					// becomes "a+b". Every Java runtime must support UTF-8, so the catch is not
					// expected to run.
					comment = URLEncoder.encode(comment, "UTF-8");
					encodedName = URLEncoder.encode(mainlistName, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// A new Report is started for each send, and it reads comment and encodedName from
				// the fields just set.
				new Report().execute();
			} else {
				mToastShow.show();
			}
		}
	}

	/**
	 * Posts the comment on a background thread, then shows the outcome on the UI thread. Only the
	 * replies "0" and "1" are recognised; any other reply leaves the screen and the typed text
	 * unchanged.
	 */
	public class Report extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			httpUrl = mServersPort.BlogRe_Add(comment, blogId, encodedName);
			try {
				errorCode = mProtocol.getJsonData(httpUrl);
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
				mToastShow.show("发表失败");
			} else if (errorCode.equals("1")) {
				mToastShow.show("发表成功");
				// The text is cleared only on success, so after a failed send it stays in the box.
				et_comments.setText("");
			}
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_title = (TextView) findViewById(R.id.bbs_message_title);
		tv_title.setText(R.string.BBS);
		bbs_message_head = (TextView) findViewById(R.id.bbs_message_head);
		bbs_message_headDate = (TextView) findViewById(R.id.bbs_message_headDate);
		bbs_message_body = (TextView) findViewById(R.id.bbs_message_body);
		// 返回
		btn_return = (Button) findViewById(R.id.bbs_message_return);

		btn_comments = (Button) findViewById(R.id.bbs_message_num);

		// 表情
		btn_expression = (Button) findViewById(R.id.bbs_message_expression);

		// 发表评论
		btn_send = (Button) findViewById(R.id.bbs_message_send);

		btn_share = (Button) findViewById(R.id.bbs_message_share);

		// 初始化表情
		gv_message_exfaces = (GridView) findViewById(R.id.bbs_message_exfaces);
		gv_message_exfaces.setVisibility(View.GONE);

		et_comments = (EditText) findViewById(R.id.bbs_message_comments);
		// TYPE_NULL stops the soft keyboard from opening on its own when the field is focused; the
		// click handler decides between the keyboard and the faces instead.
		et_comments.setInputType(InputType.TYPE_NULL);
		et_comments.setOnClickListener(this);
		initFaces(gv_message_exfaces, et_comments);

		iv_wirte = (ImageView) findViewById(R.id.bbs_message_wirte);

		btn_send.setText(R.string.send_list);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);

		relativeLayout2 = (RelativeLayout) findViewById(R.id.bbs_relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.bbs_relativeLayout3);

		// 获取软键盘的显示与隐藏的对象
		mainView = (KeyboardLayout) findViewById(R.id.bbs_keyboard_1);
		// 设置软键盘监听
		mainView.setOnkbdStateListener(new onKybdsChange());

		btn_return.setOnClickListener(this);
		btn_comments.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_wirte.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_message_return:
			finish();
			break;
		case R.id.bbs_message_num:
			// Passes the same post id, name and count on, so the list shows this post's comments;
			// its return triggers a reload here.
			Intent intent = new Intent();
			intent.putExtra("count", messageId);
			intent.putExtra("id", blogId);
			intent.putExtra("mainlistName", mainlistName);
			intent.setClass(this, BBSMessageList.class);
			startActivityForResult(intent, REQUEST_COMMENTS);
			break;
		case R.id.bbs_message_expression:
			showOrHideIMM();
			break;
		case R.id.bbs_message_comments:
			// Setting switching first makes showOrHideIMM take its keyboard branch. Tapping the
			// field therefore always ends with the keyboard up, the faces hidden and switching
			// false.
			switching = true;
			showOrHideIMM();
			break;
		case R.id.bbs_message_send:
			sendComment();
			break;
		// Swaps the placeholder bar for the input bar. keyboardMode = 1 lets the keyboard-hidden
		// callback swap them back.
		case R.id.bbs_message_wirte:
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			openKeyboard();
			et_comments.requestFocus();
			keyboardMode = 1;
			break;
		}
	}

	/**
	 * 隐藏/显示软键盘、表情及设置对应的图片
	 */
	private void showOrHideIMM() {
		// Toggles between the face grid and the keyboard. keyboardMode is 0 while faces show, so
		// hiding the keyboard for them leaves the input bar open.
		if (!switching) {
			keyboardMode = 0;
			imm.hideSoftInputFromWindow(btn_expression.getWindowToken(), 0);
			showFace();
			btn_expression.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.keyboard));
			switching = true;
		} else {
			keyboardMode = 1;
			imm.showSoftInput(et_comments, 0);
			hideFace();
			btn_expression.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.expression));
			switching = false;
		}
	}

	/**
	 * 隐藏/显示表情
	 */
	private void showFace() {
		// Tag 1 marks the face grid as shown; hideFace resets it to null.
		btn_expression.setTag(Integer.valueOf(1));
		gv_message_exfaces.setVisibility(View.VISIBLE);
		faceFlag = true;
	}

	private void hideFace() {
		btn_expression.setTag(null);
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
				// The placeholder bar comes back only when the keyboard, not the face grid, was
				// the last thing shown.
				if (faceFlag && keyboardMode == 1) {
					relativeLayout3.setVisibility(View.VISIBLE);
					relativeLayout2.setVisibility(View.GONE);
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
		// BACK while switching is true closes the face grid and the input bar instead of leaving,
		// and super is not called, so the activity stays open. Any other key returns false without
		// reaching super.
		Boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!switching) {
				flag = super.onKeyDown(keyCode, event);
			} else {
				gv_message_exfaces.setVisibility(View.GONE);
				relativeLayout3.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
				switching = false;
				faceFlag = true;
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the post for any request or result code, including a cancelled return from
		// BBSMessageList.
		setListData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (list != null) {
			list.clear();
		}
		super.onDestroy();
	}

	/**
	 * 处理
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// The Handler is created along with the activity, so handleMessage runs on the main
		// thread, where the views may be updated.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (NEWSLISTBEAN_DATA_END): // 获取NewsListBean数据
				setContent();
				Utils.onfinishDialog();
				break;

			case DATA_END: // 请求判断
				ifFinish = true;
				mToastShow.show(R.string.not_data);
				Utils.onfinishDialog();
				break;
			// The server could not be reached.
			case NET_ERROR:
				mToastShow.show();
				Utils.onfinishDialog();
				break;
			}
		}
	};
}
