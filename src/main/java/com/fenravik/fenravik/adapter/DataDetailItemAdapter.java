/*
 * Binds one WeekData entry: time, value with unit, a checked background, and a target marker with
 * orange text when a target is recorded. setUnit and setType must be called before views are
 * built, as DataDetailAdapter does. Type 1 values are seconds and are shown as hours and minutes.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean.WeekData;

import java.util.List;

public class DataDetailItemAdapter extends BaseCommonAdapter<WeekData> {

	private String unit;
	private int type;
	private Context context;
	public void setUnit(String unit){
		this.unit = unit;
	}
	public void setType(int type){
		this.type = type;
	};
	public DataDetailItemAdapter(Context context, List<WeekData> mDatas,
                                 int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder helper, WeekData item, int position) {
		super.convert(helper, item, position);
		
		TextView tv_time = helper.getView(R.id.tv_time);
		TextView tv_value = helper.getView(R.id.tv_value);
		TextView tv_line = helper.getView(R.id.tv_line);
		ImageView iv_target_img = helper.getView(R.id.iv_target_img);
		LinearLayout layout = (LinearLayout) tv_line.getParent();
		
		if(item.isChecked()){
			layout.setBackgroundResource(R.drawable.item_click_checked);
		}else{
			layout.setBackgroundResource(R.drawable.item_click_pale2trans);
		}
		
		tv_time.setText(item.getTime());
		
		if(type==1){
		// Seconds split into hours and minutes: 5400 gives 1 hour and 30 minutes.
		int total_time = Integer.parseInt(item.getValue());
		int hours = (int) (total_time / 3600);
		int mins = (int) (total_time / 60 % 60);

			tv_value.setText(hours + context.getString(R.string.sleep_unit_hour)+mins+unit);
		}else{
			tv_value.setText(item.getValue()+unit);
		}

		// getIsTarget must not be null; an empty string means the target was not reached.
		if (!item.getIsTarget().isEmpty()) {
			iv_target_img.setVisibility(View.VISIBLE);
			tv_value.setTextColor(context.getResources().getColor(R.color.orange));
			
		}else{
			iv_target_img.setVisibility(View.GONE);
			tv_value.setTextColor(context.getResources().getColor(R.color.gray_deep));
		}
		
		// The last entry has nothing below it, so its separator line is hidden.
		if(position+1 == mDatas.size()){
			tv_line.setVisibility(View.GONE);
		}else{
			tv_line.setVisibility(View.VISIBLE);
		}
	}
}
