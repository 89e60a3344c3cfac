/*
 * Displays a swipeable gallery of zoomable images, with a row of dot indicators overlaid at the
 * bottom centre. setImageUrls copies the given strings and calls createContents, which builds one
 * PhotoView and one dot per url in matching order, then either attaches a new ImageAdapter or
 * refreshes the existing one. The urls, imageViewList and cursorViewList lists are shared state:
 * the adapter serves pages from imageViewList by index, and the page listener highlights the dot
 * with the same index. A click on any page reports the pager's current item to the optional
 * onBannerClickListener.
 */
package com.fenravik.fenravik.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AlbumView extends FrameLayout {

    public static final int CURSOR_COLOR_NORMAL = 0xFFD3D3D3;
    public static final int CUROSR_COLOR_SELECTED = 0xFFFFAA3D;
    /**
     * Default gap in pixels set as the right margin of every dot except the last.
     */
    public static final int CURSOR_SPACING = 5;
    public static final int TIME_INTERVAL = 3000;
    private static final int WHAT_SWITCH_BANNER = 100;

    /**
     * Null until a caller sets it; while it is null, image clicks are ignored.
     */
    private onBannerClickListener bannerClickListener;

    private LinearLayout cursorLayout;
    private ImageLoader imageLoader;
    private ViewPager viewPager;

    private final List<String> urls = new ArrayList<String>();
    private int colorNormal = CURSOR_COLOR_NORMAL;
    private int colorSelected = CUROSR_COLOR_SELECTED;
    private int cursorSpacing = CURSOR_SPACING;
    private int switchInterval = TIME_INTERVAL;


    private final List<ImageView> imageViewList = new ArrayList<ImageView>();
    private final List<ImageView> cursorViewList = new ArrayList<ImageView>();

    /**
     * Stays null until the first non-empty url list, so the adapter and page listener are attached
     * only once.
     */
    private ImageAdapter mAdapter = null;

    public AlbumView(Context context) {
        super(context);
        initialize();
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Builds the view tree once per instance: a RelativeLayout filling this frame, holding a
     * full-size ViewPager with the dot row stacked on top of it.
     */
    private void initialize() {
        this.imageLoader = ImageLoader.getInstance();
        RelativeLayout albumlayout = new RelativeLayout(getContext());
        this.addView(albumlayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager = new ViewPager(getContext());
        RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置显示模式
        albumlayout.addView(viewPager, vpParams);
        cursorLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinning the dot row to the bottom with a 10 px bottom padding keeps the dots over the
        // lower edge of the images.
        rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        cursorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        cursorLayout.setPadding(0, 0, 0, 10);
        cursorLayout.setLayoutParams(rParams);
        albumlayout.addView(cursorLayout);
    }

    /**
     * Passes the index straight to the ViewPager, so it must be a page index within the current
     * url list.
     */
    public void setImageCur(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Rebuilds the dots and page lists from scratch on every call, so nothing from a previous url
     * list survives.
     */
    private void createContents() {
        cursorLayout.removeAllViews();
        imageViewList.clear();
        cursorViewList.clear();
        // A rebuild always goes back to the first page.
        int currentItem = 0;
        if (urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                // Only the last url gets isLast true, so its dot keeps the wider default right
                // margin.
                this.createImageAndCursor(urls.get(i), i == urls.size() - 1);
            }
            if (this.mAdapter == null) {
                this.mAdapter = new ImageAdapter();
                this.viewPager.setAdapter(this.mAdapter);
                this.viewPager.setOnPageChangeListener(this.onPageChangeListener);
                this.viewPager.setCurrentItem(currentItem);
            } else {
                // Old page views are removed before notifying, and because getItemPosition returns
                // POSITION_NONE, every page is recreated from the new imageViewList.
                this.viewPager.removeAllViews();
                this.mAdapter.notifyDataSetChanged();
                this.viewPager.setCurrentItem(currentItem);
            }
            // Sets the highlight directly instead of relying on the page listener, marking dot 0
            // with yuan1 and the rest with yuan0.
            for (int i = 0; i < cursorViewList.size(); i++) {
                if (currentItem == i) {
                    cursorViewList.get(i).setImageResource(R.drawable.yuan1);
                } else {
                    cursorViewList.get(i)
                                  .setImageResource(R.drawable.yuan0);
                }
            }

        } else {
            // For an empty list, the backing lists are cleared and, if an adapter exists, it is
            // notified so the pager drops to zero pages.
            clearView();
            if (this.mAdapter != null) {
                this.viewPager.removeAllViews();
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void createImageAndCursor(String url, boolean isLast) {
        Context context = getContext();
        PhotoView image = new PhotoView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(lp);
        image.setOnClickListener(this.onImageClickListener);
        this.imageViewList.add(image);

        // A null url fails the first check and then counts as empty, so it still gets a page and a
        // dot but no image request.
        if (url != null && url.contains("http")) {
            imageLoader.displayImage(url, image, ImageUtil.getImageOptions());
        }else {
            if (!TextUtils.isEmpty(url)) {
                // A value without "http" is treated as a path relative to the image server, for
                // example "a/b.jpg" becomes HttpRequest.imgServerUrl + "a/b.jpg".
                String uuid = HttpRequest.imgServerUrl + url;
                imageLoader.displayImage(uuid, image, ImageUtil.getImageOptions());
            }
        }

        ImageView cursor = new ImageView(context);
        cursor.setImageResource(R.drawable.yuan0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Example with three dots: the first two end up with a left margin of 10 and a right
        // margin of 5, and the last with 10 on both sides, so adjacent dots sit 15 px apart.
        layoutParams.setMargins(10, 0, 10, 0);
        if (!isLast)
            layoutParams.rightMargin = cursorSpacing;

        cursor.setLayoutParams(layoutParams);

        this.cursorViewList.add(cursor);

        this.cursorLayout.addView(cursor);
    }

    /**
     * A null collection is treated as empty, which clears the gallery.
     */
    public void setImageUrls(Collection<String> urls) {
        this.urls.clear();

        if (urls != null) {
            this.urls.addAll(urls);
        }
        this.createContents();
    }

    /**
     * A position outside the list leaves every dot in the normal yuan0 state.
     */
    public void selectCursor(int position) {
        for (int i = 0; i < cursorViewList.size(); i++) {
            ImageView cursor = cursorViewList.get(i);
            if (i == position) {
                cursor.setImageResource(R.drawable.yuan1);
            } else {
                cursor.setImageResource(R.drawable.yuan0);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public onBannerClickListener getOnBannerClickListener() {
        return bannerClickListener;
    }

    public void setOnBannerClickListener(
            onBannerClickListener onBannerClickListener) {
        this.bannerClickListener = onBannerClickListener;
    }

    public int getSwitchInterval() {
        return switchInterval;
    }

    public void setSwitchInterval(int switchInterval) {
        this.switchInterval = switchInterval;
    }

    /**
     * listener that will be invoked when a image is clicked
     */
    private OnClickListener onImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AlbumView.this.bannerClickListener != null) {
                // Reports the pager's current item rather than looking up the clicked view, since
                // the visible page is the one that receives the click.
                AlbumView.this.bannerClickListener.onBannerClick(AlbumView.this.viewPager.getCurrentItem());
            }
        }
    };

    /**
     * listener that will be invoked when viewPager's page changed
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectCursor(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };



    public interface onBannerClickListener {

        /**
         * when click this banner, will called
         *
         * @param position
         */
        public void onBannerClick(int position);
    }

    /**
     * Empties only the three backing lists; createContents pairs this with removing dot and page
     * views and notifying the adapter.
     */
    public void clearView() {
        this.urls.clear();
        this.cursorViewList.clear();
        this.imageViewList.clear();
    }

    /**
     * Serves the prebuilt PhotoViews directly, using each view as its own page key.
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViewList.get(position));

            return imageViewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After a rebuild the list can be shorter than the position being destroyed, so
            // indexes past its end are skipped.
            if (AlbumView.this.imageViewList.size() - 1 >= position) {
                ImageView img = imageViewList.get(position);
                ((ViewPager) container).removeView(img);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The page count is the number of built PhotoViews, read while holding the lock on
            // urls.
            synchronized (AlbumView.this.urls) {
                return imageViewList.size();
            }
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page,
            // which the rebuild needs because the same adapter is reused across url lists.
            return PagerAdapter.POSITION_NONE;// 刷新viewpager
        }
    }
}
