// Stand-in for MPAndroidChart's BarChart: draws each entry as a bar in its x slot, rising from 0 to its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

	/** Part of an x slot the bar fills; the rest is the gap between bars. */
	private static final float BAR_WIDTH = 0.85f;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Each x value owns an equal slot; the bar stands in its middle. */
	@Override
	protected float getPixelX(int xIndex) {
		RectF c = mViewPortHandler.getContentRect();
		return c.left + (xIndex + 0.5f) * c.width() / mData.getXValCount();
	}

	private RectF getBarRect(Entry e) {
		RectF c = mViewPortHandler.getContentRect();
		float half = c.width() / mData.getXValCount() * BAR_WIDTH / 2;
		float x = getPixelX(e.getXIndex());
		float top = getPixelY(mAxisLeft, e.getVal());
		float zero = getPixelY(mAxisLeft, 0f);
		return new RectF(x - half, Math.min(top, zero), x + half, Math.max(top, zero));
	}

	@Override
	protected void drawData(Canvas canvas) {
		mRenderPaint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < mData.getDataSetCount(); k++) {
			IBarDataSet set = mData.getDataSetByIndex(k);
			if (!set.isVisible()) {
				continue;
			}
			mRenderPaint.setColor(set.getColor());
			int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			for (int i = 0; i < count; i++) {
				canvas.drawRect(getBarRect(set.getEntryForIndex(i)), mRenderPaint);
			}
		}
	}

	/** The highlighted bar is drawn again in the data set's highlight colour. */
	@Override
	protected void drawHighlight(Canvas canvas, int dataSetIndex, Entry e) {
		mRenderPaint.setStyle(Paint.Style.FILL);
		mRenderPaint.setColor(mData.getDataSetByIndex(dataSetIndex).getHighLightColor());
		canvas.drawRect(getBarRect(e), mRenderPaint);
	}
}
