// Stand-in for the map SDK: not the real library.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Without a renderer there is nothing to bind the manager to. */
	protected void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
