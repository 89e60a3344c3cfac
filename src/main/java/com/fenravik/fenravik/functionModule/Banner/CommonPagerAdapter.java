/*
 * Base pager adapter that inflates one item view per data entry up front. It serves them over
 * Integer.MAX_VALUE pages by taking the position modulo the entry count. Subclasses fill each view
 * in convert, which runs from the constructor, and clicks report the entry index to the listener
 * that Banner forwards.
 */
package com.fenravik.fenravik.functionModule.Banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fenravik.fenravik.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonPagerAdapter<T> extends PagerAdapter {

    /**
     * One view per entry, in data order; instantiateItem hands out the same view for every
     * position with the same remainder.
     */
    private List<View> listViews;

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    //点击监听
    private Banner.OnClickViewPageListener onClickViewPageListener = null;


    public CommonPagerAdapter(List<T> mDatas, int itemLayoutId, Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        // convert is called from here, inside the super constructor, so fields a subclass sets in
        // its own constructor are not yet assigned when convert runs.
        initData();
    }

    // 存放View
    private void initData() {
        listViews = new ArrayList<View>();
        for (int i = 0; i < mDatas.size(); i++) {
            View view = mInflater.inflate(mItemLayoutId, null);
            ViewHolder viewHolder = getViewHolder(i, view);
            // The view that convert returns is the one stored, not necessarily the inflated one.
            view = convert(viewHolder, getItem(i), i);
            listViews.add(view);
        }

    }

    public void setOnClickViewPageListener(Banner.OnClickViewPageListener onClickViewPageListener) {
        this.onClickViewPageListener = onClickViewPageListener;
    }


    @Override
    public int getCount() {
        // Near-endless page count for the pager; getNum gives the real entry count.
        return Integer.MAX_VALUE;
    }

    public int getNum() {
        return mDatas.size();
    }


    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean result;
        if (view instanceof OutlineContainer) {
            result = ((OutlineContainer) view).getChildAt(0) == object;
        } else {
            result = view == object;
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // E.g. position 1073741827 with 5 entries gives entry 2. An empty list would divide by
        // zero, which Banner avoids by never attaching an empty adapter.
        final int newPosition = position % listViews.size();

        View view = listViews.get(newPosition);
        ViewParent vp = view.getParent();
        // A view can have only one parent, and destroyItem leaves views in the container, so the
        // reused view is detached before being added again.
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }


        // A new listener replaces the old one each time the view is placed. It reports the entry
        // index, not the pager position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickViewPageListener != null) {
                    onClickViewPageListener.onClick(newPosition);
                }
            }
        });

        container.addView(view);

        return view;
    }


    public View convert(ViewHolder helper, T item, int position) {
        return helper.getConvertView();
    }

    private ViewHolder getViewHolder(int position, View convertView) {
        return ViewHolder.get(mInflater, convertView, mItemLayoutId, position);
    }


}
