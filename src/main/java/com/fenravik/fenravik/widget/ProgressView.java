/*
 * Draws a progress image with a value centred above it, and the labels "0" and maxValue under its
 * left and right edges. onMeasure stores the view size and calls calculateLeft for the insets, and
 * drawFrame places everything from those fields. The bitmap is decoded from img_res_id on every
 * draw, and the setters don't trigger a redraw.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.ScreenUtils;

/**
 * 自定义进度条
 */
public class ProgressView extends View {
	private Paint paintLine;
	private Paint textPaint;
	private float left;
	private float right;
	private float bottom;
	private float top;
	private float canvasWith;
	private float canvasHeight;
	private Context context;
	/**
	 * drawable 资源ID
	 */
	private int img_res_id = R.drawable.home_progress_bg;
	private float value = 0;
	private String currentValue = "0";
	private String maxValue = "100";

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setImg_res_id(int img_res_id) {
		this.img_res_id = img_res_id;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	private void init(Context cont) {
		context = cont;
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setColor(Color.WHITE);
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(1);
		paintLine.setStyle(Paint.Style.STROKE);

		textPaint = new Paint();

		paintLine.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(
				R.color.orange_translucence));
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(DensityUtils.sp2px(20));

		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL);
	}

	private void calculateLeft() {
		// Each side gets a fixed 10dp inset. right keeps the larger of its old value and this one.
		left = DensityUtils.dp2px(10);
		float tempRight = left;
		if (tempRight > right) {
			right = tempRight;
		}
		// The top and bottom insets equal textPaint's current text height. That is 20sp from init
		// on the first measure, but 14sp once drawFrame has run, because drawFrame leaves the
		// paint at that size.
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;
		top = bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		super.onDraw(canvas);
	}

	private void drawFrame(Canvas canvas) {
		float height = canvasHeight - top - bottom;
		float innerWidth = canvasWith - right - left;
		Resources res = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, img_res_id);
		float x_start = left + getResources().getDimension(R.dimen.margin_10);
		// This centres the bitmap between the insets. With a 240px view, 50px insets and a 100px
		// bitmap, the band is 140px and y_start is (140 - 100) / 2 + 50 = 70.
		float y_start = (height - bitmap.getHeight()) / 2 + top;
		canvas.drawBitmap(bitmap, x_start, y_start, paintLine);

		textPaint.setTextAlign(Paint.Align.CENTER);
		// Size and colour are reset on each draw because the previous draw left the paint at 14sp
		// gray.
		textPaint.setTextSize(DensityUtils.sp2px(20));
		textPaint.setColor(getResources().getColor(
				R.color.orange_translucence));
		float x_point = x_start + bitmap.getWidth() / 2;
		// The baseline sits on the image's top edge, so the value appears just above the image.
		canvas.drawText(currentValue, x_point, y_start, textPaint);

		textPaint.setColor(getResources().getColor(R.color.gray));
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(DensityUtils.sp2px(14));
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The baseline is 14dp below the image. Left alignment at x_start puts "0" under the
		// image's left edge.
		canvas.drawText("0", x_start, bitmap.getHeight() + y_start
				+ DensityUtils.dp2px(14), textPaint);

		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Right alignment at x_start plus the bitmap width ends maxValue at the image's right
		// edge.
		canvas.drawText(maxValue, bitmap.getWidth() + x_start, bitmap.getHeight() + y_start
				+ DensityUtils.dp2px(14), textPaint);

		// The bitmap is freed here because the next draw decodes it again.
		bitmap.recycle();
		System.gc();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int screenWidth = ScreenUtils.getScreenWidth();
		// The defaults, screen width and 120dp, apply when the parent leaves the size open or
		// allows more.
		int width = measureDimension(screenWidth, widthMeasureSpec);
		int hegit = measureDimension(DensityUtils.dp2px(120), heightMeasureSpec);
		canvasWith = width;
		canvasHeight = hegit;
		calculateLeft();
		setMeasuredDimension(width, hegit);
	}

	protected int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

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
