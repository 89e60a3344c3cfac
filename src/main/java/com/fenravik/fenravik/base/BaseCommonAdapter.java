/*
 * Adapts a list of items for an AdapterView. getView obtains a reused or new row through
 * ViewHolder and then calls the three-argument convert with that row, the item and the position.
 * The three-argument convert forwards to the two-argument one, so a subclass overrides whichever
 * it needs; the defaults bind nothing.
 */
package com.fenravik.fenravik.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类重写 convert(helper, item) 或 convert(helper, item, position) 绑定一行。
 */
public class BaseCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private LayoutInflater mInflater;
	private final int mItemLayoutId;

	public BaseCommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(context);
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * 换成新数据并刷新列表
	 */
	public void refresh(List<T> datas) {
		// The list reference is replaced, not copied. A null list is allowed and shows zero rows.
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow position rather than identity after a refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder helper = ViewHolder.get(mInflater, convertView, parent, mItemLayoutId, position);
		convert(helper, getItem(position), position);
		return helper.getConvertView();
	}

	public void convert(ViewHolder helper, T item) {
	}

	public void convert(ViewHolder helper, T item, int position) {
		convert(helper, item);
	}
}
