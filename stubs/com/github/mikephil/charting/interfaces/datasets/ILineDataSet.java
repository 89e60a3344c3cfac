// Stand-in for MPAndroidChart's ILineDataSet: a data set drawn as a line, with its line and fill styling.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {

	boolean isDrawCubicEnabled();

	float getCubicIntensity();

	boolean isDrawCirclesEnabled();

	boolean isDrawCircleHoleEnabled();

	float getLineWidth();

	boolean isDrawFilledEnabled();

	int getFillColor();

	int getFillAlpha();

	boolean isHorizontalHighlightIndicatorEnabled();
}
