/*
 * Lets a signed-in user change their password. Tapping the update button reads both fields,
 * URL-encodes them with the shared user id into a query string, and, if neither field is empty,
 * runs UpdatePW to send it to the server. The task's background step stores the server's numeric
 * reply in updateCode. onPostExecute, on the UI thread, then turns that code into a field error
 * or, on success, saves the new password to preferences and closes the screen. Focus changes clear
 * a field's hint while it is being edited.
 */
package welralio.android.tsou.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.util.MyPreference;

public class UpdatePasswordActivity extends ManagersActivity implements View.OnClickListener, View.OnFocusChangeListener{
	
	private Button update_login;
	private ImageButton unload_back;
	private TextView userload_title;
	private EditText old_Password,new_Password;
	/**
	 * Captured on each update tap; new_p is read again in onPostExecute, so it is the value saved
	 * on success.
	 */
	private String old_p, new_p;
	/**
	 * Rebuilt on every tap and read by the background task, so each task sends the query from the
	 * tap that started it.
	 */
	private StringBuilder sBuilder;
	private MyPreference mPreference;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask makes the write
	 * visible to the UI thread.
	 */
	private int updateCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		initGeneral(this);
		mPreference = new MyPreference(this);
		initView();
	}

	private void initView() {
		old_Password = (EditText) findViewById(R.id.old_password);
		new_Password = (EditText) findViewById(R.id.new_password);
		
		update_login = (Button) findViewById(R.id.update_login);
		unload_back = (ImageButton) findViewById(R.id.unload_back);
		userload_title = (TextView) findViewById(R.id.userload_title);
		userload_title.setText(R.string.update_password);
		
		update_login.setOnClickListener(this);
		unload_back.setOnClickListener(this);
		old_Password.setOnFocusChangeListener(this);
		new_Password.setOnFocusChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unload_back:
			finish();
			break;
        case R.id.update_login:
        	update();
			break;
		default:
			break;
		}
	}
	private void update() {
		old_p = old_Password.getText().toString();
		new_p = new_Password.getText().toString();
		// The query is built before validation, but it is only sent when both fields are
		// non-empty. Uri.encode escapes reserved characters, so "a&b" becomes "a%26b" and cannot
		// split the parameters.
		sBuilder = new StringBuilder();
	      sBuilder.append("obj.password=");
	      sBuilder.append(Uri.encode(old_p));
	      sBuilder.append("&password=");
	      sBuilder.append(Uri.encode(new_p));
	      sBuilder.append("&uid=");
	      sBuilder.append(AdvDataShare.userId);
		// The old field is checked first, so when both fields are empty only the old field shows
		// an error.
		if (old_p.equals("")) {
			old_Password.setError(mContext.getString(R.string.oldpromptPassword));
			old_Password.setFocusable(true);
		}else if (new_p.equals("")) {
			new_Password.setError(mContext.getString(R.string.promptPassword));
			new_Password.setFocusable(true);
		}else {
			new UpdatePW().execute();
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.old_password:
			if (hasFocus) old_Password.setHint("");
			else   old_Password.setHint(R.string.old_password);
			break;
		case R.id.new_password:
			if (hasFocus) new_Password .setHint("");
			else  new_Password .setHint(R.string.new_password);
			break;

		default:
			break;
		}
	}
	public class UpdatePW extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params){
			// Reset before the call, so a caught connection failure, a timeout, or a non-numeric
			// reply leaves -1 for onPostExecute.
			updateCode = -1;
			try {
				// The reply body must be a plain decimal integer: "0" gives 0, "1" gives 1, and
				// "ok" throws NumberFormatException, leaving -1.
				updateCode = Integer.parseInt(mProtocol.getJsonData("User_Pass?"+ sBuilder));
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return null;
	      }
		@Override
		protected void onPostExecute(Void result){
			if (updateCode == 0) {
				old_Password.requestFocus();
				old_Password.setFocusable(true);
				old_Password.setError(getString(R.string.old_password_error));
			} else if (updateCode == -1) {
				old_Password.setError(getString(R.string.promptPwState));
			}else {
				mToastShow.show(R.string.succeed);
				mPreference.editor.putString("passWord", new_p).commit();
				finish();
			}
		}
	}
}
