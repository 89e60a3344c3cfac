// Stand-in for MPAndroidChart's YAxis: the value range of a chart and its labels and horizontal grid lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {

	private boolean mStartAtZero = true;
	private int mLabelCount = 6;
	private boolean mForceLabels = false;
	private boolean mDrawZeroLine = false;
	private float mSpaceTop = 10f;
	private float mSpaceBottom = 10f;

	private float mAxisMinimum;
	private float mAxisMaximum;
	private float[] mEntries = new float[0];
	private int mDecimals;

	/** Keeps 0 inside the axis range even when all values are above (or below) it. */
	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	/**
	 * About count labels; with force exactly count, evenly spread from the bottom to the top of the
	 * axis, otherwise at round steps.
	 */
	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
		mForceLabels = force;
	}

	public void setDrawZeroLine(boolean enabled) {
		mDrawZeroLine = enabled;
	}

	public boolean isDrawZeroLineEnabled() {
		return mDrawZeroLine;
	}

	/** Room above the largest value, in percent of the value range. */
	public void setSpaceTop(float percent) {
		mSpaceTop = percent;
	}

	/** Room below the smallest value, in percent of the value range. */
	public void setSpaceBottom(float percent) {
		mSpaceBottom = percent;
	}

	/** Works out the axis range and its label values from the smallest and largest data value. */
	public void calculate(float dataMin, float dataMax) {
		if (mStartAtZero) {
			dataMin = Math.min(0f, dataMin);
			dataMax = Math.max(0f, dataMax);
		}
		float range = dataMax - dataMin;
		if (range == 0f) {
			dataMax += 1f;
			if (!mStartAtZero) {
				dataMin -= 1f;
			}
			range = dataMax - dataMin;
		}
		mAxisMinimum = mStartAtZero && dataMin == 0f ? 0f : dataMin - range / 100f * mSpaceBottom;
		mAxisMaximum = dataMax + range / 100f * mSpaceTop;

		float axisRange = mAxisMaximum - mAxisMinimum;
		float interval;
		float first;
		int count;
		if (mForceLabels) {
			interval = axisRange / (mLabelCount - 1);
			first = mAxisMinimum;
			count = mLabelCount;
		} else {
			// Round the step up to 1, 2, 3 ... 10 times a power of ten, e.g. 52 becomes 60.
			float rawInterval = axisRange / mLabelCount;
			float magnitude = (float) Math.pow(10, Math.floor(Math.log10(rawInterval)));
			interval = (float) Math.ceil(rawInterval / magnitude) * magnitude;
			first = (float) Math.ceil(mAxisMinimum / interval) * interval;
			float last = (float) Math.floor(mAxisMaximum / interval) * interval;
			count = Math.round((last - first) / interval) + 1;
		}
		mEntries = new float[count];
		for (int i = 0; i < count; i++) {
			mEntries[i] = first + i * interval;
		}
		mDecimals = interval < 1f ? (int) Math.ceil(-Math.log10(interval)) : 0;
	}

	public float getAxisMinimum() {
		return mAxisMinimum;
	}

	public float getAxisRange() {
		return mAxisMaximum - mAxisMinimum;
	}

	/** The values that get a label and a grid line. */
	public float[] getEntries() {
		return mEntries;
	}

	public String getFormattedLabel(float value) {
		return Utils.formatNumber(value, mDecimals, false, ',');
	}
}
