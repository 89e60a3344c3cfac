/*
 * Binds one day of log history to a list row. The row background depends on whether the day lies
 * in the future, two labels show the week and day text, and a nested grid shows exactly six icon
 * cells. The icons come from the bean's activity flags in a fixed order, capped at six and padded
 * with a transparent placeholder. The list is then handed to a new LogHistoryItemAdapter, and Util
 * sizes the grid to its children.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;
import com.fenravik.fenravik.beans.LogHistoryBean;
import com.fenravik.fenravik.util.Util;
import com.fenravik.fenravik.widget.MyLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LogHistoryAdapter extends BaseCommonAdapter<LogHistoryBean> {

    /**
     * Kept so convert can pass it to the nested grid adapter.
     */
    private Context context;

    public LogHistoryAdapter(Context context, List<LogHistoryBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, final LogHistoryBean item) {
        TextView tv_week = helper.getView(R.id.tv_week);
        TextView tv_day = helper.getView(R.id.tv_day);
        GridView gv_gridView = helper.getView(R.id.gv_gridView);
        MyLinearLayout ll_all = helper.getView(R.id.ll_all);
        // Future days use grid_view_trans; all other days use grid_view_click_white2trans.
        if (item.isFuture()) {
            ll_all.setBackgroundResource(R.drawable.grid_view_trans);
        } else {
            ll_all.setBackgroundResource(R.drawable.grid_view_click_white2trans);
        }
        tv_week.setText(item.getWeek_time());
        tv_day.setText(item.getDay_time());
        List<Integer> list = new ArrayList<Integer>();
        // Flags are checked in this fixed order, and each adds at most one icon while fewer than
        // six are held, so later flags drop out once six are set. Automatic and manual walking
        // share one icon, as do automatic and manual running. For example, sleep, action_run and
        // manual cycling give the sleep, run and bicycle icons in that order.
        if (item.isSleep() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_sleep_icon);
        }
        if (item.isAction_walk() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_step_default_icon);
        }
        if (item.isRemind() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_clock_icon);
        }
        if (item.isAction_run() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_run_default_icon);
        }
        if (item.isManual_action_walk() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_step_default_icon);
        }
        if (item.isManual_action_run() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_run_default_icon);
        }
        if (item.isManual_action_cycling() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_bicycle_icon);
        }
        if (item.isManual_action_elliptical() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_elliptical_icon);
        }
        if (item.isManual_action_stairs() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_stairs_icon);
        }
        if (item.isManual_action_aerobic() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_aerobic_icon);
        }
        if (item.isManual_action_rowing() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_rowing_icon);
        }
        if (item.isManual_action_piloxing() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_piloxing_icon);
        }
        if (item.isManual_action_misc() && list.size() < 6) {
            list.add(R.drawable.wr_timeline_misc_icon);
        }
        // Pads with grid_view_trans1 up to six entries so every row's grid has the same cell
        // count; with the three icons in the example above, three placeholders are added.
        if (list.size() < 6) {
            //这样会有个空的指定
            int size = list.size();
            for (int i = size; i < 6; i++) {
                list.add(R.drawable.grid_view_trans1);
            }
        }

        // A new item adapter is built on every bind, so a recycled row does not keep the previous
        // day's icons.
        LogHistoryItemAdapter adapter = new LogHistoryItemAdapter(context, list, R.layout.item_log_history_item);
        gv_gridView.setAdapter(adapter);
        // Runs after setAdapter so the height is worked out from the six cells just supplied.
        Util.setGridViewHeightBasedOnChildren(gv_gridView);
    }
}
