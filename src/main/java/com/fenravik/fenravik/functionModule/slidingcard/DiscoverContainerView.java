package com.fenravik.fenravik.functionModule.slidingcard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenravik.fenravik.beans.TopicBean;

import java.util.List;

/**
 * A stack of topic cards. The top card follows the finger sideways; let go past a third of the
 * width, it slides out and goes to the bottom of the stack, so the topics come round in turn.
 * Tapping the top card reports its topic.
 */
public class DiscoverContainerView extends FrameLayout {

	/** Cards drawn below the top one. */
	private static final int STACK_DEPTH = 2;
	private static final int ANIM_DURATION = 200;

	private SlidingCard.OnSlidingClickListener onSlidingClickListener;
	private ListView mListView;

	private int mTouchSlop;
	private int mPeek;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public DiscoverContainerView(Context context) {
		super(context);
		init();
	}

	public DiscoverContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mPeek = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
	}

	public void setOnSlidingClickListener(SlidingCard.OnSlidingClickListener listener) {
		this.onSlidingClickListener = listener;
		layoutStack();
	}

	/**
	 * The list this view sits in; it is kept from scrolling while a card is dragged.
	 */
	public void setPagerAndListView(ListView listView) {
		this.mListView = listView;
	}

	/**
	 * Replaces the cards with one per topic, the first topic on top.
	 */
	public void initCardView(Context context, List<TopicBean> topics) {
		removeAllViews();
		for (int i = topics.size() - 1; i >= 0; i--) {
			SlidingCard card = new SlidingCard(context, topics.get(i));
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.bottomMargin = mPeek * STACK_DEPTH;
			addView(card, lp);
		}
		layoutStack();
	}

	private SlidingCard getTopCard() {
		int count = getChildCount();
		return count == 0 ? null : (SlidingCard) getChildAt(count - 1);
	}

	/**
	 * Shrinks and lowers each card a little more the deeper it lies; only a few show.
	 */
	private void layoutStack() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			SlidingCard card = (SlidingCard) getChildAt(i);
			int depth = count - 1 - i;
			card.setTranslationX(0);
			card.setRotation(0);
			card.setVisibility(depth > STACK_DEPTH ? INVISIBLE : VISIBLE);
			float scale = 1f - 0.05f * Math.min(depth, STACK_DEPTH);
			card.setScaleX(scale);
			card.setScaleY(scale);
			card.setTranslationY(mPeek * Math.min(depth, STACK_DEPTH) * 2);
			card.setOnSlidingClickListener(depth == 0 ? onSlidingClickListener : null);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		SlidingCard top = getTopCard();
		if (top == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(ev)) {
				float dx = ev.getX() - mDownX;
				top.setTranslationX(dx);
				top.setRotation(10f * dx / getWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				float dx = ev.getX() - mDownX;
				if (Math.abs(dx) > getWidth() / 3f && getChildCount() > 1) {
					throwAway(top, dx > 0 ? getWidth() : -getWidth());
				} else {
					top.animate().translationX(0).rotation(0).setDuration(ANIM_DURATION).start();
				}
			}
			return true;
		}
		return true;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (getChildCount() > 0 && dx > mTouchSlop && dx > dy) {
			mDragging = true;
			if (mListView != null) {
				mListView.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	private void throwAway(final SlidingCard card, float toX) {
		card.animate().translationX(toX).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				removeView(card);
				addView(card, 0);
				layoutStack();
			}
		}).start();
	}
}
