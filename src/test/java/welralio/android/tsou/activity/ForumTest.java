/*
 * Exercises the forum channel, its post and reply screens, and the feedback form shared with the
 * settings tab, against the backend the app talks to. Helpers open the forum and wait for rows,
 * count list rows without footers, read posts from the wrapped BlogAdapter, collect a window's
 * texts and click a list's load-more footer. unreachable swaps the proxy port for one step and
 * restores it. ended then asserts that a load finished with its dialog closed and the no-network
 * toast, resetting toasts so the next check sees only new ones. Logins are simulated by setting
 * AdvDataShare.userId, and network loss by AppHost.network.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import norvilia.android.tsou.adapter.BlogAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BlogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The forum: posts and paging, reading and replying, writing a post; feedback. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * A timestamp such as 2013-05-07 09:00: a four-digit year, then two-digit month, day, hour and
	 * minute.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

	/** Taps the forum channel (chid 10) on the home screen. */
	static BlogListActivity openForum() {
		BlogListActivity blog = AppHost.channel(AppHost.home(), "10");
		assertTrue(AppHost.await(() -> rows(blog, R.id.xListView) > 0));
		return blog;
	}

	/** Rows of a list, its footer left out. */
	static int rows(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		// Header rows still count; only footers are subtracted, and a list with no adapter has 0
		// rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	static List<BlogBean> posts(BlogListActivity blog) {
		// The list's adapter must be a HeaderViewListAdapter wrapping a BlogAdapter, or the casts
		// fail.
		HeaderViewListAdapter a = (HeaderViewListAdapter) ((ListView) blog.findViewById(R.id.xListView)).getAdapter();
		return ((BlogAdapter) a.getWrappedAdapter()).getList();
	}

	static String text(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	static void more(Activity a) {
		// Clicking the footer's content view asks the list for its next page.
		a.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Runs the step with the server unreachable, as CompanyMapTest does. */
	static void unreachable(Runnable step) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			// Restored in finally, so a failing step leaves no broken proxy for later tests.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The latest load could not reach the server: the loading dialog is closed and no network is told. */
	static void ended() {
		assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.waiting_no_net);
		assertTrue(AppHost.await(() -> ShadowToast.showedToast(noNetwork)));
		// Clearing shown toasts lets a later call to ended wait for a fresh no-network toast.
		ShadowToast.reset();
	}

	@Test
	public void forumListsItsOwnPostsPageByPage() {
		// Twelve new posts fill the first page, so older seeded posts appear only after loading
		// more.
		for (int i = 0; i < 12; i++) {
			assertEquals("1", AppHost.backend("Blog_Add?obj.uid=1&obj.chid=10&obj.title=paged" + i + "&obj.content=x"));
		}
		BlogListActivity blog = openForum();
		assertEquals(12, rows(blog, R.id.xListView));
		assertFalse(text(blog).contains("周末去哪儿玩？"));
		more(blog);
		assertTrue(AppHost.await(() -> rows(blog, R.id.xListView) > 12));
		assertTrue(text(blog).contains("周末去哪儿玩？\n2013-05-07 09:00"));
		// A post from another forum must not leak into this one.
		assertFalse(text(blog).contains("夜市攻略")); // another forum's post
		int shown = rows(blog, R.id.xListView);
		more(blog);
		// Past the last page, the no-more-data toast shows and the row count stays as it was.
		assertTrue(AppHost.toast("没有更多数据了"));
		assertEquals(shown, rows(blog, R.id.xListView));
	}

	@Test
	public void readsAPostRepliesAndListsTheReplies() {
		// User id 1 counts as logged in for posting replies.
		AdvDataShare.userId = "1";
		BlogListActivity blog = openForum();
		BlogBean post = posts(blog).get(0);
		((ListView) blog.findViewById(R.id.xListView)).performItemClick(null, 0, 0);
		BBSMessage message = AppHost.next(blog);
		assertTrue(AppHost.shows(message, post.getTitle() + "\n" + post.getRegtime() + "\n" + post.getContent()));

		String first = "先回一句" + System.nanoTime();
		message.findViewById(R.id.bbs_message_wirte).performClick();
		message.findViewById(R.id.bbs_message_expression).performClick();
		// The face is inserted before the typed text is appended, so the reply reads "[f001]"
		// followed by the text.
		tapFace(message.findViewById(R.id.bbs_message_exfaces));
		((EditText) message.findViewById(R.id.bbs_message_comments)).append(first);
		message.findViewById(R.id.bbs_message_send).performClick();
		assertTrue(AppHost.toast("发表成功"));
		EditText box = message.findViewById(R.id.bbs_message_comments);
		box.setText("发不出去");
		unreachable(() -> {
			message.findViewById(R.id.bbs_message_send).performClick();
			assertTrue(AppHost.toast("发表失败"));
		});
		// A reply that fails to send keeps its text in the box for another try.
		assertEquals("发不出去", box.getText().toString());

		message.findViewById(R.id.bbs_message_num).performClick();
		BBSMessageList replies = AppHost.next(message);
		assertTrue(AppHost.await(() -> rows(replies, R.id.bbsmessage_list_listView) > 0));
		ListView list = (ListView) replies.findViewById(R.id.bbsmessage_list_listView);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds this reply, with the face code kept in its text.
		assertEquals("[f001]" + first, ((TextView) row.findViewById(R.id.bbsmessage_list_style_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.bbsmessage_list_style_date)).getText().toString().matches(TIME));
		// The user-name field of a reply row shows the post's title.
		assertEquals(post.getTitle(), ((TextView) row.findViewById(R.id.bbsmessage_list_style_userName)).getText());

		// past the last page, then a reply: the list starts again from its first page
		more(replies);
		assertTrue(AppHost.toast("没有更多数据了"));
		String second = "再回一句" + System.nanoTime();
		replies.findViewById(R.id.bbsmessage_list_wirte).performClick();
		((EditText) replies.findViewById(R.id.bbsmessage_list_comments)).setText(second);
		replies.findViewById(R.id.bbsmessage_list_send).performClick();
		assertTrue(AppHost.toast("操作成功"));
		// The new reply shows while the earlier one is still listed.
		assertTrue(AppHost.shows(replies, second));
		assertTrue(text(replies).contains("[f001]" + first));
		unreachable(() -> {
			((EditText) replies.findViewById(R.id.bbsmessage_list_comments)).setText("发不出去");
			replies.findViewById(R.id.bbsmessage_list_send).performClick();
			assertTrue(AppHost.toast("操作失败"));
		});
		// The failed text stays in the reply box, so it still appears among the window's texts.
		assertTrue(text(replies).contains("发不出去"));
		// a second reply from the same screen sends the post's title encoded once
		String third = "又回一句" + System.nanoTime();
		((EditText) replies.findViewById(R.id.bbsmessage_list_comments)).setText(third);
		replies.findViewById(R.id.bbsmessage_list_send).performClick();
		assertTrue(AppHost.await(() -> reply(list, third) != null));
		assertEquals(post.getTitle(), ((TextView) reply(list, third).findViewById(R.id.bbsmessage_list_style_userName)).getText());

		AdvDataShare.userId = "";
		// Logged out, the send button opens the login screen instead of sending.
		replies.findViewById(R.id.bbsmessage_list_send).performClick();
		assertEquals(LoadOrRegister.class.getName(),
				shadowOf(replies).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the first face of the shown face panel, "[f001]". */
	static void tapFace(GridView faces) {
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The view passed is the adapter's own first cell, as a real tap would give.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
	}

	/** The reply list's row that shows the given reply, or null. */
	private static View reply(ListView list, String text) {
		// Unwrapping the header adapter makes indexes count data rows only; the first row whose
		// title equals the text is returned.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.bbsmessage_list_style_title)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void loadsThatCannotReachTheServerEnd() {
		BlogListActivity blog = openForum();
		unreachable(() -> {
			// Each of the three loads (more posts, a post's page and its replies) starts with the
			// proxy broken and must end.
			more(blog);
			ended();
			assertEquals(1, blog.dataPage); // the next load asks for page 2 again
			((ListView) blog.findViewById(R.id.xListView)).performItemClick(null, 0, 0);
			BBSMessage message = AppHost.next(blog);
			ended();
			message.findViewById(R.id.bbs_message_num).performClick();
			AppHost.next(message);
			ended();
		});
	}

	@Test
	public void writesAPostIntoTheForumWithAnEmoticon() {
		AdvDataShare.userId = "1";
		BlogListActivity blog = openForum();
		blog.findViewById(R.id.login_zc).performClick();
		BBSReport report = AppHost.next(blog);
		// Posts written from the forum hide the contact field; the feedback form shows it.
		assertEquals(View.GONE, report.findViewById(R.id.contact).getVisibility());

		report.findViewById(R.id.bbs_report_ex).performClick();
		tapFace(report.findViewById(R.id.bbs_report_exfaces));
		String title = "新帖" + System.nanoTime();
		((EditText) report.findViewById(R.id.bbs_report_titleET)).append(title);
		((EditText) report.findViewById(R.id.bbs_report_cotentET)).setText("大家好");
		report.findViewById(R.id.bbs_report_report).performClick();
		// A successful post closes the report screen.
		assertTrue(AppHost.await(report::isFinishing));
		assertTrue(AppHost.toast("操作成功"));

		// Hands the report's result back to the list as the activity system would, which makes the
		// list reload and show the new post.
		shadowOf(blog).receiveResult(report.getIntent(), shadowOf(report).getResultCode(),
				shadowOf(report).getResultIntent());
		assertTrue(AppHost.shows(blog, "[f001]" + title));
		// Every shown row has its own post id, so the reload did not duplicate posts.
		assertEquals(rows(blog, R.id.xListView), posts(blog).stream().map(BlogBean::getBid).distinct().count());
	}

	@Test
	public void aPostNeedsALoginAConnectionAndText() {
		BlogListActivity blog = openForum();
		blog.findViewById(R.id.login_zc).performClick();
		BBSReport report = AppHost.next(blog);
		View send = report.findViewById(R.id.bbs_report_report);

		AdvDataShare.userId = "";
		// Logged out, sending opens the login screen.
		send.performClick();
		assertEquals(LoadOrRegister.class.getName(),
				shadowOf(report).getNextStartedActivity().getComponent().getClassName());

		AdvDataShare.userId = "1";
		// Empty fields fail with the failure toast and leave the screen open.
		send.performClick();
		assertTrue(AppHost.toast("操作失败"));
		assertFalse(report.isFinishing());

		AppHost.network(false);
		((EditText) report.findViewById(R.id.bbs_report_titleET)).setText("离线");
		((EditText) report.findViewById(R.id.bbs_report_cotentET)).setText("离线");
		// With the network flag off, the send is refused before anything is posted.
		send.performClick();
		assertTrue(AppHost.toast("网络不可用，请检查网络连接"));
		assertFalse(report.isFinishing());
		AppHost.network(true);
	}

	@Test
	public void sendsFeedbackFromTheSettings() throws Exception {
		MainTabhostActivity host = AppHost.start();
		Activity settings = AppHost.tab(host, R.id.tabhost_setting);
		settings.findViewById(R.id.personal_feedback_layout).performClick();
		BBSReport report = AppHost.next(settings);
		assertEquals(View.VISIBLE, report.findViewById(R.id.contact).getVisibility());
		View send = report.findViewById(R.id.bbs_report_report);
		// Empty feedback fails the same way as an empty post.
		send.performClick();
		assertTrue(AppHost.toast("操作失败"));
		assertFalse(report.isFinishing());

		String title = "建议" + System.nanoTime();
		((EditText) report.findViewById(R.id.phone)).setText("13912345678");
		((EditText) report.findViewById(R.id.bbs_report_titleET)).setText(title);
		((EditText) report.findViewById(R.id.bbs_report_cotentET)).setText("希望增加夜间模式");
		send.performClick();
		assertTrue(AppHost.await(report::isFinishing));
		assertTrue(AppHost.toast("操作成功"));
		// Reads the backend's static db map through the system class loader; its "sug" table holds
		// feedback rows.
		Map<String, List<Map<String, String>>> db = ReflectionHelpers.getStaticField(
				ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer"), "db");
		Map<String, String> sug = db.get("sug").get(0);
		// The phone number is stored as the relation of the first feedback row.
		assertEquals(List.of(title, "希望增加夜间模式", "13912345678"),
				List.of(sug.get("title"), sug.get("content"), sug.get("relation")));
	}
}
