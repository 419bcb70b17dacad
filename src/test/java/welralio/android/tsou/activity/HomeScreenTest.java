/*
 * Drives the home screen and its related screens through Robolectric and checks what the user
 * would see. Covered are the channel menu, the banner row, the weather header, the shop search,
 * the nine-grid home, and two screens started directly with the extras their code reads. Each test
 * reaches the app through AppHost. It uses AppHost.await for anything that fills in
 * asynchronously, then reads views, shadow intents, dialogs and toasts. Static state is shared
 * with the app code: the tests set AdvDataShare.contentSign, read AdvDataShare.title and
 * MainHomeActivity.listAdv, and clear MainHomeActivity.bitmapList. The UiThreadWebView shadow
 * applies to every test through @Config.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.datacache.DataCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tiansou.protocol.constant.ObjectConstant;

/** The home screen and the screens nothing in the tree starts, as their code expects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class HomeScreenTest {

	@Test
	public void firstStartShowsChannelsAndBannersAndClosesTheLoadingDialog() {
		MainTabhostActivity host = AppHost.start();
		// The loading dialog is captured while the tab host is still fetching, so the next checks
		// can show that reaching the home screen closed that same dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		MainHomeActivity home = AppHost.home(host);
		assertFalse(loading.isShowing());
		ExpandableListView menu = home.findViewById(R.id.list);
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		// The served channel list gives 19 groups; checking the titles of group 0 and group 18
		// pins both ends of its order.
		assertEquals(19, adapter.getGroupCount());
		assertEquals("新闻资讯", adapter.getGroup(0));
		assertEquals("产品馆", adapter.getGroup(18));
		assertEachGroupShowsItsLogo(menu);
		// banners(home) stays null until a banner cell has been inflated, so the condition tests
		// for null before counting the three served banners.
		assertTrue(AppHost.await(() -> banners(home) != null && banners(home).getCount() == 3));

		// a group with sub-channels expands to their grid, and a cell routes through Skip
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(16)), 16);
		// The click is given a flat list position built from group 16's packed position, which is
		// what ExpandableListView's item click expects; expanding a group starts no activity, as
		// the next line confirms.
		assertTrue(menu.isGroupExpanded(16));
		assertNull(shadowOf(home).getNextStartedActivity());
		// A fresh child view for group 16 is inflated with a null convertView, and the grid inside
		// it carries that group's nine sub-channels.
		AdapterView<?> grid = adapter.getChildView(16, 0, true, null, menu).findViewById(R.id.GridView_toolbar);
		assertEquals(9, grid.getCount());
		grid.performItemClick(null, 0, 0);
		// The cell starts its activity asynchronously; peek leaves the intent in place so the
		// following get still returns it.
		assertTrue(AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent cell = shadowOf(home).getNextStartedActivity();
		assertEquals(NotMenuNewsListActivity.class.getName(), cell.getComponent().getClassName());
		assertEquals("171", cell.getStringExtra("FatherId"));
		// a group without sub-channels opens its screen at once
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		assertEquals(NotMenuImageListActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * For each group this fetches the expected logo through DataCacheManager's callback into a
	 * one-element array, because a lambda can only write into an effectively final holder. It then
	 * checks that the group view's ImageView holds that very Bitmap instance. The check relies on
	 * getBitmap calling back before it returns; otherwise logo[0] would still be null.
	 */
	static void assertEachGroupShowsItsLogo(ExpandableListView menu) {
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			Bitmap[] logo = new Bitmap[1];
			DataCacheManager.getInstance().getBitmap(AdvDataShare.channelBean.get(i).getLogo(), (k, b) -> logo[0] = b);
			ImageView image = adapter.getGroupView(i, false, null, menu).findViewById(R.id.exlist_bg_iamge);
			assertSame("group " + i, logo[0], ((BitmapDrawable) image.getDrawable()).getBitmap());
		}
	}

	/**
	 * The banner gallery is reached from one of its images, which sits two parents below the
	 * AdapterView. While no banner image is in the layout this returns null, and the await
	 * conditions depend on that.
	 */
	static AdapterView<?> banners(MainHomeActivity home) {
		View image = home.findViewById(R.id.ad_gridview_image);
		return image == null ? null : (AdapterView<?>) image.getParent().getParent();
	}

	@Test
	public void offlineStartShowsTheNoNetworkToastAndNoWeather() {
		AppHost.prepare();
		AppHost.network(false);
		// The activity is built only after network(false), so the connectivity check made during
		// start-up already sees no network.
		MainTabhostActivity host = Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
		MainHomeActivity home = (MainHomeActivity) host.getLocalActivityManager().getCurrentActivity();
		assertTrue(AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(home.getString(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
		// Offline, no loading dialog is ever shown, the weather text stays empty and the menu gets
		// no adapter at all.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", home.<TextView>findViewById(R.id.main_weather_text).getText().toString());
		assertNull(home.<ExpandableListView>findViewById(R.id.list).getExpandableListAdapter());
	}

	@Test
	public void laterStartShowsTheCachedChannelsFirstThenTheServersWithoutDuplicates() {
		AppHost.prepare();
		ActivityController<MainTabhostActivity> first = Robolectric.buildActivity(MainTabhostActivity.class).setup();
		AppHost.home(first.get());
		// One-entry channel and banner lists are written to the cache so that a second start can
		// be told apart: cached data gives 1 group and 1 banner, while server data gives 19 and 3.
		DataCacheManager.getInstance().saveCacheStr(ObjectConstant.CHANNEL_DATA,
				"[{\"chid\":\"1\",\"title\":\"旧频道\",\"type\":\"news\",\"typeid\":\"0\",\"logo\":\"ch1.png\"}]");
		DataCacheManager.getInstance().saveCacheStr(ObjectConstant.ADVERTISING_DATA, "[{\"id\":\"9\",\"logo\":\"adv1.png\"}]");
		first.pause().stop().destroy();
		// The latest dialog is captured before the second start; asserting later that it is still
		// the latest shows that a start with cached channels opens no new loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();

		MainHomeActivity home = AppHost.home();
		ExpandableListView menu = home.findViewById(R.id.list);
		assertEquals(1, menu.getExpandableListAdapter().getGroupCount());
		assertEquals("旧频道", menu.getExpandableListAdapter().getGroup(0));
		assertSame(loading, ShadowDialog.getLatestDialog());
		// The wait lasts until the cached single group is replaced; a count of exactly 19 rather
		// than 20 shows the server list replaced the cached entry instead of being appended to it.
		assertTrue(AppHost.await(() -> menu.getExpandableListAdapter().getGroupCount() != 1));
		assertEquals(19, menu.getExpandableListAdapter().getGroupCount());
		assertEquals("新闻资讯", menu.getExpandableListAdapter().getGroup(0));
		assertEachGroupShowsItsLogo(menu);
		// Banners work the same way: 3 rather than 4, and the first banner's id is the server's
		// "1", not the cached "9".
		assertTrue(AppHost.await(() -> banners(home) != null && banners(home).getCount() != 1));
		assertEquals(3, banners(home).getCount());
		assertEquals("1", MainHomeActivity.listAdv.get(0).getId());
	}

	@Test
	public void bannerOpensItsDetailPage() {
		MainHomeActivity home = AppHost.home();
		// getChildCount counts laid-out cells, so waiting for 3 ensures that child 1 exists before
		// it is clicked.
		assertTrue(AppHost.await(() -> banners(home) != null && banners(home).getChildCount() == 3));
		banners(home).getChildAt(1).findViewById(R.id.ad_gridview_image).performClick();
		WeiBoActivity page = AppHost.next(home);
		assertEquals("详情", page.<TextView>findViewById(R.id.top_title_tv).getText().toString());
		// The second banner, child 1, opens the detail page for id=2.
		assertTrue(AppHost.loads(page, R.id.weibo_wv, "http://appserver.example/MobiSoft/Adv_Page?id=2"));

		AppHost.network(false);
		// Offline, a banner tap starts nothing and shows the no-network toast instead.
		banners(home).getChildAt(0).findViewById(R.id.ad_gridview_image).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerShowsTheCitysWeatherAndSearchesTheShop() {
		MainHomeActivity home = AppHost.home();
		TextView weather = home.findViewById(R.id.main_weather_text);
		assertTrue(AppHost.await(() -> weather.getText().length() > 0));
		// The header text is the temperature range, a line break, then the city; the icon is
		// checked by the resource its background drawable was created from.
		assertEquals("24℃~30℃\n深圳", weather.getText().toString());
		assertEquals(R.drawable.duoyun,
				shadowOf(home.<ImageView>findViewById(R.id.main_weather_img).getBackground()).getCreatedFromResId());

		home.<EditText>findViewById(R.id.search_EditText).setText("手机&壳");
		home.findViewById(R.id.search_button).performClick();
		ShowWebView shop = AppHost.next(home);
		// The typed "&" is sent as %26, so it stays part of searchWord instead of starting a new
		// query parameter.
		assertTrue(AppHost.loads(shop, R.id.weibo_wv, "http://shop.example/goods_goodsListUI?searchWord=%E6%89%8B%E6%9C%BA%26%E5%A3%B3"));
	}

	@Test
	public void nineGridHomeShowsChannelsAndWeatherAndSearchesTheShop() {
		AppHost.prepare();
		NineGongGeActivity nine = Robolectric.buildActivity(NineGongGeActivity.class).setup().get();
		AdapterView<?> grid = nine.findViewById(R.id.nine_grid);
		// The nine-grid has one cell per served channel, 19, the same count as the menu groups.
		assertTrue(AppHost.await(() -> grid.getCount() == 19));
		assertTrue(AppHost.texts(grid).contains("新闻资讯"));
		TextView weather = nine.findViewById(R.id.main_weather_text);
		assertTrue(AppHost.await(() -> weather.getText().toString().equals("24℃~30℃\n深圳")));

		nine.<EditText>findViewById(R.id.search_EditText).setText("手机 壳");
		nine.findViewById(R.id.sm_bt_search).performClick();
		ShowWebView shop = AppHost.next(nine);
		// Here the typed space is encoded as "+", form-style, in the shop URL.
		assertTrue(AppHost.loads(shop, R.id.weibo_wv, "http://shop.example/goods_goodsListUI?searchWord=%E6%89%8B%E6%9C%BA+%E5%A3%B3"));
		// Tapping cell 2 opens the image list and also sets AdvDataShare.title to that cell's
		// channel title.
		grid.performItemClick(null, 2, 2);
		assertEquals(NotMenuImageListActivity.class.getName(),
				shadowOf(nine).getNextStartedActivity().getComponent().getClassName());
		assertEquals("特色产品", AdvDataShare.title);
	}

	@Test
	public void channelPageAndEmploymentListShowTheirChannelsWhenStartedAsTheirCodeExpects() {
		MainHomeActivity home = AppHost.home();
		MainHomeActivity.bitmapList.clear(); // as a paged home leaves it: only its pages put logos there
		// the last of three pages of the home's channel grid, as MainHomeActivity.Init starts it
		Intent intent = new Intent(home, ChannelActivity.class).putExtra("TotalPage", 3).putExtra("page", 2)
				.putExtra("pagecount", 3);
		// With TotalPage 3 and page 2 this is the last page when pages count from 0, so it shows
		// only the channels left over; the third slot holds the final channel and the fourth stays
		// empty.
		home.getLocalActivityManager().startActivity("activity2", intent);
		ChannelActivity page = (ChannelActivity) home.getLocalActivityManager().getActivity("activity2");
		TextView third = page.findViewById(R.id.textView_three);
		assertTrue(AppHost.await(() -> third.getText().toString().equals("产品馆")));
		assertEquals("生活频道", page.<TextView>findViewById(R.id.textView_one).getText().toString());
		assertEquals("", page.<TextView>findViewById(R.id.textView_four).getText().toString());
		// The second slot still shows a loaded bitmap even though bitmapList was just cleared.
		assertTrue(page.<ImageView>findViewById(R.id.image_two).getDrawable() instanceof BitmapDrawable);
		page.findViewById(R.id.image_two).performClick();
		assertEquals(ColumnClassification.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// EmploymentActivity reads contentSign plus the count, page and num extras; with all three
		// at 0 its top bar shows the first channel's title.
		AdvDataShare.contentSign = "EmploymentActivity";
		EmploymentActivity news = Robolectric.buildActivity(EmploymentActivity.class, new Intent(home, EmploymentActivity.class)
				.putExtra("count", 0).putExtra("page", 0).putExtra("num", 0)).setup().get();
		assertEquals("新闻资讯", news.<TextView>findViewById(R.id.top_title_tv).getText().toString());
		AdapterView<?> list = news.findViewById(R.id.xListView);
		// The list fills asynchronously to 13 rows, and tapping row 0 starts the item page with id
		// "101".
		assertTrue(AppHost.await(() -> list.getCount() == 13));
		assertTrue(AppHost.texts(list).contains("市区新增三条公交线路"));
		list.performItemClick(null, 0, 0);
		assertEquals("101", shadowOf(news).getNextStartedActivity().getStringExtra("id"));
	}
}
