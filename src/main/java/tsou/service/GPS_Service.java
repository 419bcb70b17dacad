/*
 * Moves the map to given points and hands routing off to an external maps app. Map points are
 * degrees scaled to integer microdegrees, and a route starts at the position stored in
 * StaticConstant. getInstance gives a fresh object for each Context, and startNavigation uses that
 * Context both to launch the app and to show the download dialog.
 */
package tsou.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;

import norvilia.android.tsou.tuils.Utils;

import tiansou.protocol.constant.StaticConstant;

import welralio.android.tsou.activity.R;
import welralio.android.tsou.activity.UpdateNorviliaApk;

/**
 * Centres the map on points and opens the route from the stored position to a destination.
 */
public class GPS_Service {

	private final Context mContext;

	private GPS_Service(Context context) {
		mContext = context;
	}

	/** One per caller: the route dialog needs the calling Activity. */
	public static GPS_Service getInstance(Context context) {
		return new GPS_Service(context);
	}

	public void staticFixing(MapView map, double lat, double lng) {
		// GeoPoint takes microdegrees, so a latitude of 31.2 becomes 31200000; the cast truncates
		// toward zero.
		map.getController().animateTo(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
	}

	/**
	 * Centres on the midpoint of the destination and the current position, zoomed so both show.
	 */
	public void midpointOfPoints(MapView map, MapController controller, double endLat, double endLng, double lat, double lng) {
		// For example, endLat 31.0 and lat 31.2 give a centre latitude of 31.1, which becomes
		// 31100000.
		controller.animateTo(new GeoPoint((int) ((endLat + lat) / 2 * 1E6), (int) ((endLng + lng) / 2 * 1E6)));
		// The span is the absolute difference in microdegrees, so 0.2 degrees gives 200000; two
		// equal points give a span of zero.
		controller.zoomToSpan((int) (Math.abs(endLat - lat) * 1E6), (int) (Math.abs(endLng - lng) * 1E6));
	}

	public void startNavigation(double destLat, double destLng) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d"
					+ "&saddr=" + StaticConstant.latitude + "," + StaticConstant.longitude
					+ "&daddr=" + destLat + "," + destLng + "&hl=zh"));
			// Naming the class makes startActivity throw when that maps app is missing, which
			// lands in the catch and offers the download.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			mContext.startActivity(intent);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("下载提示").setMessage("是否下载Google纵横");
			builder.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opens the progress dialog that downMapAppFile expects to be open; the
					// download result closes it.
					Utils.onCreateDialog(mContext);
					new UpdateNorviliaApk(mContext, false).downMapAppFile();
				}
			}).setNeutralButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
	}
}
