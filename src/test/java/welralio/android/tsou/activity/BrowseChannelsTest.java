/*
 * Drives the home screen's expandable channel menu to open each kind of channel screen and checks
 * what they show against the local backend. The screens covered are column lists, tabbed channels,
 * product halls, news and picture lists with paging, show pages, nearby companies and text
 * channels, along with the no-network and unreachable-server paths. Helpers find a group or
 * sub-channel by its title in AdvDataShare.channelBean, tap it, and build the screen the tap
 * starts. List helpers tap rows or the footer of R.id.xListView. Toast checks compare against the
 * shown count or a reset, so earlier toasts are not taken for new ones.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.time.Duration;
import java.util.List;

import norvilia.android.tsou.adapter.ImageCompanyAdapter;
import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.RadioButtonBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.StaticConstant;

/** Browsing channels from the home screen's channel menu. */
@RunWith(RobolectricTestRunner.class)
public class BrowseChannelsTest {
	/**
	 * Rebuilt before each test by AppHost.home, which waits until the menu's adapter is set.
	 */
	private MainHomeActivity home;
	private ExpandableListView menu;

	@Before
	public void startHome() {
		// Statics earlier screens leave behind: MenuActivity its tabs, the flags and signs.
		MenuActivity.list.clear();
		EffectConstant.initializeConstant();
		AdvDataShare.contentSign = "";
		home = AppHost.home();
		menu = (ExpandableListView) home.findViewById(R.id.list);
	}

	@Test
	public void columnListOpensTheScreenOfItsRow() {
		Activity columns = cell("分类浏览", "栏目导航");
		assertTrue(columns instanceof ColumnClassification);
		assertTrue(AppHost.shows(columns, "本站简介"));
		tapRow(columns, 0);
		Activity news = AppHost.next(columns);
		assertTrue(news instanceof NotMenuNewsListActivity);
		assertTrue(AppHost.shows(news, "新图书馆下月开馆"));
		tapRow(columns, 1); // a text row shows its own content
		assertTrue(AppHost.loads(AppHost.next(columns), R.id.weibo_wv, "http://appserver.example/MobiSoft/Help_Page?id=2"));
		tapRow(columns, 2); // a company row lists its own channel
		Activity companies = AppHost.next(columns);
		assertTrue(companies instanceof NotMenuCompanyListActivity);
		// The company row passes its own channel id as FatherId.
		assertEquals("1963", companies.getIntent().getStringExtra("FatherId"));
	}

	@Test
	public void tabbedChannelShowsOnePagePerSubChannel() {
		MenuActivity tabs = (MenuActivity) cell("分类浏览", "更多");
		assertTrue(AppHost.shows(tabs, "演出"));
		String[] items = { "早高峰路况提示", "骑楼老街", null, "民乐音乐会" };
		RadioGroup radios = (RadioGroup) tabs.findViewById(R.id.buttom_radioGroup);
		for (int i = 0; i < items.length; i++) {
			radios.getChildAt(i).performClick();
			// Each tab's page is looked up in the LocalActivityManager as Activity followed by its
			// index.
			Activity page = tabs.getLocalActivityManager().getActivity("Activity" + i);
			if (items[i] != null) {
				assertTrue(items[i], AppHost.shows(page, items[i]));
			} else {
				// the company page shows pictures only; its first one opens that company
				assertTrue(page instanceof MenuCompanyListActivity);
				assertTrue(AppHost.await(() -> page.findViewById(R.id.imageViewList) != null));
				page.findViewById(R.id.imageViewList).performClick();
				assertEquals("百年茶楼", started().getStringExtra("mainlistName"));
			}
		}
		((ViewPager) tabs.findViewById(R.id.viewPager1)).setCurrentItem(1);
		assertEquals(radios.getChildAt(1).getId(), radios.getCheckedRadioButtonId());
		// keys reach the pages; Back closes the screen
		ListView news = tabs.getLocalActivityManager().getActivity("Activity0").findViewById(R.id.xListView);
		news.requestFocus();
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// DPAD_DOWN sent to the tab screen reaches the focused news list and moves its selection
		// from row 0 to row 1.
		assertEquals(1, news.getSelectedItemPosition());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void unreachableServerClosesTheLoadingDialogAndSaysSo() {
		MenuActivity tabs = (MenuActivity) cell("分类浏览", "更多");
		assertTrue(AppHost.shows(tabs, "演出"));
		// Waits until each page's first load has finished while the server was reachable, so the
		// failures below come from the load-more requests.
		for (int i = 0; i < 3; i++) { // the news, picture and company pages have their first page
			Activity page = tabs.getLocalActivityManager().getActivity("Activity" + i);
			assertTrue(AppHost.await(() -> page.<ListView>findViewById(R.id.xListView).getAdapter() != null));
		}
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			for (int i = 0; i < 3; i++) { // and ask for more
				Activity page = tabs.getLocalActivityManager().getActivity("Activity" + i);
				ShadowToast.reset(); // the other pages' own loads may toast too
				loadMore(page);
				assertTrue(page.toString(), toldNoNetwork());
			}
			// A null second entry means the group has no sub-channels and opens by itself.
			String[][] screens = { { "分类浏览", "栏目导航" }, { "分类浏览", "更多" }, { "名企展示", null }, { "特色产品", null } };
			for (String[] screen : screens) {
				ShadowToast.reset();
				Activity a = screen[1] == null ? open(screen[0]) : cell(screen[0], screen[1]);
				assertTrue(a.toString(), toldNoNetwork());
				assertFalse(a.toString(), ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// a column list the server answers empty
		Robolectric.buildActivity(ColumnClassification.class,
				new Intent().putExtra("position", 0).putExtra("FatherId", "1962")).setup();
		assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void productHallListsAllDealsLatestAndHot() {
		Activity hall = cell("分类浏览", "美食馆");
		assertTrue(AppHost.shows(hall, "甜品"));
		tapRow(hall, 0); // 全部: every product below the hall
		// The first title must be absent from the all tab. Each later string lists one tab's
		// titles, separated by spaces.
		pages(AppHost.next(hall), "荔枝干", "烧卖 双皮奶", "虾饺 双皮奶", "烧卖", "凤爪");
		MenuActivity.list.clear(); // the user left the first hall screen
		tapRow(hall, 2); // 甜品 alone
		// Only three title strings are given, so only the first three of the four tabs are checked
		// for this hall.
		pages(AppHost.next(hall), "虾饺", "双皮奶", "双皮奶");
	}

	@Test
	public void newsListPagesOnAfterAnItemWasOpened() {
		expand("新闻资讯");
		ActivityController<NotMenuNewsListActivity> c = Robolectric.buildActivity(NotMenuNewsListActivity.class,
				started()).setup();
		NotMenuNewsListActivity news = c.get();
		ListView list = (ListView) news.findViewById(R.id.xListView);
		// The count is the 12 rows of the first page plus the footer; after the second page it
		// becomes 15 plus the footer.
		assertTrue(AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12 + 1));
		tapRow(news, 0);
		Intent item = started();
		assertEquals(MainMessage.class.getName(), item.getComponent().getClassName());
		assertEquals("101", item.getStringExtra("id"));
		// Pausing and resuming acts as the return from the item, and paging must still go on
		// afterwards.
		c.pause().resume(); // back from the item
		loadMore(news);
		assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 15 + 1));
		assertTrue(AppHost.shows(news, "科技展览会即将开幕"));
		int shown = ShadowToast.shownToastCount();
		loadMore(news);
		assertTrue(toast(shown, R.string.not_data));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the footer's loading state ends
		loadMore(news); // the end was reached: nothing more is asked for
		// Expected to time out after the ten seconds AppHost.await allows, with no new toast,
		// since nothing more is requested.
		assertFalse(AppHost.await(() -> ShadowToast.shownToastCount() > shown + 1));
		assertEquals(15 + 1, list.getAdapter().getCount());
	}

	@Test
	public void pictureListsOpenTheTappedItem() {
		// Each entry holds a channel's title, the page_url its first picture passes, and that
		// item's id.
		String[][] channels = { { "图片欣赏", "News_Page?id=", "201" }, { "特色产品", "Pro_Page?id=", "301" },
				{ "团购优惠", "Group_Page?id=", "401" }, { "企业风采", "Company_Page?id=", "501" },
				{ "名企展示", "Company_Page?id=", "601" } };
		for (String[] ch : channels) {
			Activity grid = open(ch[0]);
			assertTrue(ch[0], AppHost.await(() -> grid.findViewById(R.id.imageViewList) != null));
			grid.findViewById(R.id.imageViewList).performClick();
			Intent item = started();
			assertEquals(ch[0], ch[1], item.getStringExtra("page_url"));
			assertEquals(ch[0], ch[2], item.getStringExtra("id"));
			lastRowShowsNoCellPastTheItems(grid);
		}
	}

	/** The grid's last row, bound into its first row's view as a list recycles it, shows no cell past the last item. */
	private static void lastRowShowsNoCellPastTheItems(Activity grid) {
		ListView list = (ListView) grid.findViewById(R.id.xListView);
		// The list adapter is wrapped for its header and footer, so the rows adapter is taken out
		// of that wrapper.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		boolean pictures = rows instanceof ImageListAdapter;
		int items = pictures ? ((ImageListAdapter) rows).getList().size() : ((ImageCompanyAdapter) rows).getList().size();
		// Picture rows hold two cells and company rows hold three.
		int[] cells = pictures ? new int[] { R.id.imageViewList, R.id.imageViewList1 }
				: new int[] { R.id.imageViewList, R.id.imageViewList1, R.id.imageViewList2 };
		int last = rows.getCount() - 1;
		// Binding the last row into row 0's view checks that a recycled full row hides the cells
		// past the end.
		View row = rows.getView(last, rows.getView(0, null, list), list);
		for (int c = 0; c < cells.length; c++) {
			View cell = row.findViewById(cells[c]);
			boolean shown = cell.getVisibility() == View.VISIBLE && ((View) cell.getParent()).getVisibility() == View.VISIBLE;
			// Cell c of the last row shows item last * cells + c. For example, 5 pictures fill 3
			// rows, so last is 2: cell 0 is item 4 and shown, while cell 1 would be item 5 and is
			// hidden.
			assertEquals(grid + " cell " + c, last * cells.length + c < items, shown);
		}
	}

	@Test
	@Config(shadows = UiThreadWebView.class)
	public void showListOpensTheShowPage() {
		Activity shows = open("展会活动");
		assertTrue(AppHost.shows(shows, "汽车博览会"));
		tapRow(shows, 0);
		ZhWebActivity page = AppHost.next(shows);
		String header = AppHost.texts(page.getWindow().getDecorView());
		// The page header must show the show's name, its place and its state.
		assertTrue(header, header.contains("国际家居展") && header.contains("会展中心") && header.contains("进行中"));
		assertTrue(AppHost.loads(page, R.id.wv_web, "http://appserver.example/MobiSoft/Show_Page?id=1201"));
		assertTrue(AppHost.await(() -> ((ImageView) page.findViewById(R.id.mainlist_img)).getDrawable() != null));
	}

	@Test
	public void nearbyCompaniesShowTheirDistanceAndPageOn() {
		StaticConstant.latitude = 22.4190; // at 社区药房
		StaticConstant.longitude = 114.2030;
		Activity nearby = open("附近企业");
		// With the position set to that company's coordinates, its own distance reads 0.0km.
		assertTrue(AppHost.shows(nearby, "0.0km"));
		ListView list = (ListView) nearby.findViewById(R.id.xListView);
		int shown = ShadowToast.shownToastCount();
		loadMore(nearby);
		assertTrue(toast(shown, R.string.not_data));
		// Two companies plus the footer, after the next request answered with no more data.
		assertEquals(2 + 1, list.getAdapter().getCount());
		tapRow(nearby, 1);
		Intent item = started();
		assertEquals("洗衣店", item.getStringExtra("mainlistName"));
		// Coordinates are passed as strings with four decimals.
		assertEquals("22.6720", item.getStringExtra("maplat"));
		assertEquals("114.2160", item.getStringExtra("maplng"));
	}

	@Test
	public void textChannelOpensItsContent() {
		assertTrue(AppHost.loads(open("关于我们"), R.id.weibo_wv, "http://appserver.example/MobiSoft/Help_Page?id=1"));
		assertTrue(AppHost.loads(cell("分类浏览", "网站介绍"), R.id.weibo_wv, "http://appserver.example/MobiSoft/Help_Page?id=2"));
		assertTrue(AppHost.loads(open("官方网站"), R.id.weibo_wv, "http://www.vendor.example"));
		expand("敬请期待"); // typeid 1000 opens nothing
		// The tap must not have started any activity from home.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void offlineListsOnlySayThereIsNoNetwork() {
		AppHost.network(false);
		int shown = ShadowToast.shownToastCount();
		Activity news = open("新闻资讯");
		assertTrue(toast(shown, R.string.waiting_no_net));
		Activity columns = cell("分类浏览", "栏目导航");
		// The second screen's toast is counted past the first one's.
		assertTrue(toast(shown + 1, R.string.waiting_no_net));
		// Both lists stay empty; texts reports an AdapterView's size as [0 items].
		assertTrue(AppHost.texts(news.getWindow().getDecorView()).contains("[0 items]"));
		assertTrue(AppHost.texts(columns.getWindow().getDecorView()).contains("[0 items]"));
	}

	private Activity open(String title) {
		expand(title);
		return AppHost.next(home);
	}

	/** Taps the home channel: a group without sub-channels opens its screen, the others expand. */
	private void expand(String title) {
		int g = group(title);
		// An already expanded group is not tapped again, since a tap could collapse it.
		if (!menu.isGroupExpanded(g)) {
			menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Expands the group and taps its sub-channel cell. */
	private Activity cell(String title, String cell) {
		expand(title);
		List<RadioButtonBean> sons = AdvDataShare.channelBean.get(group(title)).getSon();
		// Waits until the sub-channel grid is laid out with one cell per sub-channel, so the
		// position found below is valid.
		assertTrue(AppHost.await(() -> menu.findViewById(R.id.GridView_toolbar) != null
				&& ((GridView) menu.findViewById(R.id.GridView_toolbar)).getCount() == sons.size()));
		GridView grid = (GridView) menu.findViewById(R.id.GridView_toolbar);
		int c = 0;
		while (!sons.get(c).getTitle().equals(cell)) {
			c++;
		}
		grid.performItemClick(null, c, c);
		shadowOf(Looper.getMainLooper()).idle();
		return AppHost.next(home);
	}

	private static int group(String title) {
		int g = 0;
		while (!AdvDataShare.channelBean.get(g).getTitle().equals(title)) {
			g++;
		}
		return g;
	}

	/** The hall tabs (全部, 今日优惠, 最新推荐, 热门美食) list the given titles, the first tab not absent; their products open as products. */
	private static void pages(Activity hall, String absent, String... titles) {
		RadioGroup radios = (RadioGroup) hall.findViewById(R.id.buttom_radioGroup);
		assertEquals(4, radios.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			radios.getChildAt(i).performClick();
			Activity page = ((MenuActivity) hall).getLocalActivityManager().getActivity("Activity" + i);
			for (String t : titles[i].split(" ")) {
				assertTrue(t, AppHost.shows(page, t));
			}
			// Only the all tab is checked for the absent title.
			assertFalse(i == 0 && AppHost.texts(page.getWindow().getDecorView()).contains(absent));
			page.findViewById(R.id.imageViewList).performClick(); // a product opens its product page
			Intent item = shadowOf(page).getNextStartedActivity();
			// Each product must open with both the product page path and the discount path.
			assertEquals("Pro_Page?id=", item.getStringExtra("page_url"));
			assertEquals("Pro_DisCount?id=", item.getStringExtra("disCount_url"));
		}
	}

	private static void tapRow(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.xListView);
		list.performItemClick(null, row, row);
		// Idles the main looper so the click's posted work runs before the next started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void loadMore(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.xListView);
		// Selecting the last position brings the footer into the layout, so it can be found and
		// clicked.
		list.setSelection(list.getCount() - 1);
		assertTrue(AppHost.await(() -> a.findViewById(R.id.xlistview_footer_content) != null));
		a.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** A toast since the last reset said there is no network (await). */
	private static boolean toldNoNetwork() {
		String s = RuntimeEnvironment.getApplication().getString(R.string.waiting_no_net);
		// showedToast looks at every toast since the reset, not only the latest, since other pages
		// may toast afterwards.
		return AppHost.await(() -> ShadowToast.showedToast(s));
	}

	/** A toast with the text came after the given number of toasts. */
	private static boolean toast(int shown, int text) {
		String s = RuntimeEnvironment.getApplication().getString(text);
		// Both the count and the latest text must match, so a toast shown before the count was
		// taken cannot pass.
		return AppHost.await(() -> ShadowToast.shownToastCount() > shown && s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent started() {
		// Each call takes the next intent home started and removes it from the queue.
		return shadowOf(home).getNextStartedActivity();
	}
}
