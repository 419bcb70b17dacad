package com.g2.weather;

/**
 * Today's weather, filled by WeatherUtil. temp1 starts "" so callers can test for "no weather yet".
 */
public class WeatherBean {
	private String cityName;
	private String weather;
	private String temp1 = "";

	public WeatherBean() {
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	@Override
	public String toString() {
		return "cityName=" + cityName + " weather=" + weather + " temp1=" + temp1;
	}
}
