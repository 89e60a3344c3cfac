// Stand-in for MPAndroidChart's AxisBase: the settings x and y axes share (visibility, label colour, grid and axis line).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

	private boolean mEnabled = true;
	private int mTextColor = Color.BLACK;
	private boolean mDrawGridLines = true;
	private int mGridColor = Color.GRAY;
	private float mGridLineWidth = 1f;
	private boolean mDrawAxisLine = true;
	private int mAxisLineColor = Color.GRAY;
	private float mAxisLineWidth = 1f;

	/** A disabled axis draws neither labels nor lines. */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	/** Width in dp. */
	public void setGridLineWidth(float width) {
		mGridLineWidth = width;
	}

	public float getGridLineWidth() {
		return mGridLineWidth;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}

	/** Width in dp. */
	public void setAxisLineWidth(float width) {
		mAxisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return mAxisLineWidth;
	}
}
