/*
 * Runs the sign-in and sign-up screen as two panels in one layout, switched by visibility. Each
 * action checks its fields in order and stops at the first empty or mismatched one. It then checks
 * the network, stores the request in the inherited httpUrl field, opens the progress dialog and
 * submits a Task. The task writes loginCode or registerCode and then messages mHandler, which
 * closes the dialog and reads that code; a positive id goes to loginSucceed.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.MyPreference;
import norvilia.android.tsou.util.UtlJson;

import tiansou.protocol.Protocol;
import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;

/**
 * 登录和注册界面。成功后按AdvDataShare.TAG返回：个人中心、收藏的tab，或者结束本界面回到调用者
 */
public class LoadOrRegister extends ManagersActivity implements View.OnClickListener {
	/**
	 * Message codes sent from the tasks to mHandler; each tells which result field is ready to
	 * read.
	 */
	public static final int LOGIN_END = 1001;
	public static final int REGISTER_END = 1002;
	private View userLoadxml, registerxml;
	private EditText load_userName_edit, load_userPw_edit;
	private EditText register_userName_edit, register_pw_edit, register_pwAgain_edit,
			register_userEmail_edit, register_phoneNum_edit;
	private CheckBox auto_save_password;
	private MyPreference mPreference;
	private String userName, passWord;
	/**
	 * A task writes these before sending its message and mHandler reads them after receiving it,
	 * so the message orders the write before the read.
	 */
	private int loginCode, registerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadorregister);
		initGeneral(this);
		mPreference = new MyPreference(this);
		initView();
	}

	private void initView() {
		userLoadxml = findViewById(R.id.userLoadxml);
		registerxml = findViewById(R.id.registerxml);
		load_userName_edit = (EditText) findViewById(R.id.load_userName_edit);
		load_userPw_edit = (EditText) findViewById(R.id.load_userPw_edit);
		auto_save_password = (CheckBox) findViewById(R.id.auto_save_password);
		register_userName_edit = (EditText) findViewById(R.id.register_userName_edit);
		register_pw_edit = (EditText) findViewById(R.id.register_pw_edit);
		register_pwAgain_edit = (EditText) findViewById(R.id.register_pwAgain_edit);
		register_userEmail_edit = (EditText) findViewById(R.id.register_userEmail_edit);
		register_phoneNum_edit = (EditText) findViewById(R.id.register_phoneNum_edit);
		ImageButton unload_back = (ImageButton) findViewById(R.id.unload_back);
		// Inside the tab host finishing would close the whole host, so there is no back there.
		unload_back.setVisibility(isChild() ? View.GONE : View.VISIBLE);
		unload_back.setOnClickListener(this);
		findViewById(R.id.userload_login).setOnClickListener(this);
		findViewById(R.id.userload_register).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.register_userLoad).setOnClickListener(this);

		// Fills the login panel with the values saveUser stored on an earlier login.
		if (mPreference.isRemember()) {
			auto_save_password.setChecked(true);
			load_userName_edit.setText(mPreference.getUserName());
			load_userPw_edit.setText(mPreference.getPassWord());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unload_back:
			finish();
			break;
		case R.id.userload_login:
			login();
			break;
		case R.id.userload_register:
			userLoadxml.setVisibility(View.GONE);
			registerxml.setVisibility(View.VISIBLE);
			break;
		case R.id.register_userLoad:
			registerxml.setVisibility(View.GONE);
			userLoadxml.setVisibility(View.VISIBLE);
			break;
		case R.id.register_btn:
			register();
			break;
		default:
			break;
		}
	}

	private void login() {
		userName = load_userName_edit.getText().toString();
		passWord = load_userPw_edit.getText().toString();
		if (userName.equals("")) {
			load_userName_edit.setError(getString(R.string.promptUsername));
		} else if (passWord.equals("")) {
			load_userPw_edit.setError(getString(R.string.promptPassword));
		} else if (Utils.isConnect(mContext)) {
			// This is a relative path, because getJsonData puts BASE_URL in front of it.
			// URLEncoder turns "a b" into "a+b", and Protocol's escaping leaves the '+' and '%'
			// alone.
			httpUrl = "User_Login?obj.username=" + encode(userName) + "&obj.password="
					+ encode(passWord);
			Utils.onCreateDialog(this);
			mTaskManager.submit(new LoginTask(Task.TASK_PRIORITY_HIGH));
		} else {
			mToastShow.show();
		}
	}

	private void register() {
		userName = register_userName_edit.getText().toString();
		passWord = register_pw_edit.getText().toString();
		String email = register_userEmail_edit.getText().toString();
		if (userName.equals("")) {
			register_userName_edit.setError(getString(R.string.promptUsername));
		} else if (passWord.equals("")) {
			register_pw_edit.setError(getString(R.string.promptPassword));
		} else if (!passWord.equals(register_pwAgain_edit.getText().toString())) {
			register_pwAgain_edit.setError(getString(R.string.promptAgainPw));
		} else if (email.equals("")) {
			register_userEmail_edit.setError(getString(R.string.promptemail));
		} else if (Utils.isConnect(mContext)) {
			// This is an absolute URL because it goes to UtlJson.getRegister, not to getJsonData.
			// An empty phone field is sent as an empty value.
			httpUrl = Protocol.BASE_URL + "User_Reg?obj.username=" + encode(userName)
					+ "&obj.password=" + encode(passWord) + "&obj.email=" + encode(email)
					+ "&obj.phone=" + encode(register_phoneNum_edit.getText().toString())
					+ "&obj.cid=83";
			Utils.onCreateDialog(this);
			mTaskManager.submit(new RegisterTask(Task.TASK_PRIORITY_HIGH));
		} else {
			mToastShow.show();
		}
	}

	/**
	 * Every Java platform must support UTF-8, so the raw-string fallback is not reached in
	 * practice.
	 */
	private String encode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 登录成功：记住密码，记下用户id，按TAG返回
	 */
	private void loginSucceed(int id) {
		// Passes the checkbox state to saveUser along with the entered values; initView reads them
		// back through isRemember the next time.
		mPreference.saveUser(auto_save_password.isChecked(), userName, passWord);
		// Every user-specific path in ServersPort reads this id when it is built.
		AdvDataShare.userId = String.valueOf(id);
		TabManager tm = TabManager.instance();
		// TAG names the screen that sent the user here. Tab 1 gets the personal centre, tab 2 gets
		// the collection list, and any other value just finishes back to the caller.
		if (AdvDataShare.TAG.equals("PersonalCenterActivity")) {
			tm.setTabSpac(1, tm.new TabSpac("item", new Intent(this,
					PersonalCenterActivity.class)));
			tm.startTabActivity(1);
		} else if (AdvDataShare.TAG.equals("MainCollectionActivity")) {
			// Sets the list mode before the tab starts, so the collection screen opens in its
			// favourites mode.
			A_C.ActivityEffect = EffectConstant.Collection;
			tm.setTabSpac(2, tm.new TabSpac("item", new Intent(this,
					MainCollectionActivity.class)));
			tm.startTabActivity(2);
		} else {
			finish();
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed first for both messages, matching the dialog opened in login or register.
			Utils.onfinishDialog();
			switch (msg.what) {
			case LOGIN_END:
				// Zero covers a wrong password, a non-numeric reply and a network failure alike,
				// because doTask leaves the code at 0 in each case.
				if (loginCode > 0) {
					loginSucceed(loginCode);
				} else {
					mToastShow.show(R.string.promptLoginState);
				}
				break;
			case REGISTER_END:
				if (registerCode > 0) {
					loginSucceed(registerCode);
				} else if (registerCode == -1) {
					register_userName_edit.setError("用户名已存在");
				} else {
					mToastShow.show(R.string.fail);
				}
				break;
			}
		}
	};

	/**
	 * The server answers the user's id, or 0 when name and password do not match.
	 */
	class LoginTask extends Task {
		public LoginTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			// Reset first so that a failed attempt cannot reuse the id from an earlier one.
			loginCode = 0;
			try {
				// trim drops surrounding whitespace, so " 57\n" parses as 57. The "" returned for
				// a non-200 reply throws NumberFormatException and leaves the code at 0.
				loginCode = Integer.parseInt(mProtocol.getJsonData(httpUrl).trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			// Sent after every outcome, so the dialog always closes.
			mHandler.sendEmptyMessage(LOGIN_END);
		}
	}

	/**
	 * The server answers the new id, -1 when the name is taken, 0 on error.
	 */
	class RegisterTask extends Task {
		public RegisterTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			registerCode = UtlJson.getRegister(mContext, httpUrl);
			mHandler.sendEmptyMessage(REGISTER_END);
		}
	}
}
