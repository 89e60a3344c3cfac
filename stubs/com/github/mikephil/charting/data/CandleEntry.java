// Stand-in for MPAndroidChart's CandleEntry: an entry whose value is the high of a candle.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

	private float mHigh;

	public CandleEntry(int xIndex, float high) {
		super(high, xIndex, null);
		mHigh = high;
	}

	public float getHigh() {
		return mHigh;
	}
}
