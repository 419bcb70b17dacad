/*
 * Shows the detail screen for one listed entry. Header texts come from the intent's string extras,
 * the logo bitmap is downloaded, and the page body is loaded into a WebView. onCreate reads the
 * extras, initView fills the header and configures the WebView, and onLoadData checks
 * connectivity, shows a dialog and starts NetUsedit. The task's background step builds the page
 * URL from showId through mServersPort.Show_Page, publishes it with the name in
 * AdvDataShare.shareString, and downloads the logo. onPostExecute then, on the UI thread, closes
 * the dialog, sets the image and loads the URL.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;

public class ZhWebActivity extends ManagersActivity implements View.OnClickListener {
	private Button btn_return;
	private RelativeLayout relativeLayout2,relativeLayout3;
	private GridView gv_message_exfaces;
	private WebView wv_web;
	private ImageView iv_wirte,mainlist_img;
	/**
	 * All six come from intent string extras; Bundle.getString gives null for any missing key.
	 */
	private String showId,mainlistName,logo,regtime,master,status;
	private TextView tv_title,mainlist_date,mainlist_title,mainlist_tv,mainlist_des;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhweb);
		initGeneral(this);
		Intent intent = getIntent();
		showId = intent.getExtras().getString("id");
		mainlistName = intent.getExtras().getString("mainlistName");
		logo = intent.getExtras().getString("logo");
		regtime = intent.getExtras().getString("regtime");
		master = intent.getExtras().getString("master");
		status = intent.getExtras().getString("status");
		initView();
		onLoadData();
	}

	private void initView() {
		mainlist_img = (ImageView) findViewById(R.id.mainlist_img);
        mainlist_title = (TextView) findViewById(R.id.mainlist_title);
        mainlist_title.setText(mainlistName);
        mainlist_date = (TextView) findViewById(R.id.mainlist_date);
        mainlist_date.setText(regtime);
        mainlist_des = (TextView) findViewById(R.id.mainlist_des);
        mainlist_des.setText(master);
        mainlist_tv = (TextView) findViewById(R.id.mainlist_tv);
        mainlist_tv.setText(status);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_return = (Button) findViewById(R.id.btn_return);
		gv_message_exfaces = (GridView) findViewById(R.id.gv_message_exfaces);
		// The grid is hidden on this screen regardless of infoType.
		gv_message_exfaces.setVisibility(View.GONE);
		wv_web = (WebView) findViewById(R.id.wv_web);
		wv_web.setBackgroundColor(Color.TRANSPARENT);
        wv_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv_web.getSettings().setJavaScriptEnabled(true); // 支持js
		WebSettings webSettings = wv_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		iv_wirte = (ImageView) findViewById(R.id.iv_wirte);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
		
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		 // 公司介绍 或者集团 去掉右边的按钮
	    if (AdvDataShare.infoType.equals("company")|| AdvDataShare.infoType.equals("group")) {
			relativeLayout2.setVisibility(View.GONE);
			relativeLayout3.setVisibility(View.GONE);
	   }
		
		tv_title.setText(AdvDataShare.title);
		btn_return.setOnClickListener(this);
		iv_wirte.setOnClickListener(this);
	}
	private void onLoadData() {
		if (Utils.isConnect(mContext)) {
			// The dialog is opened here and closed only in onPostExecute, so it stays up during
			// the logo download.
			Utils.onCreateDialog(this);
			new NetUsedit().execute();
		}else {
			// When offline only the toast is shown; the header texts from the intent are still
			// displayed, but no image or page is loaded.
			mToastShow.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_return:
				// Only this button sets result code 20; leaving with the system back key keeps the
				// default canceled result.
				setResult(20,new Intent());
				finish();
				break;
	
			default:
				break;
		}
	}
	public class NetUsedit extends AsyncTask<Void, Void, Bitmap>{
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI thread.
		 */
		private String web_url;

		@Override
		protected Bitmap doInBackground(Void... params) {
			web_url = "http://appserver.example/MobiSoft/"
					+ mServersPort.Show_Page(showId);
			// The share text is the page URL, two spaces and the entry name, set as a global side
			// effect before the download starts.
			AdvDataShare.shareString = web_url+"  "+mainlistName;
			// The downloaded bitmap becomes the task result passed to onPostExecute.
			return Protocol.getInstance(mContext).downLoadBitmap(logo);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			Utils.onfinishDialog(); //停止加载
			// The dialog is closed before loadUrl, so it is dismissed as soon as the logo step
			// ends, not when the page finishes loading.
			mainlist_img.setImageBitmap(result);
            wv_web.loadUrl(web_url);
		} 
	}
}
