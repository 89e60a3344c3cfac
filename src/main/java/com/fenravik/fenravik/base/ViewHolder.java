/*
 * Caches the child views of one list row. Each holder sets itself as its row's tag, so a recycled
 * row yields the same holder and each child id is looked up only once per row. get() either
 * inflates a new row, reuses the tagged holder with an updated position, or wraps a view that has
 * no holder.
 */
package com.fenravik.fenravik.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用 ViewHolder：缓存 item 布局里找过的控件，挂在 convertView 的 tag 上复用。
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(View convertView, int position) {
		mConvertView = convertView;
		mPosition = position;
		// This tag is what get() later checks. Any other setTag on the row would replace it and
		// force a fresh holder on the next reuse.
		mConvertView.setTag(this);
	}

	/**
	 * 取得 convertView 的 ViewHolder；convertView 为空时按 layoutId 新建，
	 * 不是由 ViewHolder 管理的 convertView 则直接包装它
	 */
	public static ViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			// Inflated with attachToRoot false so the adapter view adds the row itself. The
			// overload below passes a null parent.
			return new ViewHolder(inflater.inflate(layoutId, parent, false), position);
		}
		if (convertView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Only the position changes, because the cached children belong to this same row view.
			holder.mPosition = position;
			return holder;
		}
		return new ViewHolder(convertView, position);
	}

	public static ViewHolder get(LayoutInflater inflater, View convertView, int layoutId,
			int position) {
		return get(inflater, convertView, null, layoutId, position);
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * 通过控件 id 取控件，找过的缓存起来
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id stores null, so it is searched again on the next call. The unchecked
			// cast fails at the caller if the view type is wrong.
			mViews.put(viewId, view);
		}
		return (T) view;
	}
}
