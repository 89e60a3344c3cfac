package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;

import java.util.List;

/**
 * The activity icons of one day in the log history calendar, one drawable id per cell.
 */
public class LogHistoryItemAdapter extends BaseCommonAdapter<Integer> {

	public LogHistoryItemAdapter(Context context, List<Integer> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, Integer item) {
		ImageView iv_icon = helper.getView(R.id.iv_icon);
		iv_icon.setImageResource(item);
	}
}
