/*
 * Finds every activity the manifest names with a leading dot and builds each through create, start
 * and resume with one shared set of extras. Failures are collected instead of stopping the run: a
 * screen not resumed or finishing, a non-static View field of an app class left null, or any
 * throwable. At the end the failure list must be empty, and a count check shows the manifest was
 * actually read.
 */
package welralio.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest inflates its layout and finds each view it keeps, of its type. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLayoutsTest {
	// the map screens set up their views online only; the others stay offline, so no request runs late
	private static final List<String> ONLINE = Arrays.asList("BaiduMapActivity", "ShowWebView");

	@Test
	public void everyManifestActivityReachesResumedWithItsViews() throws Exception {
		AppHost.start();
		// Waits for the channel list, which the screens may read when they are created.
		assertTrue(AppHost.await(() -> !AdvDataShare.channelBean.isEmpty()));
		Matcher m = Pattern.compile("<activity\\s+android:name=\"\\.(\\w+)\"")
				.matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
		List<String> failed = new ArrayList<String>();
		String sign = AdvDataShare.contentSign;
		int count = 0;
		while (m.find()) {
			count++;
			String name = m.group(1);
			// the extras and the flag that the screens read in onCreate, all at once: channel 1, its first item
			AdvDataShare.contentSign = "txt";
			AppHost.network(ONLINE.contains(name));
			try {
				Class<? extends Activity> screen = Class.forName("welralio.android.tsou.activity." + name).asSubclass(Activity.class);
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
						.putExtra("position", 0).putExtra("FatherId", "1").putExtra("id", "101").putExtra("count", 0)
						.putExtra("type", "news").putExtra("typeId", "0").putExtra("page", 0).putExtra("pagecount", 8)
						.putExtra("num", 0).putExtra("mainlistName", "标题").putExtra("logo", "i101.png")
						.putExtra("content", "http://appserver.example/MobiSoft/Help_Page?id=1");
				Activity a = Robolectric.buildActivity(screen, intent).setup().get();
				if (!a.isResumed() || a.isFinishing()) {
					failed.add(name + " not resumed");
				}
				// Walks up the class chain only while classes are in the welralio packages, so
				// fields of framework superclasses are not checked.
				for (Class<?> c = a.getClass(); c.getName().startsWith("welralio"); c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						f.setAccessible(true);
						if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers()) && f.get(a) == null) {
							failed.add(name + "." + f.getName() + " not found");
						}
					}
				}
			} catch (Throwable e) {
				failed.add(name + ": " + e);
			}
		}
		AppHost.network(true);
		AdvDataShare.contentSign = sign;
		// More than 30 matches shows the pattern found the manifest's activities; an empty failure
		// list alone would also pass with none found.
		assertTrue(count > 30);
		assertEquals(new ArrayList<String>(), failed);
	}
}
