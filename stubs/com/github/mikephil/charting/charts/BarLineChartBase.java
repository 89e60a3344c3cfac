// Stand-in for MPAndroidChart's BarLineChartBase: a View that draws x/y axes, a legend and the data of a bar or line chart, and highlights the tapped entry with a marker.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Unlike MPAndroidChart, which recalculates ranges and offsets in notifyDataSetChanged and draws
 * through separate renderers, this View redoes the axis ranges, the content rectangle and all
 * drawing in every onDraw. Subclasses supply only the x mapping, the data drawing and the
 * highlight mark.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View {

	protected T mData;
	protected final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final XAxis mXAxis = new XAxis();
	private final Legend mLegend = new Legend();
	protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

	private MarkerView mMarkerView;
	private boolean mDrawMarkerViews = true;
	private Highlight mHighlight;
	private boolean mTouchEnabled = true;
	private boolean mDragEnabled = true;
	private boolean mDrawGridBackground = true;
	/**
	 * Empty by default here, so no description is drawn unless one is set; MPAndroidChart draws
	 * the text "Description" until setDescription is called.
	 */
	private String mDescription = "";
	private String mNoDataTextDescription;

	/** Share of the entries drawn, 0 to 1, moved by animateX. */
	protected float mPhaseX = 1f;

	protected final float mDensity;
	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarLineChartBase(Context context) {
		this(context, null);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mLinePaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setTextSize(10 * mDensity);
	}

	/** x pixel of an x index inside the content area. */
	protected abstract float getPixelX(int xIndex);

	/** Draws the data sets; the canvas is clipped to the content area. */
	protected abstract void drawData(Canvas canvas);

	/** Marks entry e of data set dataSetIndex as highlighted. */
	protected abstract void drawHighlight(Canvas canvas, int dataSetIndex, Entry e);

	/** y pixel of a value on the given axis. */
	protected float getPixelY(YAxis axis, float value) {
		RectF c = mViewPortHandler.getContentRect();
		return c.bottom - (value - axis.getAxisMinimum()) / axis.getAxisRange() * c.height();
	}

	public void setData(T data) {
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Removes the data and the highlight; the chart then shows its no-data text. */
	public void clear() {
		mData = null;
		mHighlight = null;
		invalidate();
	}

	/** The axis ranges are worked out on every draw, so a redraw is all that is needed. */
	public void notifyDataSetChanged() {
		// MPAndroidChart's notifyDataSetChanged recalculates but does not redraw, so callers there
		// follow it with invalidate(); here the redraw is the whole call.
		invalidate();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Text drawn in the bottom right corner of the content area; "" draws none. */
	public void setDescription(String description) {
		mDescription = description;
	}

	/** Second line of the text shown while the chart has no data. */
	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	/** Light grey behind the content area. */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	/** Without touch, taps do not highlight entries. */
	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/** With drag, the highlight follows the finger while it moves. */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		// This stand-in never zooms; the app only turns scaling off.
	}

	public void setPinchZoom(boolean enabled) {
		// This stand-in never zooms; the app only turns pinch zoom off.
	}

	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	public void setDrawMarkerViews(boolean enabled) {
		mDrawMarkerViews = enabled;
	}

	/** Reveals the entries from left to right over durationMillis; 0 shows them at once. */
	public void animateX(int durationMillis, Easing.EasingOption easing) {
		if (durationMillis <= 0) {
			mPhaseX = 1f;
			invalidate();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.setInterpolator(easing);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null) {
			return false;
		}
		int action = event.getActionMasked();
		// Each press highlights the nearest entry, and touch never clears the highlight; in
		// MPAndroidChart, tapping the highlighted entry again removes it.
		if (action == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(mDragEnabled);
			highlightNearest(event.getX(), event.getY());
		} else if (action == MotionEvent.ACTION_MOVE && mDragEnabled) {
			highlightNearest(event.getX(), event.getY());
		}
		return true;
	}

	/** Highlights the entry closest in x to the touch; among data sets at that x, the closest in y. */
	private void highlightNearest(float x, float y) {
		float bestDx = Float.MAX_VALUE;
		float bestDy = Float.MAX_VALUE;
		for (int k = 0; k < mData.getDataSetCount(); k++) {
			IDataSet set = mData.getDataSetByIndex(k);
			for (int i = 0; set.isVisible() && i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float dx = Math.abs(getPixelX(e.getXIndex()) - x);
				float dy = Math.abs(getPixelY(mAxisLeft, e.getVal()) - y);
				if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
					bestDx = dx;
					bestDy = dy;
					mHighlight = new Highlight(e.getXIndex(), k);
				}
			}
		}
		invalidate();
	}

	private Entry getHighlightedEntry() {
		if (mHighlight == null) {
			return null;
		}
		IDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
		for (int i = 0; i < set.getEntryCount(); i++) {
			if (set.getEntryForIndex(i).getXIndex() == mHighlight.getXIndex()) {
				return set.getEntryForIndex(i);
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float pad = 5 * mDensity;
		float textHeight = mTextPaint.getTextSize();
		if (mData == null) {
			mTextPaint.setColor(Color.rgb(247, 189, 51));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
			if (!TextUtils.isEmpty(mNoDataTextDescription)) {
				canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + textHeight + pad, mTextPaint);
			}
			return;
		}

		float yMin = mData.getYMin();
		float yMax = mData.getYMax();
		mAxisLeft.calculate(yMin, yMax);
		mAxisRight.calculate(yMin, yMax);
		float bottom = pad;
		if (mXAxis.isEnabled()) {
			bottom += textHeight + pad;
		}
		if (mLegend.isEnabled()) {
			bottom += textHeight + pad;
		}
		mViewPortHandler.setContentRect(pad + getLabelWidth(mAxisLeft, pad), pad + textHeight / 2,
				getWidth() - pad - getLabelWidth(mAxisRight, pad), getHeight() - bottom);
		RectF c = mViewPortHandler.getContentRect();

		if (mDrawGridBackground) {
			mRenderPaint.setStyle(Paint.Style.FILL);
			mRenderPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(c, mRenderPaint);
		}
		drawYAxis(canvas, mAxisLeft, true, pad);
		drawYAxis(canvas, mAxisRight, false, pad);
		drawXAxis(canvas, pad);

		canvas.save();
		canvas.clipRect(c);
		drawData(canvas);
		canvas.restore();
		drawValues(canvas, pad);

		if (!TextUtils.isEmpty(mDescription)) {
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, c.right - pad, c.bottom - pad, mTextPaint);
		}
		if (mLegend.isEnabled()) {
			drawLegend(canvas, pad);
		}

		Entry e = getHighlightedEntry();
		if (e != null) {
			drawHighlight(canvas, mHighlight.getDataSetIndex(), e);
			if (mDrawMarkerViews && mMarkerView != null) {
				mMarkerView.refreshContent(e, mHighlight);
				mMarkerView.draw(canvas, getPixelX(e.getXIndex()), getPixelY(mAxisLeft, e.getVal()));
			}
		}
	}

	/** Room the labels of an axis take beside the content area. */
	private float getLabelWidth(YAxis axis, float pad) {
		if (!axis.isEnabled()) {
			return 0f;
		}
		float width = 0f;
		for (float value : axis.getEntries()) {
			width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(value)));
		}
		return width + pad;
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean left, float pad) {
		if (!axis.isEnabled()) {
			return;
		}
		RectF c = mViewPortHandler.getContentRect();
		mLinePaint.setColor(axis.getGridColor());
		mLinePaint.setStrokeWidth(axis.getGridLineWidth() * mDensity);
		mTextPaint.setColor(axis.getTextColor());
		mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		float textX = left ? c.left - pad : c.right + pad;
		for (float value : axis.getEntries()) {
			float y = getPixelY(axis, value);
			if (axis.isDrawGridLinesEnabled()) {
				canvas.drawLine(c.left, y, c.right, y, mLinePaint);
			}
			canvas.drawText(axis.getFormattedLabel(value), textX, y + mTextPaint.getTextSize() / 3, mTextPaint);
		}
		if (axis.isDrawZeroLineEnabled()) {
			float y = getPixelY(axis, 0f);
			canvas.drawLine(c.left, y, c.right, y, mLinePaint);
		}
		if (axis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(axis.getAxisLineColor());
			mLinePaint.setStrokeWidth(axis.getAxisLineWidth() * mDensity);
			float x = left ? c.left : c.right;
			canvas.drawLine(x, c.top, x, c.bottom, mLinePaint);
		}
	}

	private void drawXAxis(Canvas canvas, float pad) {
		if (!mXAxis.isEnabled()) {
			return;
		}
		RectF c = mViewPortHandler.getContentRect();
		List<String> xVals = mData.getXVals();
		XAxisValueFormatter formatter = mXAxis.getValueFormatter();
		mLinePaint.setColor(mXAxis.getGridColor());
		mLinePaint.setStrokeWidth(mXAxis.getGridLineWidth() * mDensity);
		mTextPaint.setColor(mXAxis.getTextColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		float textY = c.bottom + pad + mTextPaint.getTextSize();
		for (int i = 0; i < xVals.size(); i += mXAxis.getLabelsToSkip() + 1) {
			float x = getPixelX(i);
			if (mXAxis.isDrawGridLinesEnabled()) {
				canvas.drawLine(x, c.top, x, c.bottom, mLinePaint);
			}
			String label = formatter == null ? xVals.get(i) : formatter.getXValue(xVals.get(i), i, mViewPortHandler);
			if (mXAxis.isAvoidFirstLastClippingEnabled()) {
				float half = mTextPaint.measureText(label) / 2;
				x = Math.max(half, Math.min(x, getWidth() - half));
			}
			canvas.drawText(label, x, textY, mTextPaint);
		}
		if (mXAxis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(mXAxis.getAxisLineColor());
			mLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth() * mDensity);
			canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mLinePaint);
		}
	}

	private void drawValues(Canvas canvas, float pad) {
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int k = 0; k < mData.getDataSetCount(); k++) {
			IDataSet set = mData.getDataSetByIndex(k);
			if (!set.isVisible() || !set.isDrawValuesEnabled()) {
				continue;
			}
			mTextPaint.setColor(set.getColor());
			int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				// Values always get one decimal here, whatever the data set; MPAndroidChart's
				// default value formatter picks its decimals from the data range, and each data
				// set can set its own formatter.
				canvas.drawText(Utils.formatNumber(e.getVal(), 1, true, ','), getPixelX(e.getXIndex()),
						getPixelY(mAxisLeft, e.getVal()) - pad, mTextPaint);
			}
		}
	}

	/** A colour square and the label of each data set, along the bottom left of the view. */
	private void drawLegend(Canvas canvas, float pad) {
		float size = mTextPaint.getTextSize();
		float x = pad;
		float y = getHeight() - pad;
		mRenderPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		for (int k = 0; k < mData.getDataSetCount(); k++) {
			IDataSet set = mData.getDataSetByIndex(k);
			mRenderPaint.setColor(set.getColor());
			canvas.drawRect(x, y - size, x + size, y, mRenderPaint);
			x += size + pad;
			canvas.drawText(set.getLabel(), x, y, mTextPaint);
			x += mTextPaint.measureText(set.getLabel()) + 2 * pad;
		}
	}
}
