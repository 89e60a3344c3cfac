/*
 * A serializable holder for one named measurement on one date, with its actual value, target value
 * and rate. All values are strings, so callers parse them as needed.
 */
package com.fenravik.fenravik.beans;

import java.io.Serializable;

/**
 * InBody 的一项指标（体重、骨骼肌、体脂…）在某天的值，界面和历史曲线用。
 */
public class Body implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String realValue;
	private String targetValue;
	private String rate;
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealValue() {
		return realValue;
	}

	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}

	public void setTargetValue(String targetValue) {
		this.targetValue = targetValue;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
