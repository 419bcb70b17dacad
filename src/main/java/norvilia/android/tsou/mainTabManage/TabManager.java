/*
 * Singleton that shows one tab's activity at a time inside a FrameLayout, starting it through the
 * ActivityGroup's LocalActivityManager and swapping its window view in. Calls must come in order:
 * setTabHost before getTabSpac, initTabSpac before setTabSpac, and setContent plus the tab specs
 * before startTabActivity.
 */
package norvilia.android.tsou.mainTabManage;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public class TabManager {
	private static TabManager instance;
	private ActivityGroup tabHost;
	private FrameLayout content;
	private TabSpac[] tabSpacs;
	private int curPosition;

	public static synchronized TabManager instance() {
		if (instance == null) {
			instance = new TabManager();
		}
		return instance;
	}

	public void setTabHost(ActivityGroup tabHost) {
		this.tabHost = tabHost;
	}

	public void setContent(FrameLayout content) {
		this.content = content;
	}

	public void initTabSpac(int count) {
		tabSpacs = new TabSpac[count];
	}

	public void setTabSpac(int index, TabSpac tabSpac) {
		tabSpacs[index] = tabSpac;
	}

	public TabSpac getTabSpac(String id, Class<?> activityClass) {
		// Needs setTabHost first, since the intent is built on the host's context.
		return new TabSpac(id, new Intent(tabHost, activityClass));
	}

	public int getCurPosition() {
		return curPosition;
	}

	public void startTabActivity(int index) {
		TabSpac tabSpac = tabSpacs[index];
		// The tab id names the activity inside the LocalActivityManager, so each tab needs its own
		// id.
		View view = tabHost.getLocalActivityManager().startActivity(tabSpac.id, tabSpac.intent).getDecorView();
		content.removeAllViews();
		content.addView(view);
		// Set after the swap, so a start that throws leaves the old position.
		curPosition = index;
	}

	public class TabSpac {
		private String id;
		private Intent intent;

		public TabSpac(String id, Intent intent) {
			this.id = id;
			this.intent = intent;
		}
	}
}
