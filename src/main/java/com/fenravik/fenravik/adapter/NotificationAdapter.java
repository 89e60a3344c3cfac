/*
 * Binds each notification row with its message text and its ctime rendered by DateUtil as a
 * yyyy-MM-dd date.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.NotificationBean;
import com.fenravik.fenravik.util.DateUtil;

import java.util.List;

public class NotificationAdapter extends BaseCommonAdapter<NotificationBean> {

	public NotificationAdapter(Context context, List<NotificationBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, NotificationBean item) {
		TextView tv_title=helper.getView(R.id.tv_title);
		TextView tv_time=helper.getView(R.id.tv_time);
		tv_title.setText(item.message);
		// Only the date part is shown, so two notifications from the same day show identical
		// times.
		tv_time.setText(DateUtil.getStringByFormat(item.ctime, "yyyy-MM-dd"));
	}
	


}
