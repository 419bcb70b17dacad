// Stand-in for the androidpn push client: not the real library. It connects to no push server.
package org.androidpn.client;

import android.content.Context;

public class ServiceManager {

	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
	}
}
