/*
 * Binds point-history rows. Each row shows the source title, the creation date produced by
 * DateUtil from CREATE_TIME parsed as a long, and a count whose sign and colour depend on TYPE.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.IntegralDetailsBean;
import com.fenravik.fenravik.util.DateUtil;

import java.util.List;

/**
 * 	积分明细
 */
public class IntegralDetailsAdapter extends BaseCommonAdapter<IntegralDetailsBean>{
	private Context context;

	public IntegralDetailsAdapter(Context context, List<IntegralDetailsBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

	
	@Override
	public void convert(ViewHolder helper, IntegralDetailsBean item) {
		TextView tv_title = (TextView) helper.getView(R.id.tv_title);
    	TextView tv_ctime = (TextView) helper.getView(R.id.tv_ctime);
    	TextView tv_integral = (TextView) helper.getView(R.id.tv_integral);
    	
    	tv_title.setText(item.SOURCE);
    	// CREATE_TIME must be a numeric string. Long.parseLong throws NumberFormatException on
    	// null or non-digit text, which stops the bind.
    	tv_ctime.setText(DateUtil.getStringByFormat(Long.parseLong(item.CREATE_TIME), "yyyy-MM-dd"));
    	// TYPE "0" shows a plus sign in orange. Any other value, including an unexpected code,
    	// shows a minus in green, and a null TYPE throws here.
    	if (item.TYPE.equals("0")) { // 增加
    		tv_integral.setText("+"+item.COUNT);
    		tv_integral.setTextColor(context.getResources().getColor(R.color.btn_orange));
		}else{ // 减少
			tv_integral.setText("-"+item.COUNT);
			tv_integral.setTextColor(context.getResources().getColor(R.color.green_home));
		}
	}

	
}
