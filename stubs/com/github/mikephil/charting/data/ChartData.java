// Stand-in for MPAndroidChart's ChartData: the x labels of a chart and the data sets plotted against them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public class ChartData<T extends IDataSet> {

	private List<String> mXVals;
	private List<T> mDataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public void setXVals(List<String> xVals) {
		mXVals = xVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}

	/** Smallest value over the visible data sets, 0 when they hold no entries. */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : mDataSets) {
			for (int i = 0; set.isVisible() && i < set.getEntryCount(); i++) {
				min = Math.min(min, set.getEntryForIndex(i).getVal());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	/** Largest value over the visible data sets, 0 when they hold no entries. */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : mDataSets) {
			for (int i = 0; set.isVisible() && i < set.getEntryCount(); i++) {
				max = Math.max(max, set.getEntryForIndex(i).getVal());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}
}
