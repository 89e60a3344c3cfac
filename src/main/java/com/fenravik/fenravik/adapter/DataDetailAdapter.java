/*
 * Shows one row per period with its average value and, inside it, that period's WeekData entries
 * built by a DataDetailItemAdapter. Tapping an inner entry hands its WeekData to refreshUIData on
 * the hosting activity. The activity is chosen by type: 0 step, 1 sleep, 2 heat, 3 heart rate, 4
 * temperature. type and unit_resID are shared fields rewritten on every convert, so a click uses
 * the type of the row bound most recently. mContext must be the activity matching that type,
 * otherwise the cast in onClick fails.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.HeartRateActivity;
import com.fenravik.fenravik.activity.wristband.HeatActivity;
import com.fenravik.fenravik.activity.wristband.SleepActivity;
import com.fenravik.fenravik.activity.wristband.StepNumberActivity;
import com.fenravik.fenravik.activity.wristband.TemperatureActivity;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean.WeekData;

import java.util.List;

public class DataDetailAdapter extends BaseCommonAdapter<WristbandDataForDetailBean> implements View.OnClickListener{

	/**
	 * String resource for the unit, set by judgeUnit; an unknown type keeps whatever value the
	 * previous row left.
	 */
	private int unit_resID;
	private int type;
	
	public DataDetailAdapter(Context context, List<WristbandDataForDetailBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, WristbandDataForDetailBean item) {
		
		TextView tv_time = helper.getView(R.id.tv_time);
		TextView tv_num = helper.getView(R.id.tv_num);
		LinearLayout ll_viewGroup = helper.getView(R.id.ll_viewGroup);

		type = item.getType();
		judgeUnit(type);

		tv_time.setText(item.getTime_quantum());

		String unit = mContext.getResources().getString(unit_resID);

		switch (type) {
		case 1:
			// Sleep averages arrive in seconds; 27000 gives 27000/3600 = 7 hours and 27000/60 % 60
			// = 30 minutes.
			long l = Long.parseLong(item.getAv_value());// 如果是睡眠数据，所得到的是秒
			int hours = (int) (l / 60 / 60); // 得到小时
			int mins = (int) (l / 60 % 60); // 得到分钟

			tv_num.setText(hours + mContext.getResources().getString(R.string.sleep_unit_hour) + mins + unit);// 设置日平均值
			break;
		default:
			tv_num.setText(item.getAv_value() + unit);// 设置日平均值
			break;
		}
		
		List<WeekData> list = item.getItems();
		// The inner adapter serves only as a view factory here; its views are added to the row
		// directly rather than shown in a list.
		DataDetailItemAdapter adapter = new DataDetailItemAdapter(mContext, list, R.layout.item_wr_week_data_item);
		adapter.setUnit(unit);
		adapter.setType(type);
		// The outer row view can be recycled, so earlier inner views are cleared first to keep
		// them from piling up.
		ll_viewGroup.removeAllViews();
		
		// 添加内部项目
		for (int i = list.size() - 1; i >= 0; i--) {
			// No recycled view is passed, so every entry gets a fresh view whose position i is the
			// entry's index in the list.
			LinearLayout view = (LinearLayout) adapter.getView(i, null, null);
			ll_viewGroup.addView(view);
			// Newest first, so entry 0 is the bottom one and the only one without a line under it.
			view.findViewById(R.id.tv_line).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
			view.setOnClickListener(this);
			// The tag carries the WeekData that onClick reads back.
			view.setTag(list.get(i));
		}
	}

	@SuppressWarnings("deprecation")
	private void judgeUnit(int type) {
		switch (type) {// 0:Step; 1:Sleep; 2:Heat; 3:HeartRate; 4:Temp
		case 0:
			unit_resID = R.string.step_unit;
			break;
		case 1:
			unit_resID = R.string.sleep_unit_min;
			break;
		case 2:
			unit_resID = R.string.heat_unit;
			break;
		case 3:
			unit_resID = R.string.heart_rate_unit;
			break;
		case 4:
			unit_resID = R.string.temperature_unit;
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The view is one of the inner entry views, tagged with its WeekData in convert.
		WeekData bean = (WeekData) v.getTag();
		switch (type) {
		case 0:// 计步
			((StepNumberActivity)mContext).refreshUIData(bean);//根据Item的类型刷新上面的图标
			break;
		case 1:// 睡眠
			((SleepActivity)mContext).refreshUIData(bean);
			break;
		case 2:// 热量
			((HeatActivity)mContext).refreshUIData(bean);
			break;
		case 3:// 心率
			((HeartRateActivity)mContext).refreshUIData(bean);
			break;
		case 4:// 体温
			((TemperatureActivity)mContext).refreshUIData(bean);
			break;
		default:
			break;
		}
	}
}
