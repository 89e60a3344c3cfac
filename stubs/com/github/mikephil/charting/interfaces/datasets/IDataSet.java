// Stand-in for MPAndroidChart's IDataSet: what a chart reads from any data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {

	String getLabel();

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	int getHighLightColor();

	boolean isVisible();

	boolean isDrawValuesEnabled();
}
