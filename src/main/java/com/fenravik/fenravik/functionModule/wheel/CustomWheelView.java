/*
 * Draws a vertical picker and turns it by touch. Drag moves go to doScroll, which adds them to
 * scrollingOffset and turns each whole item height into a change of currentItem, telling the
 * listeners. On release, a fast move starts a Scroller fling, and a slow one calls justify.
 * computeScroll feeds each Scroller step back into doScroll. When a fling ends, justify starts a
 * short second scroll that brings scrollingOffset to zero. The item height comes from the text
 * sizes, so the size setters lay the view out again.
 */
package com.fenravik.fenravik.functionModule.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few items of an AbWheelAdapter around the selected one, which
 * sits between two lines in the middle. Dragging or flinging turns it and it always settles on a
 * whole item. The selected item is drawn in the value colour and size, the others in the item
 * colour and the label size.
 */
public class CustomWheelView extends View {

	/**
	 * The measured height is five rows. onDraw draws VISIBLE_ITEMS / 2 + 1 = 3 rows on each side,
	 * so a row sliding in at an edge is already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private AbWheelAdapter adapter;
	/**
	 * Index into the adapter. When the adapter has items, it stays within 0 to count - 1.
	 */
	private int currentItem = 0;
	/** How far the items are drawn off their resting place, in pixels (positive = down). */
	private int scrollingOffset = 0;

	private Paint valuePaint;
	private Paint itemPaint;
	private Paint linePaint;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int lastY;
	/**
	 * Scroller positions count from 0 at the start of each run. This holds the last position
	 * already applied, so only the difference goes to doScroll.
	 */
	private int lastScrollY;
	/**
	 * True while the Scroller runs a justify rather than a fling. When the scroll ends,
	 * computeScroll uses it to stop instead of justifying again.
	 */
	private boolean justifying = false;

	private List<AbOnWheelChangedListener> changingListeners = new ArrayList<AbOnWheelChangedListener>();

	public CustomWheelView(Context context) {
		super(context);
		init(context);
	}

	public CustomWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(defaultSize);
		valuePaint.setColor(Color.BLACK);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(defaultSize);
		itemPaint.setColor(Color.LTGRAY);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);

		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(AbWheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// A smaller adapter pulls the selection back into range, and an empty one gives 0.
		// Listeners are not told here.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item at index (kept within the adapter's range) and tells the listeners when
	 * the selection changes.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (AbOnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setValueTextColor(int color) {
		valuePaint.setColor(color);
		invalidate();
	}

	public void setItemTextColor(int color) {
		itemPaint.setColor(color);
		invalidate();
	}

	public void setValueTextSize(int size) {
		valuePaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/**
	 * Text size of the items around the selected one.
	 */
	public void setLabelTextSize(int size) {
		itemPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// Each row is twice the larger text size. For example, a 36 px text gives 72 px rows.
		return (int) (Math.max(valuePaint.getTextSize(), itemPaint.getTextSize()) * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width is the width of "0" times the longest item, using at least 4 characters.
		// resolveSize lets the parent's spec override it.
		int width = (int) (valuePaint.measureText("0") * Math.max(maxLength, 4))
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		int count = getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The row within half an item of the middle uses the value paint. With 72 px rows, a
			// row 30 px off centre still counts as selected.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? valuePaint : itemPaint;
			// drawText takes a baseline. Subtracting half of descent plus ascent centres the
			// glyphs on y.
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, the touch is consumed but nothing turns.
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling or justify. Clearing the flag keeps the old run
			// from being treated as finished.
			scroller.forceFinished(true);
			justifying = false;
			lastY = y;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(y - lastY);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the same unit as minFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > minFlingVelocity) {
				lastScrollY = 0;
				// The bounds are wide enough that the Scroller never stops at them. doScroll holds
				// the wheel at the first and last items.
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * Turns the wheel by delta pixels, moving the selection by whole items as they pass the middle.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Whole rows passed, truncated toward zero. With 72 px rows and an offset of 150, steps is
		// 2, so the selection moves two items toward index 0.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		// Near an end, steps shrinks to the rows that remain. For example, currentItem 1 with
		// steps 2 gives pos -1, which becomes pos 0 with steps 1.
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// Listeners run inside changeCurrentItem, so the remainder is taken from the offset saved
		// before they run.
		int offset = scrollingOffset;
		changeCurrentItem(pos);
		// The leftover part of a row stays as the offset. In the example above, 150 - 2 × 72 = 6.
		scrollingOffset = offset - steps * itemHeight;
		// No turning past the first or the last item.
		if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Rolls the nearest item into the middle.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		// offset becomes the distance of the nearest row from the middle. With 72 px rows and an
		// offset of 50, the row above is nearer, at -22. Scrolling +22 then reaches 72, which
		// doScroll turns into one step and an offset of 0.
		if (offset > itemHeight / 2) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2) {
			offset += itemHeight;
		}
		if (offset == 0) {
			scrollingOffset = 0;
			invalidate();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// Scrolls by -offset over 300 ms. computeScroll carries the movement through doScroll.
		scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Each frame applies only the movement since the previous frame.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				// Asks for another frame, so computeScroll keeps being called until the Scroller
				// finishes.
				postInvalidate();
				return;
			}
			// The end of a justify forces the offset to exactly 0. The end of a fling starts a
			// justify so the wheel settles on a whole item.
			if (justifying) {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			} else {
				justify();
			}
		}
	}

	public interface AbOnWheelChangedListener {
		void onChanged(CustomWheelView wheel, int oldValue, int newValue);
	}
}
