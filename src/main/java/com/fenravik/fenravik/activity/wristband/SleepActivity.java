/*
 * Shows the wristband's sleep data: the sleep goal, a per-minute sleep chart for one chosen day, a
 * dial with that day's sleep total, and a list of weekly day totals that grows by one earlier week
 * each time the list footer is pulled. Day totals are fetched on a worker thread that runs its own
 * Looper, and parseData turns them into one list entry per week. Minute data arrives through a
 * MinuteDataRequest callback. Results reach the main thread through the handler's message codes,
 * which refresh the list, draw the chart, hide spinners and chain the first week's load into the
 * week before it. currentStartTime holds the paging position between loads.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.DataDetailAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.BarGraphViewForSleep;
import com.fenravik.fenravik.widget.ParamScaleView;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * 睡眠数据
 */
public class SleepActivity extends BaseActivity implements PullToRefreshView.OnFooterLoadListener {
    private ParamScaleView paramScaleView;
    private TextView tv_target_num, tv_hour, tv_minute, tv_light_times, tv_deep_times;
    private BarGraphViewForSleep barGraphView;


    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private SimpleDateFormat sf;
    private DataDetailAdapter adapter;
    /**
     * Weeks in load order: the current week first, then each earlier week appended. The adapter
     * reads this same list, so items are only added on the handler's thread.
     */
    private ArrayList<WristbandDataForDetailBean> list;
    /**
     * Filled by md.handleSleepData in the minute-data callback and read by setChartData when
     * message 1 arrives.
     */
    private List<ChartData> chartDatas;
    /**
     * Created once and reused, because updataSkinTempParams asks this same object for
     * getSleep_times after a chart has been drawn.
     */
    private MinuteDataRequest md;

    /**
     * Both values are in seconds. currentStartTime is the first day of the last week loaded and is
     * the anchor each footer load steps back from. currentEndTime is the upper bound given to
     * parseData, which is now for the first week.
     */
    private long currentStartTime, currentEndTime;//pull上拉图表加载的起始beginTime

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    /**
     * 初始化view
     */
    @Override
    protected void initialize() {
        contentView(R.layout.ac_sleep);
        findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.finishActivityAnimation(SleepActivity.this);
            }
        });
        findViewById(R.id.tv_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SleepActivity.this, ChartActivity.class);
                // ChartActivity is told which chart to show through the "tag" extra.
                intent.putExtra("tag", ChartType.SLEEP.value());
                AnimationUtil.startActivityAnimation(SleepActivity.this, intent);
            }
        });
        paramScaleView = (ParamScaleView) findViewById(R.id.paramScaleView);
        tv_target_num = findTextViewById(R.id.tv_target_num);
        tv_hour = findTextViewById(R.id.tv_hour);
        tv_minute = findTextViewById(R.id.tv_minute);
        tv_light_times = findTextViewById(R.id.tv_light_times);
        tv_deep_times = findTextViewById(R.id.tv_deep_times);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        barGraphView = (BarGraphViewForSleep) findViewById(R.id.barGraphViewForSleep);

        // Only loading older weeks from the footer is enabled; pulling down to refresh is off.
        mPullToRefreshView.setPullRefreshEnable(false);
        mPullToRefreshView.setOnFooterLoadListener(this);
        // The goal is in seconds, so a sleepgoal of 27000 shows 7 hours 30 minutes. With no goal
        // model the label falls back to 8 hours 0 minutes, matching the 480-minute default in
        // initProgress.
        DailyGoalModel crrentModel = BMApplication.getUserData().crrentModel;
        if (crrentModel != null) {
            int sleep_times = crrentModel.sleepgoal;
            int hours = sleep_times / 60 / 60;
            int mins = sleep_times / 60 % 60;
            tv_target_num.setText(hours + getString(R.string.sleep_unit_hour) + mins + getString(R.string.sleep_unit_min));
        } else {
            tv_target_num.setText("8" + getString(R.string.sleep_unit_hour) + "0" + getString(R.string.sleep_unit_min));
        }

        // initData runs first so the adapter and list exist before day data arrives. The minute
        // request uses the current time, so the chart first shows today.
        initData();
        obtainDayData(true, true);
        obtainMinData(System.currentTimeMillis());
    }

    /**
     * 获取分钟数据
     */

    private void obtainMinData(final long dayime) {
        showProgress();

        showProgress();
        if (md == null) {
            md = new MinuteDataRequest();
        }
        // The callbacks reach the activity only through the handler: message 1 draws the chart and
        // closes the spinner, and message 100 only closes it.
        md.setCallBack(new MinuteDataCallBack() {
            @Override
            public void OnSuccess(ArrayList<MinuteData> minutesData) {
                chartDatas = md.handleSleepData(minutesData);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void OnFailed(String msg) {
                handler.sendEmptyMessage(100);
            }
        });

        // dayime is in milliseconds. refreshUIData passes a day's start and initialize passes the
        // current time.
        md.getSleepWindowMinuteData(dayime);

    }

    /**
     * 获取更多的天数据
     *
     * @param isFirst 是否是第一次加载数据
     */
    private void obtainDayData(boolean isFirst, final boolean isDialog) {
        if (isDialog)
            showProgress();
        long startTime, endTime;
        if (isFirst) {

            Calendar cd = Calendar.getInstance(Locale.getDefault());
            int weekday = cd.get(Calendar.DAY_OF_WEEK);//星期的Int表现形式 1、代表星期天 ；2、代表星期一
            // For the current week, day totals are requested only up to the end of yesterday;
            // today's total is added separately through getTodayData.
            endTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000 - 1;//昨天23:59:59

            // Today's local midnight.
            long msTime = TimeUtil.getDayStart(System.currentTimeMillis());
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday is remapped to 8 so
            // that weekday - 2 is the number of days since Monday: on a Wednesday (4) the start is
            // today's midnight minus 2 days, and on a Sunday it is minus 6 days.
            weekday = weekday == 1 ? 8 : weekday;
            startTime = msTime / 1000 - (24 * 3600 * (weekday - 2));
            // On a Monday the week has no day before today, so the range is today's start alone.
            endTime = Math.max(endTime, startTime);

            // The first week's end bound is now, so parseData makes rows up to and including
            // today.
            currentStartTime = startTime;
            currentEndTime = System.currentTimeMillis() / 1000;

        } else {
            // Each later load steps back exactly seven days from the previous start and requests
            // the range from that day to the start of its seventh day. The result is saved as the
            // new paging position.
            startTime = currentStartTime - (24 * 3600 * 7);
            endTime = startTime + (24 * 3600 * 6);

            currentStartTime = startTime;
            currentEndTime = endTime;
        }
        final long finalStartTime = startTime;
        final long finalEndTime = endTime;
        // Read after the branch, so parseData gets now for the first week and the seventh day's
        // start for earlier weeks.
        final long weekEnd = currentEndTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper, and Looper.loop keeps the thread alive
                // until the callback calls looper.quit().
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                ParamsTotalSum pts = new ParamsTotalSum();
                pts.setCallBack(new ParamsTotalSumDataCallBack() {
                    @Override
                    public void OnSuccess(TreeSet<DayTotalDataModel> set) {
                        Message msg = handler.obtainMessage();
                        // Message 99 ends the footer's loading state whether or not data came
                        // back.
                        msg.what = 99;
                        handler.sendMessage(msg);
                        if (set != null) {
                            // Only the first load adds today's total, because its request stopped
                            // at yesterday. After parseData, message 2 sets the dial to the week's
                            // last day and starts loading the previous week.
                            if (isFirst) {
                                DayTotalDataModel model = getTodayData();
                                if (model != null) set.add(model);
                                parseData(set, finalStartTime, weekEnd);
                                msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else parseData(set, finalStartTime, weekEnd);

                        } else {
                            //没有任何数据
                            msg = handler.obtainMessage();
                            // A null set is treated as no more data: a toast is shown and further
                            // footer loads are disabled.
                            msg.what = 98;
                            handler.sendMessage(msg);
                            if (isDialog) handler.sendEmptyMessage(100);
                            mPullToRefreshView.setLoadMoreEnable(false);

                        }
                        looper.quit();


                    }
                });
                pts.getDayData(finalStartTime, finalEndTime);
                Looper.loop();
            }
        }).start();
    }

    /**
     * 获取当天数据
     */
    private DayTotalDataModel getTodayData() {
        // Queries the SDK directly for totals from today's midnight to now, in seconds. It returns
        // the set's last element, or null when the set is null or empty.
        long endTime = System.currentTimeMillis() / 1000;
        long startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
        DayTotalDataModel model = null;
        TreeSet<DayTotalDataModel> set = ClingSdk.getDayTotalList(startTime, endTime);
        if (set != null) {
            if (set.size() > 0) {
                model = set.last();
            }
        }
        return model;
    }


    private void parseData(TreeSet<DayTotalDataModel> set, long weekStart, long weekEnd) {
        // Runs on the worker thread. It first creates a zero-valued row for each day of the week,
        // then copies real totals from the set into matching rows, so days the SDK did not report
        // stay at 0.
        if (list == null) list = new ArrayList<>();
        if (sf == null) sf = new SimpleDateFormat("MM/dd");
        final WristbandDataForDetailBean bean = new WristbandDataForDetailBean();
        bean.setType(1);

        List<WristbandDataForDetailBean.WeekData> mDatas=new ArrayList<>();
        long total_value=0;
        int total_size=0;
        long i=weekStart;

        // weekEnd is rounded down to its day's start so the loop includes that day. With a Monday
        // start and weekEnd on a Wednesday afternoon, rows are made for Monday, Tuesday and
        // Wednesday.
        long end = TimeUtil.getDayStart(weekEnd * 1000) / 1000;
        for (; i <= end; i += 24 * 3600) {
            WristbandDataForDetailBean.WeekData report = new WristbandDataForDetailBean().new WeekData();
            Date date = new Date();
            long beginTime = TimeUtil.getDayStart(i * 1000);
            date.setTime(beginTime);
            String time = sf.format(date);
            report.setTime(time);
            report.setmTimestamp(beginTime / 1000);
            report.setValue("0");
            report.setmDistanceTotal(0);
            report.setmSportsTimeTotal(0);
            report.setIsTarget("");
            mDatas.add(report);
        }
        for (DayTotalDataModel d:set) {
            for (int j=0;j<mDatas.size();j++) {
                WristbandDataForDetailBean.WeekData report = mDatas.get(j);

                // A model fills a row only when its day-start seconds equal the row's timestamp
                // exactly.
                if (report.getmTimestamp() == d.mDayBeginTime) {
                    Date date = new Date();

                    date.setTime(d.mDayBeginTime * 1000);
                    String time = sf.format(date);
                    report.setTime(time);
                    report.setmTimestamp(d.mDayBeginTime);
                    report.setValue(d.mSleepTotal + "");
                    String isTarget = "";
                    // mSleepTotal and the user's sleep goal are in seconds; the target is met at
                    // the goal or more (28800 s, 480 minutes, when the user has no goal).
                    DailyGoalModel goal = BMApplication.getUserData().crrentModel;
                    if ((goal != null ? goal.sleepgoal : 28800) <= d.mSleepTotal) isTarget = "1";
                    report.setIsTarget(isTarget);
                    total_value+=d.mSleepTotal;

                    // Both values are milliseconds divided into whole-day counts, so the row is
                    // pre-checked when it falls on today.
                    long t=TimeUtil.getDayStart(System.currentTimeMillis())/86400000L;
                    long t1=date.getTime()/86400000L;
                    if(t==t1) report.setChecked(true);

                    // Only days with sleep count toward the average's divisor; a zero total adds
                    // nothing to total_value either way.
                    if(d.mSleepTotal>0) total_size+=1;
                }
            }
        }
        bean.setItems(mDatas);
        // The label is the first row's MM/dd, or the first and last labels joined by a dash when
        // the week has more than one row.
        String time_quantum = mDatas.get(0).getTime();
        if (mDatas.size() > 1)
            time_quantum = mDatas.get(0).getTime() + "-" + mDatas.get(mDatas.size() - 1).getTime();
        bean.setTime_quantum(time_quantum);
        // Avoids dividing by zero when no day had sleep. For example, days of 25200 and 28800
        // seconds average to 27000; the long division drops any fraction.
        if (total_size == 0) total_size = 1;
        bean.setAv_value((total_value / total_size) + "");
        // The list backs the adapter, so the bean is added on the handler's thread. Messages 0 and
        // 2 are queued after this post, so they see the new bean.
        handler.post(new Runnable() {
            @Override
            public void run() {
                list.add(bean);
            }
        });
        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(100);
    }

    /**
     * 初始化图表
     */
    private void initMyChart() {
        barGraphView.setYParams(300, 3);
        barGraphView.setxGridLineCount(0);
        barGraphView.setShowYAxis(false);

        // Wake, light and deep sleep use the sleep colour at increasing opacity.
        barGraphView.setWake_color(R.color.sleep_color_translucence_20);
        barGraphView.setLight_color(R.color.sleep_color_translucence_50);
        barGraphView.setDeep_color(R.color.sleep_color_translucence_80);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        paramScaleView.setScale(0);
        paramScaleView.setDrawable_resID(R.drawable.wr_sleep_icon);
        paramScaleView.setCompleted_color_resID(R.color.sleep_color);
        initMyChart();
        // The adapter is handed this same list object, so parseData's adds followed by
        // notifyDataSetChanged are what update the view.
        list = new ArrayList<>();
        adapter = new DataDetailAdapter(this, list, R.layout.item_history_reports);
        listView.setAdapter(adapter);
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Footer loads fetch the week before currentStartTime without a progress dialog.
        obtainDayData(false, false);
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * activity. The codes are: 0 refreshes the list, 1 draws the chart, 2 shows the first week's
     * last day and loads the week before, 98 reports no more data, 99 ends footer loading, and 100
     * hides progress.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    setChartData();
                    dismissProgress();
                    break;
                case 2:
                    // list.get(0) is the current week: parseData posted its add to this queue
                    // before sending message 2, so the add has already run.
                    List<WristbandDataForDetailBean.WeekData> items = list.get(0).getItems();
                    initProgress(items.get(items.size() - 1));
                    obtainDayData(false, true);
                    break;
                case 98:
                    showToast(getString(R.string.str_load_finish));
                    break;
                case 99:
                    mPullToRefreshView.onFooterLoadFinish();
                    break;
                case 100:
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 设置图表数集合
     */

    public void setChartData() {
        // Draws chartDatas from the last minute-data request, then fills the light and deep
        // duration labels from the same request.
        barGraphView.setData(chartDatas);
        barGraphView.invalidate();
        Log.d("barGraphView", "画图结束");
        updataSkinTempParams();
    }

    /**
     * 选中某天的记录并刷新界面
     *
     * @param bean 历史记录对象
     */
    public void refreshUIData(WristbandDataForDetailBean.WeekData bean) {
        Date date = new Date();
        // The row's day start is in seconds and is converted to milliseconds for both the log and
        // the minute request.
        date.setTime(bean.getmTimestamp() * 1000);
        Log.d("请求分钟数据时间：", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        obtainMinData(bean.getmTimestamp() * 1000);
        initProgress(bean);
        // Across all loaded weeks, the rows with this day start are checked and every other row is
        // unchecked. Message 0 then redraws the list.
        for (WristbandDataForDetailBean wb : list) {
            for (WristbandDataForDetailBean.WeekData weekData : wb.getItems()) {
                weekData.setChecked(false);
                if (weekData.getmTimestamp() == bean.getmTimestamp()) {
                    weekData.setChecked(true);
                }
            }
        }
        handler.sendEmptyMessage(0);

    }

    /**
     * 更新睡眠深度参数值
     */
    private void updataSkinTempParams() {
        // Durations are in seconds. Index 0 fills the light label and index 1 the deep label, as
        // hours:minutes without zero padding, so 5430 shows 1:30 and 3660 shows 1:1.
        int[] sleep_times = md.getSleep_times();
        for (int i = 0; i < sleep_times.length; i++) {
            int time = sleep_times[i];
            int hours = time / 3600;
            int mins = time % 3600 / 60;
            TextView textView = null;
            switch (i) {
                case 0:
                    textView = tv_light_times;
                    break;
                case 1:
                    textView = tv_deep_times;
                    break;
                default:
                    break;
            }
            textView.setText(hours + ":" + mins);
        }
    }

    public void initProgress(WristbandDataForDetailBean.WeekData bean) {
        Log.d("WeekData", "睡眠时间：" + bean.getValue());
        // The goal is in minutes: 480 by default, otherwise the sleepgoal seconds divided by 60.
        int t_value = 480;
        DailyGoalModel crrentModel = BMApplication.getUserData().crrentModel;
        if (crrentModel != null) {
            t_value = crrentModel.sleepgoal / 60;
        }
        String value = bean.getValue();
        // The value string holds seconds, and the integer division to minutes happens before the
        // float conversion. For 25200 seconds this gives 420 minutes and a scale of 420 / 480 =
        // 0.875, shown as 7 hours 0 minutes.
        float val = Integer.parseInt(value) / 60;
        paramScaleView.setScale(val / t_value);
        paramScaleView.invalidate();
        int hours = (int) val / 60;
        int mins = ((int) val) % 60;
        tv_hour.setText(hours + "");
        tv_minute.setText(mins + "");
    }
}
