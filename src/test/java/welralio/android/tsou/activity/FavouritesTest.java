/*
 * Tests the favourite button and both favourites lists against the backend. Each test registers a
 * fresh user name, made unique with System.nanoTime, so earlier runs leave no favourites behind.
 * titles reads row titles straight from a list's adapter, favourites fetches the stored list as
 * the backend returns it, and longPressAndDelete long-presses a row and confirms the dialog.
 * Favourites are seeded through ServersPort calls before the tab host starts, and the last test
 * breaks the proxy port only for the first load and restores it before the next.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tsou.service.ServersPort;

/** Adding a favourite and the favourites lists, each run as a new user of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class FavouritesTest {

	static String favourites() {
		// The raw response of the favourites list request with 1 appended, used to check the
		// server side after adding or deleting.
		return AppHost.backend(ServersPort.getInstance().Fav_List() + 1);
	}

	static List<String> titles(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		List<String> titles = new ArrayList<String>();
		// The adapter's last row is left out; with no adapter yet, the list is empty.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount() - 1; i++) {
			titles.add(ItemPageTest.text(lv.getAdapter().getView(i, null, lv), R.id.collection_item_title));
		}
		return titles;
	}

	static void longPressAndDelete(Activity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		// The long-click listener is called directly with the row as position and id and must
		// report the click as consumed; the positive button then confirms the deletion.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void collectStoresTheItemOnceForTheLoggedInUser() {
		// With no user id, the collect button sends the user to LoadOrRegister instead of storing
		// anything.
		AdvDataShare.userId = "";
		MainMessage page = ItemPageTest.item(AppHost.channel(AppHost.home(), "3"), 0);
		page.findViewById(R.id.collect_bt).performClick();
		assertEquals(LoadOrRegister.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		AdvDataShare.userId = AppHost.newUser("fav" + System.nanoTime(), "pw");
		page.findViewById(R.id.collect_bt).performClick();
		assertTrue(AppHost.toast(R.string.collect_succeed));
		page.findViewById(R.id.collect_bt).performClick();
		// A second collect of the same item is refused with the repeat toast.
		assertTrue(AppHost.toast(R.string.delete_repeat));
		// Each [^}]* stops at the first closing brace, so the pattern matches only a list of
		// exactly one object, the product 301.
		assertTrue(favourites().matches("\\[\\{[^}]*\"infotype\":\"product\",\"infoid\":\"301\"[^}]*\\}\\]"));
	}

	@Test
	public void bothFavouritesListsOpenAndDeleteTheUsersItems() {
		AdvDataShare.userId = AppHost.newUser("fav" + System.nanoTime(), "pw");
		assertEquals("1", AppHost.backend(ServersPort.getInstance().Fav_Add("product", "301")));
		assertEquals("1", AppHost.backend(ServersPort.getInstance().Fav_Add("group", "401")));
		MainTabhostActivity host = AppHost.start();
		Activity personal = AppHost.tab(host, R.id.tabhost_personal);
		personal.findViewById(R.id.my_collect).performClick();
		MainCollectionActivity mine = AppHost.next(personal);
		assertTrue(AppHost.await(() -> titles(mine).size() == 2));
		assertEquals("[双人海鲜套餐, 手工茶叶]", titles(mine).toString());

		personal.findViewById(R.id.my_message_comment).performClick();
		// The started intent is taken off the queue so it cannot stand in for a later screen.
		shadowOf(personal).getNextStartedActivity();
		MainCollectionActivity tab = (MainCollectionActivity) AppHost.tab(host, R.id.tabhost_collection);
		assertTrue(AppHost.await(() -> titles(tab).size() == 2));
		assertEquals(titles(mine), titles(tab));

		((ListView) tab.findViewById(R.id.xListView)).performItemClick(null, 0, 0);
		// The tap on row 0, the group favourite 401, opens its group page.
		MainMessage page = AppHost.next(tab);
		assertTrue(AppHost.await(() -> ItemPageTest.url(page) != null));
		assertEquals("http://app.example/MobiSoft/Group_Page?id=401", ItemPageTest.url(page));

		// Row 1 is the product 301; deleting it from the tab reloads the tab and removes the item
		// on the server.
		longPressAndDelete(tab, 1);
		assertTrue(AppHost.await(() -> titles(tab).toString().equals("[双人海鲜套餐]")));
		assertFalse(favourites().contains("\"301\""));
		// The other list still shows 301, which the server no longer has, so the delete fails with
		// the error toast and both rows stay.
		longPressAndDelete(mine, 1);
		assertTrue(AppHost.toast(R.string.delete_error));
		assertEquals(2, titles(mine).size());
	}

	@Test
	public void aFailedLoadEndsItsDialogAndTheNextLoadAsksForThePageAgain() {
		AdvDataShare.userId = AppHost.newUser("fav" + System.nanoTime(), "pw");
		assertEquals("1", AppHost.backend(ServersPort.getInstance().Fav_Add("product", "301")));
		MainTabhostActivity host = AppHost.start();
		AppHost.home(host);
		Activity personal = AppHost.tab(host, R.id.tabhost_personal);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		MainCollectionActivity mine;
		try {
			personal.findViewById(R.id.my_collect).performClick();
			mine = AppHost.next(personal);
			assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
			assertTrue(AppHost.toast(R.string.waiting_no_net));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The port is restored before this call, and the load after the failure still yields the
		// seeded item.
		mine.onLoadMore();
		assertTrue(AppHost.await(() -> titles(mine).toString().equals("[手工茶叶]")));
	}
}
