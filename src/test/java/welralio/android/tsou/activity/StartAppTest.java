package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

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
		ExpandableListView menu = (ExpandableListView) host.getLocalActivityManager()
				.getCurrentActivity().findViewById(R.id.list);
		assertTrue(AppHost.await(() -> menu.getExpandableListAdapter() != null));
		assertEquals(AdvDataShare.channelBean.size(), menu.getExpandableListAdapter().getGroupCount());
		assertTrue(AppHost.texts(host.getWindow().getDecorView()).contains("首页"));
		System.out.println(AppHost.texts(host.getWindow().getDecorView()));
	}
}
