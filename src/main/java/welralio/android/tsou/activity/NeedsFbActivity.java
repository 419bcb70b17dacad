/*
 * Lets a logged-in user post a supply ("1") or demand ("2") entry with a title, content and
 * contact phone. A tab pair picks the type and clears the form. Pressing report either opens
 * LoadOrRegister, when AdvDataShare.userId is empty, or checks that all three fields are filled. A
 * valid form is turned into a URL-encoded query in sBuilder. The Report AsyncTask sends that query
 * as "Needs_Add?" in the background and then shows a toast chosen by the reply code.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;

public class NeedsFbActivity extends ManagersActivity implements
		View.OnClickListener {

	private ImageButton gq_back;
	private Button btnReport, btnQgxx, btnGyxx;
	private EditText titleE, contentE, lxrE;
	/**
	 * Built on the UI thread before Report is executed, and read by doInBackground. A new builder
	 * is made for each submission.
	 */
	private StringBuilder sBuilder;
	/**
	 * Raw reply from the server. It keeps its previous value, null at first, when the request
	 * throws.
	 */
	private String errorCode;

	/**
	 * Defaults to "1" to match the supply tab that initView highlights.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needsfb);
		initGeneral(this);
		initView();
	}

	public void initView() {
		gq_back = (ImageButton) findViewById(R.id.gq_back);
		gq_back.setOnClickListener(this);

		btnReport = (Button) findViewById(R.id.btn_report);
		btnReport.setOnClickListener(this);

		btnQgxx = (Button) findViewById(R.id.btn_qg);
		btnQgxx.setOnClickListener(this);
		btnGyxx = (Button) findViewById(R.id.btn_gy);
		btnGyxx.setOnClickListener(this);

		titleE = (EditText) findViewById(R.id.bbs_report_titleET);
		contentE = (EditText) findViewById(R.id.bbs_report_cotentET);
		lxrE = (EditText) findViewById(R.id.bbs_report_contactET);

		btnGyxx.setBackgroundResource(R.drawable.record_fb_bg2);
		btnQgxx.setBackgroundResource(R.drawable.record_fb_bg);
		btnGyxx.setTextColor(0xFFAF0A16);
		btnQgxx.setTextColor(0xf0000000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.gq_back:
			finish();
			break;
		case R.id.btn_gy:
			btnGyxx.setBackgroundResource(R.drawable.record_fb_bg2);
			btnQgxx.setBackgroundResource(R.drawable.record_fb_bg);
			btnGyxx.setTextColor(0xFFAF0A16);
			btnQgxx.setTextColor(0xf0000000);
			type = "1";
			// Switching type discards anything already typed into the form.
			clearEdit();
			break;
		case R.id.btn_qg:
			btnQgxx.setBackgroundResource(R.drawable.record_fb_bg2);
			btnGyxx.setBackgroundResource(R.drawable.record_fb_bg);
			btnQgxx.setTextColor(0xFFAF0A16);
			btnGyxx.setTextColor(0xf0000000);
			clearEdit();
			type = "2";
			break;
		case R.id.btn_report:
			if (AdvDataShare.userId.equals("")) {
				// Sets the "finish" tag on AdvDataShare before opening the login or register
				// screen.
				AdvDataShare.TAG = "finish";
				Intent intent = new Intent();
				intent.setClass(this, LoadOrRegister.class);
				startActivity(intent);
			} else {
				String title = titleE.getText().toString();
				String content = contentE.getText().toString();
				String contact = lxrE.getText().toString();
				// The fields are checked in order, and only the first empty one gets an error
				// message.
				if (title.equals("")) {
					titleE.setError("标题不能为空！");
				} else if (content.equals("")) {
					contentE.setError("内容不能为空！");
				} else if (contact.equals("")) {
					lxrE.setError("请填写联系电话！");
				} else {
					sBuilder = new StringBuilder();
					// The channel comes from AdvDataShare.chid, which the list screen sets from
					// its FatherId. The channel, type and user id are appended unencoded. Only the
					// three user-typed values go through encodeParam.
					sBuilder.append("obj.cid=83&obj.chid=");
					sBuilder.append(AdvDataShare.chid);
					sBuilder.append("&obj.type=");
					sBuilder.append(type);
					sBuilder.append("&obj.uid=");
					sBuilder.append(AdvDataShare.userId);
					sBuilder.append("&obj.title=");
					sBuilder.append(encodeParam(title));
					sBuilder.append("&obj.content=");
					sBuilder.append(encodeParam(content));
					sBuilder.append("&obj.tel=");
					sBuilder.append(encodeParam(contact));
					Utils.onCreateDialog(this);
					new Report().execute();
				}
			}
			break;
		}
	}

	/**
	 * Example: "a b&c" becomes "a+b%26c", so user text cannot break the query's "&" and "="
	 * structure. UTF-8 is always supported, so the exception path is not expected.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void clearEdit() {
		titleE.setText("");
		contentE.setText("");
		lxrE.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key event still goes on to the superclass after finish() is called.
			finish();

			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class Report extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The query string is read from sBuilder, which onClick filled before execute().
			httpUrl = "Needs_Add?" + sBuilder;
			try {
				errorCode = Protocol.getInstance(mContext).getJsonData(httpUrl);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// "0" shows a failure toast, while "1" and "-1" both show success. Any other reply,
			// including null after a connection error, shows no toast. The dialog is still
			// dismissed.
			if ("0".equals(errorCode)) {
				mToastShow.show("发布失败");
			} else if ("1".equals(errorCode)) {
				mToastShow.show("发布成功");
			} else if ("-1".equals(errorCode)) {
				mToastShow.show("发布成功");
			}
			Utils.onfinishDialog();
		}
	}
}
