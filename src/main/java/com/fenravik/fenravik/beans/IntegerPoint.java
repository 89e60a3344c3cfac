/*
 * Pairs one whole-hour time string with a checked flag, so a list of these can back a selectable
 * list of hourly reminders.
 */
package com.fenravik.fenravik.beans;

/**
 * 整点提醒的一个整点 "HH:00" 及是否选中。
 */
public class IntegerPoint {

	private String time;
	private boolean checked;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
