/*
 * Deletes cached bitmaps oldest first, twenty per round, removing each file and its database row,
 * until DataCacheManager reports no cleanup is needed.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;

import java.io.File;
import java.util.List;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;

public class CleanCacheTask extends Task {
	private static final int CLEAN_COUNT = 20;
	private Context context;

	public CleanCacheTask(int priority, Context context) {
		super(priority);
		this.context = context;
	}

	@Override
	protected void doTask() {
		DatabaseManager databaseManager = DatabaseManager.getInstance(context);
		while (DataCacheManager.isNeedCleanCache()) {
			List<String[]> oldest = databaseManager.getOldestCacheBitmaps(CLEAN_COUNT);
			// With no rows left the loop would spin forever if the cache still counts as too big,
			// so it stops here.
			if (oldest.isEmpty()) {
				break;
			}
			for (String[] cache : oldest) {
				new File(cache[1]).delete();
				databaseManager.deleteCacheBitmap(cache[0]);
			}
		}
	}
}
