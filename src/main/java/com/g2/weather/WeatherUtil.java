package com.g2.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.json.JSONObject;

import tiansou.protocol.Protocol;

import welralio.android.tsou.activity.R;

public class WeatherUtil {
	private static final String urlIo = "http://weather.example/Weather/?str=";
	
	/**
	 * Returns null on any failure, including a missing "weatherinfo", "city", "weather1" or
	 * "temp1" key, because every exception is caught and only logged.
	 */
	public static WeatherBean getWeatherJosn(String mCity, Context context){
		WeatherBean mWeatherBean = null;
		// The city goes into the URL unencoded.
		String url = urlIo + mCity;
		try {
			String json1 = Protocol.getInstance(context).getHttpGep(url);
			if(!json1.equals(null)){
			System.out.println("json1  "+json1);
			JSONObject jsonWeatherFirst = new JSONObject(json1);
			JSONObject json2 = jsonWeatherFirst.getJSONObject("weatherinfo");
			System.out.println("json2  "+json2);
			mWeatherBean = new WeatherBean();
			mWeatherBean.setCityName(json2.getString("city")); 
			mWeatherBean.setWeather(json2.getString("weather1")); 
			mWeatherBean.setTemp1(json2.getString("temp1")); 
			System.out.println("WeatherBean   "+mWeatherBean.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mWeatherBean;
	}
	
	/**
	 * Branch order matters: text beginning or ending with the cloud wording gets duoyun before any
	 * rain test runs.
	 */
	public static Drawable getWeatherImgId(String WeatherBean ,Context context){
		Drawable mDrawable;
		String mWeather = "";
		if (WeatherBean != null) {
			mWeather = WeatherBean;
		}
		if(mWeather.equals("晴")){
			mDrawable = context.getResources().getDrawable(R.drawable.qing);
			System.out.println("===========0"+mWeather);
		}else if (mWeather.equals("阴")) {
			mDrawable = context.getResources().getDrawable(R.drawable.yin);
			System.out.println("===========1"+mWeather);
		}else if(mWeather.startsWith("多云") || mWeather.endsWith("多云") || mWeather.equals("多云")){
			mDrawable = context.getResources().getDrawable(R.drawable.duoyun);
			System.out.println("===========2"+mWeather);
		}else if (mWeather.equals("阵雨") || mWeather.startsWith("阵雨")) {
			mDrawable = context.getResources().getDrawable(R.drawable.zhenyu);
			System.out.println("===========3"+mWeather);
		}else if(mWeather.equals("雷阵雨") || mWeather.startsWith("雷阵雨")){
			mDrawable = context.getResources().getDrawable(R.drawable.leizhenyu);
			System.out.println("===========4"+mWeather);
		}else if(mWeather.equals("小雨") || mWeather.startsWith("小雨")){
			mDrawable = context.getResources().getDrawable(R.drawable.xiaoyu);
			System.out.println("===========5"+mWeather);
		}else if(mWeather.equals("中雨") || mWeather.startsWith("中雨")){
			mDrawable = context.getResources().getDrawable(R.drawable.zhongyu);
			System.out.println("===========6"+mWeather);
		}else if(mWeather.equals("大雨") || mWeather.startsWith("大雨")){
			mDrawable = context.getResources().getDrawable(R.drawable.dayu);
			System.out.println("===========7"+mWeather);
		}else if(mWeather.contains("雪")){
			mDrawable = context.getResources().getDrawable(R.drawable.xue);
		}else {
			mDrawable = context.getResources().getDrawable(R.drawable.duoyun);
		}
		return mDrawable;
	}
	
	/**
	 * A non-null list needs at least three entries; only elements 1 and 2 are shown,
	 * newline-joined. Null gives fixed fallback text.
	 */
	public static String getTemp(ArrayList<String> weatherBean){
		String temp;
		if (weatherBean != null) {
			temp = weatherBean.get(1).toString() + "\n" + weatherBean.get(2).toString();
		}else {
			temp = "13℃-18℃\n杭州";
		}
		return temp;
	}
}
