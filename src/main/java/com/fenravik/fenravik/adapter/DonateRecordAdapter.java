/*
 * Binds donation records into rows showing amount, calories and time. money and calorie are shown
 * as given. ctime must be a numeric millisecond timestamp, or parseLong throws
 * NumberFormatException.
 */
package com.fenravik.fenravik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.DonateRecordBean;
import com.fenravik.fenravik.util.DateUtil;

import java.util.List;

public class DonateRecordAdapter extends BaseCommonAdapter<DonateRecordBean> {

	private Context context;
    public DonateRecordAdapter(Context context, List<DonateRecordBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }
    
    @SuppressLint("ResourceAsColor") public void convert(ViewHolder helper, DonateRecordBean item) {
    	TextView tv_money=helper.getView(R.id.tv_money);
    	TextView tv_ka=helper.getView(R.id.tv_ka);
    	TextView tv_times=helper.getView(R.id.tv_times);
    	tv_money.setText(item.money);
    	tv_ka.setText(item.calorie);
    	tv_times.setText(DateUtil.getStringByFormat(Long.parseLong(item.ctime),"yyyy-MM-dd HH:mm"));
    }

}
