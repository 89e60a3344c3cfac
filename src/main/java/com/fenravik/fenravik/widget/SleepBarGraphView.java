/*
 * Draws a fixed 24-slot bar chart: a dot marks each slot's baseline, two grid lines split the
 * value range into thirds with their values printed at the right, and the slots are labelled 0, 12
 * and 24. onMeasure sets the size and text margins through calculateLeft. onDraw runs drawFrame,
 * which rescales the value axis and rebuilds xPoint, before doDraw reads xPoint, xInterval and
 * yMaxValue to draw one rounded bar per ChartData entry.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepBarGraphView extends View {

	private Context context;
	private int xLineCount = 3;
	private int yLineCount = 24;

	// 画布的宽高
	private float canvasHeight, canvasWith;

	// Y轴刻度间隔值，刻度线间距，柱宽
	private float yInterval_num, yInterval, xInterval;
	private Paint paintLine;
	private Paint paintPoint;
	private Paint textPaint;
	private float left, right, bottom, top;
	private List<ChartData> data;

	/**
	 * Left x of each slot, rebuilt in every drawFrame; doDraw indexes it by data position, so more
	 * than yLineCount entries would run past its end.
	 */
	public ArrayList<Float> xPoint = new ArrayList<Float>();

	// 柱状条的颜色ID
	private int color_id = R.color.sleep_color;
	/**
	 * Never below 600, because getMaxValue resets it to 600 before raising it to the largest data
	 * value.
	 */
	private float yMaxValue = 600;// y轴最大刻度值

	public SleepBarGraphView(Context context) {
		super(context);
		init(context);
	}

	public SleepBarGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SleepBarGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public void setColor_id(int color_id) {
		this.color_id = color_id;
	}

	private void init(Context cont) {
		context = cont;

		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setColor(0xffffffff);
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(1);
		paintLine.setStyle(Paint.Style.STROKE);

		paintPoint = new Paint();
		paintPoint.setAntiAlias(true);
		paintPoint.setFakeBoldText(true);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintPoint.setStrokeWidth(1);
		paintPoint.setStyle(Paint.Style.FILL_AND_STROKE);

		textPaint = new Paint();
		textPaint.setColor(0xffffffff);
		textPaint.setFakeBoldText(false);
		textPaint
				.setTextSize(getResources().getDimension(R.dimen.text_font_14));

	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);

	}

	/**
	 * Only invalidates, so the margins set in onMeasure are not recomputed for the new data.
	 */
	public void setData(List<ChartData> list) {
		this.data = list;
		invalidate();
	}

	/**
	 * 获取Y轴刻度间隔值
	 */
	private void initChartParam() {
		yInterval_num = (yMaxValue / (xLineCount));
	}

	/**
	 * 获取数据中的最大值
	 */
	private void getMaxValue() {
		yMaxValue = 600;
		if (data == null)
			return;
		for (ChartData c : data) {
			if (c.getValue() > yMaxValue)
				yMaxValue = c.getValue();
		}
	}

	/**
	 * 计算左边的距离
	 */
	private void calculateLeft() {
		left = DensityUtils.dp2px(10);
		// right only ever widens; yMaxValue here is whatever the last draw left, or 600 before the
		// first draw.
		float tempRight = left + textPaint.measureText((int) yMaxValue + "");
		if (tempRight > right) {
			right = tempRight;
		}

		// One text line height is reserved below the plot for the slot labels, and the same above
		// it.
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;

		top = bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		doDraw(canvas);
		super.onDraw(canvas);
	}

	private void drawFrame(Canvas canvas) {
		getMaxValue();
		initChartParam();

		// 47 widths for 24 slots: each slot is one xInterval wide, with one xInterval of gap
		// between slots and none after the last.
		float singleWidth = yLineCount * 2 - 1;
		float linePadding = 1;
		float height = canvasHeight - top - bottom;
		float width = 0;

		width = canvasWith - right - left;
		paintLine.setColor(getResources().getColor(R.color.white_translucence_30));
		paintLine.setStrokeWidth(1);
		yInterval = height / xLineCount;
		// With yMaxValue 600 the lines sit at one and two thirds of the plot height and are
		// labelled 200 and 400; the top edge gets no line.
		for (int i = 0; i < xLineCount - 1; i++) {
			canvas.drawLine(left, height - (yInterval) * (i + 1), left + width,
					height - (yInterval) * (i + 1), paintLine);
			canvas.drawText((int) ((yInterval_num) * (i + 1)) + "", left + width
					+ linePadding,
					height - (yInterval) * (i + 1), textPaint);
		}

		paintPoint.setColor(getResources().getColor(color_id));

		xInterval = (canvasWith - left * 2) / singleWidth;

		float x = 0;

		xPoint.clear();
		for (int i = 0; i < yLineCount; i++) {
			x = (left + (i * 2) * xInterval);
			float x1 = x + xInterval;
			xPoint.add(x);
			// Baseline dot centred in the slot, so a slot with no bar still shows a mark.
			canvas.drawCircle(x+ xInterval / 2, height, xInterval / 2 - 0.25F,
					paintPoint);
		}

		textPaint.setTextAlign(Paint.Align.LEFT);
		float size = getResources().getDimension(R.dimen.text_font_14);
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				x = xPoint.get(0);
				canvas.drawText("0", x, height + size, textPaint);
				break;
			case 1:
				// Slot 11 gets "12" and slot 23 gets "24", each centred on the slot's left edge,
				// while "0" starts at slot 0's left edge.
				x = xPoint.get(yLineCount / 2 - 1);
				canvas.drawText("12", x
						- (int) (textPaint.measureText("12") / 2f), height
						+ size, textPaint);
				break;
			case 2:
				x = xPoint.get(yLineCount - 1);
				canvas.drawText("24", x
						- (int) (textPaint.measureText("24") / 2f), height
						+ size, textPaint);
				break;
			}
		}

	}

	/**
	 * 绘制数据柱状条
	 */
	private void doDraw(Canvas canvas) {
		float height = canvasHeight - top - bottom;
		// 单个像素代表的值
		float px_value = yMaxValue / height;
		if (data == null)
			return;
		paintLine.setColor(getResources().getColor(color_id));
		paintLine.setStrokeWidth(xInterval);
		float radius = xInterval / 2;
		for (int i = 0; i < data.size(); i++) {
			float other = data.get(i).getValue();
			// A value not above the pixel radius draws no bar, leaving only the baseline dot.
			if (other <= radius) {
				continue;
			}
			float temp_height = other / px_value;
			float drawPointY = height - temp_height;
			float x = xPoint.get(i) + xInterval / 2;
			// The stroke is one slot wide with round caps, so ending it one radius below
			// drawPointY puts its rounded top at drawPointY.
			canvas.drawLine(x, height, x, drawPointY + radius, paintLine);
			canvas.drawCircle(x, drawPointY + radius, radius - 0.25F,
					paintPoint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = ScreenUtils.getScreenWidth();
		int width = measureDimension(screenWidth, widthMeasureSpec);
		int height = measureDimension(DensityUtils.dp2px(120),
				heightMeasureSpec);
		canvasWith = width;
		canvasHeight = height;
		calculateLeft();
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
	 * keeps the default.
	 */
	protected int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(defaultSize, specSize);
		}
		return result;
	}

}
