/*
 * Shows the home grid of channels, a weather label, a search box and a help button. onCreate
 * builds the views, then initData reads any cached channel JSON. When the network is up, it also
 * starts the weather load and the update check, and one second later submits the IMEI report and
 * the channel fetch to the task manager. Channel JSON from either the cache or the server passes
 * through channelDatahandle. That method refills the static list, may write the cache, and posts
 * NINEDATAEND so mHandler rebinds the grid on the main thread. channelData remembers the last JSON
 * applied, so neither path applies the same data twice.
 */
package welralio.android.tsou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.g2.thread.MyThread;
import com.g2.weather.WeatherUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.NineGongGeAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.ChannelBean;
import norvilia.android.tsou.bean.Ver_AndroidBean;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.datacache.StringCacheListener;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.tuils.Utils;

import tiansou.help.HelpClass;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.ObjectConstant;

public class NineGongGeActivity extends ManagersActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ImageView helpImage;
	private GridView nine_grid;
	private NineGongGeAdapter nineAdapter;
	/**
	 * Message code posted by channelDatahandle; mHandler rebinds the grid when it sees it.
	 */
	public static final int NINEDATAEND = 1000;
	private EditText search_EditText;
	private Button sm_bt_search;
	/**
	 * Starts empty, so cached JSON is applied only while no server JSON has been applied yet;
	 * ChannelTask compares each response to it to skip unchanged data.
	 */
	private String channelData = "";
	private TextView tvWeather;
	private ImageView ivWeather;
	private Drawable imgWeatherDrawable;
	private String strWeather;
	/**
	 * Lets the anonymous Runnable in loadWeatherInfo pass the activity, where plain this would be
	 * the Runnable.
	 */
	private final NineGongGeActivity instance = this;
	/**
	 * Static, and channelDatahandle hands this same object to AdvDataShare.channelBean, so
	 * clearing or refilling it changes both.
	 */
	public static List<ChannelBean> list = new ArrayList<ChannelBean>();
	private MyThread myThread;
	/**
	 * Created with the activity on the main thread, so its messages are handled there even when
	 * they are sent from a task thread.
	 */
	public Handler mHandler = new Handler() {// 处理服务器返回的数据

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NINEDATAEND:
				nineAdapter.refresh(list);
				nine_grid.setAdapter(nineAdapter);
				break;
			}
		}
	};
	/**
	 * Written by UpdateSoftware.doInBackground and read in its onPostExecute.
	 */
	List<Ver_AndroidBean> verList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds any content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nine_gong_ge_xml);
		initGeneral(this);// 必须
		if (EffectConstant.GPS) {
			HelpClass.setGps(this);// 地理位置的传入
		}
		// Runs before initData, whose getCacheData goes through DataCacheManager.getInstance().
		DataCacheManager.init(mContext);
		initView();
		// Must be set before initData, because loadWeatherInfo reads myThread.weatherBean.
		myThread = MyThread.getMyThread();
		initData();
	}

	private void initView() {
		helpImage = (ImageView) findViewById(R.id.helpImage);
		helpImage.setOnClickListener(this);
		nine_grid = (GridView) findViewById(R.id.nine_grid);
		nine_grid.setOnItemClickListener(this);
		tvWeather = (TextView) this.findViewById(R.id.main_weather_text);
		ivWeather = (ImageView) this.findViewById(R.id.main_weather_img);
		nineAdapter = new NineGongGeAdapter(this);
		search_EditText = (EditText) findViewById(R.id.search_EditText);
		sm_bt_search = (Button) findViewById(R.id.sm_bt_search);
		sm_bt_search.setOnClickListener(this);
	}

	private void initData() {
		// The cache is read first and even when offline, so the grid can show the last saved
		// channels without the network.
		getCacheData();// 获取缓存的数据
		if (Utils.isConnect(mContext)) {// 判断网络是否已经连接

			loadWeatherInfo();
			new UpdateSoftware().execute();// 检查软件是否更新
			// The two tasks are submitted from the timer's thread after a 1000 ms delay.
			Timer timer = new Timer();// 启线程
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTaskManager.submit(new ImeITask(Task.TASK_PRIORITY_NORMAL));
					mTaskManager.submit(new ChannelTask(
							Task.TASK_PRIORITY_HIGH));
				}
			}, 1000);
		} else {
			// Offline, only cached data can reach the grid, and a toast is shown.
			mToastShow.show();
		}
	}

	/*
	 * 获取本地缓存的数据
	 */
	private void getCacheData() {
		DataCacheManager.getInstance().getCacheString(
				ObjectConstant.CHANNEL_DATA, new StringCacheListener() {
					@Override
					public void onFinish(String string) {
						// 读取本地缓存
						if (HelpClass.isEmpty(channelData)
								&& !HelpClass.isEmpty(string)) {
							channelData = string;
							channelDatahandle(string, false);// 更新数据
						}
					}
				});
	}

	/*
	 * 获取网络返回json字符，进行gson解析
	 */
	private void channelDatahandle(String string, boolean isSave) {
		// The anonymous TypeToken subclass keeps the generic type ArrayList<ChannelBean>, so Gson
		// builds ChannelBean items.
		Type listType = new TypeToken<ArrayList<ChannelBean>>() {
		}.getType();
		Gson gson = new Gson();
		// Clearing and refilling keeps the same list object, so every holder of it sees the new
		// channels.
		list.clear();
		list.addAll((Collection<? extends ChannelBean>) gson.fromJson(string,
				listType));
		AdvDataShare.channelBean = list;// 把新闻频道网络获取的数据传到全局中
		// Only server data is saved; data read from the cache is not written back.
		if (isSave) {
			DataCacheManager.getInstance().saveCacheStr(
					ObjectConstant.CHANNEL_DATA, string);// 新闻频道存入本地缓存中
		}
		// Views are left to mHandler because this method can run on a task thread.
		mHandler.sendEmptyMessage(NINEDATAEND);
	}

	private void loadWeatherInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing is shown while there is no weather bean. A bean that already has a
				// temperature is used as is; otherwise it is fetched again for the city in
				// R.string.norvilia_tianqi.
				if (myThread.weatherBean != null) {
					if (!myThread.weatherBean.getTemp1().equals("")) {
						imgWeatherDrawable = WeatherUtil
								.getWeatherDrawable(myThread.weatherBean.getWeather(),
										instance);
						strWeather = myThread.weatherBean.getTemp1();
						// The drawable and text are kept in fields, and message 1 lets
						// myMessageHandler put them on the views on the main thread.
						myMessageHandler.sendEmptyMessage(1);
					} else {
						myThread.weatherBean = WeatherUtil
								.getWeatherJson(
										getString(R.string.norvilia_tianqi),
										NineGongGeActivity.this);
						// If getWeatherJson gives back no bean, the call on it throws, and the
						// catch leaves the weather views as they were.
						try {
							if (myThread.weatherBean.getTemp1() != ""
									&& myThread.weatherBean.getTemp1() != null) {
								imgWeatherDrawable = WeatherUtil
										.getWeatherDrawable(
												myThread.weatherBean.getWeather(),
												instance);
								strWeather = myThread.weatherBean.getTemp1();
								myMessageHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {

						}
					}
				}
			}
		}).start();
	}

	/**
	 * Built on the main thread; case 1 shows the temperature and the city name on two lines,
	 * reading myThread.weatherBean again when the message is handled.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ivWeather.setBackgroundDrawable(imgWeatherDrawable);
				tvWeather.setText(strWeather + "\n" + myThread.weatherBean.getCityName());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped grid position is handed to Skip as is, which opens the screen for that cell.
		Skip.getInstance(this).skipActivity(position);
	}

	/** Opens the shop's search results for str; the home screen's search box comes here too. */
	static void searchShop(Context context, String str) {
		try {
			// The title and URL go to ShowWebView through static fields; the intent carries no
			// extras.
			AdvDataShare.title = "搜索";
			// The query is encoded as UTF-8 form data, so "a b" becomes "a+b" and non-ASCII text
			// becomes percent escapes.
			AdvDataShare.staticUrl = "http://shop.example/goods_goodsListUI?searchWord="+ URLEncoder.encode(str, "utf-8");
			context.startActivity(new Intent(context, ShowWebView.class));//搜索的activity 无导航
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sm_bt_search:
			searchShop(this, search_EditText.getText().toString());
			break;
		case R.id.helpImage:
			startActivity(new Intent(this, MainSettingActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation, and only the positive button finishes the activity.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.quit))
					.setMessage(getString(R.string.isQuit))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNeutralButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
			// Returning true consumes the back key, so the activity is not closed before the
			// dialog is answered.
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}

		return back;
	}

	@Override
	protected void onDestroy() {
		// Since the list is static and shared with AdvDataShare.channelBean, this empties that
		// global too.
		list.clear();
		super.onDestroy();
	}

	/**
	 * Runs on the task manager's thread; on a connection or timeout error it only prints the
	 * trace, and the grid keeps its data.
	 */
	class ChannelTask extends Task {

		public ChannelTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String channelJson = mProtocol.getJsonData(mServersPort
						.ZChannel_List());// 新闻频道的列表数据
				// Empty, unchanged
				// or "[]" responses are skipped, so the cache and grid keep the last good list.
				if (!HelpClass.isEmpty(channelJson)
						&& !channelData.equals(channelJson)
						&& !channelJson.equals("[]")) {
					channelData = channelJson;
					channelDatahandle(channelJson, true);// 更新数据
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends the device IMEI and the app name as query parameters; the response is not read.
	 */
	class ImeITask extends Task {

		public ImeITask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String imeiUrl = "http://appserver.example/IMEI/saveImei?imei="
						+ Utils.getIMEI(mContext)
						+ "&soft="
						+ Utils.getAPPname(mContext) + "&id=83";
				mProtocol.getJsonIMEI(imeiUrl);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * doInBackground fetches and parses the version JSON off the main thread, and onPostExecute
	 * compares it on the main thread.
	 */
	public class UpdateSoftware extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			String Ver;
			try {
				Ver = mProtocol.getJsonData(mServersPort.Ver_Android());// 获取软件更新Url地址
				if (Ver != null && !Ver.equals(null) && !Ver.isEmpty()
						&& !Ver.equals("")) {
					Type listType = new TypeToken<ArrayList<Ver_AndroidBean>>() {
					}.getType();
					Gson gson = new Gson();
					if (verList != null) {
						verList.clear();
					}
					// The response is a single object; wrapping it in brackets makes a one-element
					// JSON array, so verList.get(0) holds it.
					verList = gson.fromJson("[" + Ver + "]", listType);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (verList != null) {
				int localVersionCode = Utils.getAppVersionCode(mContext);
				int versionNewCode = Integer.valueOf(verList.get(0)
						.getVerCode());
				// Example: local code 5 and server code "6" start UpdateNorviliaApk; a local code
				// of 0 never does.
				if (localVersionCode != 0
						&& localVersionCode < versionNewCode) {
					new UpdateNorviliaApk(mContext, true);
				}
			}
		}
	}

}
