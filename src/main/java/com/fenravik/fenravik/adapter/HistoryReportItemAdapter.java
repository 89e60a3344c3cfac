/*
 * Builds one view per HistoryReportBean.Report, showing its time, a rank label and its score.
 * HistoryReportAdapter calls getView directly to fill a LinearLayout, passing null for both
 * convertView and parent.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.beans.HistoryReportBean;

import java.util.List;

/**
 *  历史 信息 item
 */
public class HistoryReportItemAdapter extends BaseAdapter{
	private Context context;
	private List<HistoryReportBean.Report> list;

	public HistoryReportItemAdapter(Context context,
			List<HistoryReportBean.Report> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused. That fits a caller
		// that passes null anyway, but each call costs a full inflation.
		View view = LayoutInflater.from(context).inflate(R.layout.item_history_report_item, null);
		TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
		TextView tv_rank = (TextView) view.findViewById(R.id.tv_rank);
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		HistoryReportBean.Report item = list.get(position);
		tv_data.setText(item.getTime());
		// Rankings 1 to 3 select rank1 to rank3. Any other value, such as 0 or 4, keeps the
		// generic rank string.
		String level = context.getString(R.string.rank);
		switch (item.getRanking()) {
		case 1:
			level = context.getString(R.string.rank1);
			break;
		case 2:
			level = context.getString(R.string.rank2);
			break;
		case 3:
			level = context.getString(R.string.rank3);
			break;
		default:
			break;
		}
		tv_rank.setText(level);
		tv_num.setText(item.getScore());
		return view;
	}
}
