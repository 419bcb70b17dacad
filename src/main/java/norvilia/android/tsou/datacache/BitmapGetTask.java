/*
 * Loads the bitmap for one key on a task: first from a file path recorded in the database, then by
 * download, and hands any result to the shared memory cache and to the listener. The shared cache
 * comes from DataCacheManager.getInstance, so DataCacheManager.init must have run before this task
 * executes.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.Protocol;

public class BitmapGetTask extends Task {
	private static String TAG = BitmapGetTask.class.getSimpleName();
	private Context context;
	private String fileMd5;
	private BitmapCacheListener bitmapCacheListener;
	private DatabaseManager databaseManager;

	public BitmapGetTask(Context context,int priority , String fileMd5,BitmapCacheListener listener) {
		super(priority);
		this.context = context;
		this.fileMd5 = fileMd5;
		databaseManager = DatabaseManager.getInstance(context);
		bitmapCacheListener = listener;
	}

	@Override
	public void doTask() {
		Bitmap bitmap = null ;
		boolean isNewFile = false;
		String fileLocalPath = databaseManager.getBitmapLocal(fileMd5);
		Log.e(TAG, "fileLocalPath = "+fileLocalPath);
		// A local read is tried only when the database knows a path and the SD card is available;
		// if that file cannot be decoded, its row is deleted so later lookups stop pointing at it.
		if (fileLocalPath != null && CacheFileUtils.isSDCardAvailable()) {
			bitmap = CacheFileUtils.readLocalCacheImage(context, fileLocalPath);
			if (bitmap == null) {
				databaseManager.deleteCacheBitmap(fileMd5);
			}
		}
		
		// Download needs no local bitmap plus SD card and network; cleanOld runs first so cleanup
		// is queued before a new file is added.
		if (bitmap == null && CacheFileUtils.isSDCardAvailable()
				&& Utils.isConnect(context)) {
			cleanOld();
			bitmap = Protocol.getInstance(context).downLoadBitmap(fileMd5);
			if (bitmap != null) {
				// isNewFile makes saveBitmap write the file and record its path; a locally read
				// bitmap only gets its use time updated.
				isNewFile = true;
			}
		}

		// If neither source yields a bitmap, the listener is not called.
		if (bitmap != null) {
			DataCacheManager.getInstance().saveBitmap(fileMd5, bitmap , isNewFile);
			bitmapCacheListener.onFinish(fileMd5,bitmap);
		} 
	}

	/**
	 * Cleanup is submitted as its own task and not waited on, so the download continues at once.
	 */
	private void cleanOld() {
		if (DataCacheManager.isNeedCleanCache()) {
			CleanCacheTask cleanCacheTask = new CleanCacheTask(TaskManager.DELETE_BITMAP_CACHE_PRIORITY,context);
			TaskManager.getInstance().submit(cleanCacheTask);
		}
	}
}
