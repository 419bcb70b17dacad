/*
 * Keeps one lazily created shared object whose public update version code, update name and weather
 * bean any caller reads or overwrites.
 */
package com.g2.thread;

import com.g2.weather.WeatherBean;


public class MyThread {
	
	private static MyThread mMyThread;
	
	public static MyThread getMyThread(){
		if (mMyThread == null) {
			mMyThread = new MyThread();
		}
		return mMyThread;
	}
	
	public int g2VersionCode;
	
	public String g2UpdateName;
	
	public WeatherBean weatherBean = new WeatherBean();
	
}
