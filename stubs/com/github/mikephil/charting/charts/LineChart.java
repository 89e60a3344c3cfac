// Stand-in for MPAndroidChart's LineChart: joins the entries with a straight or cubic line, optionally filled down to the bottom, with circles on the points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Lines are placed on the left axis scale only, and any fill always reaches the bottom of the
 * content area; MPAndroidChart's default fill formatter instead stops at zero when a set has
 * values on both sides of it.
 */
public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The first x value sits on the left edge of the content area and the last on its right edge. */
	@Override
	protected float getPixelX(int xIndex) {
		RectF c = mViewPortHandler.getContentRect();
		int count = mData.getXValCount();
		return count < 2 ? c.centerX() : c.left + xIndex * c.width() / (count - 1);
	}

	@Override
	protected void drawData(Canvas canvas) {
		RectF c = mViewPortHandler.getContentRect();
		for (int k = 0; k < mData.getDataSetCount(); k++) {
			ILineDataSet set = mData.getDataSetByIndex(k);
			int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			if (!set.isVisible() || count == 0) {
				continue;
			}
			float[] xs = new float[count];
			float[] ys = new float[count];
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				xs[i] = getPixelX(e.getXIndex());
				ys[i] = getPixelY(mAxisLeft, e.getVal());
			}

			Path path = new Path();
			path.moveTo(xs[0], ys[0]);
			float intensity = set.getCubicIntensity();
			for (int i = 1; i < count; i++) {
				if (set.isDrawCubicEnabled()) {
					// Control points follow the slope through the neighbouring points.
					int before = Math.max(i - 2, 0);
					int after = Math.min(i + 1, count - 1);
					path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * intensity, ys[i - 1] + (ys[i] - ys[before]) * intensity,
							xs[i] - (xs[after] - xs[i - 1]) * intensity, ys[i] - (ys[after] - ys[i - 1]) * intensity,
							xs[i], ys[i]);
				} else {
					path.lineTo(xs[i], ys[i]);
				}
			}

			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(path);
				fill.lineTo(xs[count - 1], c.bottom);
				fill.lineTo(xs[0], c.bottom);
				fill.close();
				mRenderPaint.setStyle(Paint.Style.FILL);
				mRenderPaint.setColor(set.getFillColor());
				mRenderPaint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, mRenderPaint);
			}
			if (set.getLineWidth() > 0f) {
				mRenderPaint.setStyle(Paint.Style.STROKE);
				mRenderPaint.setColor(set.getColor());
				mRenderPaint.setStrokeWidth(set.getLineWidth() * mDensity);
				canvas.drawPath(path, mRenderPaint);
			}
			if (set.isDrawCirclesEnabled()) {
				mRenderPaint.setStyle(Paint.Style.FILL);
				for (int i = 0; i < count; i++) {
					mRenderPaint.setColor(set.getColor());
					canvas.drawCircle(xs[i], ys[i], 4 * mDensity, mRenderPaint);
					if (set.isDrawCircleHoleEnabled()) {
						mRenderPaint.setColor(Color.WHITE);
						canvas.drawCircle(xs[i], ys[i], 2 * mDensity, mRenderPaint);
					}
				}
			}
		}
	}

	/** A vertical line through the entry, and a horizontal one if the data set asks for it. */
	@Override
	protected void drawHighlight(Canvas canvas, int dataSetIndex, Entry e) {
		ILineDataSet set = mData.getDataSetByIndex(dataSetIndex);
		RectF c = mViewPortHandler.getContentRect();
		float x = getPixelX(e.getXIndex());
		float y = getPixelY(mAxisLeft, e.getVal());
		mRenderPaint.setStyle(Paint.Style.STROKE);
		mRenderPaint.setColor(set.getHighLightColor());
		mRenderPaint.setStrokeWidth(mDensity);
		canvas.drawLine(x, c.top, x, c.bottom, mRenderPaint);
		if (set.isHorizontalHighlightIndicatorEnabled()) {
			canvas.drawLine(c.left, y, c.right, y, mRenderPaint);
		}
	}
}
