/*
 * Groups the wristband alarm settings for conversion to and from JSON: a list of alarms, a list of
 * whole-hour reminder times and a weekend flag. Clock is an inner class, not a static one, so each
 * Clock belongs to an outer ClockRemind.
 */
package com.fenravik.fenravik.beans;

import java.util.List;

/**
 * 手环闹钟设置，以 json 存在 UserInfo.cling_clock（Clock 是内部类，调用方用 remind.new Clock() 创建）：闹钟列表、整点提醒（"HH:mm"）、周末是否提醒(1/0)。
 */
public class ClockRemind {

	/**
	 * Null until set, so callers that iterate must allow for nothing stored.
	 */
	private List<Clock> clock;
	private List<String> integerPoint;
	/**
	 * A newly created object starts at 0, so weekend reminders are off until this is set to 1.
	 */
	private int weekendRemind;

	public List<Clock> getClock() {
		return clock;
	}

	public void setClock(List<Clock> clock) {
		this.clock = clock;
	}

	public List<String> getIntegerPoint() {
		return integerPoint;
	}

	public void setIntegerPoint(List<String> integerPoint) {
		this.integerPoint = integerPoint;
	}

	public int getWeekendRemind() {
		return weekendRemind;
	}

	public void setWeekendRemind(int weekendRemind) {
		this.weekendRemind = weekendRemind;
	}

	/**
	 * 一个闹钟：时间 "HH:mm" 和标签
	 */
	public class Clock {

		private String time;
		private String label;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}
}
