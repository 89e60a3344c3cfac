/*
 * Draws a circular progress ring with a bitmap at its centre. A half-transparent black full circle
 * is drawn first, then an arc from twelve o'clock whose sweep is scale times 360 degrees.
 * onMeasure computes the centre and radius that doDraw reads, and none of the setters trigger a
 * redraw.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.DensityUtils;

public class ParamScaleView extends View {

	private float scale = 0;


	private Paint paintRound;

	private int lineWidth = DensityUtils.dp2px(5);

	/**
	 * The stroke straddles the radius, so an inset of one stroke width keeps the ring inside the
	 * view.
	 */
	private int margin = lineWidth;

	/**
	 * 圆心X坐标
	 */
	private float xCenter;

	/**
	 * 圆心Y坐标
	 */
	private float yCenter;
	/**
	 * 圆的半径
	 */
	private float radius;

	private int completed_color_resID = R.color.step_color;

	private int drawable_resID = R.drawable.wr_step_detail_icon;

	public ParamScaleView(Context context) {
		super(context);
	}

	public ParamScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParamScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setCompleted_color_resID(int completed_color_resID) {
		this.completed_color_resID = completed_color_resID;
	}
	public void setDrawable_resID(int drawable_resID) {
		this.drawable_resID = drawable_resID;
	}

	public void setScale(float scale) {
		// Values of 1 or more become 1, so the arc never exceeds a full circle. Smaller values are
		// kept as given.
		this.scale = scale >= 1 ? 1 : scale;
	}

	private void doDraw(Canvas canvas) {
		paintRound = new Paint();
		paintRound.setAntiAlias(true);
		paintRound.setStrokeCap(Paint.Cap.ROUND);
		paintRound.setStrokeJoin(Paint.Join.ROUND);
		paintRound.setColor(0x7F000000);
		paintRound.setFakeBoldText(true);
		paintRound.setStrokeWidth(lineWidth);
		paintRound.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(xCenter, yCenter, radius, paintRound);

		RectF oval = new RectF();

		oval.left = xCenter - radius;
		oval.right = xCenter + radius;
		oval.top = yCenter - radius;
		oval.bottom = yCenter + radius;

		paintRound.setColor(getResources().getColor(completed_color_resID));

		float sweepAngle = scale * 360;

		// The arc starts at -90 degrees and sweeps clockwise, so a scale of 0.25 gives a quarter
		// arc ending at three o'clock.
		canvas.drawArc(oval, -90, sweepAngle, false, paintRound);
		// The cast requires the resource to be a bitmap drawable.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(drawable_resID);
		Bitmap bitmap = bd.getBitmap();
		int offsetX = bitmap.getWidth() / 2;
		int offsetY = bitmap.getHeight() / 2;
		// Subtracting half the bitmap's size centres it on the ring.
		canvas.drawBitmap(bitmap, xCenter - offsetX, yCenter - offsetY,
				paintRound);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		doDraw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureDimension(100, widthMeasureSpec);
		int hegit = measureDimension(100, heightMeasureSpec);
		float xPoint = (width - margin * 2) / 2;
		float yPoint = (hegit - margin * 2) / 2;
		// The radius comes from the width alone, using integer halving. A 100px width with a 10px
		// margin gives radius 40 and centre x 50.
		radius = xPoint;
		xCenter = margin + xPoint;
		yCenter = margin + yPoint;
		setMeasuredDimension(width, hegit);
	}

	protected int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// EXACTLY takes the given size, AT_MOST caps the default by it, and UNSPECIFIED keeps the
		// default.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(defaultSize, specSize);
		} else {
			result = defaultSize;
		}
		return result;
	}
}
