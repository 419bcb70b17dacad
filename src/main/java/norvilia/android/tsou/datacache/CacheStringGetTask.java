/*
 * Reads one cached string file, found by name through CacheFileUtils, and hands its text to the
 * listener from doTask, which runs on the thread executing the task, the TaskManager worker when
 * submitted there.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import norvilia.android.tsou.task.Task;

// The listener gets null when no string was saved under the name.
public class CacheStringGetTask extends Task {
	private static String TAG = CacheStringGetTask.class.getSimpleName();
	private String name;
	private StringCacheListener stringCacheListener;

	public CacheStringGetTask(Context context, int priority, String name, StringCacheListener listener) {
		super(priority);
		this.name = name;
		stringCacheListener = listener;
	}

	@Override
	protected void doTask() {
		String content = null;
		try {
			FileInputStream in = new FileInputStream(CacheFileUtils.getCacheStrPath(name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until read returns -1, so a file of any size is read
			// whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The same default charset that saveCacheStr writes with.
			content = new String(out.toByteArray());
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, an IOException, so it lands here with
			// content still null.
			Log.w(TAG, "no cache for " + name);
		}
		stringCacheListener.onFinish(content);
	}
}
