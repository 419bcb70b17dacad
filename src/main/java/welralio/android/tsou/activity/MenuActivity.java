/*
 * Builds a tabbed screen. The tabs come either from a channel list fetched for FatherId or, when
 * both fixed-data flags are set, from four built-in product tabs. Both paths fill the static list
 * and post RADIOBUTTON_DATA_END. The handler then makes one equal-width radio button per entry and
 * calls initPager, which starts one child activity per entry and shows its window as a ViewPager
 * page. A tab click moves the pager, and a page change clicks the matching tab, so the two stay in
 * step. The static list and AdvDataShare.ISMENU are shared with the child screens and reset in
 * onDestroy.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.RadioButtonBean;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.TypeConstant;

public class MenuActivity extends ManagersActivityTab implements
		View.OnClickListener {
	private RadioGroup radioGroup;
	private ImageView title_back_img;
	private TextView txtTextView;
	private ViewPager pager;
	/**
	 * Shared with the child pages, which look up their own entry by index.
	 */
	public static List<RadioButtonBean> list = new ArrayList<RadioButtonBean>();
	private int mPosition;
	private ArrayList<View> arrayListViews = new ArrayList<View>();

	public static int baseNumber = 73728;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_information_tabhost);
		initGeneral(this);
		Intent intent = getIntent();
		// getExtras is read directly, so the launching intent must carry extras holding position
		// and FatherId.
		position = intent.getExtras().getInt("position");
		FatherId = intent.getExtras().getString("FatherId");
		initView();
		// If neither flag combination holds, no message is posted, so no tabs or pages are built.
		if (EffectConstant.HIDDENCOLUMNS) {// 判断是否是隐藏栏目
			httpUrl = mServersPort.Channel_List(FatherId);
			if (Utils.isConnect(mContext)) {
				Utils.onCreateDialog(this);
				mTaskManager
						.submit(new RadioButtonTask(Task.TASK_PRIORITY_HIGH));
			} else {
				mToastShow.show();
			}
		} else if (EffectConstant.ISALL && EffectConstant.FIXEDDATA) {// 是否需要 全部栏目
			// 和 自定义的初始值
			for (int i = 0; i < 4; i++) {
				RadioButtonBean RadioBean = new RadioButtonBean();
				RadioBean.setType(TypeConstant.PRODUCT);// 产品馆的每页都是产品
				if (i == 0) {
					RadioBean.setTitle("全部");
				} else if (i == 1) {
					RadioBean.setTitle("今日优惠");
				} else if (i == 2) {
					RadioBean.setTitle("最新推荐 ");
				} else if (i == 3) {
					RadioBean.setTitle("热门美食 ");
				}
				list.add(RadioBean);
			}
			// Posting the message lets the fixed tabs go through the same tab-building code in the
			// handler as fetched ones.
			mHandler.sendEmptyMessage(RADIOBUTTON_DATA_END);
		}
	}

	public static final int RADIOBUTTON_DATA_END = 1000;
	public static final int NET_ERROR = 2001;
	/**
	 * Each of the three cases closes the progress dialog, whichever way the load ended.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WindowManager manage = getWindowManager();
			Display display = manage.getDefaultDisplay();
			int screenWidth = display.getWidth();
			switch (msg.what) {
			case RADIOBUTTON_DATA_END:
				AdvDataShare.ISMENU = true;
				// The tabs split the screen width evenly. For example, a 480-pixel screen with
				// four entries gives each button 120 pixels, and integer division drops any
				// remainder.
				int width = screenWidth / list.size();
				for (int i = 0; i < list.size(); i++) {
					RadioButton button = (RadioButton) LayoutInflater.from(
							MenuActivity.this).inflate(
							R.layout.radiobutton_adapter, null);
					button.setText(list.get(i).getTitle());
					button.setWidth(width);
					// The tag holds the tab index, which the click listener uses as the pager page
					// number.
					button.setTag(i);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							pager.setCurrentItem(position);
						}
					});
					// Buttons are added in list order, so child i, tag i and page i all refer to
					// the same entry; onPageSelected relies on this.
					radioGroup.addView(button);
				}
				// This checks the first tab. The pager gets its adapter only in initPager, which
				// then sets the current page itself.
				radioGroup.getChildAt(0).performClick();
				initPager();
				Utils.onfinishDialog();
				break;
			case DATA_END:
				Utils.onfinishDialog();
				break;
			// The server could not be reached.
			case NET_ERROR:
				mToastShow.show();
				Utils.onfinishDialog();
				break;
			}
		}
	};

	private void initView() {
		pager = (ViewPager) findViewById(R.id.viewPager1);
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.buttom_radioGroup);
	}

	@SuppressWarnings("deprecation")
	private void initPager() {// ViewPager的初始化
		// Each page is a child activity started under the id "Activity"+i, and its decor view
		// becomes the page. The count, type, typeId, position and FatherId extras are what the
		// children read.
		for (int i = 0; i < list.size(); i++) {
			RadioButtonBean data = list.get(i);
			String type = data.getType();
			String typeId = data.getTypeid();
			Intent intent = new Intent();
			intent.putExtra("count", i);
			intent.putExtra("type", type);
			intent.putExtra("typeId", typeId);
			intent.putExtra("position", i);
			intent.putExtra("FatherId", data.getChid());
			intent.setClass(this,getSkipClass(type, typeId));
			// The child's decor view is kept in arrayListViews, which the adapter hands out by
			// page index.
			arrayListViews.add(getLocalActivityManager().startActivity("Activity" + i, intent).getDecorView());
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Clicking the tab checks it in the group and also asks the pager for that same
				// page.
				radioGroup.getChildAt(arg0).performClick(); // 页卡事件
			}
		});
		pager.setAdapter(new myPagerView());
		pager.setCurrentItem(mPosition);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// BACK is consumed here, and its press finishes the screen. Every other key goes on to the
		// pages.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	/**
	 * The pages are the prebuilt decor views, so the adapter adds and removes them by index
	 * instead of making new ones. Each page's key object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class myPagerView extends PagerAdapter {
		@Override
		public int getCount() {
			return arrayListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(arrayListViews.get(position)); // 删除页卡
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(arrayListViews.get(position));// 添加页卡
			return arrayListViews.get(position);
		}
	}
	
	/**
	 * Picks the child activity for a tab from its type. Image, product, group and any unlisted
	 * type all open ImageListActivity. It also stores the type in AdvDataShare.infoType, so after
	 * initPager that field holds the last tab's type.
	 */
	public Class<?> getSkipClass(String type,String typeId){
		AdvDataShare.infoType = type;
		Class<?> cla;
		if (type.equals(TypeConstant.IMAGE)) {// 图片
			cla = ImageListActivity.class;
			return cla;
		} else if (type.equals("product")) {// 产品
			cla = ImageListActivity.class;
			return cla;
		} else if (type.equals("group")) {// 团购
			cla = ImageListActivity.class;
			return cla;
		} 
		else if (type.equals(TypeConstant.COMPANY)) {// 企业展示
			// A company tab whose typeId is "0" shows the image list; any other id shows the
			// company list.
			if (typeId.equals("0")) {
				cla = ImageListActivity.class;
			}else {
				cla = MenuCompanyListActivity.class;
			}
			return cla;
		} else if (type.equals(TypeConstant.NEWS)) {// 新闻
			cla = NewsListActivity.class;
			return cla;
		} else if (type.equals(TypeConstant.BLOG)) {// 博客
			cla = BlogListActivity.class;
			return cla;
		} else if (type.equals(TypeConstant.TXT)) {// 微博

			cla = WeiBoActivity.class;
			return cla;
		} else if (type.equals(TypeConstant.NEEDS)) {

			cla =  NeedsActivity.class;
			return cla;
		} else if (type.equals(TypeConstant.SHOW)) {
			// Only this branch also sets AdvDataShare.contentSign before choosing the class.
			AdvDataShare.contentSign = A_C.SHOW_LIST;
			cla =  NotMenuNewsListActivity.class;
			return cla;
		} else {
			cla = ImageListActivity.class;
			return cla;
		}
	}

	/**
	 * Fetches the channel list and reports the outcome only through mHandler messages.
	 */
	class RadioButtonTask extends Task {
		// Read when the task is made, since onPause empties httpUrl before the task may run.
		private final String url = httpUrl;

		public RadioButtonTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			String ChannelString;
			try {
				ChannelString = mProtocol.getJsonData(url);
				// An empty body or "[]" sends DATA_END without touching the current list. Connection
				// failures send NET_ERROR.
				if (!ChannelString.isEmpty() && !ChannelString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<RadioButtonBean>>() {
					}.getType();
					Gson gson = new Gson();
					// On a non-empty reply the list is replaced rather than appended to, so tabs
					// from the fixed path or an earlier fetch do not remain.
					list.clear();
					list.addAll((Collection<? extends RadioButtonBean>) gson
							.fromJson(ChannelString, listType));
					mHandler.sendEmptyMessage(RADIOBUTTON_DATA_END);
				} else {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NET_ERROR);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(NET_ERROR);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared tab list and ISMENU keeps a later menu, or a child opened elsewhere,
		// from seeing this menu's state.
		list.clear();
		AdvDataShare.ISMENU = false;
		super.onDestroy();
	}
}
