/*
 * Binds each ClockRemind.Clock entry to a row that shows its time and label in two TextViews,
 * using the view lookup supplied by BaseCommonAdapter's ViewHolder.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.ClockRemind;

import java.util.List;

public class ClockRemindAdapter extends BaseCommonAdapter<ClockRemind.Clock> {

	public ClockRemindAdapter(Context context, List<ClockRemind.Clock> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, ClockRemind.Clock item) {
		TextView tv_time = (TextView) helper.getView(R.id.tv_time);
		TextView tv_label = (TextView) helper.getView(R.id.tv_label);

		// Both texts are replaced on every bind, so a reused row never shows another entry's time
		// or label.
		tv_time.setText(item.getTime());
		tv_label.setText(item.getLabel());
	}
}
