// Stand-in for MPAndroidChart's MarkerView: a layout drawn over the chart at the highlighted entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Called with the highlighted entry right before the marker is drawn. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Horizontal shift of the marker from the entry's x position (in chart pixels). */
	public abstract int getXOffset(float xpos);

	/** Vertical shift of the marker from the entry's y position (in chart pixels). */
	public abstract int getYOffset(float ypos);

	/**
	 * Lays the marker out at its wrapped size and draws it with its top-left corner at the entry's
	 * position plus the offsets.
	 */
	public void draw(Canvas canvas, float posx, float posy) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		float x = posx + getXOffset(posx);
		float y = posy + getYOffset(posy);
		canvas.save();
		canvas.translate(x, y);
		draw(canvas);
		canvas.restore();
	}
}
