/*
 * Opens the Search tab only after the home screen has finished loading, then checks the hot
 * keyword list, fills the box from a keyword, and opens a search result. results clicks the search
 * button and returns the list of the activity that opens. rows subtracts the footer views, so it
 * counts only results.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Search tab's hot keywords, a keyword search, its result page and its paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private MainTabhostActivity host;
	private Activity search;

	private void openSearchTab() {
		host = AppHost.start();
		// the home screen finishes loading before the user leaves it
		AppHost.home(host);
		search = AppHost.tab(host, R.id.tabhost_search);
		assertTrue(search instanceof MainSearchActivity);
	}

	private ListView results() {
		search.findViewById(R.id.grabble_bt).performClick();
		ListView list = (ListView) AppHost.next(host).findViewById(R.id.xListView);
		assertTrue(AppHost.await(() -> list.getAdapter() != null));
		return list;
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void hotKeywordFillsTheBoxAndItsSearchOpensTheResult() {
		openSearchTab();
		ListView keywords = (ListView) search.findViewById(R.id.xListView);
		assertTrue(AppHost.await(() -> keywords.getAdapter() != null));
		String shown = AppHost.texts(keywords);
		// Each hot keyword row reads rank, keyword and count.
		assertTrue(shown, shown.contains("1\n公交\n120\n") && shown.contains("5\n招聘\n31\n"));
		// Tapping row 1 copies that row's keyword into the search box.
		keywords.performItemClick(null, 1, 1);
		assertEquals("公园", ((EditText) search.findViewById(R.id.grabble_e)).getText().toString());

		ListView list = results();
		assertEquals(1, rows(list));
		assertTrue(AppHost.texts(list).contains("新建公园正式开放"));
		list.performItemClick(null, 0, 0);
		WebView page = (WebView) AppHost.next(host).findViewById(R.id.wv_web);
		assertTrue(AppHost.await(() -> "http://app.example/MobiSoft/News_Page?id=112".equals(page.getUrl())));
	}

	@Test
	public void resultsPageToTheirEnd() {
		openSearchTab();
		((EditText) search.findViewById(R.id.grabble_e)).setText("本地消息");
		ListView list = results();
		// The first page holds 12 results; one footer click brings the total to 15, and another
		// shows the no-more-data toast.
		assertEquals(12, rows(list));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(AppHost.await(() -> rows(list) == 15));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(AppHost.toast("没有更多数据了"));
	}
}
