package norvilia.android.tsou.tuils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import welralio.android.tsou.activity.R;

/**
 * Static helpers for network state, the one loading dialog, and app and device info.
 * onCreateDialog and onfinishDialog share the dialog field under the class lock, so each new
 * dialog first dismisses one still showing, and finishing clears the field.
 */
public class Utils {
	private static ProgressDialog dialog;

	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}

	// The one shared "loading" dialog, built on the top-level activity.
	public static synchronized void onCreateDialog(Context context) {
		if (dialog != null && dialog.isShowing()) {
			// Dismissed first so an earlier dialog is not left on screen once the field points to
			// the new one.
			dialog.dismiss();
		}
		context = topActivity(context);
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getText(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	// A child of an ActivityGroup cannot own a dialog window; its top-level activity can.
	public static Context topActivity(Context context) {
		// Climbs parents to the top, e.g. an activity inside an ActivityGroup resolves to the
		// group; a context that is not an activity is returned as is.
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}

	public static synchronized void onfinishDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared so the next onCreateDialog starts with no dialog to dismiss.
		dialog = null;
	}

	public static String getIMEI(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	public static String getAPPname(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	// The installed versionCode, or 0 when it cannot be read.
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
