/*
 * Binds one health report summary row per item, showing an icon, a label and three numbers chosen
 * by the item's type. Type 0 shows seconds as hours:minutes, types 1 to 4 show whole numbers, and
 * type 5 formats through MyMath.keep1point. For types 4 and 5, the middle column shows the minimum
 * with the min label instead of the average.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.HealthReportBean;
import com.fenravik.fenravik.util.MyMath;

import java.util.List;

public class RecentReportsAdapter extends BaseCommonAdapter<HealthReportBean> {
	private Context context;

	public RecentReportsAdapter(Context context, List<HealthReportBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder helper, HealthReportBean item) {
		ImageView iv_icon=helper.getView(R.id.iv_icon);
		TextView tv_hint=helper.getView(R.id.tv_hint);
		TextView tv_total_num=helper.getView(R.id.tv_total_num);
		
		TextView tv_av_num=helper.getView(R.id.tv_av_num);
		TextView tv_max_num=helper.getView(R.id.tv_max_num);
		TextView tv_av_hint=helper.getView(R.id.tv_av_hint);
		// For a type outside 0 to 5, these resource ids stay 0 and the three numbers stay "0".
		int DrawableId=0,hint_id=0,hint_av_id=0;
		String total_num="0",av_num="0",max_num="0";
		int type=item.getType();
		switch (type) {
		case 0:
			DrawableId=R.drawable.hr_sleep_icon_small;
			hint_id=R.string.sleep_hint;
			hint_av_id=R.string.average;
			total_num=getFormatTime(item.getTotal_num());
			av_num=getFormatTime(item.getAv_num());
			max_num=getFormatTime(item.getMax_num());
			break;
		case 1:
			DrawableId=R.drawable.hr_step_icon_small;
			hint_id=R.string.step_hint;
			hint_av_id=R.string.average;
			// The int cast truncates toward zero, so a total of 1234.9 is shown as "1234".
			total_num=(int) item.getTotal_num()+"";
			av_num=(int) item.getAv_num()+"";
			max_num=(int) item.getMax_num()+"";
			break;
		case 2:
			DrawableId=R.drawable.hr_run_icon_small;
			hint_id=R.string.run_hint;
			hint_av_id=R.string.average;
			total_num=(int) item.getTotal_num()+"";
			av_num=(int) item.getAv_num()+"";
			max_num=(int) item.getMax_num()+"";
			break;
		case 3:
			DrawableId=R.drawable.hr_heat_icon_small;
			hint_id=R.string.heat_hint;
			hint_av_id=R.string.average;
			total_num=(int) item.getTotal_num()+"";
			av_num=(int) item.getAv_num()+"";
			max_num=(int) item.getMax_num()+"";
			break;
		case 4:
			DrawableId=R.drawable.hr_heart_rate_icon_small;
			hint_id=R.string.heart_rate_hint;
			hint_av_id=R.string.min;
			total_num=(int) item.getTotal_num()+"";
			// The middle column is filled from the minimum here, matching the min label chosen
			// above.
			av_num=(int) item.getMin_num()+"";
			max_num=(int) item.getMax_num()+"";
			break;
		case 5:
			DrawableId=R.drawable.hr_temperature_icon_small;
			hint_id=R.string.temperature_hint;
			hint_av_id=R.string.min;
			total_num=MyMath.keep1point(item.getTotal_num());
			av_num=MyMath.keep1point(item.getMin_num());
			max_num=MyMath.keep1point(item.getMax_num());
			break;

		default:
			break;
		}
		// Icon and label resources are looked up only after the switch, so every type branch has
		// to assign all three ids.
		iv_icon.setImageDrawable(context.getResources().getDrawable(DrawableId));
		tv_hint.setText(context.getResources().getString(hint_id));
		tv_total_num.setText(total_num);
		
		tv_av_num.setText(av_num);
		tv_max_num.setText(max_num);
		tv_av_hint.setText(context.getResources().getString(hint_av_id));

	}

	/**
	 * 将秒数转换成 时:分 格式
	 */
	private String getFormatTime(double times) {
		// Fractional seconds are dropped by the cast. For example, 27000 seconds gives 7 hours and
		// 30 minutes, shown as "7:30". Minutes are not zero-padded, so 3660 seconds gives "1:1".
		int hours=(int)times/60/60;
		int mins=((int)times / 60)%60;
		String time = hours + ":" + mins;
		return time;
	}
}
