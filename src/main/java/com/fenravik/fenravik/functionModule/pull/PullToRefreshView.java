package com.fenravik.fenravik.functionModule.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravik.fenravik.R;

/**
 * Vertical layout around one scrolling child (a list, grid or scroll view, declared in the layout).
 * Pulling down while the child is at its top shows the header and, once released past it, asks
 * for a refresh; pulling up at its bottom shows the footer and asks for the next page. The caller
 * ends either with onHeaderRefreshFinish / onFooterLoadFinish.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private TextView tv_header;
	private TextView tv_footer;
	private ProgressBar pb_header;
	private ProgressBar pb_footer;

	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mTouchSlop;
	private int mLastMotionY;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	/** Set once the current gesture moves the header or footer rather than the content. */
	private boolean mPulling;

	private boolean mEnablePullRefresh = true;
	private boolean mEnableLoadMore = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// The header sits above the top edge by its own height until it is pulled down.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.v_pull_header, this, false);
		tv_header = (TextView) mHeaderView.findViewById(R.id.tv_pull_header);
		pb_header = (ProgressBar) mHeaderView.findViewById(R.id.pb_pull_header);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child 0 is the header; the first child from the layout file is the scrolling content.
		mContentView = getChildAt(1);
		if (mContentView != null) {
			// The content fills the view, so the footer added below starts out of sight.
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			lp.height = LayoutParams.MATCH_PARENT;
			lp.weight = 0;
		}
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.v_pull_footer, this, false);
		tv_footer = (TextView) mFooterView.findViewById(R.id.tv_pull_footer);
		pb_footer = (ProgressBar) mFooterView.findViewById(R.id.pb_pull_footer);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	private int measureHeight(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, ViewGroup.LayoutParams.MATCH_PARENT);
		int heightSpec;
		if (p != null && p.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY)) {
				mPulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, e.g. content that does not scroll.
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (!mPulling) {
				if (!isRefreshViewScroll(deltaY)) {
					break;
				}
				mPulling = true;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				break;
			}
			mPulling = false;
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerLoading();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Whether a vertical move of deltaY should pull the header or footer instead of scrolling the
	 * content.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null) {
			return false;
		}
		if (Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mEnablePullRefresh && !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mEnableLoadMore && !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			tv_header.setText(R.string.pull_header_release);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			tv_header.setText(R.string.pull_header_pull);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			tv_footer.setText(R.string.pull_footer_release);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != PULL_TO_REFRESH) {
			tv_footer.setText(R.string.pull_footer_pull);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves everything by a third of the finger's move, never past the resting place in the
	 * direction opposite to the pull.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		int newTopMargin = (int) (params.topMargin + deltaY * 0.3f);
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		if (mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = newTopMargin;
		mHeaderView.setLayoutParams(params);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		tv_header.setText(R.string.pull_header_refreshing);
		pb_header.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mFooterState = REFRESHING;
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		tv_footer.setText(R.string.pull_footer_loading);
		pb_footer.setVisibility(View.VISIBLE);
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void onHeaderRefreshFinish() {
		setHeaderTopMargin(-mHeaderViewHeight);
		tv_header.setText(R.string.pull_header_pull);
		pb_header.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * Hides the footer again after a page was loaded.
	 */
	public void onFooterLoadFinish() {
		setHeaderTopMargin(-mHeaderViewHeight);
		tv_footer.setText(R.string.pull_footer_pull);
		pb_footer.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
		mOnFooterLoadListener = footerLoadListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		public void onFooterLoad(PullToRefreshView view);
	}
}
