// Stand-in for MPAndroidChart's Highlight: which entry (x index in which data set) is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

	private int mXIndex;
	private int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}
}
