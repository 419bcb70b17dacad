/*
 * Lets the user write a title and a body, plus a contact phone in feedback mode, and send them to
 * the server as a board post or as feedback. AdvDataShare.TAG picks the mode: "BbsReport" hides
 * the contact row and needs a logged-in user id, while "Feedback" shows it and needs none. A face
 * grid takes turns with the soft keyboard, and a tapped face goes into whichever field was touched
 * last. forumPost() builds the query string in sBuilder on the UI thread, then NetUse sends it in
 * the background and keeps the reply in reportCode. A reply of "1" closes the screen with result
 * 2000.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;

public class BBSReport extends ManagersActivity implements View.OnClickListener, View.OnTouchListener {

	private Button btnExpression;
	private Button reportButton;
	private ImageButton btnBack;
	private RelativeLayout contact;
	/**
	 * Result code handed to setResult after a successful post, so the calling screen can recognise
	 * the outcome.
	 */
	private final int ResultCode = 2000;
	private TextView headView;
	private TextView chooseExpression;
	private TextView title;
	private TextView content;
	private EditText titleEditText;
	private EditText contentEditText;
	private EditText phone;
	private GridView exfaces;
	private String reportCode;
	private StringBuilder sBuilder;
	/**
	 * Static, so it is shared by every instance and kept after the activity is recreated. 0 sends
	 * faces to the title field and 1 to the content field, as set by onTouch.
	 */
	private static int faceTarget = 0;
	private GridViewFaceAdapter mGVFaceAdapter;
	private InputMethodManager imm;
	/**
	 * False while the keyboard is the active input and true while the face grid is showing. Only
	 * showOrHideIMM flips it.
	 */
	private boolean switching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_report);
		initGeneral(this);
		initView();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.bbs_report_back);
		btnBack.setOnClickListener(this);
		contact = (RelativeLayout) findViewById(R.id.contact);
		// A TAG that matches neither value leaves the contact row as the layout sets it. forumPost
		// and NetUse each read TAG again.
		if (AdvDataShare.TAG.equals("BbsReport")) {
			contact.setVisibility(View.GONE);
		} else if (AdvDataShare.TAG.equals("Feedback")) {
			contact.setVisibility(View.VISIBLE);
		}
		phone = (EditText) findViewById(R.id.phone);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		reportButton = (Button) findViewById(R.id.bbs_report_report);
		reportButton.setText(R.string.BBS_write);
		reportButton.setOnClickListener(this);
		headView = (TextView) findViewById(R.id.bbs_report_head);
		chooseExpression = (TextView) findViewById(R.id.bbs_report_check);
		chooseExpression.setText(R.string.choose_expres);
		headView.setText(R.string.BBS_report);
		title = (TextView) findViewById(R.id.bbs_report_title);
		title.setText(R.string.BBS_title);
		content = (TextView) findViewById(R.id.bbs_report_cotent);
		content.setText(R.string.BBS_content);
		titleEditText = (EditText) findViewById(R.id.bbs_report_titleET);
		titleEditText.setOnTouchListener(this);
		contentEditText = (EditText) findViewById(R.id.bbs_report_cotentET);
		contentEditText.setOnTouchListener(this);
		exfaces = (GridView) findViewById(R.id.bbs_report_exfaces);
		exfaces.setVisibility(View.GONE);
		btnExpression = (Button) findViewById(R.id.bbs_report_ex);
		btnExpression.setOnClickListener(this);
	}
	/**
	 * The first call hides the keyboard and shows the grid. The next call reopens the keyboard on
	 * the title field whatever faceTarget is, then hides the grid.
	 */
	private void showOrHideIMM() {
		if (switching == false) {
			imm.hideSoftInputFromWindow(btnExpression.getWindowToken(), 0);
			showFace();
			switching = true;
		} else {
			openTitleKeyboard();
			hideFace();
			switching = false;
		}
	}

	private void showFace() {
		initGridView();
		// The tag stays 1 while the grid is visible, and hideFace clears it.
		btnExpression.setTag(1);
		exfaces.setVisibility(View.VISIBLE);
	}

	private void hideFace() {
		btnExpression.setTag(null);
		exfaces.setVisibility(View.GONE);
	}

	private void openTitleKeyboard() {
		imm.showSoftInput(titleEditText, InputMethodManager.RESULT_SHOWN);
		// SHOW_FORCED makes toggleSoftInput show the keyboard even when no field has asked for it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void openContentKeyboard() {
		imm.showSoftInput(contentEditText, InputMethodManager.RESULT_SHOWN);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void initGridView() {
		// A fresh adapter is built each time the grid is shown.
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		exfaces.setAdapter(mGVFaceAdapter);
		exfaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell's tag text is what gets inserted. The ImageSpan covers all of it, so
				// the field shows the picture while getText().toString() still holds the text; a
				// tag of length 7 is spanned from 0 to 7.
				SpannableString ss = new SpannableString(view.getTag().toString());
				// The adapter's item id is used as the drawable resource id.
				Drawable d = getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
				d.setBounds(0, 0, 45, 45);
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Any faceTarget other than 0 or 1 inserts nothing.
				if (faceTarget == 0) {
					titleEditText.getText().insert(titleEditText.getSelectionStart(), ss);
				} else if (faceTarget == 1) {
					contentEditText.getText().insert(contentEditText.getSelectionStart(), ss);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_report_back:
			finish();
			break;
		case R.id.bbs_report_report:
			forumPost();
			break;
		case R.id.bbs_report_ex:
			showOrHideIMM();
			break;
		}
	}

	private void forumPost() {
		// Without a connection the only result is a toast, and nothing is built or sent.
		if (Utils.isConnect(mContext)) {
			if (AdvDataShare.TAG.equals("BbsReport")) {
				// An empty user id opens the login screen and sends nothing, so the user must
				// press the button again after logging in.
				if (AdvDataShare.userId.equals("")) {
					// 帐号为空，跳转到帐号登陆界面
					Intent intent = new Intent();
					intent.setClass(BBSReport.this, LoadOrRegister.class);
					startActivity(intent);
				} else {
					String postTitle = titleEditText.getText().toString();
					String postContent = contentEditText.getText().toString();
					sBuilder = new StringBuilder();
					sBuilder.append("?obj.uid=");
					sBuilder.append(AdvDataShare.userId);
					sBuilder.append("&obj.chid=");
					// A missing "FatherId" extra gives a null String, which StringBuilder appends
					// as the text "null".
					sBuilder.append(getIntent().getStringExtra("FatherId"));
					sBuilder.append("&obj.cid=83");
					try {
						sBuilder.append("&obj.title=");
						// Encoded as UTF-8 form data, so a space becomes "+" and the "&" and "="
						// inside the text cannot split the query.
						sBuilder.append(URLEncoder.encode(postTitle, "UTF-8"));
						sBuilder.append("&obj.content=");
						sBuilder.append(URLEncoder.encode(postContent, "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// NetUse reads sBuilder when it runs, so the builder is complete before
					// execute.
					new NetUse().execute();
				}
			} else if (AdvDataShare.TAG.equals("Feedback")) {
				String postTitle = titleEditText.getText().toString();
				String postContent = contentEditText.getText().toString();
				sBuilder = new StringBuilder();
				// Feedback needs no user id, and the phone field goes in as obj.relation.
				sBuilder.append("?obj.cid=83");
				try {
					sBuilder.append("&obj.relation=");
					sBuilder.append(URLEncoder.encode(phone.getText().toString(), "UTF-8"));
					sBuilder.append("&obj.title=");
					sBuilder.append(URLEncoder.encode(postTitle, "UTF-8"));
					sBuilder.append("&obj.content=");
					sBuilder.append(URLEncoder.encode(postContent, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				new NetUse().execute();
			}
		} else {
			mToastShow.show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger's lift acts, so a tap (down, moves, up) toggles the keyboard once.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		switch (v.getId()) {
		case R.id.bbs_report_titleET:
			// Records the touched field so a later face goes into it.
			faceTarget = 0;
			openTitleKeyboard(); // 弹出键盘
			break;
		case R.id.bbs_report_cotentET:
			faceTarget = 1;
			openContentKeyboard();
			break;
		case R.id.bbs_report_ex:
			showOrHideIMM(); // 切换软键盘与表情
			break;
		default:
			break;
		}
		// Returning false lets the EditText also handle the touch, so focus and cursor placement
		// still work.
		return false;
	}

	public class NetUse extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The mode chooses the prefix, and sBuilder starts with "?", so the request reads like
			// "Blog_Add?obj.uid=...".
			if (AdvDataShare.TAG.equals("BbsReport")) {
				try {
					reportCode = Protocol.getInstance(BBSReport.this).getJsonData("Blog_Add" + sBuilder);
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.TAG.equals("Feedback")) {
				try {
					reportCode = Protocol.getInstance(BBSReport.this).getJsonData("Sug_Add" + sBuilder);
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only "0" and "1" are handled. Any other reply shows nothing and leaves the form
			// open.
			if ("0".equals(reportCode)) {
				mToastShow.show(R.string.fail);
			} else if ("1".equals(reportCode)) {
				mToastShow.show(R.string.succeed);
				setResult(ResultCode, new Intent());
				finish();
			}
		}

	}

}
