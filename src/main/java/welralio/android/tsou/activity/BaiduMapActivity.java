/*
 * Shows a map with markers for the companies loaded from the server around a stored position. When
 * connected, onResume may start loading the list on a plain thread, then finds the views and calls
 * resume(). resume() runs initMap() to build the map manager, controller, location overlay, marker
 * image, hidden popup and location listener, and then registers for location updates. Each
 * location fix centres the map once and starts QueryCompanylist, which reloads mapList in the
 * background and then calls firmPoint() on the UI thread to add a MyItemOverlay and the popup.
 * Tapping a marker makes that company current and shows the popup, whose buttons start navigation
 * or open a web page. A search sets isSearch and rebuilds the map through pause() and resume().
 * onPause stops updates and onDestroy releases the manager.
 */
package welralio.android.tsou.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CompanyInfo;
import norvilia.android.tsou.tuils.Utils;

import tiansou.help.HelpClass;
import tiansou.protocol.Protocol;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.StaticConstant;

import tsou.service.GPS_Service;
import tsou.service.ToastShow;

public class BaiduMapActivity extends MapActivity implements View.OnClickListener {

	public static final int DATA_END_OVER = 1001;

	private Button btn_the_company;

	/**
	 * Static, so it is shared by every instance and replaced on each initMap().
	 */
	private static MapController mMapController = null;

	private Button btn_route;

	private EditText search_ex;
	private ImageView search_bt;

	/**
	 * Copied from StaticConstant in onCreate. The list query and the fallback centring both use
	 * it.
	 */
	private double longitude; // 经度
	private double latitude; // 纬度

	public MyLocationOverlay myLocationOverlay;

	// 地图
	public MapView mMapView;
	private MyItemOverlay mItemOverlay;
	private List<CompanyInfo> mapList = new ArrayList<CompanyInfo>();
	private Drawable marker;
	private GeoPoint mGeoPoint;
	public View mPopView;
	public String paopaoName;

	private TextView textName;

	/**
	 * The company behind the popup, replaced on each marker tap. The route and company buttons
	 * read its coordinates and id.
	 */
	public CompanyInfo mCompanyInfo = CompanyInfo.getCompanyInfo();
	/**
	 * Only set here, so MyItemOverlay always takes its list branch with one item per company in
	 * mapList.
	 */
	private int HideOrShowBubble = 1;
	public LocationClientOption option;

	int FRONT_TIME = 0;
	int CURRENT_TIME = 0;
	int upX = 0;
	int upY = 0;
	int downX = 0;
	int downY = 0;
	/**
	 * Set on the first handled fix and never reset in this class, so the map is centred at most
	 * once per instance.
	 */
	boolean isCentred = false;
	boolean isSearch = false;

	Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		// Paired with Utils.onfinishDialog() in firmPoint.
		Utils.onCreateDialog(this);
		longitude = StaticConstant.longitude;
		latitude = StaticConstant.latitude;
	}

	private ImageView title_back_img;
	private TextView top_title_tv;

	/**
	 * Runs on every connected onResume, so the views are looked up again each time.
	 */
	private void initView() {
		search_ex = (EditText) findViewById(R.id.search_ex);
		search_bt = (ImageView) findViewById(R.id.search_tb);
		search_bt.setOnClickListener(this);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		top_title_tv.setText(AdvDataShare.title);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.VISIBLE);
		title_back_img.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.mMapView);
	}

	private void initMap() {
		try {
			// A new manager is made on each initMap(). Init exceptions are swallowed and setup
			// goes on with mMapView.
			mBMapMan = new BMapManager(getApplication());
			mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MKGeneralListener() {
				@Override
				public void onGetPermissionState(int iError) {

				}

				@Override
				public void onGetNetworkState(int iError) {

				}
			});
			// Binds the manager to this map activity.
			super.initMapActivity(mBMapMan);

		} catch (Exception e1) {
		}
		mMapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(15);
		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		// 创建一个本定义位置的显示
		mMapView.getOverlays().add(myLocationOverlay);
		// 将位置覆盖物 添加到 mapView中

		if (isSearch) {
			// The marker image is fixed when initMap() runs. A search therefore sets isSearch
			// before calling resume().
			marker = getResources().getDrawable(R.drawable.mark3);
		} else {
			marker = getResources().getDrawable(R.drawable.mark2);
		}
		// Bounds set to the image's own size. boundCenterBottom in MyItemOverlay then anchors the
		// bottom centre on the point.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// Inflated anew on each initMap() and hidden until a marker is tapped.
		mMapView.removeView(mPopView);
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mPopView.setVisibility(View.GONE);

		btn_the_company = (Button) mPopView.findViewById(R.id.btn_the_company);
		// Both popup buttons are handled in onClick.
		btn_the_company.setOnClickListener(this);

		btn_route = (Button) mPopView.findViewById(R.id.btn_route);
		textName = (TextView) mPopView.findViewById(R.id.textName);

		btn_route.setOnClickListener(this);
		// Only creates the listener. resume() registers it.
		ListeningPosition();
	}

	private LocationListener mLocationListener = null;

	public BMapManager mBMapMan = null;

	public void ListeningPosition() { // 创建监听器ListeningPosition
		mLocationListener = null;
		// pause() removes the previous listener before resume() replaces it.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) { // 位置变化时的调用
																// @Location中包含信息（报告从当前位置用户移动的位置， 如：移动的方向，速度等）
				if (location != null) {
					if (!isCentred) {
						// When current-position mode is on, the first fix centres on the stored
						// position rather than on the fix.
						if (EffectConstant.GPS_CURRENT_POSITION) {
							isCentred = true;
							GPS_Service.getInstance(BaiduMapActivity.this).staticFixing(mMapView, latitude, longitude);
						} else {
							// Otherwise, once the list has arrived, the first company and the fix
							// are both passed to midpointOfPoints. A fix that comes before the
							// list centres on the stored position.
							if (!isCentred && mapList != null && mapList.size() > 0) {
								isCentred = true;
								CompanyInfo ci = mapList.get(0);
								double endLat = Double.valueOf(ci.getMaplat()).doubleValue();
								double endLng = Double.valueOf(ci.getMaplng()).doubleValue();
								double lat1 = location.getLatitude();
								double lon1 = location.getLongitude();
								GPS_Service.getInstance(BaiduMapActivity.this).midpointOfPoints(mMapView, mMapController, endLat, endLng, lat1, lon1);
							} else {
								GPS_Service.getInstance(BaiduMapActivity.this).staticFixing(mMapView, latitude, longitude);
							}
						}
					}
					// Every non-null fix, not only the first, starts a reload of the list and a
					// new overlay.
					new QueryCompanylist().execute();
				}
			}

		};
	}

	@Override
	protected void onDestroy() {
		// Released before the superclass tears down the activity.
		destroyMap();
		super.onDestroy();
	}

	private void destroyMap() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
	}

	@Override
	protected void onPause() {
		pause();
		super.onPause();
	}

	private void pause() {
		// 无网络时地图未初始化
		if (mBMapMan != null) {
			// The listener is removed and the overlay features are switched off before the manager
			// is stopped.
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
			mBMapMan.stop();
		}
	}

	@Override
	protected void onResume() {
		// Without a connection the views and map are never set up, which leaves mBMapMan null for
		// pause(). When GPS_CURRENT_POSITION is off, the list is loaded on a background thread so a
		// fix has a company to centre against; a fix before it arrives centres on the stored position.
		if (Utils.isConnect(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!EffectConstant.GPS_CURRENT_POSITION) {
							loadCompanyList();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
			// Must come before resume(), because initMap() uses mMapView.
			initView();
			resume();
			
		} else {
			// Without a connection nothing is set up, and the map stays empty until a later
			// connected resume.
			Toast.makeText(this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
		}

		super.onResume();
	}

	private void resume() {
		initMap();
		try {
			mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableCompass();
			mBMapMan.start();
		} catch (Exception e) {
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		case R.id.search_tb:
			// Shown before the connectivity check. Only firmPoint closes it.
			Utils.onCreateDialog(this);
			if (Utils.isConnect(this)) {
				AdvDataShare.mapSearchText = search_ex.getText().toString();
				// Empty search text does nothing further.
				if (!HelpClass.isEmpty(AdvDataShare.mapSearchText)) {
					isSearch = true;
					// The search text and range are stored in AdvDataShare for use outside this
					// class.
					AdvDataShare.mapSearchRange = "1000000";
					// Clears the map's child views, popup included, and then rebuilds the whole
					// map. With isSearch set, the next fix's reload centres on the first result.
					mMapView.removeAllViews();
					pause();
					resume();
				}
			} else {
				Toast.makeText(this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_route:
			if (Utils.isConnect(this)) {
				// The coordinates are strings. Double.valueOf throws on text that is not a number
				// and on null.
				double lat = Double.valueOf(mCompanyInfo.getMaplat());
				double lng = Double.valueOf(mCompanyInfo.getMaplng());
				GPS_Service.getInstance(this).startNavigation(lat, lng);

			} else {
				ToastShow.getInstance(this).show(R.string.waiting_no_net);
			}
			break;
		case R.id.btn_the_company:
			if (Utils.isConnect(this)) {
				AdvDataShare.messageId = mCompanyInfo.getId();
				// The page address is COLUMN_Content with the company id appended as text.
				AdvDataShare.staticUrl = AdvDataShare.COLUMN_Content + AdvDataShare.messageId;
				startActivity(new Intent(this, ShowWebView.class));
			} else {
				ToastShow.getInstance(this).show(R.string.waiting_no_net);
			}
			break;

		default:
			break;
		}
	}

	private void firmPoint() {
		try {
			// After a search, the first result centres the map and isSearch is cleared so later
			// reloads do not move it. An empty result only shows a toast.
			if (isSearch && mapList.size() > 0) {
				isSearch = false;
				CompanyInfo ci = mapList.get(0);
				double lat = Double.valueOf(ci.getMaplat());
				double lon = Double.valueOf(ci.getMaplng());
				GPS_Service.getInstance(this).staticFixing(mMapView, lat, lon);
			}else if (isSearch) {
				ToastShow.getInstance(this).show("没有查询到结果");
			}
			mItemOverlay = new MyItemOverlay(marker);// 用marker定义MyItemOverlay对象
			// The popup is placed at mGeoPoint, which the overlay constructor leaves at the last
			// company's point. It stays hidden until a tap.
			mMapView.addView(mPopView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mGeoPoint,
					MapView.LayoutParams.BOTTOM_CENTER));
			mMapView.getOverlays().add(mItemOverlay);// 添加ItemOverlay
		} catch (Exception e) {
		}
		// Runs even when adding the overlay threw, so the dialog is always closed.
		Utils.onfinishDialog();
	}

	/** Loads every company around the stored position into mapList, on the caller's thread. */
	private void loadCompanyList() throws IOException {
		// With longitude 120.5 and latitude 30.5 this gives
		// "Boshuai_List?lng=120.5&lat=30.5&size=10000&page=1".
		String url = "Boshuai_List?lng=" + longitude + "&lat=" + latitude + "&size=10000&page=1";
		String companyJson = Protocol.getInstance(BaiduMapActivity.this).getJsonData(url);
		mapList.clear();
		// The field is pointed at the parsed list, so code holding the old reference sees it
		// emptied by clear().
		mapList = CompanyInfo.getCompanyInfo().shiftCompanylist(companyJson);
	}

	public class QueryCompanylist extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Runs on the background thread. firmPoint then runs on the UI thread once the
				// list is set.
				loadCompanyList();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			firmPoint();
			super.onPostExecute(result);
		}

	}

	class MyItemOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();// OverlayItem
																			// 用于显示自定义覆盖物项
																			// 列表

		public MyItemOverlay(Drawable marker) {
			// boundCenterBottom sets the image bounds so its bottom centre sits on each item's
			// point.
			super(boundCenterBottom(marker));
			GeoList.clear();

			if (HideOrShowBubble == 1) {
				if (mapList != null) {
					for (int j = 0; j < mapList.size(); j++) {
						// Degrees times 1E6, cut to an int in microdegrees, so 30.5 becomes
						// 30500000. After the loop, mGeoPoint holds the last company's point.
						mGeoPoint = new GeoPoint((int) (Double.valueOf(mapList.get(j).getMaplat()) * 1E6), (int) (Double.valueOf(mapList.get(j).getMaplng()) * 1E6));
						GeoList.add(new OverlayItem(mGeoPoint, "", mapList.get(j).getTitle()));
					}
				}
			} else if (HideOrShowBubble == -1 && mCompanyInfo.getMaplat() != null && mCompanyInfo.getMaplng() != null) {
				mapList.clear();
				mGeoPoint = new GeoPoint((int) (Double.valueOf(mCompanyInfo.getMaplat()) * 1E6), (int) (Double.valueOf(mCompanyInfo.getMaplng()) * 1E6));
				GeoList.add(new OverlayItem(mGeoPoint, "", mCompanyInfo.getTitle()));
				paopaoName = mCompanyInfo.getTitle();
			}
			// populate() reads size() and createItem(), so it must come after GeoList is filled.
			populate();
		}

		@Override
		protected OverlayItem createItem(int id) {
			return GeoList.get(id);// createItem(int)方法构造item。一旦有了数据，在构造函数中创建OverlayItem
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int id) {
			try {
				mGeoPoint = GeoList.get(id).getPoint();
				if (mapList != null && mapList.size() > 0) {
					// The tap index matches mapList because items were added in list order.
					mCompanyInfo = mapList.get(id);
					paopaoName = mapList.get(id).getName();
				}
				// Moves the existing popup to the tapped point, then shows it with the name.
				mMapView.updateViewLayout(mPopView,
				// 将多个view按照固定位置显示到MapView中
						new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,// 根据数据，view的大小而调整
								ViewGroup.LayoutParams.WRAP_CONTENT, mGeoPoint, // 经纬度
								MapView.LayoutParams.BOTTOM_CENTER));// 固定在底部中央显示
				mPopView.setVisibility(View.VISIBLE);// 将隐藏的view显示出来
				textName.setText(paopaoName);
				mMapView.getController().animateTo(mGeoPoint);// 移动到一个给定的点
			} catch (Exception e) {
			}

			return super.onTap(id);
		}

	}

}
