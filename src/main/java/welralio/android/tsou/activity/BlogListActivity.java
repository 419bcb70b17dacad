/*
 * Shows one forum's blog posts page by page. setListData builds the list URL from FatherId and
 * submits a BlogListTask. The task appends dataPage to that URL, parses the JSON array into
 * BlogBeans and adds them to list. mHandler then hands the whole accumulated list to the adapter,
 * or sets ifFinish so onLoadMore stops paging. Tapping an item opens BBSMessage. The header button
 * opens BBSReport, and its return clears list and reloads.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.BlogAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BlogBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;
import tiansou.protocol.constant.A_C;

/**
 * 博文列表
 */
public class BlogListActivity extends ManagersActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	/**
	 * Request code for BBSReport; onActivityResult does not check it or the result code, so any
	 * returning result triggers the reload.
	 */
	private final int REQUESTCODE = 10000;
	private static final int BLOG_DATA_END = 1001;
	
	private XListView listView;
	private Button login_zc;
	private ImageView title_back_img;
	private TextView titleTextView;
	private BlogAdapter adapter;
	
	/**
	 * Holds every page loaded so far: the task appends to it and the handler passes the whole list
	 * to the adapter each time, so it only shrinks when cleared on return from BBSReport or in
	 * onDestroy.
	 */
	private List<BlogBean> list = new ArrayList<BlogBean>();
	
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_menu_image_list);
		initGeneral(this);
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the starting Intent must carry the "type",
		// "position" and "FatherId" extras.
		type = intent.getExtras().getString("type");
		position = intent.getExtras().getInt("position");
		FatherId = intent.getExtras().getString("FatherId");
		initView();
		setListData();
		
	}
	public void setListData(){
			if(Utils.isConnect(mContext)){
					// When AdvDataShare.ISMENU is set, the request goes out without the loading
					// dialog.
					if(!AdvDataShare.ISMENU){
						Utils.onCreateDialog(this);//启动加载框
					}
					// httpUrl holds only the base URL; the task adds the page number when it runs,
					// so dataPage must already hold the wanted page.
					httpUrl = mServersPort.Blog_List(FatherId);
					mTaskManager.submit(new BlogListTask(Task.TASK_PRIORITY_HIGH));
			}else{
				// Nothing was asked for, so the next load asks for this page again.
				dataPage--;
				mToastShow.show();
			}
	}
	
	//初始化控件
		private void initView() {
			titleTextView = (TextView) findViewById(R.id.top_title_tv);
			titleTextView.setText(AdvDataShare.title);
			
			login_zc = (Button) findViewById(R.id.login_zc);
			login_zc.setVisibility(View.VISIBLE);
			login_zc.setText(R.string.send_list);
			login_zc.setOnClickListener(this);
			title_back_img = (ImageView) findViewById(R.id.title_back_img);
			title_back_img.setVisibility(View.VISIBLE);
			title_back_img.setOnClickListener(this);
			
			listView = (XListView) findViewById(R.id.xListView);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(this);
			listView.setOnItemClickListener(this);
			listView.setDividerHeight(0);
			adapter = new BlogAdapter(this);
			
		}
		@Override
		public void onLoadMore() {
			// Once DATA_END has set ifFinish, pulling up neither advances dataPage nor sends a
			// request.
			if(!ifFinish){
				dataPage +=1;
				setListData();
			}
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.title_back_img:
					this.finish();
					break;
				case R.id.login_zc:
					AdvDataShare.TAG = "BbsReport";
					Intent intent = new Intent(this, BBSReport.class);
					intent.putExtra("FatherId", FatherId);
					startActivityForResult(intent, REQUESTCODE);
					break;
			}
			
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks the shared content kind as a forum post before BBSMessage starts; the clicked
			// position is passed along as "count".
			AdvDataShare.contentSign = A_C.FORUM_POST;
			String blogId = adapter.getList().get(position).getBid();
			Intent intent = new Intent();
			intent.putExtra("id", blogId);
			intent.putExtra("mainlistName", adapter.getList().get(position).getTitle());
			intent.putExtra("count", position);
			intent.setClass(this, BBSMessage.class);
			startActivity(intent);
			
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Reloads from the first page after returning from the report screen.
			list.clear();
			toRestore();
			setListData();
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		class BlogListTask extends Task{

			public BlogListTask(int priority) {
				super(priority);
			}

			@Override
			protected void doTask() {
				try {
					// The page number is appended straight to the base URL, e.g. dataPage 3
					// appends "3".
					String str = Protocol.getInstance(BlogListActivity.this).getJsonData(httpUrl+dataPage);
					// An empty body and an empty JSON array both count as no more data and send
					// DATA_END.
					if(!str.isEmpty()&&!str.equals("[]")){
					// TypeToken keeps the ArrayList<BlogBean> element type, which a plain class
					// literal loses to erasure, so Gson builds BlogBean objects rather than maps.
					Type type = new TypeToken<ArrayList<BlogBean>>(){}.getType(); 
					Gson gson = new Gson();
					list.addAll(gson.fromJson(str, type));
					mHandler.sendEmptyMessage(BLOG_DATA_END);
					}else{
						mHandler.sendEmptyMessage(DATA_END);
					}
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NET_ERROR);
				}catch(ConnectTimeoutException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(NET_ERROR);
				}
			}
			
		}
		
		@Override
		protected void onDestroy() {
			list.clear();
			super.onDestroy();
		}
		
		/**
		 * Created as a field while the activity is built on the main thread, so handleMessage runs
		 * there and may touch the list view and adapter after the task posts to it.
		 */
		public Handler mHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BLOG_DATA_END:
					//加载更新界面
					adapter.refresh(list);
					listView.setAdapter(adapter);
					// Scrolls to the first row of the newest page, assuming 12 rows per page:
					// dataPage 3 gives (3-1)*12 = 24.
					listView.setSelection((dataPage-1)*12);
					Utils.onfinishDialog();
					break;
				// The server could not be reached.
				case NET_ERROR:
					onNetError();
					break;
				case DATA_END:
					// 没有更多数据
					ifFinish = true;
					mToastShow.show(R.string.not_data);
					Utils.onfinishDialog();
				default:
					break;
				}
			
			}

		};
}
