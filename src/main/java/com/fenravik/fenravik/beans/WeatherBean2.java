/*
 * A read-only holder for an air quality reading: the AQI and level as strings, a weather icon
 * address and the weather text.
 */
package com.fenravik.fenravik.beans;

/**
 * 空气质量（/api/air/aqi）：aqi 数值、等级（优/良/轻度污染…）、天气图标地址和天气。
 */
public class WeatherBean2 {

	private String aqi;
	private String level;
	private String img;
	private String weather;

	public String getAqi() {
		return aqi;
	}

	public String getLevel() {
		return level;
	}

	public String getImg() {
		return img;
	}

	public String getWeather() {
		return weather;
	}
}
