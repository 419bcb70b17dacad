/*
 * Shows a web page in a WebView, choosing its address from global AdvDataShare state. In "txt"
 * mode the address is the intent's "content" extra when typeid matches one value, and a fixed page
 * otherwise. In "advertisement" mode it is built from the id of the advertisement at the intent's
 * position in MainHomeActivity.listAdv. onCreate reads the extras, initView configures the view,
 * and onLoadData checks connectivity and starts NetUsedit. That task does no background work, so
 * the page is loaded in onPostExecute on the UI thread. A WebViewClient keeps navigation in the
 * view and shows a loading dialog from the first page start until the page finishes.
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
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.tuils.Utils;

public class WeiBoActivity extends ManagersActivity implements View.OnClickListener {
	private TextView txtTextView;
	private ImageView title_back_img;
	private WebView weibo_wv;
	private String content;
	/**
	 * Counts onPageStarted calls since the last onPageFinished, so one load that fires several
	 * starts, such as a redirect chain, opens only one dialog.
	 */
	private int runcount = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_xml);
		initGeneral(this);
    	Intent intent = getIntent();
    	// contentSign decides which extras are read; any value other than these two leaves content
    	// and position unassigned here.
    	if (AdvDataShare.contentSign.equals("txt")) {	
    		content = intent.getExtras().getString("content");
    		position = intent.getExtras().getInt("position");
		}else if (AdvDataShare.contentSign.equals("advertisement")) {
			position = intent.getExtras().getInt("position");
		}
		initView();
		onLoadData();
	}
	
	private void initView() {
		// This overwrites the global title, so the fixed string stays in AdvDataShare.title after
		// this screen closes.
		if (AdvDataShare.contentSign.equals("advertisement")) {
			AdvDataShare.title = "详情";
		}
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);
		
		weibo_wv = (WebView) findViewById(R.id.weibo_wv);
		weibo_wv.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = weibo_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		weibo_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		weibo_wv.getSettings().setJavaScriptEnabled(true); // 支持js
	}
	private void onLoadData() {
		if (Utils.isConnect(mContext)) {
			// The dialog is skipped when ISMENU is true, but onPostExecute still calls
			// onfinishDialog in every case.
			if (!AdvDataShare.ISMENU) {
				Utils.onCreateDialog(this);
			}
			weibo_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			weibo_wv.getSettings().setJavaScriptEnabled(true); // 支持js
			new NetUsedit().execute();
		}else {
			// When offline only the toast is shown; no task runs and the WebView stays empty.
			mToastShow.show();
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
	public class NetUsedit extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Returns at once; the task only defers loading until onPostExecute on the UI thread.
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Utils.onfinishDialog(); //停止加载
			if (AdvDataShare.contentSign.equals("txt")) {
				if (AdvDataShare.typeid.equals("1100")) {
					weibo_wv.loadUrl(content);
				}else {
					weibo_wv.loadUrl("http://www.vendor.example");
				}
			}else if (AdvDataShare.contentSign.equals("advertisement")) {
				weibo_wv.loadUrl("http://appserver.example/MobiSoft/Adv_Page?id="+MainHomeActivity.listAdv
						.get(position).getId());
			}
			weibo_wv.setWebViewClient(new WebViewClient() {
			//设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中 
				@Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {  
					view.loadUrl(url);  
					return true;  
				}  
				   @Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    			++runcount;
		    			super.onPageStarted(view, url, favicon);
		    			// Example: page A redirects to B, so two starts arrive. runcount 1 opens
		    			// the dialog, runcount 2 does nothing, and onPageFinished dismisses it.
		    			if (runcount == 1) {
		    				Utils.onCreateDialog(mContext);
						}

		    			}
				    @Override 
				    public void onPageFinished(WebView view, String url) { 
				    	super.onPageFinished(view, url);
					    // Reset so the next navigation opens the dialog again on its first start.
					    runcount = 0;
					    Utils.onfinishDialog(); //停止加载
				     } 
			});    
		} 
	}
}
