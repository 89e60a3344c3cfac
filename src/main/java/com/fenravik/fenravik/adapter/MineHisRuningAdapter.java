/*
 * Binds run records to rows showing the distance text, the start time and the run's length. Start
 * and end times arrive as epoch-millisecond strings. The start time is formatted in the device's
 * default time zone, and timesFormat turns end minus start into hours, minutes and seconds.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.MineHisRuningBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MineHisRuningAdapter extends BaseCommonAdapter<MineHisRuningBean> {

    public MineHisRuningAdapter(Context context, List<MineHisRuningBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MineHisRuningBean item) {
        TextView tv_num_km = helper.getView(R.id.tv_num_km);
        TextView tv_date = helper.getView(R.id.tv_date);
        TextView tv_times = helper.getView(R.id.tv_times);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        tv_num_km.setText(item.getDistance());
        Date date = new Date();
        date.setTime(Long.parseLong(item.getStarttime()));
        tv_date.setText(sf.format(date));
        tv_times.setText(timesFormat(item.getStarttime(), item.getEndtime()));
    }

    /**
     * Fields are not zero-padded: start 0 and end 3725000 give hour 1, minute 3725000 % 3600000 /
     * 60000 = 2 and second 3725000 % 60000 / 1000 = 5, so the result is 1:2:5.
     */
    private String timesFormat(String starttime, String endtime) {
        long start = Long.parseLong(starttime);
        long end = Long.parseLong(endtime);
        long times = end - start;
        int hour = (int) (times / 1000 / 60 / 60);
        int min =  (int) (times % (1000 * 60 * 60) / 1000 / 60);
        int sec =  (int) (times % (1000 * 60)/1000);
        return hour + ":" + min + ":" + sec;
    }
}
