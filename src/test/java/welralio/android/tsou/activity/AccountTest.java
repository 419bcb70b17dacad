/*
 * Exercises the account screens through the tab host. It covers login and register form checks
 * with their server answers, logout, the comment lists reached from the personal center, a
 * password change with a saved password, and profile editing with a head image from camera or
 * gallery. Each test sets AdvDataShare.userId itself, either empty to start logged out or to a
 * user registered through AppHost.newUser, because the screens read that static. The small helpers
 * find views by id on the given activity: error and toast read what a form field or toast shows,
 * and login fills both fields and taps the button.
 */
package welralio.android.tsou.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tsou.service.ServersPort;

/** Log in, register, log out, my comments, change password, profile and head image. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static Activity current(MainTabhostActivity host) {
		return host.getLocalActivityManager().getCurrentActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Null when the field carries no error, so a passing form can be told apart from one showing a
	 * message.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * Waits for the latest toast to read the string, then clears the recorded toasts so a later
	 * check cannot match this one again.
	 */
	static void toast(Activity a, int res) {
		String text = a.getString(res);
		assertTrue(text, AppHost.toast(text));
		ShadowToast.reset();
	}

	static void login(Activity login, String name, String pw) {
		type(login, R.id.load_userName_edit, name);
		type(login, R.id.load_userPw_edit, pw);
		click(login, R.id.userload_login);
	}

	@Test
	public void logsInRegistersAndLogsOut() {
		AdvDataShare.userId = "";
		MainTabhostActivity host = AppHost.start();
		Activity login = AppHost.tab(host, R.id.tabhost_personal);
		assertTrue(login instanceof LoadOrRegister);
		login(login, "", "");
		assertEquals(login.getString(R.string.promptUsername), error(login, R.id.load_userName_edit));
		login(login, "test", "");
		assertEquals(login.getString(R.string.promptPassword), error(login, R.id.load_userPw_edit));
		// A known name with a wrong password makes the screen toast, and userId stays empty.
		login(login, "test", "654321");
		toast(login, R.string.promptLoginState);
		assertEquals("", AdvDataShare.userId);

		// nanoTime keeps the new user name unique across runs, while the name test used next is
		// one the server already holds and rejects.
		String name = "acc" + System.nanoTime();
		click(login, R.id.userload_register);
		type(login, R.id.register_userName_edit, "test");
		type(login, R.id.register_pw_edit, "pw1");
		type(login, R.id.register_pwAgain_edit, "pw2");
		type(login, R.id.register_userEmail_edit, "a@example.com");
		click(login, R.id.register_btn);
		// The mismatched repeat is caught on the form itself, before any request. The name check
		// that follows needs the server's reply, hence the await.
		assertEquals(login.getString(R.string.promptAgainPw), error(login, R.id.register_pwAgain_edit));
		type(login, R.id.register_pwAgain_edit, "pw1");
		click(login, R.id.register_btn);
		assertTrue(AppHost.await(() -> "用户名已存在".equals(error(login, R.id.register_userName_edit))));
		type(login, R.id.register_userName_edit, name);
		click(login, R.id.register_btn);
		// A successful register switches the tab to the personal center and sets userId.
		assertTrue(AppHost.await(() -> current(host) instanceof PersonalCenterActivity));
		String id = AdvDataShare.userId;
		assertNotEquals("", id);

		click(current(host), R.id.my_logout);
		assertEquals("", AdvDataShare.userId);
		assertTrue(current(host) instanceof LoadOrRegister);
		// Opened from the collection tab while logged out, the login screen shows there too.
		// Logging in then returns to the collection screen, not the personal center.
		Activity again = AppHost.tab(host, R.id.tabhost_collection);
		login(again, name, "pw1");
		assertTrue(AppHost.await(() -> current(host) instanceof MainCollectionActivity));
		assertEquals(id, AdvDataShare.userId);
	}

	@Test
	public void myCommentsOpenTheirItemsAndTakeComments() {
		// a user of its own, with a comment of each kind: other tests comment as user 1
		AdvDataShare.userId = AppHost.newUser("mine" + System.nanoTime(), "pw");
		ServersPort port = ServersPort.getInstance();
		// Seeds one comment of each kind through the backend, and each add answers 1 on success.
		// The titles in the rows below are those of the items commented on here.
		assertEquals("1", AppHost.backend(port.NewsDis_Add("101", "mine")));
		assertEquals("1", AppHost.backend(port.ProDis_Add("301", "mine", URLEncoder.encode("手工茶叶", UTF_8))));
		assertEquals("1", AppHost.backend(port.BlogRe_Add("mine", "1001", URLEncoder.encode("周末去哪儿玩？", UTF_8))));
		// Statics the screens read when they start, set here so the run does not depend on values
		// earlier tests left.
		AdvDataShare.contentSign = "ImageListAdapter";
		AdvDataShare.infoType = "company";
		Activity personal = AppHost.tab(AppHost.start(), R.id.tabhost_personal);
		int[] rows = { R.id.my_message_comment, R.id.my_goods_comment, R.id.my_forum_comment };
		String[] titles = { "市区新增三条公交线路", "手工茶叶", "周末去哪儿玩？" };
		for (int i = 0; i < 3; i++) {
			click(personal, rows[i]);
			// Rows 0 and 1 open MainMessage and row 2 opens BBSMessage. The loop stops after the
			// forum row's check, so only the first two rows post a comment.
			MyCommentsListActivity mine = AppHost.next(personal);
			ListView list = mine.findViewById(R.id.myComments_listView);
			assertTrue(AppHost.await(() -> list.getAdapter() != null));
			assertTrue(AppHost.texts(list).contains(titles[i]));
			shadowOf(list).performItemClick(0);
			Activity page = AppHost.next(mine);
			assertEquals(i < 2 ? MainMessage.class : BBSMessage.class, page.getClass());
			if (i == 2) {
				break;
			}
			Button count = page.findViewById(R.id.btn_comments);
			// Waits until the button's text is all digits, the loaded count, before reading it as
			// a number.
			assertTrue(AppHost.await(() -> count.getText().toString().matches("\\d+")));
			int before = Integer.parseInt(count.getText().toString());
			String text = "我的评论 " + System.nanoTime();
			type(page, R.id.et_comments, text);
			click(page, R.id.btn_send);
			toast(page, R.string.publishedSuccessfully);
			// Sending adds one to the shown count, so 3 would become 4, and reopening the row must
			// then list the new text.
			assertTrue(AppHost.await(() -> count.getText().toString().equals(String.valueOf(before + 1))));
			click(personal, rows[i]);
			ListView relisted = ((Activity) AppHost.next(personal)).findViewById(R.id.myComments_listView);
			assertTrue(AppHost.await(() -> AppHost.texts(relisted).contains(text)));
		}
		ForumTest.unreachable(() -> {
			click(personal, R.id.my_forum_comment);
			AppHost.next(personal);
			ForumTest.ended();
		});
	}

	@Test
	public void changesThePasswordAndKeepsIt() {
		String name = "pw" + System.nanoTime();
		AdvDataShare.userId = "";
		MainTabhostActivity host = AppHost.start();
		// The password goes into a query string, where the + of old+1 would read as a space unless
		// encoded.
		AppHost.newUser(name, URLEncoder.encode("old+1", UTF_8));
		Activity login = AppHost.tab(host, R.id.tabhost_personal);
		((android.widget.CheckBox) login.findViewById(R.id.auto_save_password)).setChecked(true);
		login(login, name, "old+1");
		assertTrue(AppHost.await(() -> current(host) instanceof PersonalCenterActivity));
		Activity personal = current(host);
		click(personal, R.id.change_password);
		Activity change = AppHost.next(personal);
		// Empty fields are checked in order: first the old password, then, once that is filled,
		// the new one.
		click(change, R.id.update_login);
		assertEquals(change.getString(R.string.oldpromptPassword), error(change, R.id.old_password));
		type(change, R.id.old_password, "wrong");
		click(change, R.id.update_login);
		assertEquals(change.getString(R.string.promptPassword), error(change, R.id.new_password));
		// The new password holds + and &, which a query string would alter or split unless
		// encoded. Logging in with it at the end shows it arrived intact.
		type(change, R.id.new_password, "Xin+86&2");
		// A wrong old password passes the form but is refused by the server, which shows as an
		// error on the old field once the reply arrives.
		click(change, R.id.update_login);
		String refused = change.getString(R.string.old_password_error);
		assertTrue(AppHost.await(() -> refused.equals(error(change, R.id.old_password))));
		type(change, R.id.old_password, "old+1");
		click(change, R.id.update_login);
		toast(change, R.string.succeed);
		assertTrue(change.isFinishing());

		click(personal, R.id.my_logout);
		Activity relogin = current(host);
		assertEquals("Xin+86&2", ((TextView) relogin.findViewById(R.id.load_userPw_edit)).getText().toString());
		// The old password no longer works, while the new one does.
		login(relogin, name, "old+1");
		toast(relogin, R.string.promptLoginState);
		assertEquals("", AdvDataShare.userId);
		login(relogin, name, "Xin+86&2");
		assertTrue(AppHost.await(() -> current(host) instanceof PersonalCenterActivity));
	}

	@Test
	public void editsTheProfileAndUploadsAHeadImage() {
		AdvDataShare.userId = AppHost.newUser("me" + System.nanoTime(), "pw");
		Activity personal = AppHost.tab(AppHost.start(), R.id.tabhost_personal);
		click(personal, R.id.my_material);
		My_materialActivity me = AppHost.next(personal);
		assertTrue(AppHost.await(() -> ((TextView) me.findViewById(R.id.email_e)).getText().toString().endsWith("@example.com")));
		ImageView head = me.findViewById(R.id.image_head);
		// Clears dialogs and drains the queue of started-for-result intents, so the checks below
		// see only what the head taps start.
		ShadowAlertDialog.reset();
		while (shadowOf(me).getNextStartedActivityForResult() != null) {
		}
		// Before edit mode a head tap opens no dialog. login_zc enters edit mode here and, tapped
		// again later, saves.
		head.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(me, R.id.login_zc);
		// Values with spaces, &, +, = and %, all of which must survive a round trip through the
		// server unchanged.
		String name = "张 三 & 李四+1", des = "a=b&c 100%";
		type(me, R.id.userName_e, name);
		type(me, R.id.explain_e, des);
		click(me, R.id.reg_man);

		head.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent cancelled = shadowOf(me).getNextStartedActivityForResult().intent;
		// Cancelling the camera starts nothing further and deletes the Uri that was passed as
		// EXTRA_OUTPUT.
		shadowOf(me).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(me).getNextStartedActivityForResult());
		assertTrue(shadowOf(me.getContentResolver()).getDeletedUris().contains(cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		head.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(me).getNextStartedActivityForResult().intent;
		// A camera result of OK goes on to the crop intent.
		shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(me).getNextStartedActivityForResult().intent.getAction());
		head.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserts an image row so the gallery pick can answer with a real content Uri.
		Uri photo = me.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 300 by 300 solid bitmap comes back as the crop's data. Its centre pixel at 150,150 is
		// read again after the reload to show the upload kept it.
		Bitmap picked = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff3366cc);
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		click(me, R.id.login_zc);
		// Saving ends with the name field disabled, which marks the profile as out of edit mode.
		assertTrue(AppHost.await(() -> !me.findViewById(R.id.userName_e).isEnabled()));

		click(personal, R.id.my_material);
		My_materialActivity reloaded = AppHost.next(personal);
		TextView shown = reloaded.findViewById(R.id.userName_e);
		assertTrue(AppHost.await(() -> name.equals(shown.getText().toString())));
		assertEquals(des, ((TextView) reloaded.findViewById(R.id.explain_e)).getText().toString());
		assertTrue(((android.widget.RadioButton) reloaded.findViewById(R.id.reg_man)).isChecked());
		Bitmap b = ((BitmapDrawable) ((ImageView) reloaded.findViewById(R.id.image_head)).getDrawable()).getBitmap();
		assertEquals(0xff3366cc, b.getPixel(150, 150));

		// with the server out of reach a later save is not taken for done, and a load ends its dialog
		String port = System.getProperty("http.proxyPort");
		// Points requests at port 1 so the backend cannot be reached.
		System.setProperty("http.proxyPort", "1");
		try {
			// The first tap enters edit mode again and the second tries to save.
			click(me, R.id.login_zc);
			click(me, R.id.login_zc);
			toast(me, R.string.update_error);
			assertTrue(me.findViewById(R.id.userName_e).isEnabled());
			click(personal, R.id.my_material);
			AppHost.next(personal);
			// Opening the profile again must not leave its loading dialog showing after the failed
			// load.
			assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
