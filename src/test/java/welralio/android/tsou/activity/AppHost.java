package welralio.android.tsou.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.util.function.BooleanSupplier;

import norvilia.android.tsou.bean.AdvDataShare;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tiansou.protocol.Protocol;

/**
 * The host's part, shared by the tests and the start command: the backend replacement on this
 * machine, ActivityGroup children, mounted storage and a connected network.
 */
public final class AppHost {
	public static final int PORT = Integer.getInteger("http.proxyPort", 18080);

	private AppHost() {
	}

	public static void prepare() {
		try {
			// Loaded outside Robolectric's sandbox, so one server serves the whole test run.
			ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer")
					.getMethod("start", int.class).invoke(null, PORT);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				(FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
	}

	public static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Starts the launcher activity, as a user does. */
	public static MainTabhostActivity start() {
		prepare();
		// Each start here stands for a new process, whose tab bar list starts empty.
		MainTabhostActivity.mBtnList.clear();
		return Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
	}

	/** Starts the app and returns its home screen once the channel menu is shown. */
	public static MainHomeActivity home() {
		return home(start());
	}

	/** The host's home screen, once its channel menu is shown. */
	public static MainHomeActivity home(MainTabhostActivity host) {
		MainHomeActivity home = (MainHomeActivity) host.getLocalActivityManager().getCurrentActivity();
		ExpandableListView menu = home.findViewById(R.id.list);
		assertTrue(await(() -> menu.getExpandableListAdapter() != null));
		return home;
	}

	/** Taps the home screen's channel chid (one without sub-channels) and returns the screen it opens. */
	public static <T extends Activity> T channel(Activity home, String chid) {
		ExpandableListView menu = home.findViewById(R.id.list);
		int group = 0;
		while (!chid.equals(AdvDataShare.channelBean.get(group).getChid())) {
			group++;
		}
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		return next(home);
	}

	/** Taps a button of the tab bar and returns the screen the tab shows. */
	public static Activity tab(MainTabhostActivity host, int button) {
		host.findViewById(button).performClick();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Calls the backend replacement through the app's Protocol. */
	public static String backend(String path) {
		prepare();
		return Protocol.getInstance(null).getHttpGet(Protocol.BASE_URL + path);
	}

	/** Registers a user through the backend replacement, for tests not about registering; returns its id. */
	public static String newUser(String name, String password) {
		return backend("User_Reg?obj.username=" + name + "&obj.password=" + password + "&obj.email=" + name + "@example.com");
	}

	/** Whether the latest toast comes to read the text (await). */
	public static boolean toast(String text) {
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static boolean toast(int text) {
		return toast(RuntimeEnvironment.getApplication().getString(text));
	}

	/** Whether the screen comes to show the text (await). */
	public static boolean shows(Activity a, String text) {
		return await(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	/** Whether the screen's WebView comes to load the url (await). */
	public static boolean loads(Activity a, int web, String url) {
		return await(() -> url.equals(shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl()));
	}

	/** Runs the main looper while background tasks finish, until the condition holds (10 s at most). */
	public static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next activity started from the given one, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible texts of a view tree, one a line, and the size of each list. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView) {
			sb.append('[').append(((AdapterView<?>) view).getCount()).append(" items]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
