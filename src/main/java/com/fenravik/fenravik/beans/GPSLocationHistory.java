/*
 * Holds one read-only track point of a past run as latitude and longitude.
 */
package com.fenravik.fenravik.beans;

/**
 * 历史跑步轨迹的一个点（/api/run/info）。
 */
public class GPSLocationHistory {

	private double lat;
	private double lon;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
