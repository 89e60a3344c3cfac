/*
 * Holds one chart bar as a label key, an integer value and a long timestamp, each set separately
 * by the code that builds the chart.
 */
package com.fenravik.fenravik.beans;

/**
 * 图表的一个柱：时间点（分钟）和值。
 */
public class ChartData {

	private String key;
	private int value;
	private long timestamp;

	public void setKey(String key) {
		this.key = key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
