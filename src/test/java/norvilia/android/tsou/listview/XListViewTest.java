/*
 * Drives XListView's footer by tapping it directly and counting calls to the load-more listener.
 * Taps do nothing until pull-load is enabled, give a single call while a load is in progress, and
 * give a fresh call once a new adapter is set.
 */
package norvilia.android.tsou.listview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welralio.android.tsou.activity.R;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private int loads;

	@Test
	public void tappingTheFooterLoadsMoreOnceUntilTheNextPageIsSet() {
		XListView list = new XListView(context, null);
		list.setXListViewListener(() -> loads++);
		list.setAdapter(page("1"));
		// The footer sits at the list's last position, so getCount() - 1 takes it rather than the
		// single data row.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		assertEquals("load more is off", 0, loads);
		list.setPullLoadEnable(true);
		footer.performClick();
		footer.performClick();
		assertEquals("a second tap while loading", 1, loads);
		// Setting the next page's adapter is what lets the following tap call the listener again.
		list.setAdapter(page("2"));
		footer.performClick();
		assertEquals(2, loads);
	}

	private ArrayAdapter<String> page(String row) {
		return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Arrays.asList(row));
	}
}
