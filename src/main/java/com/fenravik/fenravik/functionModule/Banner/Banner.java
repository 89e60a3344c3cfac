/*
 * Builds an endlessly scrolling banner: a FrameLayout holding a JazzyViewPager with a row of dot
 * views, one per adapter item, laid over it. The configuration setters only store values.
 * setAdapter removes any earlier pager and runs onCreate, which reads those values to build the
 * pager, handler and dots. It then runs setupJazziness, which attaches the adapter, jumps deep
 * into the huge page range and starts autoplay. A posted Runnable moves one page per interval,
 * scroll-state changes recolour the dots from the current item modulo the item count, and page
 * selections go to an optional listener.
 */
package com.fenravik.fenravik.functionModule.Banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.util.DensityUtils;

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private JazzyViewPager mJazzy = null;// 显示图片
    private CommonPagerAdapter<?> pageViewAdapter = null;
    private LinearLayout linearLayout;//图片下面的圆点图标
    /**
     * Copied from getNum in setAdapter; it sets the number of dots and is the divisor in
     * initDotView.
     */
    private int viewCount = 0;//总共的界面数量

    // 自动播放
    private Handler mPagerHandler;
    /**
     * Guards start and stop so the task is never posted twice. The handler it uses is created anew
     * in onCreate, so it is null until setAdapter has run.
     */
    private boolean mIsAutoPlaying = false;
    /**
     * In milliseconds, as given to postDelayed: 5000 keeps each page on screen for five seconds.
     */
    private long mAutoPlayInterval = 5000;//界面停留时间

    // 圆点的大小
    private int DOT_WIDTH = DensityUtils.dp2px(20);
    /**
     * Copies the default width once, at construction; a later setDotWidth does not change the
     * height.
     */
    private int DOT_HEIGHT = DOT_WIDTH;

    // 背景图的大小
    private int BANNER_HEIGHT = 400, BANNER_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;

    // 原点的父容器的导航位置
    private int DotLayoutGravity = Gravity.CENTER;

    // 圆点的父容器的外边距左右上下
    private int DotLayoutMarginLeft = 20,
            DotLayoutMarginRight = DotLayoutMarginLeft,
            DotLayoutMarginTop = DotLayoutMarginLeft,
            DotLayoutMarginBottom = DotLayoutMarginLeft;

    // 圆点的外边距
    private int DotMargin = 10;

    // 圆点父容器排列的方向
    /**
     * This may also be styled with VERTICAL or HORIZONTAL.
     */
    private int DotLayoutOrientation = LinearLayout.HORIZONTAL;

    // 父布局的导航位置
    private int BannerGravity = Gravity.BOTTOM;

    // 默认的背景
    private Drawable DefaultDotDrawable = getResources().getDrawable(R.drawable.ted_banner_dot_normol);

    // 背景获得焦点的背景
    private Drawable FocusedDotDrawable = getResources().getDrawable(R.drawable.ted_banner_dot_focused);

    /**
     * No constructor builds any children; the banner stays empty until setAdapter is called.
     */
    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置圆点的宽度
     *
     * @param vaule
     */
    public void setDotWidth(int vaule) {
        // This setter and the size, margin, gravity and orientation setters below only store the
        // value; onCreate reads them, so they apply only from the next setAdapter.
        this.DOT_WIDTH = vaule;
    }

    /**
     * 设置圆点的高度
     *
     * @param vaule
     */
    public void setDotHeight(int vaule) {
        this.DOT_HEIGHT = vaule;
    }

    /**
     * 设置ViewPagerde的高度
     *
     * @param vaule
     */
    public void setBannerHeight(int vaule) {
        this.BANNER_HEIGHT = vaule;
    }

    /**
     * 设置ViewPagerde的宽度
     *
     * @param vaule
     */
    public void setBannerWidth(int vaule) {
        this.BANNER_WIDTH = vaule;
    }

    /**
     * 设置导航方位
     *
     * @param vaule
     */
    public void setDotLayoutGravity(int vaule) {
        this.DotLayoutGravity = vaule;
    }

    /**
     * 设置圆点父布局距离左侧的事件
     *
     * @param vaule
     */
    public void setDotLayoutMarginLeft(int vaule) {
        this.DotLayoutMarginLeft = vaule;
    }

    /**
     * 设置圆点父布局距离右侧的事件
     *
     * @param vaule
     */
    public void setDotLayoutMarginRight(int vaule) {
        this.DotLayoutMarginRight = vaule;
    }

    /**
     * 设置圆点父布局距离顶部的事件
     *
     * @param vaule
     */
    public void setDotLayoutMarginTop(int vaule) {
        this.DotLayoutMarginTop = vaule;
    }

    /**
     * 设置圆点父布局距离底部的事件
     *
     * @param vaule
     */
    public void setDotLayoutMarginBottom(int vaule) {
        this.DotLayoutMarginBottom = vaule;
    }

    /**
     * 设置圆点的外边距
     *
     * @param vaule
     */
    public void setDotMargin(int vaule) {
        this.DotMargin = vaule;
    }

    /**
     * 圆点父容器的排列方式
     *
     * @param dotLayoutOrientation
     */
    public void setDotLayoutOrientation(int dotLayoutOrientation) {
        DotLayoutOrientation = dotLayoutOrientation;
    }

    /**
     * 圆点父容器的导航方式
     *
     * @param vaule
     */
    public void setBannerGravity(int vaule) {
        this.BannerGravity = vaule;
    }

    /**
     * 设置圆点默认的背景
     *
     * @param defaultDotDrawable
     */
    public void setDefaultDotDrawable(Drawable defaultDotDrawable) {
        // Both dot drawables are also read by initDotView, so a change shows at the next
        // scroll-state change even without a new setAdapter.
        DefaultDotDrawable = defaultDotDrawable;
    }

    /**
     * 设置圆点获得焦点的背景
     *
     * @param focusedDotDrawable
     */
    public void setFocusedDotDrawable(Drawable focusedDotDrawable) {
        FocusedDotDrawable = focusedDotDrawable;
    }

    /**
     * 开始自动播放
     */
    public void startAutoPlay() {
        // Needs the handler made in onCreate. The first advance comes one full interval after the
        // start, not at once.
        if (!mIsAutoPlaying) {
            mIsAutoPlaying = true;
            mPagerHandler.postDelayed(mAutoPlayTask, mAutoPlayInterval);
        }
    }


    /**
     * 停止自动播放
     */
    public void stopAutoPlay() {
        // removeCallbacks drops the pending task, and the task only reposts itself when it runs,
        // so no further advance happens.
        if (mIsAutoPlaying) {
            mIsAutoPlaying = false;
            mPagerHandler.removeCallbacks(mAutoPlayTask);
        }
    }

    /**
     * 设置页面间隔时间
     *
     * @param vaule
     */
    public void setRunTime(long vaule) {
        // Read each time the task reposts, so a new interval takes effect from the next scheduled
        // advance.
        this.mAutoPlayInterval = vaule;
    }

    public void setStyle(JazzyViewPager.TransitionEffect vaule) {
        // Needs the pager built by setAdapter, and setupJazziness resets the effect to Tablet on
        // every setAdapter, so call this afterwards.
        mJazzy.setTransitionEffect(vaule);
    }

    /**设置页面改变监听**/
    private OnChangeViewPageListener onChangeViewPageListener;


    public void setOnChangeViewPageListener(OnChangeViewPageListener onChangeViewPageListener) {
        this.onChangeViewPageListener = onChangeViewPageListener;
    }

    public void setOnClickViewPageListener(OnClickViewPageListener onClickViewPageListener) {
        // The listener is stored on the adapter, not here. It is dropped if set before setAdapter
        // and must be set again after a new adapter.
        if (pageViewAdapter != null) {
            pageViewAdapter.setOnClickViewPageListener(onClickViewPageListener);
        }
    }

    /**
     * 设置适配器
     *
     * @param pageViewAdapter
     */
    public void setAdapter(CommonPagerAdapter<?> pageViewAdapter) {
        this.pageViewAdapter = pageViewAdapter;
        this.viewCount = pageViewAdapter.getNum();
        // Each call builds a new pager, handler and dot row in place of the previous ones.
        if (mJazzy != null) {
            stopAutoPlay();
            removeAllViews();
        }
        onCreate(getContext());
    }

    /**
     * 绑定事件
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public void onCreate(Context context) {

        // Depends on viewCount and pageViewAdapter from setAdapter; a second call without
        // removeAllViews adds another pager and dot row on top.
        mJazzy = new JazzyViewPager(context);
        mJazzy.setLayoutParams(new FrameLayout.LayoutParams(BANNER_WIDTH, BANNER_HEIGHT));

        mPagerHandler = new Handler();

        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.setGravity(DotLayoutGravity);
        linearLayout.setOrientation(DotLayoutOrientation);

        // One dot per data item, each starting with the default drawable; initDotView later picks
        // the focused one.
        for (int i = 0; i < viewCount; i++) {
            View view = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DOT_WIDTH, DOT_HEIGHT);
            lp.setMargins(DotMargin, DotMargin, DotMargin, DotMargin);
            view.setLayoutParams(lp);
            view.setBackground(DefaultDotDrawable);
            linearLayout.addView(view);
        }
        // The pager is added first and the dots second, so the dot row is drawn over the pager.
        this.addView(mJazzy);

        // 设置点父布局的总大小&位置
        FrameLayout.LayoutParams lpDotLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lpDotLayoutParams.setMargins(DotLayoutMarginLeft, DotLayoutMarginTop, DotLayoutMarginRight,
                DotLayoutMarginBottom);
        // BannerGravity places the dot row inside the frame, e.g. Gravity.BOTTOM along the bottom
        // edge; DotLayoutGravity then places the dots within that row.
        lpDotLayoutParams.gravity = BannerGravity;
        this.addView(linearLayout, lpDotLayoutParams);

        // Params from an XML layout are reused with width and height overwritten by BANNER_WIDTH
        // and BANNER_HEIGHT in pixels; with none, new LinearLayout params are created.
        ViewGroup.LayoutParams bannerParams = this.getLayoutParams();
        if (bannerParams == null) {
            this.setLayoutParams(new LinearLayout.LayoutParams(BANNER_WIDTH, BANNER_HEIGHT));
        } else {
            bannerParams.width = BANNER_WIDTH;
            bannerParams.height = BANNER_HEIGHT;
            this.setLayoutParams(bannerParams);
        }
        setupJazziness(context);
    }


    private void setupJazziness(Context context) {

        mJazzy.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        // With no items the pager would still ask the adapter (count MAX_VALUE) for pages, and
        // instantiateItem divides by 0; an empty banner stays without adapter and autoplay.
        if (pageViewAdapter.getNum() == 0)
            return;
        mJazzy.setAdapter(pageViewAdapter);
        mJazzy.setPageMargin(30);
        mJazzy.setOnPageChangeListener(this);

        // Runs while the current item is still 0, so dot 0 is focused. The start item chosen below
        // is a multiple of the count, so it also maps to dot 0.
        initDotView();

        // 使viewpager初始位置为界面数量的倍数
        int size = pageViewAdapter.getNum();
        // Start deep inside the Integer.MAX_VALUE range so the user can swipe backwards a long
        // way. Rounding down to a multiple of size makes the first page data item 0. With 5 items,
        // 1073741823 % 5 = 3, so the start is 1073741820. An empty adapter keeps MAX.
        final int MAX = 1073741823;
        int item = MAX;
        if (size > 0 && item % size != 0)
            item -= item % size;

        mJazzy.setCurrentItem(item);
        // Autoplay starts only when there is at least one item, since the empty case returned
        // above.
        startAutoPlay();
    }


    @SuppressLint("NewApi")
    private void initDotView() {
        // Focuses the dot at current item modulo viewCount, e.g. item 1073741822 with 5 items
        // gives 2, the third dot. viewCount is not 0 here, because an empty adapter never gets the
        // pager wired to this method.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (i == mJazzy.getCurrentItem() % viewCount) {
                view.setBackground(FocusedDotDrawable);
            } else {
                view.setBackground(DefaultDotDrawable);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Dots are recoloured only when the scroll state changes (drag, settle, idle), not while a
        // page is still moving.
        initDotView();

    }

    // 自动播放
    private Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward and reposts itself, so it keeps running until stopAutoPlay
            // removes it; with 5 items starting at 1073741820 it first reaches data item 1.
            mJazzy.setCurrentItem(mJazzy.getCurrentItem() + 1);
            mPagerHandler.postDelayed(mAutoPlayTask, mAutoPlayInterval);
        }
    };


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Passes the raw pager position, not reduced by the item count, e.g. 1073741821 for data
        // item 1 with 5 items.
        if (onChangeViewPageListener != null) {
            onChangeViewPageListener.onPageScrollStateChanged(position);
        }
    }

    public void setBANNER_HEIGHT(int BANNER_HEIGHT) {
        this.BANNER_HEIGHT = BANNER_HEIGHT;
    }

    /**
     * Set only when detaching interrupts a running autoplay. Reattaching therefore restarts it,
     * but does not start an autoplay that was stopped by hand.
     */
    private boolean mResumeAutoPlay = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mResumeAutoPlay) {
            mResumeAutoPlay = false;
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mIsAutoPlaying) {
            stopAutoPlay();
            mResumeAutoPlay = true;
        }
        super.onDetachedFromWindow();
    }

    public interface OnChangeViewPageListener {
        /**
         * Called from onPageSelected with the raw pager position.
         */
        public void onPageScrollStateChanged(int index);
    }

    public interface OnClickViewPageListener {
        /**
         * Called with the data index (pager position modulo the item count) from
         * CommonPagerAdapter's click handler.
         */
        public void onClick(int index);
    }

    public void clear() {
        // Needs an earlier setAdapter, since mJazzy is created there; the null check covers only
        // the dot row.
        if (linearLayout != null) {
            linearLayout.destroyDrawingCache();
            linearLayout.removeAllViews();
        }
        mJazzy.clear();
    }
}
