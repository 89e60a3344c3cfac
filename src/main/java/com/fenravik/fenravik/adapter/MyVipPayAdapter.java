/*
 * Binds one membership payment record per list row. The title shows the day count from STARTDATE
 * to ENDDATE together with the amount paid. The row also shows the payment date, the validity
 * range and an expired marker. Expiry compares the day of nowTime with ENDDATE, so callers must
 * call setNowTime before rows are bound. type chooses how the pay-name label is filled.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.MyVipPayBean;
import com.fenravik.fenravik.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyVipPayAdapter extends BaseCommonAdapter<MyVipPayBean> {
	private Context context;
	/**
	 * Reference time for the expiry check, read on every bind and compared against each row's
	 * ENDDATE.
	 */
	private Long nowTime;
	/**
	 * Value 2 makes the label follow CONVERSIONSTATUS; any other value shows the plain pay-time
	 * label.
	 */
	private int type;

	public MyVipPayAdapter(Context context, List<MyVipPayBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder helper, MyVipPayBean item) {
		TextView tv_title=helper.getView(R.id.tv_title);
		TextView tv_pay_time=helper.getView(R.id.tv_pay_time);
		TextView tv_pay_name=helper.getView(R.id.tv_pay_name);
		TextView tv_validity=helper.getView(R.id.tv_validity);
		ImageView iv_valid=helper.getView(R.id.iv_valid);
		try {
			// If either date fails to parse, the exception is swallowed and the title text is not
			// set for this row.
			tv_title.setText(daysBetween(item.STARTDATE,item.ENDDATE)+context.getString(R.string.day)+" / "+item.TOTALPAY+context.getString(R.string.yuan));
		} catch (ParseException e) {
		}
		tv_pay_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.DATETIME), "yyyy-MM-dd"));
		
		tv_validity.setText(item.STARTDATE+" "+mContext.getString(R.string.to)+" "+item.ENDDATE);
		String[] str=item.ENDDATE.split("-");
		// ENDDATE is split into its year, month and day parts and rejoined as a yyyyMMdd number,
		// so numeric order matches date order. A row counts as expired only when today is strictly
		// after the end day, so the end day itself is still shown as valid.
		if(Long.parseLong(DateUtil.getStringByFormat(nowTime,"yyyyMMdd"))>Long.parseLong(str[0]+str[1]+str[2])){
			tv_title.setTextColor(context.getResources().getColor(R.color.gray_deep));
			iv_valid.setVisibility(View.VISIBLE);
		}else{
			tv_title.setTextColor(context.getResources().getColor(R.color.btn_orange));
			iv_valid.setVisibility(View.INVISIBLE);
		}
		if(type==2){
			// A status other than NEW or EXIST leaves the label text unchanged.
			if(item.CONVERSIONSTATUS.equals("NEW"))
				tv_pay_name.setText(R.string.new_date);
			else if(item.CONVERSIONSTATUS.equals("EXIST"))
				tv_pay_name.setText(R.string.exist_date);
		}else{
			tv_pay_name.setText(R.string.pay_time);
		}
		
	}

	
	
	public Long getNowTime() {
		return nowTime;
	}

	public void setNowTime(Long nowTime) {
		this.nowTime = nowTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SuppressWarnings("deprecation")
	private static int daysBetween(String smdate, String bdate)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(smdate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(bdate));
		long time2 = cal.getTimeInMillis();
		// The millisecond difference is divided by 86,400,000 and truncated, so an end date three
		// days after the start gives 3. An end date before the start gives a negative count.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		// Goes through a string to turn the long into an int; a count outside the int range would
		// throw NumberFormatException.
		return Integer.parseInt(String.valueOf(between_days));
	}

}
