/*
 * Checks the Settings tab inside the tab host's LocalActivityManager. It covers the about and help
 * pages and their return button, refusal while offline, the loading dialog ending when the server
 * is unreachable, and the update check without and with a newer version. settings opens the tab
 * and waits until its content is shown. The newer-version test adds an entry to the backend's
 * in-process store through reflection, and removes it in finally so other tests see the original
 * list.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings' about and help pages, and the check for an update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static Activity settings(MainTabhostActivity host) {
		Activity s = AppHost.tab(host, R.id.tabhost_setting);
		assertTrue(AppHost.shows(s, "使用帮助"));
		return s;
	}

	@Test
	public void aboutAndHelpOpenTheirPagesAndReturn() {
		MainTabhostActivity host = AppHost.start();
		Activity s = settings(host);
		assertEquals("关于我们", ((TextView) s.findViewById(R.id.About_Us)).getText().toString());
		int[] rows = { R.id.personal_about_layout, R.id.personal_help_layout };
		// Row i opens the help page with id i+1, so about loads id=1 and help loads id=2; the
		// title follows the same choice.
		for (int i = 0; i < 2; i++) {
			s.findViewById(rows[i]).performClick();
			Activity page = host.getLocalActivityManager().getCurrentActivity();
			assertTrue(page instanceof HelpWebActivity);
			assertEquals(i == 0 ? "关于我们" : "使用帮助",
					((TextView) page.findViewById(R.id.help_web_title)).getText().toString());
			assertTrue(AppHost.loads(page, R.id.help_web, "http://appserver.example/MobiSoft/Help_Page?id=" + (i + 1)));
			page.findViewById(R.id.btn_return).performClick();
			// The return button makes the settings activity current again in the host.
			s = host.getLocalActivityManager().getCurrentActivity();
			assertTrue(s instanceof MainSettingActivity);
			assertTrue(AppHost.shows(s, "使用帮助"));
		}
		AppHost.network(false);
		try {
			// Offline, the about row stays on settings and shows the no-network toast; the network
			// is restored in finally even if a check fails.
			s.findViewById(R.id.personal_about_layout).performClick();
			assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof MainSettingActivity);
			AccountTest.toast(s, R.string.waiting_no_net);
		} finally {
			AppHost.network(true);
		}
	}

	@Test
	public void anUnreachableServerEndsTheLoadingDialog() {
		MainTabhostActivity host = AppHost.start();
		AppHost.home(host);
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the settings tab's request fail, and the loading dialog must still close.
		System.setProperty("http.proxyPort", "1");
		try {
			AppHost.tab(host, R.id.tabhost_setting);
			assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void noUpdateWhenTheServersVersionIsNotNewer() {
		Activity s = settings(AppHost.start());
		ShadowAlertDialog.reset();
		s.findViewById(R.id.personal_update_layout).performClick();
		AccountTest.toast(s, R.string.no_update);
		// No update alert may be left showing after the toast.
		assertTrue(ShadowAlertDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// the backend has no API to publish a version, so its store gets one (and its apk) for this test
		AppHost.prepare();
		// db is a static field of backend.BackendServer, so it is read with get(null) after
		// setAccessible. The copy of the first version entry, with verCode 2 and its own apkName,
		// is inserted at index 0.
		java.lang.reflect.Field db = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getDeclaredField("db");
		db.setAccessible(true);
		List<Map<String, String>> versions = ((Map<String, List<Map<String, String>>>) db.get(null)).get("version");
		Map<String, String> newer = new LinkedHashMap<>(versions.get(0));
		newer.put("verCode", "2");
		newer.put("apkName", "norvilia2.0.apk");
		versions.add(0, newer);
		try {
			ShadowAlertDialog.reset();
			MainTabhostActivity host = AppHost.start();
			String offer = host.getString(R.string.install_tip);
			assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
			// The start-up check already offers the update; its neutral button is pressed before
			// settings opens.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

			Activity s = settings(host);
			ShadowAlertDialog.reset();
			s.findViewById(R.id.personal_update_layout).performClick();
			assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
			// Intents started earlier are drained, so the next one taken is the install intent.
			while (shadowOf(s).getNextStartedActivity() != null) {
			}
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent[] install = new Intent[1];
			// The one-element array lets the lambda hand the intent out of the wait.
			assertTrue(AppHost.await(() -> (install[0] = shadowOf(s).getNextStartedActivity()) != null));
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			File apk = new File(install[0].getData().getPath());
			assertEquals("norvilia2.0.apk", apk.getName());
			// The downloaded file holds "apk " followed by its name, as the backend serves it.
			assertEquals("apk norvilia2.0.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		} finally {
			versions.remove(newer);
		}
	}
}
