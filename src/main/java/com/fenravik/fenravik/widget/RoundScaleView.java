/*
 * Draws a circular progress ring: two concentric stroked circles, a thicker arc that sweeps
 * clockwise from the top by the fraction given to setScale, and an outlined dot at the top.
 * onMeasure sets the center and radius that doDraw reads, so drawing relies on measurement having
 * run first. setScale only stores the fraction, and it appears at the next draw.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.DensityUtils;

public class RoundScaleView extends View
{

	private Paint paintRound;

	private float xCenter;
	private float yCenter;
	private float radius;
	private float scale = 0;
	private int lineWidth = DensityUtils.dp2px(10);
	/**
	 * Space kept clear around the ring on each side, twice the stroke width.
	 */
	private int margin = lineWidth * 2;

	public RoundScaleView(Context context)
	{
		super(context);
	}

	public RoundScaleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RoundScaleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setScale(float scale)
	{
		// Values at or above 1 are clamped to 1, so the arc never sweeps past a full turn.
		this.scale = scale >= 1 ? 1 : scale;
	}

	private void doDraw(Canvas canvas)
	{
		paintRound = new Paint();
		paintRound.setAntiAlias(true);
		paintRound.setStrokeCap(Paint.Cap.ROUND);
		paintRound.setStrokeJoin(Paint.Join.ROUND);

		paintRound.setColor(0xff842424);
		paintRound.setFakeBoldText(true);
		paintRound.setStrokeWidth(lineWidth);
		paintRound.setStyle(Paint.Style.STROKE);

		canvas.drawCircle(xCenter, yCenter, radius, paintRound);

		// 内圆
		paintRound.setColor(0xffcf432b);
		canvas.drawCircle(xCenter, yCenter, radius - lineWidth, paintRound);

		RectF oval = new RectF();
		// Left and top sit lineWidth plus 1.5dp inside the outer ring. Right and bottom mirror
		// that around the center, so the arc follows the inner circle.
		oval.left = margin + lineWidth + DensityUtils.dp2px(1.5f);
		oval.right = xCenter + (radius - lineWidth) - DensityUtils.dp2px(1.5f);
		oval.top = margin + lineWidth + DensityUtils.dp2px(1.5f);
		oval.bottom = yCenter + (radius - lineWidth) - DensityUtils.dp2px(1.5f);

		// 里面弧线
		paintRound.setColor(0xff26a4a4);
		paintRound.setStrokeWidth(lineWidth + DensityUtils.dp2px(3));
		// For example, a scale of 0.25 gives a 90° sweep, from 12 o'clock (-90°) clockwise to 3
		// o'clock.
		float sweepAngle = 360f * scale;
		canvas.drawArc(oval, -90, sweepAngle, false, paintRound);

		// 画顶端圆点
		paintRound.setStyle(Paint.Style.FILL);
		float angle1 = -90;// 角
		// 顶部圆点
		float xPoint = (float) (xCenter + (radius + lineWidth + 3) * Math.cos(angle1 * Math.PI / 180));
		float yPoint = (float) (yCenter + (radius - lineWidth - 3) * Math.sin(angle1 * Math.PI / 180));

		paintRound.setColor(0xff2dc8c5);
		canvas.drawCircle(xPoint, yPoint, lineWidth, paintRound);

		// 画圆点描边
		paintRound.setStyle(Paint.Style.STROKE);
		paintRound.setStrokeWidth(DensityUtils.dp2px(1));
		paintRound.setColor(getResources().getColor(R.color.black_translucence2));
		canvas.drawCircle(xPoint, yPoint, lineWidth + DensityUtils.dp2px(1), paintRound);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		doDraw(canvas);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = measureDimension(DensityUtils.dp2px(100), widthMeasureSpec);
		final int height = measureDimension(DensityUtils.dp2px(100), heightMeasureSpec);
		// Integer division happens before the float conversion. At 100px wide with a 20px margin,
		// the radius is 30 and the center is 50. The radius comes from the width alone.
		float xPoint = (width - margin * 2) / 2;
		float yPoint = (height - margin * 2) / 2;
		radius = xPoint;
		xCenter = margin + xPoint;
		yCenter = margin + yPoint;
		setMeasuredDimension(width, height);
	}

	protected int measureDimension(int defaultSize, int measureSpec)
	{
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else if (specMode == MeasureSpec.AT_MOST)
		{
			// UNSPECIFIED keeps the 100dp default.
			result = Math.min(defaultSize, specSize);
		}

		return result;
	}

}
