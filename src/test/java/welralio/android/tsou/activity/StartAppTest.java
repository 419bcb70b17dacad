/*
 * Starts the app through AppHost under Robolectric and waits for the home screen to fill. It then
 * checks the channel list against AdvDataShare.channelBean and prints the window's texts with the
 * channel titles.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: launches the app as its users do and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Test
	public void startsOnTheHomeScreen() {
		MainTabhostActivity host = AppHost.start();
		MainHomeActivity home = AppHost.home(host);
		TextView weather = (TextView) home.findViewById(R.id.main_weather_text);
		// The ad adapter and the weather text are set only after start returns, so the test polls.
		// A false result from await fails the assertion.
		assertTrue(AppHost.await(() -> home.adGridView.getAdapter() != null && weather.length() > 0));
		ExpandableListAdapter channels = ((ExpandableListView) home.findViewById(R.id.list)).getExpandableListAdapter();
		// The expandable list must hold exactly one group per channelBean entry.
		assertEquals(AdvDataShare.channelBean.size(), channels.getGroupCount());
		assertTrue(AppHost.texts(host.getWindow().getDecorView()).contains("首页"));
		StringBuilder titles = new StringBuilder("channels:");
		for (int i = 0; i < channels.getGroupCount(); i++) {
			titles.append(' ').append(channels.getGroup(i));
		}
		// Prints the texts followed by "channels:" and each group title after a space, for example
		// "channels: A B".
		System.out.println(AppHost.texts(host.getWindow().getDecorView()) + titles);
	}
}
