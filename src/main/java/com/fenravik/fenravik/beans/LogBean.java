/*
 * Holds one exercise record: its start time and duration as display text, plus an int type that
 * callers map to a kind of exercise.
 */
package com.fenravik.fenravik.beans;

/**
 * 日志详情的一条运动记录：开始时间、时长文字、运动类型。
 */
public class LogBean {

	private String start_time;
	private String times;
	private int type;

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
