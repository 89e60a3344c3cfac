// Stand-in for MPAndroidChart's Entry: one value of a data set at an x index, with any object attached.
package com.github.mikephil.charting.data;

public class Entry {

	private float mVal;
	private int mXIndex;
	private Object mData;

	public Entry(float val, int xIndex, Object data) {
		mVal = val;
		mXIndex = xIndex;
		mData = data;
	}

	public float getVal() {
		return mVal;
	}

	public void setVal(float val) {
		mVal = val;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public Object getData() {
		return mData;
	}
}
