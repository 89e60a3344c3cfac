/*
 * Draws a semicircular gauge: a thick grey band over the top half of a circle, an overlay in the
 * completed colour sweeping scale times 180 degrees, and the labels 0 to 180 in steps of 45 along
 * the band's outer edge. onMeasure must run first, because it derives the radius and centre that
 * doDraw uses to build its ovals.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.DensityUtils;

public class StrengthIndicateView extends View {
	// 圆弧和刻度文字的画笔
	private Paint paintRound;
	/**
	 * Fraction of the half circle to fill; setScale caps it at 1 but does not request a redraw.
	 */
	private float scale = 0;// 完成百分比

	// 半径，中心点坐标
	private float radius, xCenter, yCenter;
	private int lineWidth = DensityUtils.dp2px(50);
	/**
	 * The inset on each side equals the stroke width, leaving half a stroke outside the band for
	 * the labels.
	 */
	private int margin = lineWidth;

	/** 灰色的底色，浅一点的底色 */
	private int ground_color_resID = 0xffe1e1e1;

	/** 完成部分的颜色资源ID */
	private int completed_color_resID = R.color.orange;

	public StrengthIndicateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public StrengthIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrengthIndicateView(Context context) {
		super(context);
	}

	public void setCompleted_color_resID(int completed_color_resID) {
		this.completed_color_resID = completed_color_resID;
	}

	/**
	 * Takes a colour value that doDraw passes straight to setColor, while the completed colour is
	 * a resource ID resolved through getColor.
	 */
	public void setGround_color_resID(int ground_color_resID) {
		this.ground_color_resID = ground_color_resID;
	}

	/**
	 * 设置刻度
	 * 
	 * @param scale
	 *            刻度范围：0-1
	 */
	public void setScale(float scale) {
		this.scale = scale >= 1 ? 1 : scale;
	}

	private void doDraw(Canvas canvas) {
		paintRound = new Paint();
		paintRound.setAntiAlias(true);
		paintRound.setStrokeJoin(Paint.Join.ROUND);
		paintRound.setFakeBoldText(true);
		paintRound.setStrokeWidth(lineWidth);
		paintRound.setStyle(Paint.Style.STROKE);
		RectF oval = new RectF();
		oval.left = margin;
		oval.right = xCenter + radius;
		oval.top = margin;
		oval.bottom = yCenter + radius;

		paintRound.setColor(ground_color_resID);
		float ground_sweep = 180;
		// Android angles run clockwise from 3 o'clock, so starting at -180 and sweeping 180 covers
		// the top half from left to right; scale 0.5 gives a 90 degree fill ending at the top.
		canvas.drawArc(oval, -180, ground_sweep, false, paintRound);
		paintRound.setColor(getResources().getColor(completed_color_resID));
		float completedSweep = 180 * scale;
		canvas.drawArc(oval, -180, completedSweep, false, paintRound);

		paintRound.setShader(null);
		paintRound.setColor(getResources().getColor(R.color.transparent));
		RectF oval1 = new RectF();
		// Half a stroke larger on each side, which puts oval1 on the outer edge of the band; it
		// also serves as the path for the labels.
		oval1.left = margin / 2;
		oval1.right = xCenter + radius + margin / 2;
		oval1.top = margin / 2;
		oval1.bottom = yCenter + radius + margin / 2;
		canvas.drawArc(oval1, -180, 180, false, paintRound);

		paintRound.setStyle(Paint.Style.FILL);
		paintRound.setTextSize(DensityUtils.sp2px(14));
		paintRound.setStrokeWidth(DensityUtils.dp2px(1));
		paintRound.setColor(getResources().getColor(R.color.gray_light));
		Float[] temp = { -180f, -135f, -90f, -45f, 0f };
		for (int i = 0; i < temp.length; i++) {
			float angle = temp[i];
			float startDegree = angle;
			// Each label's path starts slightly before its tick, and earlier for wider labels;
			// e.g. "180" starts at -9 degrees.
			switch (i) {
			case 1:
				startDegree = angle - 2.5F;
				break;
			case 2:
				startDegree = angle - 2.5F;
				break;
			case 3:
				startDegree = angle - 4.5F;
				break;
			case 4:
				startDegree = angle - 9F;
				break;
			default:
				break;
			}
			Path p = new Path();
			float sweepAngle = 45;
			p.addArc(oval1, startDegree, sweepAngle);
			float x = (float) (Math.cos(Math.PI * angle / 180) * (radius + margin / 2 + 10));
			float y = (float) (Math.sin(Math.PI * angle / 180) * (radius + margin / 2 + 10));
			canvas.drawTextOnPath( 45 * i+"", p, 0, 0, paintRound);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		doDraw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int width = measureDimension(100,
		 widthMeasureSpec);
		// With the default height of half the width, yCenter equals the height, so the centre sits
		// on the bottom edge and only the upper half shows.
		int height = measureDimension(width / 2, heightMeasureSpec);

		radius = (width - margin * 2) / 2;
		xCenter = margin + radius;
		yCenter = margin + radius;

		setMeasuredDimension(width, height);
	}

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
