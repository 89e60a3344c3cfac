// Stand-in for MPAndroidChart's XAxis: the labels under the chart, one per x value, and the line along the bottom.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends AxisBase {

	/** Labels are drawn below the chart; that is the only position the app uses. */
	public enum XAxisPosition {
		BOTTOM
	}

	private boolean mAvoidFirstLastClipping = false;
	private int mLabelsToSkip = 0;
	private XAxisValueFormatter mValueFormatter;

	public void setPosition(XAxisPosition position) {
		// BOTTOM is the only position this stand-in draws.
	}

	/** Keeps the outermost labels inside the view instead of centring them on their x value. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return mAvoidFirstLastClipping;
	}

	/** Number of x values left unlabelled between two labels; 0 labels every x value. */
	public void setLabelsToSkip(int count) {
		mLabelsToSkip = count;
	}

	public int getLabelsToSkip() {
		return mLabelsToSkip;
	}

	/** null draws the x values as they are. */
	public void setValueFormatter(XAxisValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public XAxisValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
