// Stand-in for MPAndroidChart's BarEntry: one bar's value at an x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex, Object data) {
		super(val, xIndex, data);
	}
}
