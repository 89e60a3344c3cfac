/*
 * Binds each ClassBean to a row showing a name, a check time and an in/out direction. The row at
 * position 0 shows CHECKTIME and DIRECTION as raw text. Later rows translate the direction to a
 * string resource and format CHECKTIME as yyyy/MM/dd HH:mm.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.ClassBean;
import com.fenravik.fenravik.util.DateUtil;

import java.util.List;

/**
 * 上课记录
 */
public class ClassRecordAdapter extends BaseCommonAdapter<ClassBean> {

    private Context context;

    public ClassRecordAdapter(Context context, List<ClassBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, ClassBean item) {
        TextView tv_address = (TextView) helper.getView(R.id.tv_address);
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);
        TextView tv_num = (TextView) helper.getView(R.id.tv_num);

        // Position 0 is bound differently: its CHECKTIME is shown as is and never parsed.
        if (helper.getPosition() == 0) {
            tv_address.setText(item.name);
            tv_time.setText(item.CHECKTIME);
            tv_num.setText(item.DIRECTION);
        } else {
            // 进场: IN 出场:  OUT
            if (item.DIRECTION.equals("OUT")) {
                tv_num.setText(R.string.out);
            } else if (item.DIRECTION.equals("IN")) {
                tv_num.setText(R.string.in);
            }
            tv_address.setText(item.name);
            // CHECKTIME must be numeric text here, or Long.parseLong throws NumberFormatException;
            // the number goes to DateUtil with the given pattern.
            tv_time.setText(DateUtil.getStringByFormat(Long.parseLong(item.CHECKTIME), "yyyy/MM/dd HH:mm"));
        }
    }
}
