/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the options LocationClient is
 * started with. Only the scan span matters to the stand-in (under 1000 ms means one fix per
 * start, as in the real SDK); the other settings change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setCoorType(String coorType) {
	}
}
