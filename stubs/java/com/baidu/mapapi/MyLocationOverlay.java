// Stand-in for the map SDK: not the real library. Nothing is drawn; it keeps what is switched on.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
		myLocationEnabled = true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public void enableCompass() {
		compassEnabled = true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
