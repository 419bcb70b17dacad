/*
 * Keeps an SQLite index of cached bitmap files, one row per md5 key with the file's path and its
 * last use time in milliseconds. Every public method locks on the one shared instance, so rows are
 * read and written one call at a time, and the oldest-first query lets cleanup remove the least
 * recently used files first.
 */
package norvilia.android.tsou.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private static final String DATABASE_NAME = "cache.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_BITMAP = "cache_bitmap";
	private static final String COLUMN_MD5 = "md5";
	private static final String COLUMN_PATH = "path";
	private static final String COLUMN_USE_TIME = "use_time";
	private static DatabaseManager instance;
	private SQLiteOpenHelper helper;

	private DatabaseManager(Context context) {
		// The open helper creates the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call, which runs onCreate once for a new file.
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// md5 is the primary key, so each key has at most one row; path and use_time may
				// never be null.
				db.execSQL("CREATE TABLE " + TABLE_BITMAP + " (" + COLUMN_MD5 + " TEXT PRIMARY KEY, "
						+ COLUMN_PATH + " TEXT NOT NULL, " + COLUMN_USE_TIME + " INTEGER NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the singleton does not
			// hold an activity alive.
			instance = new DatabaseManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized String getBitmapLocal(String md5) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE_BITMAP, new String[] { COLUMN_PATH },
				COLUMN_MD5 + " = ?", new String[] { md5 }, null, null, null);
		try {
			// No matching row yields null, meaning not cached; finally closes the cursor on every
			// path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void saveCacheBitmap(String md5, String filePath) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MD5, md5);
		values.put(COLUMN_PATH, filePath);
		values.put(COLUMN_USE_TIME, System.currentTimeMillis());
		// replace inserts, or deletes and reinserts when the md5 already exists, so saving a key
		// twice leaves one row with the newer path and time.
		helper.getWritableDatabase().replace(TABLE_BITMAP, null, values);
	}

	public synchronized void updateCacheBitmapUseTime(String md5) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USE_TIME, System.currentTimeMillis());
		// An md5 with no row matches nothing, so the call changes nothing.
		helper.getWritableDatabase().update(TABLE_BITMAP, values, COLUMN_MD5 + " = ?", new String[] { md5 });
	}

	public synchronized void deleteCacheBitmap(String md5) {
		helper.getWritableDatabase().delete(TABLE_BITMAP, COLUMN_MD5 + " = ?", new String[] { md5 });
	}

	// The count least recently used records, oldest first, as { md5, path }.
	public synchronized List<String[]> getOldestCacheBitmaps(int count) {
		List<String[]> list = new ArrayList<String[]>();
		// Sorts by use_time ascending and limits to count rows, e.g. count 20 over 50 rows returns
		// the 20 least recently saved or touched.
		Cursor cursor = helper.getReadableDatabase().query(TABLE_BITMAP,
				new String[] { COLUMN_MD5, COLUMN_PATH }, null, null, null, null,
				COLUMN_USE_TIME + " ASC", String.valueOf(count));
		try {
			while (cursor.moveToNext()) {
				list.add(new String[] { cursor.getString(0), cursor.getString(1) });
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
