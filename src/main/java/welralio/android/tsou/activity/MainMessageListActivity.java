/*
 * Shows the paged comments for one item and lets a logged-in user post a new one. setDataList
 * submits a NetUseTask to the inherited task manager. The task fetches page dataPage on a worker
 * thread and hands the parsed beans to mHandler, which appends them to commentList on the UI
 * thread, rebinds the adapter and closes the progress dialog. onLoadMore advances dataPage until a
 * DATA_END message sets ifFinish. Posting runs the Report AsyncTask, which reads the comment and
 * encodedName fields and, on success, empties the list and reloads. The switching, keyboardMode
 * and faceFlag fields together move the bottom bar between the collapsed bar, the soft keyboard
 * and the face grid.
 */
package welralio.android.tsou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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

import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.adapter.MainMessageListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.MainMessageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.widget.KeyboardLayout;

/**
 * Comment screen for one item. The id from the launching intent picks the list.
 * AdvDataShare.infoType picks the product or news endpoints. The bottom bar switches between a
 * collapsed bar (layout3) and an input bar (layout2).
 */
public class MainMessageListActivity extends ManagersActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener,View.OnClickListener {
	private ImageButton btnBack,btnShare;
	private XListView listView;
	private Button btnSend,btnExpression;
	private InputMethodManager imm;
	private List<MainMessageListBean> commentList=new ArrayList<MainMessageListBean>();
	private MainMessageListAdapter adapter;
	private GridView gv_message_exfaces;
	private boolean switching=false;  //true为表情页面,false为输入法页面
	private TextView listTitle;
	private EditText mainmessage_comments;
	/**
	 * Written by showOrHideIMM and by the write button, and read only by onKybdsChange to decide
	 * whether a hidden keyboard should collapse the bottom bar.
	 */
	private static int keyboardMode = 0;
	private KeyboardLayout mainView;
	private RelativeLayout layout2,layout3;//输入框
	private ImageView iv_wirte;
	private String mainlistName, encodedName;
	private Boolean faceFlag = true;
	private String errorCode;
	/**
	 * Used as a case label beside the inherited DATA_END in mHandler, so the two values must
	 * differ or the switch will not compile.
	 */
	private final int GET_COMPLETE = 10001;
	private String itemId;
	/**
	 * comment and encodedName hold the URL-encoded values that sendComment sets just before Report
	 * starts; Report reads them on its background thread.
	 */
	private String comment;
	private GridViewFaceAdapter mGVFaceAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainmessage_list);
		initGeneral(this);
		Intent intent=getIntent();
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and onCreate would then throw.
		itemId=intent.getExtras().getString("id");
		mainlistName=intent.getExtras().getString("mainlistName");
		initView();//页面初始化
		initGridView();//GridVIew 初始化
		// Views are set up first because mHandler, which receives this load's result, uses
		// listView and adapter.
		setDataList();

	}
	
	/**
	 * 抓取首页评论信息
	 */
	private void setDataList() {
		// When offline only the toast is shown and nothing is fetched. When online, the dialog
		// opened here is closed by mHandler on either result message.
		if (Utils.isConnect(this)) {
			Utils.onCreateDialog(this);
			mTaskManager.submit(new NetUseTask(Task.TASK_PRIORITY_HIGH));
		} else {
			mToastShow.show();
		}
	}
	
	/**
	 * 页面初始化
	 */
	private void initView() {
		btnBack=(ImageButton)findViewById(R.id.mainmessage_list_back);
		btnBack.setOnClickListener(this);
		imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mainView=(KeyboardLayout)findViewById(R.id.keyboard_2);
		mainView.setOnkbdStateListener(new onKybdsChange());
		listTitle=(TextView)findViewById(R.id.mainmessage_list_title);
		listTitle.setText(R.string.message);
		btnSend=(Button)findViewById(R.id.mainmessage_list_send);
		btnSend.setOnClickListener(this);
		btnBack=(ImageButton)findViewById(R.id.mainmessage_list_back);
		btnBack.setOnClickListener(this);
		listView=(XListView)findViewById(R.id.mainmessage_list_listView);
		// With pull-to-load on, reaching the end of the list calls onLoadMore below.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// The adapter is created here but is attached to listView only after the first page
		// arrives in mHandler.
		adapter=new MainMessageListAdapter(this);
		gv_message_exfaces=(GridView)findViewById(R.id.gv_message_exfaces1);
		gv_message_exfaces.setVisibility(View.GONE);
		btnShare=(ImageButton)findViewById(R.id.mainmessage_list_share);
		btnShare.setOnClickListener(this);
		btnExpression=(Button)findViewById(R.id.mainmessage_list_exsion);
		btnExpression.setOnClickListener(this);
		layout2=(RelativeLayout)findViewById(R.id.relativeLayout2);
		layout3=(RelativeLayout)findViewById(R.id.relativeLayout3);
		iv_wirte=(ImageView)findViewById(R.id.mainmessage_list_wirte);
		iv_wirte.setOnClickListener(this);
		btnSend.setText(R.string.send_list);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
		mainmessage_comments=(EditText)findViewById(R.id.mainmessage_list_comments);
		// TYPE_NULL stops the field from bringing up an input method by itself, so taps go through
		// onClick, which decides between the keyboard and the face grid.
		mainmessage_comments.setInputType(InputType.TYPE_NULL);
		mainmessage_comments.setOnClickListener(this);
	}
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		gv_message_exfaces.setAdapter(mGVFaceAdapter);
		gv_message_exfaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("biaoqing1 "+view.getTag().toString());
				// The face's tag text is inserted as real characters and covered over its full
				// length by an ImageSpan, so the field shows the icon while getText() still
				// returns the tag. For a four-character tag the span runs from 0 to 4.
				SpannableString ss = new SpannableString(view.getTag().toString());
				// The adapter's item id is used directly as the drawable resource id of the face
				// at that position.
				Drawable d = getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
				d.setBounds(0, 0, 45, 45);// 设置表情图片的显示大小
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The face is inserted at the cursor, so it can go between typed characters.
				mainmessage_comments.getText().insert(mainmessage_comments.getSelectionStart(),  ss);

				System.out.println(view.getTag());
				}
		});
	}
	/**
	 * Runs on the task manager's worker thread and never touches views; it only builds a message
	 * for mHandler.
	 */
	class NetUseTask extends Task {
		public NetUseTask(int priority) {
			super(priority);
		}
		@Override
		protected void doTask() {
			// json stays null when the connection fails, so the check below sends DATA_END and
			// paging is treated as finished.
			String json = null;
			try {
				// "product" selects the product endpoints and any other infoType selects the news
				// ones; Report uses the same rule.
				if(AdvDataShare.infoType.equals("product")){
					json = mProtocol.getJsonData(mServersPort.ProDis_List(itemId,dataPage));
				}else{
					 json = mProtocol.getJsonData(mServersPort.NewsDis_List(itemId,dataPage));}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			// An empty body or the empty JSON array "[]" means there are no more comments.
			if (json != null && !(json.isEmpty()) && !(json.equals("[]"))) {
				Type listType = new TypeToken<ArrayList<MainMessageListBean>>() {}.getType();
				Gson gson = new Gson();
				// Pages are appended on the UI thread, so commentList holds every page loaded so far.
				mHandler.obtainMessage(GET_COMPLETE, gson.fromJson(json, listType)).sendToTarget();
			}else{
				mHandler.sendEmptyMessage(DATA_END);
			}
		}
	}
	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_COMPLETE:
					commentList.addAll((List<MainMessageListBean>) msg.obj);
					adapter.refresh(commentList);
					// Setting the adapter again rebinds the whole list and resets the scroll
					// position; the next line restores it.
					listView.setAdapter(adapter);
					// Scrolls to the first row of the newly added page when pages hold 12 rows.
					// For dataPage 3 this is row 12 * 2 = 24.
					listView.setSelection(12 * (dataPage- 1));
					Utils.onfinishDialog();
					break;
				case DATA_END:
					// Once set, ifFinish stops onLoadMore from requesting further pages.
					ifFinish = true;
					mToastShow.show(R.string.not_data);
					Utils.onfinishDialog();
					break;
				default:
					break;
				}
			};
	};
	
	/**
	 * Posts the comment off the UI thread, then reports the result code through a toast on the UI
	 * thread.
	 */
	public class Report extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if(AdvDataShare.infoType.equals("product")){
                	// Only the product endpoint also receives the URL-encoded item name from the
                	// intent extra.
                	errorCode = mProtocol.getJsonData(mServersPort.ProDis_Add(itemId, comment,encodedName));
                }else{
                	errorCode = mProtocol.getJsonData(mServersPort.NewsDis_Add(itemId, comment));
                }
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
        protected void onPostExecute(Void aVoid) {
            // "0" failed (also set when the connection fails), "1" published, "-1" duplicate. Any
            // other value shows nothing.
            if ("0".equals(errorCode)) { //插入失败
            	mToastShow.show(R.string.publishFailed);
            } else if("1".equals(errorCode)){
            	mToastShow.show(R.string.publishedSuccessfully);
            	mainmessage_comments.setText("");
            	// The old rows are cleared and the adapter notified before the reload, so they do
            	// not stay on screen while setDataList fetches again.
            	commentList.clear();
            	adapter.notifyDataSetChanged();
            	toRestore();
            	setDataList();
            }else if("-1".equals(errorCode)){
            	mToastShow.show(R.string.duplicatepublication);
            }
        }
    }
	
	/*
	 * 发表评论
	 */
	private void sendComment() {
		// An empty userId means no one is logged in, so the login or register screen opens instead
		// of posting.
		if(AdvDataShare.userId.equals("")){
			AdvDataShare.TAG = "finish";
			Intent intent = new Intent();
			intent.setClass(MainMessageListActivity.this, LoadOrRegister.class);
			startActivity(intent);
		}else{
			comment=mainmessage_comments.getText().toString();
			try {
				// Java always supports UTF-8, so this catch is not expected to run. Both comment
				// and encodedName are set before Report starts.
				comment = URLEncoder.encode(comment,"UTF-8");
				encodedName = URLEncoder.encode(mainlistName,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Report reads comment and encodedName from the fields, so they must be assigned
			// before this call.
			new Report().execute();
		}
	}
	
	/**
	 * 表情IMM互相切换
	 */
	private void showOrHideIMM() {
		// Order matters: keyboardMode is cleared before the keyboard is hidden, so the
		// KEYBOARD_STATE_HIDE callback this causes leaves the input bar open for the face grid.
		if(!switching){
			// keyboardMode is static and so shared by all instances; 1 marks keyboard mode for
			// onKybdsChange.
			keyboardMode=0;  
			//隐藏软键盘
			imm.hideSoftInputFromWindow(btnExpression.getWindowToken(), 0);
			//显示笑脸
			showFace();
			btnExpression.setBackgroundDrawable(getResources().getDrawable(R.drawable.keyboard));
			switching=true;
		}else{
			// Set to 1 before the keyboard is shown, so that closing the keyboard later collapses
			// the bar through onKybdsChange.
			keyboardMode=1;  
			imm.showSoftInput(mainmessage_comments, 0);
			//隐藏笑脸
			hideFace();
			btnExpression.setBackgroundDrawable(getResources().getDrawable(R.drawable.expression));
			switching=false;
		}
	}
	
	private void showFace() {
		// btnExpression's tag is 1 while the face grid is visible and null after hideFace.
		btnExpression.setTag(1);
		gv_message_exfaces.setVisibility(View.VISIBLE);
		faceFlag = true;
	}
	
	private void hideFace() {
		btnExpression.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		faceFlag = true;
	}
	
	//启动输入键盘
	private void openKeyboard() {
		imm= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the input method to stay open until it is explicitly hidden.
		imm.showSoftInput(mainmessage_comments, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean handled = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			// While the face grid is in use, Back only collapses the bar to layout3 and does not
			// leave the screen. Keys other than Back return false without reaching super.
			if(switching){
				gv_message_exfaces.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				switching=false;
				faceFlag =true;
			}else{
				handled= super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onLoadMore() {
		if (!ifFinish) {
			// The inherited page counter advances only while ifFinish is false, so paging stops
			// once an empty page has arrived.
			dataPage++;
			setDataList();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mainmessage_list_back:
			// Returns result code 20 with an empty intent to the activity that launched this one.
			setResult(20, new Intent());
			finish();
			break;
		case R.id.mainmessage_list_exsion:
			showOrHideIMM();
			break;
		case R.id.mainmessage_list_comments:
			// Forcing switching to true makes showOrHideIMM take its keyboard branch, so a tap on
			// the field always opens the keyboard and hides the faces.
			switching=true;
			showOrHideIMM();
			break;
		case R.id.mainmessage_list_send:
			sendComment();
			break;
		case R.id.mainmessage_list_wirte:
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			openKeyboard();
			mainmessage_comments.requestFocus();
			// Keyboard mode lets onKybdsChange return the bar to layout3 when the user dismisses
			// the keyboard.
			keyboardMode=1;
			break;
		}
		
	}
	
	/**
	 * Reacts only to the keyboard hiding and ignores every other state.
	 */
	class onKybdsChange implements KeyboardLayout.onKybdsChangeListener {
		@Override
		public void onKeyBoardStateChange(int state) {
			switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					if(faceFlag &&keyboardMode==1){
						layout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
					}
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The list is emptied on destroy so the beans are released with the screen.
		commentList.clear();
		super.onDestroy();
	}
	
}
