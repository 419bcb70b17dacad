/*
 * Callback handed a key and its Bitmap through onFinish.
 */
package norvilia.android.tsou.datacache;

import android.graphics.Bitmap;

public interface BitmapCacheListener {
	void onFinish(String key, Bitmap bitmap);
}
