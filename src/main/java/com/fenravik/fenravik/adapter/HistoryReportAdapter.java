/*
 * Lists history report periods, each with its time range, its average score and a nested set of
 * report rows built by HistoryReportItemAdapter. Tapping a nested row returns its timestamp to the
 * host activity as result code 1 and finishes that activity. The context must therefore be a
 * HistoryReportsActivity, or the casts in onClick fail.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.HealthReportsActivity;
import com.fenravik.fenravik.activity.wristband.HistoryReportsActivity;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.HistoryReportBean;

import java.util.List;

/**
 *	历史 信息
 */
public class HistoryReportAdapter extends BaseCommonAdapter<HistoryReportBean> implements View.OnClickListener{

	public HistoryReportAdapter(Context context, List<HistoryReportBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HistoryReportBean item) {
		TextView tv_time = (TextView) helper.getView(R.id.tv_time);
		TextView tv_num = (TextView) helper.getView(R.id.tv_num);
		LinearLayout ll_viewGroup = (LinearLayout)helper.getView(R.id.ll_viewGroup);
		tv_time.setText(item.getTime_quantum());
		tv_num.setText(item.getAv_score());
		List<HistoryReportBean.Report> list = item.getReports();
		// The item adapter is used only to build views. Its getView output is added straight into
		// the LinearLayout rather than attached to a list view.
		HistoryReportItemAdapter adapter = new HistoryReportItemAdapter(mContext, list);
		// The row may be reused from another period, so its old nested rows are removed first;
		// otherwise rows from earlier periods would pile up.
		ll_viewGroup.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			LinearLayout view = (LinearLayout) adapter.getView(i, null, null);
			ll_viewGroup.addView(view);
			// The timestamp is stored as a Long tag because onClick casts the tag back to Long. A
			// different type here would throw ClassCastException on tap.
			view.setTag(Long.valueOf(list.get(i).getmTimestamp()));
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		long timestamp = (Long) v.getTag();
		Intent intent = new Intent(mContext, HealthReportsActivity.class);
		intent.putExtra("timestamp", timestamp);
		((HistoryReportsActivity)mContext).setResult(1, intent);
		((HistoryReportsActivity)mContext).finish();
	}
}
