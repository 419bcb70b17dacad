/*
 * Builds the external-storage paths of the image and string caches, naming each file by the MD5
 * hex of its key, and reports storage state and free space. getFolder calls mkdirs on every path
 * request, so a returned path's folder exists unless creating it failed.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

public class CacheFileUtils {
	private static final String CACHE_ROOT = "Android/data/welralio.android.tsou.activity/cache";

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Free space on the sdcard in MB.
	public static long freeSpaceOnSd() {
		// Integer division floors, e.g. 3,670,016 free bytes gives 3.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	public static Bitmap readLocalCacheImage(Context context, String path) {
		// context is not used; decodeFile gives null when the file is missing or cannot be
		// decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static String getCacheImageRootPath() {
		return getFolder("img");
	}

	public static String getCacheImagePath(String md5) {
		return getCacheImageRootPath() + "/" + toFileName(md5);
	}

	public static String getCacheStrPath(String name) {
		return getFolder("json") + "/" + toFileName(name);
	}

	private static String getFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), CACHE_ROOT + "/" + name);
		folder.mkdirs();
		return folder.getPath();
	}

	// Keys may be server paths with '/' in them, so the file name is their MD5 in hex.
	private static String toFileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns each byte into 0..255, so every byte becomes two hex digits and the
				// 16-byte digest always gives a 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null key fails inside the try and comes out as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
