/*
 * Drives the map channel end to end under Robolectric: mapIntent pins a GPS fix and clicks the
 * home menu to capture the map's start intent, and each test builds BaiduMapActivity from that
 * intent. awaitMarkers then waits until a marker overlay exists and the loading dialog has closed
 * before any marker is tapped. markers returns the last marker overlay in overlay order, so a
 * reload shows up as a different object. loadedPage follows the bubble's details button into the
 * next screen and reads the URL its WebView loaded. The last test changes the proxy port and the
 * network flag and restores both in finally blocks.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.Overlay;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The map channel: companies near the position as markers, a bubble, the route, details and search. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMapTest {
	/**
	 * Company page address; the expected company id is appended, e.g. PAGE + "501".
	 */
	private static final String PAGE = "http://app.example/MobiSoft/Company_Page?id=";

	/** Fixes the position, starts the app, taps the home screen's map channel and opens the map. */
	private static ActivityController<BaiduMapActivity> openMap(double lat, double lng) {
		return Robolectric.buildActivity(BaiduMapActivity.class, mapIntent(lat, lng)).setup();
	}

	/**
	 * Sets the location service's last known GPS fix before the home menu is clicked. It then
	 * walks the channel list to the group whose type id is "2000", clicks that group and returns
	 * the intent the home screen started, asserting that it targets BaiduMapActivity.
	 */
	private static Intent mapIntent(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainHomeActivity home = AppHost.home();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.list);
		int group = 0;
		while (!"2000".equals(AdvDataShare.channelBean.get(group).getTypeid())) {
			group++;
		}
		// The group's flat position is derived from its packed group position, so the click lands
		// on the group header.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The company markers the map shows last. */
	private static ItemizedOverlay<?> markers(BaiduMapActivity map) {
		// Scans every overlay and keeps the last ItemizedOverlay, so after a reload adds a new one
		// the newest is returned; it is null while none has been added.
		ItemizedOverlay<?> last = null;
		for (Overlay o : map.mMapView.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				last = (ItemizedOverlay<?>) o;
			}
		}
		return last;
	}

	private static ItemizedOverlay<?> awaitMarkers(BaiduMapActivity map) {
		// Ready means a marker overlay exists and the latest dialog is no longer showing.
		assertTrue(AppHost.await(() -> markers(map) != null && !ShadowDialog.getLatestDialog().isShowing()));
		return markers(map);
	}

	private static String loadedPage(BaiduMapActivity map) {
		map.findViewById(R.id.btn_the_company).performClick();
		WebView web = (WebView) AppHost.next(map).findViewById(R.id.weibo_wv);
		assertTrue(AppHost.await(() -> shadowOf(web).getLastLoadedUrl() != null));
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void mapChannelShowsNearbyCompaniesTheirRouteAndDetails() {
		BaiduMapActivity map = openMap(22.50, 114.05).get();
		ItemizedOverlay<?> markers = awaitMarkers(map);
		assertEquals("企业地图", ((TextView) map.findViewById(R.id.top_title_tv)).getText().toString());
		// The map centres on the fix: 22.50 degrees is 22500000 in millionths of a degree.
		assertEquals(22500000, map.mMapView.getController().getCenter().getLatitudeE6());
		assertEquals("华南电子有限公司", markers.getItem(0).getSnippet());
		// No bubble is shown before a marker is tapped.
		assertFalse(AppHost.texts(map.mMapView).contains("详情"));

		markers.tapItem(0);
		assertEquals("华南电子有限公司 服务热线 0755-80000001\n详情\n路线\n", AppHost.texts(map.mMapView));
		map.findViewById(R.id.btn_route).performClick();
		// The route is requested with the tapped company's position as destination; the search
		// test finds the same latitude, 22529000.
		assertTrue(shadowOf(map).getNextStartedActivity().getDataString().contains("&daddr=22.529,114.073&"));

		// back to the first company after another one: its own page opens
		markers.tapItem(1);
		// Tapping the first marker after the second checks that the details button follows the
		// current marker, not an earlier one.
		markers.tapItem(0);
		assertEquals(PAGE + "501", loadedPage(map));
	}

	@Test
	public void afterDetailsOnlyTheNewBubbleShowsAndOpensItsPage() {
		ActivityController<BaiduMapActivity> controller = openMap(22.50, 114.05);
		BaiduMapActivity map = controller.get();
		ItemizedOverlay<?> before = awaitMarkers(map);
		before.tapItem(0);
		assertEquals(PAGE + "501", loadedPage(map));
		// Pausing and resuming makes the map load its markers again, which shows up as a new
		// overlay object.
		controller.pause().resume();
		assertTrue(AppHost.await(() -> markers(map) != before));
		// another company than the first: the seed and other tests may add nearer ones
		int other = 0;
		// The loop has no bound; it stops only at the matching snippet.
		while (!markers(map).getItem(other).getSnippet().equals("明珠酒店")) {
			other++;
		}
		markers(map).tapItem(other);
		assertEquals("明珠酒店 服务热线 0755-80000003\n详情\n路线\n", AppHost.texts(map.mMapView));
		assertEquals(PAGE + "601", loadedPage(map));
	}

	@Test
	public void searchCentresOnTheFirstResultAndAnEmptyOneDoesNothing() {
		BaiduMapActivity map = openMap(22.50, 114.05).get();
		ItemizedOverlay<?> markers = awaitMarkers(map);
		EditText box = (EditText) map.findViewById(R.id.search_ex);
		box.setText("");
		map.findViewById(R.id.search_tb).performClick();
		// An empty search adds nothing: the map view keeps its single child.
		assertEquals(1, map.mMapView.getChildCount());

		box.setText("华南电子");
		map.findViewById(R.id.search_tb).performClick();
		assertTrue(AppHost.await(() -> markers(map) != markers && !ShadowDialog.getLatestDialog().isShowing()));
		// The first result's latitude, 22.529 degrees, becomes the centre.
		assertEquals(22529000, map.mMapView.getController().getCenter().getLatitudeE6());
		markers(map).tapItem(0);
		assertTrue(AppHost.texts(map.mMapView).startsWith("华南电子有限公司"));
	}

	@Test
	public void unreachableServerShowsNoMarkersAndOfflineDetailsOnlyToast() {
		// The intent is captured first so that the home screen is reached with the normal proxy.
		Intent intent = mapIntent(22.50, 114.05);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			// With the proxy port at 1 the load ends with an empty marker overlay rather than
			// none.
			assertEquals(0, awaitMarkers(Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get()).size());
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
		// The second map is built with the proxy restored, so it has markers to tap.
		awaitMarkers(map).tapItem(0);
		map.findViewById(R.id.btn_the_company).performClick();
		AppHost.network(false);
		try {
			AppHost.next(map);
			assertTrue(AppHost.toast(R.string.waiting_no_net));
		} finally {
			// Restores the network for later tests even if the toast assertion fails.
			AppHost.network(true);
		}
	}
}
