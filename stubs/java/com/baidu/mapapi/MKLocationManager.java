// Stand-in for the map SDK: not the real library. On start it feeds Android's newest last known fix (any provider).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private final LocationManager systemManager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			Location fix = lastKnownLocation();
			if (fix != null) {
				for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
					listener.onLocationChanged(fix);
				}
			}
		}
	};

	MKLocationManager(Context context) {
		systemManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Delivers once per start, whereas the SDK keeps sending location updates to registered
	 * listeners for as long as it runs.
	 */
	void start() {
		handler.post(deliver);
	}

	void stop() {
		handler.removeCallbacks(deliver);
	}

	private Location lastKnownLocation() {
		Location newest = null;
		for (String provider : systemManager.getAllProviders()) {
			Location location = systemManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
