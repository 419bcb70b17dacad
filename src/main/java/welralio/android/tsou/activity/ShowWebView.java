/*
 * Displays the page at AdvDataShare.staticUrl in a WebView below a title bar. onCreate checks the
 * connection, shows a dialog and runs NetUsedit, whose background step does nothing. Its
 * onPostExecute closes the dialog, loads the URL and installs a WebViewClient that keeps links
 * inside the view and shows a loading dialog while pages load, counting page starts in runcount.
 */
package welralio.android.tsou.activity;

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

public class ShowWebView extends ManagersActivity implements View.OnClickListener
{

	private WebView weibo_wv;
	private ImageView title_back_img;
	private TextView txtTextView;
	/**
	 * Counts onPageStarted calls since the last onPageFinished; it is shared by both callbacks.
	 */
	private int runcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_xml);
		initGeneral(this);
		initView();
		if (Utils.isConnect(this))
		{
			Utils.onCreateDialog(this);
			new NetUsedit().execute();
		} else
		{
			mToastShow.show();
		}
	}

	private void initView()
	{
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);
		weibo_wv = (WebView) findViewById(R.id.weibo_wv);
		weibo_wv.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = weibo_wv.getSettings();
		// JavaScript is enabled here and again at the end of this method.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		weibo_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		weibo_wv.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * onPostExecute runs on the UI thread once doInBackground returns, and that is the step that
	 * touches the WebView.
	 */
	public class NetUsedit extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Returns at once, so onPostExecute follows immediately.
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Utils.onfinishDialog();
			weibo_wv.loadUrl(AdvDataShare.staticUrl);

			weibo_wv.setWebViewClient(new WebViewClient()
			{
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					// Loading the URL in this view and returning true keeps navigation in the
					// WebView instead of handing it to another app.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					// A redirect fires two starts before one finish, so runcount goes 1 then 2 and
					// the dialog opens once.
					runcount++;
					super.onPageStarted(view, url, favicon);
					// show the dialog only for the first page start of a load
					if (runcount == 1)
					{
						Utils.onCreateDialog(ShowWebView.this);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					// Resetting the count lets the next navigation open the dialog again.
					runcount = 0;
					Utils.onfinishDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.title_back_img:
			finish();
			break;
		}
	}
}
