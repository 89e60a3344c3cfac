/*
 * Binds activity log rows by writing the start time and the times value as text. An icon chosen
 * from the entry's integer type is set as the left drawable of the time text.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.LogBean;

import java.util.List;

/**
 *	活动 数据
 */
public class LogDetailAdapter extends BaseCommonAdapter<LogBean>{
	private Context context;

	public LogDetailAdapter(Context context, List<LogBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, LogBean item) {
		TextView tv_time = (TextView) helper.getView(R.id.tv_time);
		TextView tv_times = (TextView) helper.getView(R.id.tv_times);
		tv_time.setText(item.getStart_time());
		tv_times.setText(item.getTimes());
		// The walking icon is both the starting value and the result for type 1. Types with no
		// case, such as 2, 4, negative values or anything above 14, therefore show as walking
		// entries.
		int drawable_res_id = R.drawable.wr_log_step_default_icon;
		int type = item.getType();
		// Each listed type sets its own icon. For example, type 8 gives the bicycle icon and type
		// 0 the sleep icon.
		switch (type) {
		case 0:
			drawable_res_id = R.drawable.wr_log_sleep_icon;
			break;
		case 1://步行
			drawable_res_id = R.drawable.wr_log_step_default_icon;
			break;
		case 3://闹钟
			drawable_res_id = R.drawable.wr_log_clock_icon;
			break;
		case 5:
			drawable_res_id = R.drawable.wr_log_run_default_icon;
			break;
		case 6:
			drawable_res_id = R.drawable.wr_log_step_icon;
			break;
		case 7:
			drawable_res_id = R.drawable.wr_log_run_icon;
			break;
		case 8://单车（活动）
			drawable_res_id = R.drawable.wr_log_bicycle_icon;
			break;
		case 9://椭圆机（活动）
			drawable_res_id = R.drawable.wr_log_elliptical_icon;
			break;
		case 10:
			drawable_res_id = R.drawable.wr_log_stairs_icon;
			break;
		case 11://有氧（活动）
			drawable_res_id = R.drawable.wr_log_aerobic_icon;
			break;
		case 12:
			drawable_res_id = R.drawable.wr_log_rowing_icon;
			break;
		case 13:
			drawable_res_id = R.drawable.wr_log_piloxing_icon;
			break;
		case 14://其它
			drawable_res_id = R.drawable.wr_log_misc_icon;
			break;
		default:
			break;
		}
		// All four drawable slots are set on every bind, so a reused row loses any icon it showed
		// for a different type.
		tv_time.setCompoundDrawablesWithIntrinsicBounds(drawable_res_id, 0, 0, 0);
	}
}
