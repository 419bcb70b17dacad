/*
 * Shows a help page in a WebView, titled with AdvDataShare.title and chosen by AdvDataShare.id.
 * When the device is online, NetUse does nothing in the background, and its onPostExecute on the
 * main thread installs a WebViewClient and then loads the page. The client keeps link clicks
 * inside the view and shows a progress dialog only at the first page start of a navigation. The
 * back button replaces the current tab with MainSettingActivity through TabManager.
 */
package welralio.android.tsou.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.tuils.Utils;

public class HelpWebActivity extends ManagersActivity implements View.OnClickListener {
	/* 标题 */
	private TextView title;
	/* 返回 */
	private Button btnReback;
	private WebView webView;
	/**
	 * Counts page starts since the last finish, so redirects that start several pages open the
	 * dialog only once.
	 */
	int runcount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_web);
		initView();
		initGeneral(this);
		if(Utils.isConnect(mContext))
		{
			new NetUse().execute();
		}
		else {
			mToastShow.show();
		}
	}
	private void initView() {
		title = (TextView) findViewById(R.id.help_web_title);
		title.setText(AdvDataShare.title);
		btnReback = (Button) findViewById(R.id.btn_return);
		btnReback.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.help_web);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			TabManager tm = TabManager.instance();
			// Swaps the current tab's content for MainSettingActivity, then restarts that tab so
			// it shows.
			tm.setTabSpac(tm.getCurPosition(), tm.getTabSpac("activity",MainSettingActivity.class));
			tm.startTabActivity(tm.getCurPosition());
			break;
		}
	}
	public class NetUse extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Does no work, so onPostExecute follows at once on the main thread, where touching
			// the WebView is allowed.
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,String url) 
				{
					// Loading the link here and returning true keeps navigation inside this
					// WebView.
					view.loadUrl(url);// 载入新的链接
					return true;
				}
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					runcount = runcount+1;
					super.onPageStarted(view, url, favicon);
					if (runcount == 1) {
						Utils.onCreateDialog(HelpWebActivity.this);
					}
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Reset so the next navigation opens the dialog again; for start, start,
					// finish the dialog opens once and closes once.
					runcount = 0;
					Utils.onfinishDialog();
				}
			});
			// The help page is chosen by appending AdvDataShare.id to the request.
			webView.loadUrl("http://appserver.example/MobiSoft/Help_Page?id="+ AdvDataShare.id);
		}
		
	}
	

}
