/*
 * Finite pager adapter over a fixed list of ImageViews, one page each, whose click listener
 * reports the page position. When a page is created it registers the view with the JazzyViewPager
 * through setObjectForPosition. When a page is destroyed it removes the view found through
 * findViewFromObject, so both steps go through the same pager instance.
 */
package com.fenravik.fenravik.functionModule.Banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class PageViewAdapter extends PagerAdapter {

    private List<ImageView> listImageViews = null;
    private JazzyViewPager mJazzy;
    private Banner.OnClickViewPageListener onClickViewPageListener = null;


    public PageViewAdapter(List<ImageView> listImageViews, JazzyViewPager mJazzy) {
        this.listImageViews = listImageViews;
        this.mJazzy = mJazzy;
    }


    public void setOnClickViewPageListener(Banner.OnClickViewPageListener onClickViewPageListener) {
        this.onClickViewPageListener = onClickViewPageListener;
    }

    @Override
    public int getCount() {
        // The real item count, so paging stops at both ends, unlike CommonPagerAdapter.
        return listImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean result;
        // For an OutlineContainer the wrapped first child is compared, since instantiateItem
        // returns the bare ImageView.
        if (view instanceof OutlineContainer) {
            result = ((OutlineContainer) view).getChildAt(0) == object;
        } else {
            result = view == object;
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mJazzy.findViewFromObject(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mJazzy.setObjectForPosition(listImageViews.get(position), position);

        View view = listImageViews.get(position);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickViewPageListener != null) {
                    onClickViewPageListener.onClick(position);
                }
            }
        });

        // The page fills the container in both directions.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return listImageViews.get(position);
    }


}
