/*
 * Fetches a city's weather over HTTP and parses the JSON reply into a WeatherBean. It also maps a
 * weather text to a bundled drawable and formats temperature text taken from a list. The three
 * static methods share no state.
 */
package com.g2.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.json.JSONObject;

import tiansou.protocol.Protocol;

import welralio.android.tsou.activity.R;

public class WeatherUtil {
	private static final String WEATHER_URL = "http://weather.example/Weather/?str=";
	
	/**
	 * Returns null when the request or the parsing throws before the bean is created. The bean is
	 * assigned before its setters run, so a key missing after that point returns a bean filled
	 * only up to that field.
	 */
	public static WeatherBean getWeatherJson(String city, Context context){
		WeatherBean mWeatherBean = null;
		// The city is appended to the query string exactly as given, with no encoding.
		String url = WEATHER_URL + city;
		try {
			String json1 = Protocol.getInstance(context).getHttpGet(url);
			if(!json1.equals(null)){
			System.out.println("json1  "+json1);
			JSONObject jsonWeatherFirst = new JSONObject(json1);
			// The reply must hold a "weatherinfo" object, and its "city", "weather1" and "temp1"
			// strings fill the bean.
			JSONObject weatherInfo = jsonWeatherFirst.getJSONObject("weatherinfo");
			System.out.println("json2  "+weatherInfo);
			mWeatherBean = new WeatherBean();
			mWeatherBean.setCityName(weatherInfo.getString("city")); 
			mWeatherBean.setWeather(weatherInfo.getString("weather1")); 
			mWeatherBean.setTemp1(weatherInfo.getString("temp1")); 
			System.out.println("WeatherBean   "+mWeatherBean.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mWeatherBean;
	}
	
	/**
	 * A null weather becomes an empty string, which matches no branch and falls through to the
	 * final default drawable. Branches are tested top to bottom and the first match wins, so a
	 * text that passes an earlier prefix or suffix test never reaches the later snow check.
	 */
	public static Drawable getWeatherDrawable(String weather ,Context context){
		Drawable mDrawable;
		String mWeather = "";
		if (weather != null) {
			mWeather = weather;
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
	 * Needs at least three entries: index 0 is skipped and entries 1 and 2 are joined by a
	 * newline, so ["x","18℃","22℃"] gives "18℃\n22℃". A null list yields a fixed fallback text.
	 */
	public static String getTemp(ArrayList<String> weatherTexts){
		String temp;
		if (weatherTexts != null) {
			temp = weatherTexts.get(1).toString() + "\n" + weatherTexts.get(2).toString();
		}else {
			temp = "13℃-18℃\n杭州";
		}
		return temp;
	}
}
