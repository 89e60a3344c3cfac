/*
 * Carries only the runId returned when a run starts; recorded points are later uploaded under that
 * id.
 */
package com.fenravik.fenravik.beans;

/**
 * 开始跑步时服务器返回的跑步记录（/api/run/add201）。
 */
public class GPSLocationInfo {

	private String runId;

	public String getRunId() {
		return runId;
	}
}
