package com.fenravik.fenravik.widget.markerView;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fenravik.fenravik.beans.ChartData;

/**
 * Bubble that the app's own bar graphs draw over the touched bar. A subclass fills its layout from
 * the ChartData in refreshContent and says where the bubble sits relative to the point.
 */
public abstract class BaseMarkerView extends RelativeLayout {

	public BaseMarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		measureAndLayout();
	}

	private void measureAndLayout() {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * Shows the values of d in the bubble's views.
	 */
	public abstract void refreshContent(ChartData d);

	/**
	 * Horizontal shift of the bubble from the point at xpos, in pixels.
	 */
	public abstract int getXOffset(float xpos);

	/**
	 * Vertical shift of the bubble from the point at ypos, in pixels.
	 */
	public abstract int getYOffset(float ypos);

	/**
	 * Draws the bubble onto the graph's canvas at the point (posx, posy) plus the offsets.
	 */
	public void draw(Canvas canvas, float posx, float posy) {
		// The text was just refreshed, so the size is worked out again.
		measureAndLayout();
		posx += getXOffset(posx);
		posy += getYOffset(posy);
		canvas.save();
		canvas.translate(posx, posy);
		draw(canvas);
		canvas.restore();
	}
}
