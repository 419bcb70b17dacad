/*
 * Robolectric tests that press the tabs of MainTabhostActivity and the Back key. The tap helper
 * clicks a tab view and reads the activity now current in the host's LocalActivityManager. It
 * checks that this activity's window fills layout_content and returns the activity's class. The
 * tab test sets the static AdvDataShare.userId itself: an empty id sends the personal and
 * collection tabs to LoadOrRegister, and "1" opens them directly.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The five tabs and quitting with Back. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	static Class<?> tap(MainTabhostActivity host, int tab) {
		host.findViewById(tab).performClick();
		AppHost.await(() -> true);
		Activity current = host.getLocalActivityManager().getCurrentActivity();
		// A tab counts as shown only when its activity's decor view is the first child of
		// layout_content. A tab that started an activity without placing its window there fails
		// here.
		assertEquals(current.getWindow().getDecorView(),
				((android.view.ViewGroup) host.findViewById(R.id.layout_content)).getChildAt(0));
		return current.getClass();
	}

	@Test
	public void tabsSwitchTheContentAndPersonalAndCollectionAskForALoginFirst() {
		// userId is static and shared, so the test sets it itself instead of relying on what other
		// tests left.
		AdvDataShare.userId = "";
		MainTabhostActivity host = AppHost.start();
		assertEquals(LoadOrRegister.class, tap(host, R.id.tabhost_personal));
		// Reaching the login screen must leave no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// AdvDataShare.TAG records which tab asked for the login: PersonalCenterActivity here, and
		// MainCollectionActivity after the collection tab.
		assertEquals("PersonalCenterActivity", AdvDataShare.TAG);
		assertEquals(MainSearchActivity.class, tap(host, R.id.tabhost_search));
		assertEquals(LoadOrRegister.class, tap(host, R.id.tabhost_collection));
		assertEquals("MainCollectionActivity", AdvDataShare.TAG);
		assertEquals(MainSettingActivity.class, tap(host, R.id.tabhost_setting));
		assertEquals(MainHomeActivity.class, tap(host, R.id.tabhost_home));

		// With userId "1", the same two tabs open their own activities instead of the login
		// screen.
		AdvDataShare.userId = "1";
		assertEquals(PersonalCenterActivity.class, tap(host, R.id.tabhost_personal));
		assertEquals(MainCollectionActivity.class, tap(host, R.id.tabhost_collection));
		AdvDataShare.userId = "";
		// homes left while loading leave the last one whole
		tap(host, R.id.tabhost_home);
		// The home list must end with 19 groups.
		assertEquals(19, AppHost.home(host).<ExpandableListView>findViewById(R.id.list)
				.getExpandableListAdapter().getGroupCount());
		assertTrue(AppHost.shows(host, "[3 items]"));
	}

	@Test
	public void backAsksToQuitAndOnlyYesFinishes() {
		MainTabhostActivity host = AppHost.start();
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(host.getString(R.string.isQuit), shadowOf(ask).getMessage().toString());
		// The neutral button only closes the quit dialog; the host must not start finishing.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.await(() -> true);
		assertFalse(ask.isShowing());
		assertFalse(host.isFinishing());

		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back again raises a new dialog, and its positive button makes the host finish. await
		// polls because finishing can follow the click later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(host::isFinishing));
	}
}
