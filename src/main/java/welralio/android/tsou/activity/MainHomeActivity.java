/*
 * Builds the home screen: a search box, a weather label, and an ad grid as the header of an
 * expandable channel list, with a paged layout and a plain list layout also prepared for channels.
 * Banner and channel JSON come from the cache (on later launches) and from background tasks. Each
 * parsed result is posted to mHandler, which changes the views. Channel data flows from
 * channelDatahandle to CHANNEL_END_EXPANDABLELIST, then to channelBeanask, which downloads the
 * logos and posts CHANNEL_EXPANDABLELISTADAPTER to fill the public static bitmapList and set the
 * adapter. A version check runs alongside and may open an update prompt.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g2.thread.MyThread;
import com.g2.weather.WeatherUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidpn.client.ServiceManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.AdGridViewAdapter;
import norvilia.android.tsou.adapter.HomeListAdapter;
import norvilia.android.tsou.adapter.MyExpandableListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.AdvertisingBean;
import norvilia.android.tsou.bean.ChannelBean;
import norvilia.android.tsou.bean.Ver_AndroidBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.datacache.StringCacheListener;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import tiansou.help.HelpClass;
import tiansou.protocol.constant.Constants;
import tiansou.protocol.constant.ObjectConstant;
import tiansou.widget.MyGridView;

/**
 * 主Activity界面类
 */
public class MainHomeActivity extends ManagersActivityGroup {

	/**
	 * Message codes for mHandler. It also handles the literal 1 for weather and STOP_MOVE.
	 */
	public static final int ADVERTISING_END = 1000; // 广告返回
	public static final int CHANNEL_END_HORIZONTAL = 1001; // 频道返回
															// 列表显示模板
	public static final int CHANNEL_END_VERTICAL = 1002;
	public static final int CHANNEL_END_EXPANDABLELIST = 1003;
	public static final int CHANNEL_DOWNLOAD_EXPANDABLELIST_BITMAP = 1005;
	public static final int CHANNEL_EXPANDABLELISTADAPTER = 1004;

	MyGridView adGridView;
	AdGridViewAdapter adGridViewAdapter;
	private ViewPager pager;
	private EditText search_EditText; // 搜索输入框
	private Button search_button; // 搜索
	private LinearLayout pointLayout; // 轮播小圆点布局
	private ArrayList<ImageView> imageViews; // 轮播小圆点
	private XListView listView;
	private HomeListAdapter mHomeListAdapter; // 适配器
	private ArrayList<View> pageViews; // ViewPager页面数据显示
	private List<Ver_AndroidBean> verList;

	public static final int STOP_MOVE = 3;

	private MyThread myThread;

	private ImageView ivWeather;
	private TextView tvWeather;
	private Drawable imgWeatherDrawable;
	private String strWeather;

	/**
	 * Public static, so the value is shared by every instance of this class.
	 */
	public static long timeSpan = 4000L;
	/**
	 * Holds the last banner JSON that was applied. It starts empty, so a cached copy is accepted
	 * until a network reply sets it.
	 */
	private String advertisingData = "";
	/**
	 * Same role as advertisingData, for the channel JSON.
	 */
	private String channelData = "";
	public static ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	public static List<AdvertisingBean> listAdv = new ArrayList<AdvertisingBean>();
	public List<ChannelBean> list = new ArrayList<ChannelBean>();
	private MainHomeActivity instance = this;
	public boolean timeFlag = true;

	/**
	 * -1 means no group has been clicked yet. Otherwise it holds the index of the last clicked
	 * group.
	 */
	private int lastGroupPositionClick = -1;

	ExpandableListView expandableListView;
	MyExpandableListAdapter expandableListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		initGeneral(instance);
		// Views are looked up before initData starts any loading, because the handler cases write
		// into them.
		initView();

		// Obtained before initData, because loadWeatherInfo reads myThread.weatherBean on its
		// worker thread.
		myThread = MyThread.getMyThread();
		initData();

	}

	void initPages() {
		// Splits channels into pages of Constants.PAGECOUNT. For example, with a page size of 8,
		// 10 channels give 2 pages: page 0 gets 8 and the last page gets 10 % 8 = 2.
		int count = list.size();
		int TotalPage = 0;
		int pagecount = Constants.PAGECOUNT;
		if (count % pagecount == 0) {
			TotalPage = count / pagecount;
		} else {
			TotalPage = count / pagecount + 1;
		}
		pageViews = new ArrayList<View>();
		for (int i = 0; i < TotalPage; i++) {
			Intent intent = new Intent(MainHomeActivity.this, ChannelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("TotalPage", TotalPage);
			bundle.putInt("page", i);
			if (i == TotalPage - 1) {
				bundle.putInt("pagecount", count % pagecount == 0 ? pagecount : count % pagecount);
			} else {
				bundle.putInt("pagecount", pagecount);
			}
			intent.putExtras(bundle);

			// Each page is a ChannelActivity started under the id "activity" + i. Its decor view
			// becomes the pager page, and the bundle tells it which page it is and how many
			// channels it holds.
			pageViews.add(getLocalActivityManager().startActivity("activity" + i, intent).getDecorView());
		}
	}

	// 设置轮播下的小圆点
	void initPoints() {
		// Builds one dot per page in pageViews, so initPages must run first.
		imageViews = new ArrayList<ImageView>();
		pointLayout.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(4, 4));
			imageView.setBackgroundResource(R.drawable.bt_roll);
			// addView with these wrap-content params replaces the 4x4 params set just above.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			pointLayout.addView(imageView, layoutParams);

			// The first dot starts highlighted, matching setCurrentItem(0) in the handler.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.bt_roll2);
			}
			imageViews.add(imageView);
		}
	}

	// 绘制小圆点
	public void drawPoint(int index) {
		// Highlights only the dot at index; all the others get the plain background.
		for (int i = 0; i < imageViews.size(); i++) {
			if (index == i) {
				imageViews.get(i).setBackgroundResource(R.drawable.bt_roll2);
			} else {
				imageViews.get(i).setBackgroundResource(R.drawable.bt_roll);
			}
		}
	}

	private void loadWeatherInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no weather bean, nothing is loaded and no message is sent.
				if (myThread.weatherBean != null) {
					// An empty temperature triggers a fresh fetch. Any exception while reading the
					// refetched bean is caught, and then no message is sent.
					if (myThread.weatherBean.getTemp1().equals("")) {
						myThread.weatherBean = WeatherUtil.getWeatherJson(mContext.getString(R.string.norvilia_tianqi), MainHomeActivity.this);
						try {
							if (myThread.weatherBean.getTemp1() != null && !myThread.weatherBean.getTemp1().equals("")) {
								imgWeatherDrawable = WeatherUtil.getWeatherDrawable(myThread.weatherBean.getWeather(), instance);
								strWeather = myThread.weatherBean.getTemp1();
								mHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
						}
					} else {
						// A bean that already has a temperature is shown directly, without a
						// network fetch.
						imgWeatherDrawable = WeatherUtil.getWeatherDrawable(myThread.weatherBean.getWeather(), instance);
						strWeather = myThread.weatherBean.getTemp1();
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}

	private void initView() {

		mHomeListAdapter = new HomeListAdapter(this, getWindowManager());
		search_EditText = (EditText) findViewById(R.id.search_EditText);
		pager = (ViewPager) findViewById(R.id.vp_contains);
		pointLayout = (LinearLayout) findViewById(R.id.iv_image);
		ivWeather = (ImageView) findViewById(R.id.main_weather_img);
		tvWeather = (TextView) findViewById(R.id.main_weather_text);
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the raw text of the search box to the shop search.
				NineGongGeActivity.searchShop(MainHomeActivity.this, search_EditText.getText().toString());
			}
		});
		listView = (XListView) findViewById(R.id.xListView);
		listView.setVerticalScrollBarEnabled(true);
		listView.setPullLoadEnable(true);
		// 设置Item分割线大小
		listView.setDividerHeight(0);

		// The ad grid is inflated on its own and used as the expandable list's header.
		View adView = LayoutInflater.from(this).inflate(R.layout.main_home_ad_gridview, null);
		adGridView = (MyGridView) adView;
		adGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adGridView.setFocusable(true);

		expandableListView = (ExpandableListView) findViewById(R.id.list);
		expandableListView.setGroupIndicator(null);
		expandableListView.setDividerHeight(0);

		// Added before the handler sets any adapter, because ListView on older platform versions
		// requires headers before setAdapter.
		expandableListView.addHeaderView(adView);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// A group without children opens its target screen through Skip, indexed by group
				// position. The expand logic below still runs for it.
				int sonLength = list.get(groupPosition).getSon().size();
				if (sonLength == 0) {
					Skip skip = Skip.getInstance(mContext);
					skip.skipActivity(groupPosition);
				}

				// 判断是否是第一次点击这个group
				if (lastGroupPositionClick == -1) {
					// 展开这个group
					expandableListView.expandGroup(groupPosition);
					// 置顶这个group
					expandableListView.setSelectedGroup(groupPosition);
				}

				// Clicking a different group collapses the previous one, so only the last clicked
				// group stays open; clicking the same group toggles it. For example, click 2, then
				// 5: group 2 collapses and 5 expands and scrolls to the top. Clicking 5 again
				// collapses it.
				if (lastGroupPositionClick != -1 && lastGroupPositionClick != groupPosition) {
					// 合并上次展开的group
					expandableListView.collapseGroup(lastGroupPositionClick);
					// 展开这个group
					expandableListView.expandGroup(groupPosition);
					// 置顶这个group
					expandableListView.setSelectedGroup(groupPosition);
				} else if (lastGroupPositionClick == groupPosition) {
					if (expandableListView.isGroupExpanded(groupPosition)) {
						expandableListView.collapseGroup(groupPosition);
					} else if (!expandableListView.isGroupExpanded(groupPosition)) {
						expandableListView.expandGroup(groupPosition);
					}
					expandableListView.setSelectedGroup(groupPosition);
				}
				lastGroupPositionClick = groupPosition;
				// Returning true consumes the click, so the list does not apply its own expand or
				// collapse on top of this logic.
				return true;

			}
		});

	}

	private void initData() {

		// The weather is fetched only when online.
		if (Utils.isConnect(mContext)) {
			loadWeatherInfo();
		}

		new UpdateSoftware().execute();

		// On the first start, the cache is skipped: a progress dialog opens and requests go out at
		// once. The handler closes the dialog once channel logos arrive.
		if (AdvDataShare.FirstTimeYouStart) {
			if (Utils.isConnect(mContext)) {
				Utils.onCreateDialog(this);
				networkRequests();
			} else {
				mToastShow.show();
			}
		} else {
			// On later starts, cached banners and channels appear first. The network requests
			// follow after 1500 ms on a Timer thread.
			getCacheData();
			if (Utils.isConnect(mContext)) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						networkRequests();
					}
				}, 1500);
			} else {
				mToastShow.show();
			}
		}
	}

	private void networkRequests() {
		// Submits the three requests to the shared TaskManager. The channel task is given
		// TASK_PRIORITY_HIGH and the other two normal priority.
		TaskManager.getInstance().submit(new ImeITask(Task.TASK_PRIORITY_NORMAL));
		TaskManager.getInstance().submit(new AdvertisingTask(Task.TASK_PRIORITY_NORMAL)); // 轮播图
		TaskManager.getInstance().submit(new ChannelTask(Task.TASK_PRIORITY_HIGH)); // 频道
	}

	// IMEI接口
	class ImeITask extends Task {

		public ImeITask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				// Reports the device IMEI together with the app name to the server. Connection
				// failures are only printed.
				mProtocol.getJsonIMEI("http://appserver.example/IMEI/saveImei?imei=" + Utils.getIMEI(MainHomeActivity.this) + "&soft="
						+ getString(R.string.app_name) + "&id=83");
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	}

	// 发送服务
	public void sendServer() {
		// Starts the push service with this activity as its context and a notification icon.
		ServiceManager serviceManager = new ServiceManager(this);
		// 通知栏小图标
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();
	}

	// 获取缓存的数据
	private void getCacheData() {
		// 广告
		DataCacheManager.getInstance().getCacheString(ObjectConstant.ADVERTISING_DATA, new StringCacheListener() {

			@Override
			public void onFinish(String string) {
				// Cached banners are applied only while advertisingData is still empty. The stored
				// string also lets AdvertisingTask skip an identical network reply.
				if (HelpClass.isEmpty(advertisingData) && !HelpClass.isEmpty(string)) {
					advertisingData = string;
					advertisingDatahandle(string, false);
				}
			}
		});
		// 频道
		DataCacheManager.getInstance().getCacheString(ObjectConstant.CHANNEL_DATA, new StringCacheListener() {

			@Override
			public void onFinish(String string) {
				// Cached channels are applied only if the network reply has not set channelData first,
				// so newer data is not overwritten.
				if (HelpClass.isEmpty(channelData) && !HelpClass.isEmpty(string)) {
					channelData = string;
					channelDatahandle(string, false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		timeFlag = false;

		super.onResume();
	}

	/**
	 * 設置頁面大小
	 */
	public void setListViewHW(int count) {
		// The list takes the screen width and 200 pixels per item. For example, count 3 gives a
		// height of 600.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // 屏幕宽度（像素）
		// 设定列表的宽度和高度
		ViewGroup.LayoutParams lp = expandableListView.getLayoutParams();
		lp.width = width;
		lp.height = count * 200;
		expandableListView.setLayoutParams(lp);
	}

	class AdvertisingTask extends Task {
		public AdvertisingTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String imageJson = mProtocol.getJsonData(mServersPort.Adv_List());
				// A reply that is empty, equal to the JSON already applied, or the empty array
				// "[]" leaves the banners unchanged. Only a new reply is parsed and cached.
				if (!HelpClass.isEmpty(imageJson) && (!HelpClass.isEqual(advertisingData, imageJson))
						&& !imageJson.equals("[]")) {
					advertisingData = imageJson;
					advertisingDatahandle(imageJson,true);
				}
			} catch (HttpHostConnectException e) {
				// 网络连接异常
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				// 网络连接超时
				e.printStackTrace();
			}
		}
	}

	/**
	 * isSave is true only for network replies, so a cached string is not written back to the
	 * cache.
	 */
	private void advertisingDatahandle(String string, boolean isSave) {
		Type listType = new TypeToken<ArrayList<AdvertisingBean>>() {
		}.getType();
		Gson gson = new Gson();
		// Parsed banners replace the static list's content.
		listAdv.clear();
		listAdv.addAll(gson.<List<AdvertisingBean>>fromJson(string, listType));
		if (isSave) {
			DataCacheManager.getInstance().saveCacheStr(ObjectConstant.ADVERTISING_DATA, string);
		}
		// The grid itself is updated through the handler, not on the calling thread.
		mHandler.sendEmptyMessage(ADVERTISING_END);
	}

	class ChannelTask extends Task {

		public ChannelTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String channelJson = mProtocol.getJsonData(mServersPort.ZChannel_List());
				// Same filter as the banner task: empty, unchanged or "[]" replies are ignored.
				if (!HelpClass.isEmpty(channelJson) && (!HelpClass.isEqual(channelData, channelJson))
						&& !channelJson.equals("[]")) {
					// channelData is set before parsing, so a cached copy arriving afterwards is
					// ignored by getCacheData.
					channelData = channelJson;
					channelDatahandle(channelJson,true);
				}
			} catch (HttpHostConnectException e) {
				// 网络连接异常
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				// 网络连接超时
				e.printStackTrace();
			}
		}
	}

	private void channelDatahandle(String string, boolean isSave) {
		Type listType = new TypeToken<ArrayList<ChannelBean>>() {
		}.getType();
		Gson gson = new Gson();
		list.clear();
		list.addAll(gson.<List<ChannelBean>>fromJson(string, listType));

		// AdvDataShare.channelBean now refers to this same list object, so later clear() calls
		// empty it too.
		AdvDataShare.channelBean = list;

		if (isSave) {
			DataCacheManager.getInstance().saveCacheStr(ObjectConstant.CHANNEL_DATA, string);
		}
		// Both comparisons are between fixed strings that differ, so this always sends
		// CHANNEL_END_EXPANDABLELIST.
		if ("EXPANDABLELIST".equals("HORIZONTAL")) {
			mHandler.sendEmptyMessage(CHANNEL_END_HORIZONTAL);
		} else if ("EXPANDABLELIST".equals("VERTICAL")) {
			mHandler.sendEmptyMessage(CHANNEL_END_VERTICAL);
		} else {
			mHandler.sendEmptyMessage(CHANNEL_END_EXPANDABLELIST);
		}
	}

	// 停止广告轮播消息
	private void stopTimer() {
		if (handler != null) {
			// Drops any pending what-0 messages before releasing the handler reference.
			handler.removeMessages(0);
		}
		handler = null;
	}

	private Handler handler;

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A home left by a tab switch while loading must not rebuild the shared lists.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// 显示天气信息
			case 1:
				// Uses the drawable and text that loadWeatherInfo stored in fields before sending
				// message 1.
				ivWeather.setBackgroundDrawable(imgWeatherDrawable);
				// This case reads myThread.weatherBean again, so it relies on the bean set before
				// message 1 was sent.
				tvWeather.setText(strWeather + "\n" + myThread.weatherBean.getCityName());
				break;
			case STOP_MOVE:
				stopTimer();
				break;
			case ADVERTISING_END:
				setBannersData();
				break;
			case CHANNEL_END_HORIZONTAL:
				// 关闭提示框
				Utils.onfinishDialog();
				// initPages must run before initPoints, which sizes the dots from pageViews.
				initPages();
				initPoints();
				// 绘制界面列表
				pager.setVisibility(View.VISIBLE);
				pager.setAdapter(new myPagerView());
				pager.setCurrentItem(0);
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						drawPoint(pos);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

				break;
			case CHANNEL_END_VERTICAL:
				// 关闭提示框
				Utils.onfinishDialog();
				listView.setVisibility(View.VISIBLE);
				// 适配器
				mHomeListAdapter.refresh(list);
				listView.setAdapter(mHomeListAdapter);
				break;
			case CHANNEL_END_EXPANDABLELIST:
				// Logo downloading is moved into a task instead of running inside the handler.
				TaskManager.getInstance().submit(new channelBeanask(Task.TASK_PRIORITY_NORMAL));
				break;
			case CHANNEL_EXPANDABLELISTADAPTER:
				Utils.onfinishDialog();
				// The shared logo list is refilled here, on the main thread, from this home's own logos.
				MainHomeActivity.bitmapList.clear();
				// msg.obj is the logos list built by channelBeanask.
				MainHomeActivity.bitmapList.addAll((List<Bitmap>) msg.obj);
				expandableListAdapter = new MyExpandableListAdapter(mContext);
				expandableListView.setAdapter(expandableListAdapter);

				break;
			}
		}
	};
	/**
	 * Counts logo callbacks for the current channelBeanask run. It is reset at the start of each
	 * run.
	 */
	int loadedLogos = 0;

	class channelBeanask extends Task {
		public channelBeanask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			// This home's logos, in the order the callbacks finish, not in channel order. Another
			// home's task must not empty the shared list while this one is built from it.
			final List<Bitmap> logos = new ArrayList<Bitmap>();
			loadedLogos = 0;
			// Requests one logo per channel. The adapter message is sent only when the callback
			// count reaches list.size(), which is read at callback time. With an empty channel
			// list, no callback runs and no message is sent.
			for (int i = 0; i < list.size(); i++) {
				DataCacheManager.getInstance().getBitmap(list.get(i).getLogo(), new BitmapCacheListener() {

					@Override
					public void onFinish(String name, Bitmap bitmap) {
						loadedLogos++;
						logos.add(bitmap);
						if (loadedLogos == list.size()) {
							mHandler.obtainMessage(CHANNEL_EXPANDABLELISTADAPTER, logos).sendToTarget();
						}
					}
				});
			}

		}
	}

	private void setBannersData() {
		// An empty banner list keeps whatever adapter the grid already has.
		if (listAdv != null && listAdv.size() > 0) {
			adGridViewAdapter = new AdGridViewAdapter(mContext, listAdv);
			adGridView.setAdapter(adGridViewAdapter);
		}
	}

	class myPagerView extends PagerAdapter {

		@Override
		public int getCount() {
			// Pages come from the pageViews built by initPages.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Page keys are the views themselves, so identity is the match test.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View view, int arg1, Object arg2) {
			((ViewPager) view).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View view, int arg1) {
			((ViewPager) view).addView(pageViews.get(arg1));
			// Returns the stored view as the key that isViewFromObject compares against.
			return pageViews.get(arg1);
		}
	}

	// 清空广告及频道数据
	@Override
	protected void onDestroy() {

		// Closes the progress dialog in case loading never reached the message that closes it.
		Utils.onfinishDialog();
		// listAdv is static and outlives this activity, so both lists are emptied here.
		listAdv.clear();
		// If AdvDataShare.channelBean still refers to this list, it is emptied as well.
		list.clear();

		super.onDestroy();
	}

	public class UpdateSoftware extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String Ver = mProtocol.getJsonData(mServersPort.Ver_Android());
				// Only a non-null, non-empty reply is parsed.
				if (Ver != null && !Ver.equals(null) && !Ver.isEmpty() && !Ver.equals("")) {

					Type listType = new TypeToken<ArrayList<Ver_AndroidBean>>() {
					}.getType();
					Gson gson = new Gson();
					if (verList != null)
						verList.clear();
					// The reply is wrapped in brackets, so a single JSON object parses as a
					// one-element list.
					verList = gson.<List<Ver_AndroidBean>>fromJson("[" + Ver + "]", listType);
				}
			} catch (HttpHostConnectException e) {
				// 网络连接异常
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				// 网络连接超时
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (verList != null) {

				int localVersionCode = Utils.getAppVersionCode(mContext);
				// Only the first entry is used, and its version code is parsed as an int. For
				// example, a local version of 5 and a server version of 7 open the prompt, while 7
				// and 7 do not.
				int versionNewCode = Integer.valueOf(verList.get(0).getVerCode());

				// A local version code of 0 never triggers the prompt.
				if (localVersionCode != 0 && localVersionCode < versionNewCode) {
					/* 是否弹出 升级提示框 */
					new UpdateNorviliaApk(MainHomeActivity.this.mContext, true);
				}

			}

		}
	}
}
