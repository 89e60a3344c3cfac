/*
 * Binds each ContractBean into a list row showing its name with used and remaining counts, its pay
 * date, its validity range, and a marker image shown when the contract is used up or past its end
 * date. Expiry is judged against nowTime, so the caller must call setNowTime before rows are
 * bound.
 */
package com.fenravik.fenravik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.ContractBean;
import com.fenravik.fenravik.util.DateUtil;

import java.util.List;

public class ContractAdapter extends BaseCommonAdapter<ContractBean> {

	/**
	 * Reference time for the expiry check, passed to DateUtil as a millisecond timestamp the same
	 * way DATETIME is.
	 */
	private Long nowTime;

    private Context context;
    public ContractAdapter(Context context, List<ContractBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context=context;
    }
    
    @SuppressLint("ResourceAsColor") public void convert(ViewHolder helper, ContractBean item) {
    	TextView tv_title=helper.getView(R.id.tv_title);
    	ImageView iv_valid=helper.getView(R.id.iv_valid);
		TextView tv_pay_time=helper.getView(R.id.tv_pay_time);
		TextView tv_validity=helper.getView(R.id.tv_validity);

		// Used count is QUANTITY minus RESTQUANTITY, so a quantity of 10 with 3 remaining reads as
		// 7 used and 3 left.
		tv_title.setText(item.INVOICENAME+"/"+item.QUANTITY+context.getString(R.string.knob)+ context.getString(R.string.rel_up)+(item.QUANTITY-item.RESTQUANTITY)+"，"+ context.getString(R.string.surplus)+ item.RESTQUANTITY+"）");
		tv_pay_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.DATETIME),"yyyy-MM-dd"));
		tv_validity.setText(item.STARTDATE+ mContext.getString(R.string.to)+item.ENDDATE);
		// ENDDATE must be in yyyy-MM-dd form; its three parts are joined into a yyyyMMdd number so
		// that numeric order matches calendar order.
		String[] str=item.ENDDATE.split("-");

		if(item.RESTQUANTITY>0){
			// Strictly greater, so the end day itself still counts as valid; only a later day
			// grays the title and shows the marker.
			if(Long.parseLong(DateUtil.getStringByFormat(nowTime,"yyyyMMdd"))>Long.parseLong(str[0]+str[1]+str[2])){
				tv_title.setTextColor(context.getResources().getColor(R.color.gray_deep));
				iv_valid.setVisibility(View.VISIBLE);
			}else{
				tv_title.setTextColor(context.getResources().getColor(R.color.btn_orange));
				iv_valid.setVisibility(View.INVISIBLE);
			}

		}else{
			tv_title.setTextColor(context.getResources().getColor(R.color.gray_deep));
			iv_valid.setVisibility(View.VISIBLE);
		}
    }

	public Long getNowTime() {
		return nowTime;
	}

	public void setNowTime(Long nowTime) {
		this.nowTime = nowTime;
	}
}
