package com.fenravik.fenravik.functionModule.BaiduMap;

/**
 * 两点间距离: great-circle distance between two points given as degree strings, in kilometres
 * (GPSActivity adds it to the km total and multiplies it by weight for kcal).
 */
public class MapDistance {

	private static final double EARTH_RADIUS = 6378.137;// 地球半径(公里)

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double getDistance(String lat1Str, String lng1Str, String lat2Str, String lng2Str) {
		double lat1 = rad(Double.parseDouble(lat1Str));
		double lat2 = rad(Double.parseDouble(lat2Str));
		double a = lat1 - lat2;
		double b = rad(Double.parseDouble(lng1Str)) - rad(Double.parseDouble(lng2Str));
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
