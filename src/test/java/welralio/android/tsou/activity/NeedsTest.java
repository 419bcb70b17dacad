/*
 * Drives NeedsActivity's supply and demand tabs over a single list. It covers paging by clicking
 * the list footer, recovery after a failed or offline page load, and publishing through
 * NeedsFbActivity. The fields needs and list hold the activity and its list for the helpers, so
 * openNeedsChannel or a direct build must set them before any helper runs. shown reads titles from
 * the NeedsAdapter unwrapped from the HeaderViewListAdapter, so it includes rows that are not on
 * screen. Some tests first add a dozen posts with Needs_Add so that the channel has more than one
 * page.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import norvilia.android.tsou.adapter.NeedsAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NeedsBean;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The supply and demand lists of a needs channel, and publishing a post. */
@RunWith(RobolectricTestRunner.class)
public class NeedsTest {
	private NeedsActivity needs;
	private ListView list;

	/** Taps the seed needs channel (chid 11) on the home screen. */
	private void openNeedsChannel() {
		needs = AppHost.channel(AppHost.home(), "11");
		list = (ListView) needs.findViewById(R.id.xListView);
		assertTrue(AppHost.await(() -> list.getAdapter() != null));
	}

	/** The titles the list holds, shown or scrolled off. */
	private List<String> shown() {
		return adapter().getList().stream().map(NeedsBean::getTitle).collect(Collectors.toList());
	}

	private NeedsAdapter adapter() {
		// ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist;
		// unwrapping it reaches the NeedsAdapter and its list of beans.
		return (NeedsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void tab(int id, String title) {
		needs.findViewById(id).performClick();
		// After the tab click, the wait lasts until the title appears, so the tab's first page has
		// arrived before the caller goes on.
		assertTrue(AppHost.await(() -> shown().contains(title)));
	}

	private void loadMore() {
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	private int rows() {
		return shown().size();
	}

	@Test
	public void needsChannelListsSupplyAndDemandAndOpensAPost() {
		openNeedsChannel();
		// other tests may post newer supply posts before the seed ones
		assertFalse(shown().isEmpty());
		// The list opens on the supply tab, so the demand-only seed title is absent until btn_qgxx
		// is tapped.
		assertFalse(shown().contains("求购二手自行车"));
		NeedsBean first = adapter().getList().get(0);
		// Each row's text is the title, its regtime and an empty trailing line.
		assertTrue(AppHost.texts(list).contains(first.getTitle() + "\n" + first.getRegtime() + "\n"));
		tab(R.id.btn_qgxx, "求购二手自行车");
		assertFalse(shown().contains("出售九成新电脑"));
		int row = shown().indexOf("求购二手自行车");
		list.performItemClick(null, row, row);
		WebView page = (WebView) AppHost.next(needs).findViewById(R.id.wv_web);
		assertTrue(AppHost.await(() -> "http://app.example/MobiSoft/Needs_Page?id=2003".equals(page.getUrl())));
	}

	@Test
	public void eachTabPagesToItsEndAndASwitchStartsTheOtherAtItsFirstPage() {
		// Twelve new supply posts fill a whole first page of 12, which pushes the older posts onto
		// page two.
		for (int i = 1; i <= 12; i++) {
			assertEquals("1", AppHost.backend("Needs_Add?obj.cid=83&obj.chid=11&obj.type=1&obj.uid=1&obj.title=NeedsTest-supply-"
					+ i + "&obj.content=c&obj.tel=1"));
		}
		openNeedsChannel();
		assertEquals(12, rows());
		assertTrue(shown().contains("NeedsTest-supply-12"));
		loadMore();
		assertTrue(AppHost.await(() -> rows() > 12));
		loadMore();
		// The second footer click finds no more rows, and the activity sets ifFinish.
		assertTrue(AppHost.await(() -> needs.ifFinish));

		tab(R.id.btn_qgxx, "求购二手自行车");
		// Switching tabs clears ifFinish, and switching back shows only the supply tab's first
		// page of 12 again.
		assertFalse(needs.ifFinish);
		tab(R.id.btn_gyxx, "NeedsTest-supply-12");
		assertEquals(12, rows());
	}

	@Test
	public void aPageThatFailedOrWasAskedForOfflineComesNextAndShowsFromItsFirstRow() {
		for (int i = 1; i <= 12; i++) {
			AppHost.backend("Needs_Add?obj.cid=83&obj.chid=185&obj.type=1&obj.uid=1&obj.title=NeedsTest-more-" + i
					+ "&obj.content=c&obj.tel=1");
		}
		AdvDataShare.ISMENU = false;
		AppHost.home();
		// the needs list of 分类浏览's 求购 (chid 185), as Skip starts it
		needs = Robolectric.buildActivity(NeedsActivity.class, new Intent().putExtra("FatherId", "185")).setup().get();
		list = (ListView) needs.findViewById(R.id.xListView);
		assertTrue(AppHost.await(() -> list.getAdapter() != null));
		String port = System.getProperty("http.proxyPort");
		// Pointing the http proxy at port 1 makes the next page request fail; the port is restored
		// in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			ShadowToast.reset();
			loadMore();
			assertTrue(AppHost.await(() -> ShadowToast.showedToast(needs.getString(R.string.waiting_no_net))));
			// After the failure the no-network toast is shown and the loading dialog is closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the footer's loading state ends
		AppHost.network(false);
		try {
			// An offline load-more must not count as a loaded page either; the network is switched
			// back on in finally.
			loadMore();
		} finally {
			AppHost.network(true);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		loadMore();
		assertTrue(AppHost.await(() -> rows() > 12));
		// The page that failed now loads: with rows 0–11 on the first page, the new rows start at
		// index 12, and the list shows them from that row.
		assertTrue(AppHost.await(() -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 12));
	}

	@Test
	public void publishChecksEachFieldAndStoresALoggedInUsersPost() {
		AdvDataShare.userId = "";
		openNeedsChannel();
		needs.findViewById(R.id.gq_list_fb).performClick();
		NeedsFbActivity fb = AppHost.next(needs);
		// With no user id, publishing starts the login screen.
		fb.findViewById(R.id.btn_report).performClick();
		assertEquals(LoadOrRegister.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
		assertEquals("finish", AdvDataShare.TAG);

		AdvDataShare.userId = "1";
		fb.findViewById(R.id.btn_qg).performClick();
		EditText title = (EditText) fb.findViewById(R.id.bbs_report_titleET);
		EditText content = (EditText) fb.findViewById(R.id.bbs_report_cotentET);
		EditText tel = (EditText) fb.findViewById(R.id.bbs_report_contactET);
		// Fields are checked in order, title, then content, then phone, and each empty one gets
		// its own error.
		fb.findViewById(R.id.btn_report).performClick();
		assertEquals("标题不能为空！", String.valueOf(title.getError()));
		title.setText("NeedsTest 求购旧书");
		fb.findViewById(R.id.btn_report).performClick();
		assertEquals("内容不能为空！", String.valueOf(content.getError()));
		content.setText("求购旧书 & 杂志");
		fb.findViewById(R.id.btn_report).performClick();
		assertEquals("请填写联系电话！", String.valueOf(tel.getError()));
		tel.setText("13900000000");

		// An unknown user id makes the backend refuse the post; user 1 then succeeds.
		AdvDataShare.userId = "999";
		fb.findViewById(R.id.btn_report).performClick();
		assertTrue(AppHost.toast("发布失败"));
		AdvDataShare.userId = "1";
		fb.findViewById(R.id.btn_report).performClick();
		assertTrue(AppHost.toast("发布成功"));

		fb.findViewById(R.id.gq_back).performClick();
		tab(R.id.btn_qgxx, "NeedsTest 求购旧书");
		// After returning, the post appears exactly once in the demand tab: its first and last
		// index are equal.
		assertEquals(shown().indexOf("NeedsTest 求购旧书"), shown().lastIndexOf("NeedsTest 求购旧书"));
	}
}
