/*
 * Opens each kind of item page from a home channel, and checks the URL it loads and the text of
 * its bottom button. It then covers comments: logging in when no user id is set, count and
 * duplicate handling, the paged comment list, product comments stored with the product title, and
 * map routes to places. The static helpers wrap the common steps; item taps a row and returns the
 * page that AppHost.next hands back. AdvDataShare.userId is static, so each test sets it first.
 * Every comment carries a nanoTime-based mark so rows left by earlier runs against the same
 * backend cannot match.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tiansou.protocol.constant.StaticConstant;
import tsou.service.ServersPort;

/** Item pages, comments and navigation, reached from the home screen's channels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class ItemPageTest {

	/** Taps the list's row (or, in picture grids, the first picture) and returns the page it opens. */
	static MainMessage item(Activity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		assertTrue(AppHost.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1));
		// A fresh row view is built for the given position; picture grid rows open their item from
		// imageViewList, while other rows take the list's item click.
		View picture = lv.getAdapter().getView(row, null, lv).findViewById(R.id.imageViewList);
		if (picture != null) {
			picture.performClick();
		} else {
			lv.performItemClick(null, row, 0);
		}
		return AppHost.next(list);
	}

	static String url(Activity page) {
		// This returns the last URL the shadowed wv_web loaded, or null when nothing was loaded,
		// which the offline check relies on.
		return shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		// The last adapter entry is the footer, so it is left out; each row becomes
		// "user|date|title".
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.mainmessage_list_style_userName) + "|" + text(row, R.id.mainmessage_list_style_date)
					+ "|" + text(row, R.id.mainmessage_list_style_title));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void send(Activity a, int field, int button, String text) {
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(button).performClick();
	}

	@Test
	public void everyKindOfItemShowsItsPageAndCount() {
		AdvDataShare.userId = "1";
		Activity home = AppHost.home();
		// Each entry holds a channel id, the page path, and the expected button text: the
		// backend's comment count for news and products, the 导航 label for companies and groups,
		// and "0" for needs.
		String[][] kinds = { { "1", "News_Page?id=101", AppHost.backend("News_DisCount?id=101") },
				{ "3", "Pro_Page?id=301", AppHost.backend("Pro_DisCount?id=301") }, { "5", "Company_Page?id=501", "导航" },
				{ "4", "Group_Page?id=401", "导航" }, { "11", "Needs_Page?id=2001", "0" } };
		MainMessage page = null;
		for (String[] kind : kinds) {
			// p is an effectively final copy for the lambda, while page keeps the last page
			// opened, channel 11, for the title check after the loop.
			MainMessage p = page = item(AppHost.channel(home, kind[0]), 0);
			assertTrue(kind[0], AppHost.await(() -> kind[2].equals(text(p, R.id.btn_comments))));
			assertEquals("http://app.example/MobiSoft/" + kind[1], url(page));
		}
		assertEquals("供求信息", text(page, R.id.tv_title));

		Activity news = AppHost.channel(home, "1");
		assertTrue(AppHost.await(() -> ((ListView) news.findViewById(R.id.xListView)).getAdapter() != null));
		AppHost.network(false);
		// Offline, row 1 still opens a page, but it loads no URL and shows the no-network toast.
		page = item(news, 1);
		assertTrue(AppHost.toast(R.string.waiting_no_net));
		assertEquals(null, url(page));
		AppHost.network(true);
	}

	@Test
	public void aCommentIsStoredCountedAndListedPageByPage() {
		String mark = "c" + System.nanoTime();
		AdvDataShare.userId = "1";
		// Twelve older comments on item 103 plus the new one make 13, one more than the first page
		// of 12, so old0, the earliest, ends up on the second page.
		for (int i = 0; i < 12; i++) {
			assertEquals("1", AppHost.backend(ServersPort.getInstance().NewsDis_Add("103", mark + "old" + i)));
		}
		// With no user id, sending a comment first leads to the login screen.
		AdvDataShare.userId = "";
		MainMessage page = item(AppHost.channel(AppHost.home(), "1"), 2);
		// The count is only digits once the page has loaded.
		assertTrue(AppHost.await(() -> url(page) != null && text(page, R.id.btn_comments).matches("\\d+")));
		int count = Integer.parseInt(text(page, R.id.btn_comments));
		page.findViewById(R.id.iv_wirte).performClick();
		send(page, R.id.et_comments, R.id.btn_send, mark + "new");
		LoadOrRegister login = AppHost.next(page);
		// TAG "finish" makes the login screen return by finishing rather than by going on
		// elsewhere.
		assertEquals("finish", AdvDataShare.TAG);
		((EditText) login.findViewById(R.id.load_userName_edit)).setText("test");
		send(login, R.id.load_userPw_edit, R.id.userload_login, "123456");
		assertTrue(AppHost.await(login::isFinishing));

		// The text is still in the box after login, so clicking send again publishes it, and the
		// count rises by exactly one.
		page.findViewById(R.id.btn_send).performClick();
		assertTrue(AppHost.toast(R.string.publishedSuccessfully));
		assertTrue(AppHost.await(() -> text(page, R.id.btn_comments).equals(String.valueOf(count + 1))));
		send(page, R.id.et_comments, R.id.btn_send, mark + "new");
		// Sending the same text again is refused with the duplicate toast.
		assertTrue(AppHost.toast(R.string.duplicatepublication));

		page.findViewById(R.id.btn_comments).performClick();
		MainMessageListActivity list = AppHost.next(page);
		ListView lv = (ListView) list.findViewById(R.id.mainmessage_list_listView);
		assertTrue(AppHost.await(() -> lv.getAdapter() != null));
		List<String> rows = rows(lv);
		assertEquals(12, rows.size());
		// Newest first: the login name, the date as yyyy-MM-dd HH:mm, then the text.
		assertTrue(rows.get(0), rows.get(0).matches("test\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|" + mark + "new"));
		assertFalse(rows.toString().contains(mark + "old0"));
		// The footer is the adapter's last entry; one click loads the next page, and a further
		// click finds nothing, shows the no-data toast and leaves the count unchanged.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(AppHost.await(() -> rows(lv).toString().contains(mark + "old0")));
		int all = lv.getAdapter().getCount();
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(AppHost.toast(R.string.not_data));
		assertEquals(all, lv.getAdapter().getCount());
	}

	@Test
	public void everyCommentOnAProductSendsItsTitleOnce() {
		String mark = "t" + System.nanoTime();
		AdvDataShare.userId = "1";
		MainMessage page = item(AppHost.channel(AppHost.home(), "3"), 0);
		assertTrue(AppHost.await(() -> url(page) != null));
		page.findViewById(R.id.btn_expression).performClick(); // the face panel
		for (int i = 0; i < 2; i++) {
			// Each round taps a face and then appends text, and the box empties once the send
			// succeeds; the stored content begins with "[f001]".
			ForumTest.tapFace(page.findViewById(R.id.gv_message_exfaces));
			((EditText) page.findViewById(R.id.et_comments)).append(mark + "page" + i);
			page.findViewById(R.id.btn_send).performClick();
			assertTrue(AppHost.await(() -> text(page, R.id.et_comments).isEmpty()));
		}
		// ForumTest.unreachable runs the block while the server cannot be reached; the failed text
		// stays in the box.
		ForumTest.unreachable(() -> {
			send(page, R.id.et_comments, R.id.btn_send, mark + "lost");
			assertTrue(AppHost.toast(R.string.publishFailed));
		});
		assertEquals(mark + "lost", text(page, R.id.et_comments));
		page.findViewById(R.id.btn_comments).performClick();
		MainMessageListActivity list = AppHost.next(page);
		ListView lv = (ListView) list.findViewById(R.id.mainmessage_list_listView);
		assertTrue(AppHost.await(() -> lv.getAdapter() != null));
		for (int i = 0; i < 2; i++) {
			String sent = mark + "list" + i;
			send(list, R.id.mainmessage_list_comments, R.id.mainmessage_list_send, sent);
			// Each comment sent from the list appears as its top row.
			assertTrue(AppHost.await(() -> !rows(lv).isEmpty() && rows(lv).get(0).endsWith(sent)));
		}
		ForumTest.unreachable(() -> {
			send(list, R.id.mainmessage_list_comments, R.id.mainmessage_list_send, mark + "lost");
			assertTrue(AppHost.toast(R.string.publishFailed));
		});
		assertEquals(mark + "lost", text(list, R.id.mainmessage_list_comments));
		// Sending from both screens leaves no duplicate rows: the set's size equals the list's
		// size.
		assertEquals(rows(lv).size(), new HashSet<String>(rows(lv)).size());
		// The backend path from ProDis_Local with "1" appended returns the stored comments, and
		// each of the four successful ones must carry the product title in ptitle.
		String mine = AppHost.backend(ServersPort.getInstance().ProDis_Local() + 1);
		for (String sent : new String[] { "[f001]" + mark + "page0", "[f001]" + mark + "page1", mark + "list0", mark + "list1" }) {
			assertTrue(sent, mine.contains("\"content\":\"" + sent + "\",\"ptitle\":\"手工茶叶\""));
		}
	}

	@Test
	public void navigationRoutesFromHereToTheCompanyOrGroup() {
		AdvDataShare.userId = "1";
		Activity home = AppHost.home();
		// The current location set here becomes the route's saddr, 22.5,114.1.
		StaticConstant.latitude = 22.5;
		StaticConstant.longitude = 114.1;
		// Each entry is a channel id and the destination coordinates its first item's page routes
		// to.
		String[][] places = { { "5", "22.529,114.073" }, { "6", "22.507,114.099" }, { "4", "22.543,114.058" } };
		for (String[] place : places) {
			MainMessage page = item(AppHost.channel(home, place[0]), 0);
			assertTrue(AppHost.await(() -> text(page, R.id.btn_comments).equals("导航")));
			page.findViewById(R.id.btn_comments).performClick();
			Intent route = shadowOf(page).getNextStartedActivity();
			// The navigation button starts the Maps activity with a directions URL from saddr to
			// daddr.
			assertEquals("com.google.android.maps.MapsActivity", route.getComponent().getClassName());
			assertEquals("http://ditu.google.cn/maps?f=d&source=s_d&saddr=22.5,114.1&daddr=" + place[1] + "&hl=zh",
					route.getDataString());
		}
	}
}
