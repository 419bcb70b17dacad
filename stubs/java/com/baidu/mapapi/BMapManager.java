// Stand-in for the map SDK: not the real library. Location comes from Android's own LocationManager.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Application application) {
		locationManager = new MKLocationManager(application);
	}

	/** The stand-in accepts any key. */
	public void init(String strKey, MKGeneralListener listener) {
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public void start() {
		locationManager.start();
	}

	public void stop() {
		locationManager.stop();
	}

	public void destroy() {
		stop();
	}
}
