/*
 * Stores the display density from initInstance; until then it is 1.
 */
package norvilia.android.tsou.tuils;

import android.content.Context;

public class DensityUtil {
	private static float density = 1f;

	public static void initInstance(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
