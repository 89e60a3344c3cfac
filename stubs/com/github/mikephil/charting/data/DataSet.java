// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with the styling shared by bars and lines.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Keeps the list it is given and works out no minimum or maximum, unlike MPAndroidChart's DataSet;
 * ChartData scans the entries on each call instead.
 */
public abstract class DataSet<E extends Entry> implements IDataSet {

	private List<E> mYVals;
	private String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	private int mHighLightColor = Color.rgb(255, 187, 115);
	private boolean mVisible = true;
	private boolean mDrawValues = true;

	public DataSet(List<E> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public void setYVals(List<E> yVals) {
		mYVals = yVals;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public int getEntryCount() {
		return mYVals.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return mYVals.get(index);
	}

	public void setColor(int color) {
		mColor = color;
	}

	@Override
	public int getColor() {
		return mColor;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	@Override
	public int getHighLightColor() {
		return mHighLightColor;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}
}
