// Stand-in for MPAndroidChart's LineDataSet: entries drawn by a LineChart as a straight or cubic line, optionally filled below.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	private boolean mDrawCubic = false;
	private float mCubicIntensity = 0.2f;
	private boolean mDrawCircles = true;
	private boolean mDrawCircleHole = true;
	private float mLineWidth = 1f;
	private boolean mDrawFilled = false;
	private int mFillColor = 0xFF8CEAFF;
	private int mFillAlpha = 85;
	private boolean mDrawHorizontalHighlightIndicator = true;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}

	@Override
	public boolean isDrawCubicEnabled() {
		return mDrawCubic;
	}

	/** How far the curve's control points reach towards the neighbouring points, 0 (straight) to 1. */
	public void setCubicIntensity(float intensity) {
		mCubicIntensity = intensity;
	}

	@Override
	public float getCubicIntensity() {
		return mCubicIntensity;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	@Override
	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	@Override
	public boolean isDrawCircleHoleEnabled() {
		return mDrawCircleHole;
	}

	/** Line width in dp; 0 draws no line, so only the fill shows. */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDrawFilled(boolean filled) {
		mDrawFilled = filled;
	}

	@Override
	public boolean isDrawFilledEnabled() {
		return mDrawFilled;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	@Override
	public int getFillColor() {
		return mFillColor;
	}

	/** Alpha of the fill, 0 to 255, applied over the fill colour. */
	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	@Override
	public int getFillAlpha() {
		return mFillAlpha;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		mDrawHorizontalHighlightIndicator = enabled;
	}

	@Override
	public boolean isHorizontalHighlightIndicatorEnabled() {
		return mDrawHorizontalHighlightIndicator;
	}
}
