/*
 * Walks one bitmap key through the data cache's three sources: nothing while offline with no
 * cached row, the server once online, then memory, and finally the disk file the server fetch
 * wrote. The fetch helper pairs each getBitmap call with a marker task on the shared TaskManager
 * and waits for that marker. The listener's result is therefore read only after the queue has
 * moved past the request.
 */
package norvilia.android.tsou.datacache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welralio.android.tsou.activity.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DataCacheManagerTest {
	// a logo the backend replacement serves
	private static final String KEY = "i1202.png";
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aBitmapFetchedOnceIsThenServedFromMemoryAndFromDisk() {
		AppHost.prepare();
		// Removes the key's cache row first, so a copy left by an earlier run cannot answer the
		// offline fetch below.
		DatabaseManager.getInstance(context).deleteCacheBitmap(KEY);
		AppHost.network(false);
		DataCacheManager.init(context);
		assertNull("offline with nothing cached: no answer", fetch());

		AppHost.network(true);
		Bitmap fromServer = fetch();
		assertTrue(new File(CacheFileUtils.getCacheImagePath(KEY)).exists());
		final AtomicReference<Bitmap> hit = new AtomicReference<Bitmap>();
		// No wait follows this call, so the assertion holds only if a memory hit calls the
		// listener before getBitmap returns.
		DataCacheManager.getInstance().getBitmap(KEY, (key, bitmap) -> hit.set(bitmap));
		assertSame("answered at once from memory", fromServer, hit.get());

		AppHost.network(false);
		// Initializes again with the network off, so the non-null answer below is expected to come
		// from the file checked above.
		DataCacheManager.init(context);
		assertTrue("from disk while offline", fetch() != null);
	}

	// what the listener got once the queue has passed the request; null when it was never called
	private Bitmap fetch() {
		final AtomicReference<Bitmap> got = new AtomicReference<Bitmap>();
		final AtomicBoolean passed = new AtomicBoolean();
		DataCacheManager.getInstance().getBitmap(KEY, (key, bitmap) -> got.set(bitmap));
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {
			@Override
			protected void doTask() {
				passed.set(true);
			}
		});
		// Fails the test if the marker has not run within the ten seconds AppHost.await allows.
		assertTrue(AppHost.await(passed::get));
		return got.get();
	}
}
