/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix (degrees, accuracy radius
 * in metres, street address, city). Fixes come from the runner or a test through
 * LocationClient.pushLocation.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String city;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, float radius, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** The city of the fix, as the AQI server names it; null when not known. */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
