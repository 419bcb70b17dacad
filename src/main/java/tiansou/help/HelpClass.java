package tiansou.help;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import tiansou.protocol.constant.StaticConstant;

/**
 * Static helpers: null-or-empty and equality checks for strings, copying the last known location
 * into StaticConstant, and great-circle distance.
 */
public class HelpClass {
	private static final double EARTH_RADIUS_KM = 6371.0;

	public static boolean isEmpty(String str) {
		// Only null and "" count as empty; " " does not.
		return str == null || str.equals("");
	}

	public static boolean isEqual(String a, String b) {
		// Two nulls are equal; a null and any string are not.
		return a == null ? b == null : a.equals(b);
	}

	public static void setGps(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// Prefers a GPS fix, falls back to the network one, and leaves StaticConstant untouched
		// when neither exists.
		if (location != null) {
			StaticConstant.latitude = location.getLatitude();
			StaticConstant.longitude = location.getLongitude();
		}
	}

	// Great-circle distance in km.
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine formula, e.g. from (0, 0) to (0, 1) it gives 6371 × π/180 ≈ 111.19 km.
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
