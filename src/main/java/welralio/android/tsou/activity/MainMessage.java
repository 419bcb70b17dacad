/*
 * Shows one item's detail page in a WebView and lets the user comment on it, collect it as a
 * favourite or, for company and group items with GPS on, open navigation to it. The page URL,
 * whether a comment count is fetched and which comment endpoint is called are all chosen from the
 * shared static fields AdvDataShare.contentSign and AdvDataShare.infoType, plus the page_url,
 * disCount_url and id extras read in onCreate. NetUsedit loads the page and the count off the main
 * thread. Report posts a comment and then reruns NetUsedit, and CollectTask posts a favourite
 * whose result reaches the UI through mHandler. The switching, keyboardMode and faceFlag fields
 * decide whether the soft keyboard, the emoji grid or the collapsed comment bar is shown.
 */
package welralio.android.tsou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CompanyInfo;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.StaticConstant;
import tiansou.protocol.constant.TypeConstant;
import tiansou.widget.KeyboardLayout;

/**
 * Uses inherited members such as mContext, mToastShow, mProtocol, mServersPort, mTaskManager,
 * httpUrl and initFaces, none of which are declared in this class.
 */
public class MainMessage extends ManagersActivity implements View.OnClickListener {
	private WebView wv_web;
	private Button btn_return, btn_comments, btn_expression, btn_send,btn_share,collect_bt;
	private EditText et_comments;
	private TextView tv_title;
	private ImageView iv_wirte;
	private InputMethodManager imm;
	/**
	 * Taken from AdvDataShare.messageId when contentSign is "baidumap", otherwise from the "count"
	 * extra; it is used in the company page URL and passed on to the comment list.
	 */
	private int messageId;// id号
	/**
	 * Static, so one value is shared across instances and kept between openings; 1 means the bar
	 * was opened for typing, 0 means emoji mode, and onKybdsChange collapses the bar only when it
	 * is 1.
	 */
	private static int keyboardMode = 0;
	private GridView gv_message_exfaces;
	private RelativeLayout relativeLayout2, relativeLayout3;
	/**
	 * Request code for the comment list; onActivityResult refreshes without checking it.
	 */
	private final int REQUEST_COMMENTS = 10001;
	/**
	 * True while the keyboard or emoji input is open; the Back key reads it to collapse the input
	 * instead of leaving.
	 */
	private boolean switching = false;// 弹出收回表情的切换
	private KeyboardLayout mainView;
	private String errorCode, itemId;
	/**
	 * Every assignment in this class sets it to true, so the check in onKybdsChange turns on
	 * keyboardMode alone.
	 */
	private Boolean faceFlag = true;
	/**
	 * encodedName is mainlistName URL-encoded as UTF-8 by sendComment, and only the product
	 * comment endpoints take it.
	 */
	private String mainlistName, encodedName;
	/**
	 * Both are prefixes that itemId is appended to: page_url for the page path, disCount_url for
	 * the comment count request.
	 */
	private String page_url, disCount_url;
	/**
	 * commentCount is the raw response string shown as button text; commentText holds the
	 * URL-encoded comment; maplat and maplng are coordinate strings parsed as doubles for
	 * navigation.
	 */
	private String commentCount, commentText,maplat,maplng;
	
     /**
      * Raw response of the collect request; mHandler maps "-1", "0" and "1" to toasts.
      */
     private String returnCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_message);
		initGeneral(this);
		Intent intent = getIntent();
		// On the map path only messageId is set, so itemId, mainlistName, page_url and
		// disCount_url stay null for this screen.
		if (AdvDataShare.contentSign.equals("baidumap")) {
			messageId = Integer.valueOf(AdvDataShare.messageId);
		} else {
			// Requires the launching intent to carry extras; a missing "count" reads as 0 under
			// Bundle.getInt.
			messageId = intent.getExtras().getInt("count");
			itemId = intent.getExtras().getString("id");
			mainlistName = intent.getExtras().getString("mainlistName");
			page_url = intent.getExtras().getString("page_url");
			disCount_url = intent.getExtras().getString("disCount_url");
			// Coordinates are read only when GPS is on, because only the navigation branch in
			// onClick parses them.
			if (EffectConstant.GPS) {
				maplat=intent.getExtras().getString("maplat");
				maplng=intent.getExtras().getString("maplng");
			}
		}
		
		// initView must run before onLoadData, since NetUsedit's callbacks write to wv_web and
		// btn_comments.
		initView();
		onLoadData();
	}

	/**
	 * 留言的发表
	 */
	private void sendComment() {
		// An empty userId means nobody is logged in, so the login screen opens instead of posting,
		// with TAG set to "finish".
		if (AdvDataShare.userId.equals("")) {
			AdvDataShare.TAG = "finish";
			Intent intent = new Intent();
			intent.setClass(MainMessage.this, LoadOrRegister.class);
			startActivity(intent);
		} else {
			if (Utils.isConnect(mContext)) {
				commentText = et_comments.getText().toString();
				try {
					commentText = URLEncoder.encode(commentText, "UTF-8");// 把汉字转成URL可接受的UTF8码
					// The item name is encoded here as well because the product comment endpoints
					// take it beside the comment text.
					encodedName=URLEncoder.encode(mainlistName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The request runs off the UI thread; Report.onPostExecute shows the outcome and,
				// on success, reloads the count.
				new Report().execute();
			} else {
				mToastShow.show();
			}
		}
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_comments = (Button) findViewById(R.id.btn_comments);
		// Company and group items reuse this button as collect, and NetUsedit may relabel it as
		// navigation later.
		if (AdvDataShare.infoType.equals("company") || AdvDataShare.infoType.equals("group")) {
			btn_comments.setText(getString(R.string.collection_title));
		}
		btn_expression = (Button) findViewById(R.id.btn_expression);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_share = (Button) findViewById(R.id.btn_share);
		collect_bt=(Button) findViewById(R.id.collect_bt);
		gv_message_exfaces = (GridView) findViewById(R.id.gv_message_exfaces);
		gv_message_exfaces.setVisibility(View.GONE);
		wv_web = (WebView) findViewById(R.id.wv_web);
		// 把WebView背景清透
		wv_web.setBackgroundColor(0);
		// 滚动条覆盖在内容之上
		wv_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv_web.getSettings().setJavaScriptEnabled(true);

		WebSettings webSettings = wv_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// runcount counts load starts since the last finished page, so a burst of redirects opens
		// only one progress dialog.
		wv_web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					runcount++;
					if (runcount == 1) {
						Utils.onCreateDialog(MainMessage.this);
					}
				// Loads the link in this same WebView and returns true, so navigation stays inside
				// the screen.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
					runcount++;
					super.onPageStarted(view, url, favicon);
					if (runcount == 1) {
						Utils.onCreateDialog(MainMessage.this);
					}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
		 		super.onPageFinished(view, url);
		 		// Resetting the counter lets the next navigation show the dialog again.
		 		runcount = 0;
		 		Utils.onfinishDialog();
			}
		});

		et_comments = (EditText) findViewById(R.id.et_comments);
		et_comments.setOnClickListener(this);
		initFaces(gv_message_exfaces, et_comments);
		iv_wirte = (ImageView) findViewById(R.id.iv_wirte);
		btn_send.setText(R.string.send_list);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);

		// Company and group items hide both comment bars, since posting is not offered for them
		// here.
		if (AdvDataShare.infoType.equals("company") || AdvDataShare.infoType.equals("group")) {
			relativeLayout2.setVisibility(View.GONE);
			relativeLayout3.setVisibility(View.GONE);
		}

		// 获取到屏幕的父容器
		mainView = (KeyboardLayout) findViewById(R.id.keyboard_1);
		// 设置自定义的动作
		mainView.setOnkbdStateListener(new onKybdsChange());
		tv_title.setText(AdvDataShare.title);
		btn_return.setOnClickListener(this);
		btn_comments.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_wirte.setOnClickListener(this);
		collect_bt.setOnClickListener(this);
	}

	/**
	 * 加载搜索下来的数据
	 */
	private void onLoadData() {
		// The dialog opened here is dismissed at the end of NetUsedit.doInBackground.
		if (Utils.isConnect(mContext)) {
			Utils.onCreateDialog(this);
			new NetUsedit().execute();
		} else {
			mToastShow.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// Result code 20 with an empty intent tells the caller the user left through the
			// return button.
			MainMessage.this.setResult(20, new Intent());
			this.finish();
			break;
		// This button has three roles: navigation (company or group with GPS), collect (company or
		// group without GPS), or open the comment list (all other types).
		case R.id.btn_comments:
			if (AdvDataShare.infoType.equals("company") || AdvDataShare.infoType.equals("group")) {
				if (EffectConstant.GPS) {// 如果点下去是导航
					// Target coordinates come from the CompanyInfo singleton when opened from the
					// map, otherwise from the intent extras; both must be numeric strings for
					// Double.valueOf.
					double dis_lat=0;
					double dis_lng=0;
					if (AdvDataShare.contentSign.equals("baidumap")) {
						 dis_lat=  Double.valueOf(mCompanyInfo.getMaplat() );
						 dis_lng=  Double.valueOf(mCompanyInfo.getMaplng() );
					}else{
						 dis_lat=  Double.valueOf(maplat );
						 dis_lng= Double.valueOf(maplng );
					}
					try {
						// Directions run from the current position to the item, e.g.
						// saddr=30.1,120.2 and daddr=31.0,121.5 for a route between those two
						// points.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d"
								+ "&saddr=" + StaticConstant.latitude
								+ "," + StaticConstant.longitude+ "&daddr="+ dis_lat	+ ","+ dis_lng
										 + "&hl=zh"));
						// Pinning the class means startActivity throws when that maps app is
						// absent, which lands in the catch below and offers a download.
						intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
						startActivity(intent);
					} catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainMessage.this)
								.setTitle("下载提示").setMessage("是否下载Google纵横");
						builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								   // A progress dialog is shown before the map app download
								   // starts.
								   Utils.onCreateDialog(MainMessage.this);
								    new  UpdateNorviliaApk(MainMessage.this, false ).downMapAppFile();
							}
						}).setNeutralButton(getString(R.string.no),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.cancel();
							}
						}).show();
						
					}
				} else {//普通的收藏
					collect();
				}
			} else {
				// Other types open the comment list for a result; coming back triggers a refresh
				// in onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("id", itemId);
				intent.putExtra("count", messageId);
				intent.putExtra("mainlistName", mainlistName);
				intent.setClass(MainMessage.this, MainMessageListActivity.class);
				startActivityForResult(intent, REQUEST_COMMENTS);
			}
			break;
		case R.id.btn_expression: 
			showOrHideIMM();
			break;
		case R.id.et_comments: 
			// Setting switching first makes showOrHideIMM take its keyboard branch and hide the
			// emoji grid.
			switching = true;
			showOrHideIMM();
			break;
			
		case R.id.btn_send: 
			sendComment();
			break;
		case R.id.iv_wirte:
			// Swaps the collapsed bar (relativeLayout3) for the input bar (relativeLayout2) and
			// marks the mode as typing.
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			openKeyboard();
			et_comments.requestFocus();
			keyboardMode = 1;
			break;
		case R.id.collect_bt:
			collect();
			break;
		default:
			break;
		}
	}
    /**
     * 公共的收藏的方法
     */
    private void collect(){
			// Same login check as sendComment.
			if (AdvDataShare.userId.equals("")) {
			    AdvDataShare.TAG = "finish";
				Intent intent = new Intent();
				intent.setClass(MainMessage.this, LoadOrRegister.class);
				startActivity(intent);
			} else {
				if (Utils.isConnect(mContext)) {
					String type=AdvDataShare.infoType;
					// An empty infoType is sent as the news type.
					if ("".equals(AdvDataShare.infoType)) {
						type=TypeConstant.NEWS;
					}
					
					// httpUrl is a field read by CollectTask, so it must be set before the task is
					// submitted.
					httpUrl = mServersPort.Fav_Add(type, itemId);
					mTaskManager.submit(new CollectTask(Task.TASK_PRIORITY_HIGH));
				}else {
					mToastShow.show(); 
				}
			}
    }
    
    
	/**
	 * Each call flips switching, so repeated presses alternate: false hides the keyboard and shows
	 * emoji, true shows the keyboard and hides emoji, and the button icon always shows the other
	 * choice.
	 */
	private void showOrHideIMM() {
		if (!switching) {// 不在输入中（隐藏状态）：收起键盘，显示表情
			keyboardMode = 0;
			imm.hideSoftInputFromWindow(btn_expression.getWindowToken(), 0);
			showFace();
			btn_expression.setBackgroundDrawable(getResources().getDrawable(R.drawable.keyboard));
			switching = true;
		} else {// 输入中：显示键盘，隐藏表情
			keyboardMode = 1;
			imm.showSoftInput(et_comments, 0);
			hideFace();
			btn_expression.setBackgroundDrawable(getResources().getDrawable(R.drawable.expression));
			switching = false;
		}
	}

	private void showFace() {
		// Tag 1 marks the emoji grid as open; hideFace clears it.
		btn_expression.setTag(1);
		gv_message_exfaces.setVisibility(View.VISIBLE);
		faceFlag = true;
	}

	private void hideFace() {
		btn_expression.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		faceFlag = true;
	}

	private void openKeyboard() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法状态
		// Asks for the keyboard on the comment field and then toggles it forced, so it appears
		// even when the field has no focus yet.
		imm.showSoftInput(et_comments, InputMethodManager.SHOW_FORCED);// 强制显示虚拟键盘
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts false, so any key other than Back is reported unhandled without calling super.
		Boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes open input or emoji and restores the collapsed bar, returning
			// false; a second Back reaches super and leaves.
			if (switching)// 如果输入法和表情是打开的模式
			{
				gv_message_exfaces.setVisibility(View.GONE);
				relativeLayout3.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
				switching = false;
				faceFlag = true;
			} else {

				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after any returning activity, whatever requestCode or resultCode it has.
		if (Utils.isConnect(mContext)) {
			new NetUsedit().execute();
		} else {
			mToastShow.show();
		}
		// NetUsedit runs asynchronously, so this shows the count held before the reload; its
		// onPostExecute sets the fresh count afterwards.
		btn_comments.setText(commentCount);
		super.onActivityResult(requestCode, resultCode, data);
	}
  
   /**
    * Runs the collect request on mTaskManager and posts COLLECT_DATA_END only when a response
    * arrives; connection failures are only logged.
    */
   class CollectTask  extends  Task{
		public CollectTask(int priority) {
			super(priority);
		}
		@Override
		protected void doTask() {
			try {
				returnCode = mProtocol.getJsonData(httpUrl);
				mHandler.sendEmptyMessage(COLLECT_DATA_END);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (org.apache.http.conn.ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	 
   }
   
   private final int COLLECT_DATA_END=1001;
   /**
    * Singleton read for target coordinates when the screen was opened from the map.
    */
   public  CompanyInfo  mCompanyInfo=CompanyInfo.getCompanyInfo();
	/**
	 * Created on the UI thread, so handleMessage runs there and may show toasts for background
	 * results.
	 */
	public Handler mHandler = new Handler() {         
	    @Override 
	    public void handleMessage(Message msg) { 
	    	super.handleMessage(msg); 
	    	switch (msg.what) { 
	    	case   COLLECT_DATA_END: 
	    		// "-1" is a duplicate, "0" a failure and "1" a success; any other value shows
	    		// nothing.
	    		if(returnCode.equals("-1")){
					mToastShow.show(R.string.delete_repeat);
				} else if (returnCode.equals("0")) {
					mToastShow.show(R.string.collect_error);
				} else if (returnCode.equals("1")) {
					mToastShow.show(R.string.collect_succeed);
				} 
	    		break; 
	    	default:  
	    		break; 
	    		} 
	    	} 
	    };
	   
   /**
    * Shared by the WebViewClient callbacks in initView.
    */
   int runcount = 0;
   /**
    * 加载网络
    * 
    */
   public class NetUsedit extends AsyncTask<Void, String, Void> {
        @Override
   	    protected void onPostExecute(Void result) {
        	// Supply-and-demand pages get a fixed title over the shared one.
        	if (AdvDataShare.contentSign.equals("NeedsActivity")) {// 供求信息
        		tv_title.setText("供求信息");
        	}
        	if (AdvDataShare.infoType.equals("company") || AdvDataShare.infoType.equals("group")) {
        		// Items opened from the collection list hide the button, as they are already
        		// collected.
        		if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
        			btn_comments.setVisibility(View.GONE);
        		}
        		if (EffectConstant.GPS) {
        			btn_comments.setText(getString(R.string.navigation));// 改变按钮的内容为"导航"
				}else {
					btn_comments.setText(getString(R.string.collection_title));
				}
        	}else {
        		// A null count, when no count was fetched or the request failed, is shown as "0".
        		if (commentCount == null) {
        			btn_comments.setText("0");
        		} else {
        			btn_comments.setText(commentCount);
        		}
        	}
        }
        @Override
        protected void onProgressUpdate(String... url) {
        	// The WebView must be driven from the UI thread, which is why the URL goes through
        	// publishProgress.
        	wv_web.loadUrl(url[0]);
        }
   	@Override
   	protected Void doInBackground(Void... params) {
   		
		try {
			// Most branches build base + page_url + itemId, e.g. page_url "News_Page?id=" and
			// itemId "42" end in "News_Page?id=42"; shareString is that URL, two spaces and the
			// name; only commentable types also fetch a count.
			if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);
				commentCount = mProtocol.getJsonData(disCount_url + itemId);
			} else if (AdvDataShare.contentSign.equals("baidumap")) {
				// The map path uses messageId in a fixed company page URL, as page_url and itemId
				// are not set there.
				String web_url = "http://app.example/MobiSoft/Company_Page?id="+ messageId;
				publishProgress(web_url);
				
			} else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
				if (AdvDataShare.infoType.equals("product")) {
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);
					commentCount = mProtocol.getJsonData(disCount_url + itemId);
				} else if (AdvDataShare.infoType.equals("group")) {// 团购
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);
				} else if (AdvDataShare.infoType.equals("company")) {// 企业
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);
				} else {
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);
					commentCount = mProtocol.getJsonData(disCount_url + itemId);
				}

			} else if (AdvDataShare.contentSign.equals("ImageCompanyAdapter")) {
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				AdvDataShare.shareString =web_url + "  " + mainlistName;
				publishProgress(web_url);
			} else if (AdvDataShare.contentSign.equals("ListShowImageActivity")) {
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				AdvDataShare.shareString =web_url + "  " + mainlistName;
				publishProgress(web_url);
			} else if (AdvDataShare.contentSign.equals(A_C.SEARCH_RESULTS)) {
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				AdvDataShare.shareString = web_url+  "  " + mainlistName;
				publishProgress(web_url);
				commentCount = mProtocol.getJsonData(disCount_url + itemId);
			} else if (AdvDataShare.contentSign.equals(A_C.NEWS_LIST)) {
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				AdvDataShare.shareString = web_url+ "  " + mainlistName;
				publishProgress(web_url);
				commentCount = mProtocol.getJsonData(disCount_url + itemId);
			} else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				AdvDataShare.shareString = web_url+ "  " + mainlistName;
				publishProgress(web_url);
				commentCount = mProtocol.getJsonData(disCount_url + itemId);
			} else if (AdvDataShare.contentSign.equals("NeedsActivity")) {// 供求信息
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				AdvDataShare.shareString = web_url+ "  " + mainlistName;
				publishProgress(web_url);
			} else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
				String infoType = AdvDataShare.infoType;
				if (infoType.equals("news")|| infoType.equals("image")) {// 新闻
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString = web_url+ "  " + mainlistName;
					publishProgress(web_url);
					commentCount = mProtocol.getJsonData(disCount_url + itemId);
				} else if (infoType.equals("company")) {// 企业列表
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);

				} else if (infoType.equals("product")) {
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString = web_url+ "  " + mainlistName;
					publishProgress(web_url);
					commentCount = mProtocol.getJsonData(disCount_url + itemId);
				} else if (infoType.equals("group")) {// 团购
					String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
					AdvDataShare.shareString =web_url + "  " + mainlistName;
					publishProgress(web_url);
				}

			} else if (A_C.ActivityEffect.equals(EffectConstant.my_message_comment)) {// 我的信息
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				publishProgress(web_url);
				commentCount = mProtocol.getJsonData(disCount_url + itemId);
			} else if (A_C.ActivityEffect.equals(EffectConstant.my_goods_comment)) {// 我的商品
				String web_url = "http://app.example/MobiSoft/"+ page_url + itemId;
				publishProgress(web_url);
				commentCount = mProtocol.getJsonData(disCount_url + itemId);
			}

		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			e.printStackTrace();
		}
		// Closes the dialog opened in onLoadData once both requests are done.
		Utils.onfinishDialog();
	    return null;
		}
	 }

	/**
	 * 发表评论
	 * 
	 */
	public class Report extends AsyncTask<Void, Void, Void> {

		@Override
		 protected void onPostExecute(Void result) {
		
			// "0" is failure, "1" success, "-1" a duplicate post.
			if ("0".equals(errorCode)) {
				mToastShow.show(R.string.publishFailed); 
			} else if ("1".equals(errorCode)) {
				mToastShow.show(R.string.publishedSuccessfully);
				// On success the field is cleared and NetUsedit reruns so the button shows the new
				// count.
				et_comments.setText("");
				new NetUsedit().execute(); 
			}  else if ("-1".equals(errorCode)) {
				mToastShow.show(R.string.duplicatepublication);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
					// Most types use the news endpoint; product adds the encoded name, company
					// uses its own endpoint.
					errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId,commentText));
				} else if (AdvDataShare.contentSign.equals("ImageListAdapter")){
					   if (AdvDataShare.infoType.equals("product")) {
							errorCode = mProtocol.getJsonData(mServersPort.ProDis_Add(itemId,commentText, encodedName));
					   }  else if (AdvDataShare.infoType.equals("company")) {//企业
							errorCode = mProtocol.getJsonData(mServersPort.CompanyDis_Add(itemId,commentText));
					   }else{
							errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId,commentText));
					   }
				} else if (AdvDataShare.contentSign.equals("ImageCompanyAdapter")) {
					errorCode = mProtocol.getJsonData(mServersPort.CompanyDis_Add(itemId,commentText));
				} else if (AdvDataShare.contentSign.equals("ListShowImageActivity")) {
				
				}  else if (AdvDataShare.contentSign.equals(A_C.SEARCH_RESULTS)) {
					errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId,commentText));
			
				} else if (AdvDataShare.contentSign.equals(A_C.NEWS_LIST)) {
					errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId,commentText));
				}  else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {//招聘
					errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId,commentText));
				} else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
					String infoType=AdvDataShare.infoType;
					if (infoType.equals("news")|| infoType.equals("image")) {
							errorCode = mProtocol	.getJsonData(mServersPort.NewsDis_Add(itemId,
								commentText));
					} else  if (infoType.equals("product")){
							errorCode = mProtocol	.getJsonData(mServersPort.ProDis_Add(itemId,
								commentText, encodedName ));
					}
				} else if (A_C.ActivityEffect.equals(EffectConstant.my_message_comment)) {
					errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId,commentText));
				} else if (A_C.ActivityEffect.equals(EffectConstant.my_goods_comment)) {
					errorCode = mProtocol.getJsonData(mServersPort.ProDis_Add(itemId,commentText,encodedName));
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				// Connection failures become "0", so onPostExecute shows the failure toast.
				errorCode = "0";
			} catch (org.apache.http.conn.ConnectTimeoutException e) {
				e.printStackTrace();
				errorCode = "0";
			}

			return null;
		}
	}
 /**
  * When the keyboard hides while in typing mode, the input bar collapses back to the write bar.
  */
 class onKybdsChange implements KeyboardLayout.onKybdsChangeListener {
		public void onKeyBoardStateChange(int state) {
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_HIDE:// 键盘隐去
				// keyboardMode is 0 after switching to emoji, so hiding the keyboard to show emoji
				// does not collapse the bar.
				if (faceFlag && keyboardMode == 1)
				{ 
					relativeLayout3.setVisibility(View.VISIBLE); 
					relativeLayout2.setVisibility(View.GONE); 
				}
				break;
			default:
				break;
			}
		}
	}
 
}
