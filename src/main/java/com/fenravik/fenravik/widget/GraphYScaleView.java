/*
 * Draws a vertical axis scale. Each value in yLineArray becomes a right-aligned label, placed by
 * scaling it against xMaxValue over a fixed 120dp span, and a thin vertical line is drawn to the
 * right of the labels. onMeasure calls calculateLeft, which sets the label column width, the text
 * height and the top padding; both the measured size and drawFrame read these.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.DensityUtils;

public class GraphYScaleView extends View {

	/**
	 * Y轴 values
	 */
	private float[] yLineArray;

	private Paint textPaint;

	private Paint paintLine;

	private float left;
	private float xMaxValue;// 设置y轴最大值

	private int xLineCount = 5;// y轴分成x线段

	private float xInterval;// 单位间隔距离

	private float bottom;
	private float top;
	private float sumHeight = DensityUtils.dp2px(120);

	public GraphYScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GraphYScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GraphYScaleView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 设置y轴最大值
	 */
	public void setxMaxValue(float xMaxValue) {
		this.xMaxValue = xMaxValue;
		this.xInterval = sumHeight / xMaxValue;
		invalidate();
	}

	public void setyLineArray(float[] yLineArray) {
		this.yLineArray = yLineArray;
	}

	private void init(Context cont) {
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setColor(getResources().getColor(
				R.color.white_translucence_30));
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(1);
		textPaint = new Paint();

		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(false);
		textPaint.setTextSize(DensityUtils.sp2px(12));
	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
	}

	private void calculateLeft() {
		// The label width for xMaxValue only ever grows left, so the column never narrows after a
		// smaller maximum is set.
		float tempLeft = textPaint.measureText(xMaxValue + "");
		if (tempLeft > left) {
			left = tempLeft;
		}
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;

		// A zero maximum, as when it was never set, becomes 100, so drawFrame's value-per-pixel is
		// never zero.
		if (xMaxValue == 0) {
			xMaxValue = 100;
		}
		if (xInterval == 0) {
			xInterval = 50;
		}
		top = sumHeight / xLineCount;
	}

	private void drawFrame(Canvas canvas) {
		// This is value per pixel. With xMaxValue 100 and a 120px span it is 0.833, so the value
		// 50 lands at 120 - 60 + 24 = 84px.
		float tempInterval = xMaxValue / sumHeight;
		float temX = 0;
		// The loop runs xLineCount + 1 times, so yLineArray must hold at least six entries.
		for (int i = 0; i <= xLineCount; i++) {
			float startY = 0;
			startY = sumHeight - yLineArray[i] / tempInterval + top;
			if (i == xLineCount) {
				temX = startY;
			}
			textPaint.setTextAlign(Paint.Align.RIGHT);

			// Adding a quarter of the text height to the baseline moves the label down toward its
			// tick's y.
			canvas.drawText(yLineArray[i] + "", left, startY + bottom / 4,
					textPaint);

		}

		float leftSpace = left + 5;
		// The line runs from the last label's y up to the top edge, 5px right of the labels.
		canvas.drawLine(leftSpace, temX, leftSpace, 0, paintLine);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		calculateLeft();
		// Both specs are ignored. The width of left + 6 leaves room for the line at left + 5.
		int width = (int) (left + 6);
		int hegit = (int) (bottom + sumHeight + top);

		setMeasuredDimension(width, hegit);
	}

}
