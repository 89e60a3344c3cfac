/*
 * Holds one position recorded during a run: latitude and longitude as doubles, the time as a
 * string, the runId shared by all points of that run, and id as the local row key.
 */
package com.fenravik.fenravik.beans;

/**
 * 跑步中记录的一个定位点，先存本地数据库（DbUtils，主键 id），再按 runId 上传。
 */
public class GPSLocation {

	private int id;
	private String runId;
	/**
	 * Kept as text; its format is decided by the code that records the point.
	 */
	private String time;
	private double lat;
	private double lon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
