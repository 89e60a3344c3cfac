/*
 * Shows a wristband's skin-temperature history: a list with one item per week, filled day by day
 * and growing backwards a week at a time, plus a 96-slot chart and cold/normal/hot durations for
 * one chosen day. Day totals for each week range are fetched on a worker thread. parseData turns
 * each result into one list item and hands it to the main thread through the handler's message
 * codes. The first load covers this week up to now, and message 2 then requests the week before it
 * at once; older weeks come from footer loads. Tapping a day through refreshUIData reloads the
 * minute data, the chart and the shown value for that day.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.DataDetailAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MyMath;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.ParamScaleView;
import com.tortavia.clingsdk.ClingSdk;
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
 * 温度
 */
public class TemperatureActivity extends BaseActivity implements PullToRefreshView.OnFooterLoadListener {

    private PullToRefreshView mPullToRefreshView;

    private ListView listView;
    private DataDetailAdapter adapter;

    private ParamScaleView paramScaleView;
    private TextView tv_temperature_num;

    private TextView tv_cold, tv_normal, tv_hot;

    private LineChart mChart;

    private MinuteDataRequest minuteDataRequest;
    private ArrayList<Entry> chartDatas;


    private ArrayList<WristbandDataForDetailBean> list;
    /**
     * Both are seconds since the epoch. Each obtainDayData run overwrites them with the range it
     * is about to request, and parseData reads them to build that week's day rows.
     */
    private long currentStartTime;//返回数据中的第一天(周)开始于此
    private long currentEndTime;//-----------------结束于此
    private SimpleDateFormat dateFormat;
    /**
     * Each day-data worker holds this lock from setting the range until its callback quits the
     * looper, so range requests and updates of currentStartTime/currentEndTime happen one at a
     * time. The week that message 2 requests waits here until the first load has finished.
     */
    private final Object dayDataLock = new Object();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    @Override
    protected void initialize() {
        contentView(R.layout.ac_temperature);

        findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.finishActivityAnimation(TemperatureActivity.this);
            }
        });

        findViewById(R.id.tv_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TemperatureActivity.this, ChartActivity.class);
                intent.putExtra("tag", ChartType.TEMPERATURE.value());
                AnimationUtil.startActivityAnimation(TemperatureActivity.this, intent);
            }
        });

        paramScaleView = (ParamScaleView) findViewById(R.id.paramScaleView);
        tv_temperature_num = findTextViewById(R.id.tv_temperature_num);

        tv_cold = findTextViewById(R.id.tv_cold);
        tv_normal = findTextViewById(R.id.tv_normal);
        tv_hot = findTextViewById(R.id.tv_hot);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (ListView) findViewById(R.id.listView);

        mChart = (LineChart) findViewById(R.id.lineChar);

        // Only the footer gesture, which loads older weeks, is used; pulling down to refresh is
        // off.
        mPullToRefreshView.setPullRefreshEnable(false);
        mPullToRefreshView.setOnFooterLoadListener(this);

        // initData must run before the day load, because it creates the list and adapter that
        // parseData and the handler use.
        initData();
        obtainDayData(true, true);

        // The chart starts on today's minute data; refreshUIData later switches it to a tapped
        // day.
        obtainMinData(System.currentTimeMillis());
    }

    // 请求分钟数据
    private void obtainMinData(long dayime) {
        // dayime is a millisecond time inside the wanted day. The one request object is reused and
        // gets a new callback on every call. Its results reach the handler as message 1 (draw the
        // chart) or message 100 (only hide the progress).
        showProgress();
        if (null == minuteDataRequest) {
            minuteDataRequest = new MinuteDataRequest();
        }
        minuteDataRequest.setCallBack(new MinuteDataCallBack() {
            @Override
            public void OnSuccess(ArrayList<MinuteData> list) {
                // chartDatas is written here on the callback's thread and read by setChartData on
                // the main thread once message 1 is handled.
                chartDatas = minuteDataRequest.handleTemperatureData(list);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void OnFailed(String info) {
                Message msg = handler.obtainMessage();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        });
        minuteDataRequest.getMinuteData(dayime);
    }

    /**
     * 请求天数数据
     */
    private void obtainDayData(boolean isFirst, boolean isDialog) {
        if (isDialog) {
            showProgress();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (dayDataLock) {
                // The worker gets its own Looper and blocks in Looper.loop below until the
                // day-data callback quits it. This keeps the thread alive, and the lock held,
                // until the result has been handled.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                long startTime, endTime;
                if (isFirst) {
                    // DAY_OF_WEEK runs from SUNDAY=1 and MONDAY=2 up to SATURDAY=7. Sunday is
                    // moved to 8 so it counts as the seventh day of a week that starts on Monday.
                    int current_week = Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_WEEK);
                    endTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000 - 1;//昨天
                    // Today's local midnight in ms.
                    long temp = TimeUtil.getDayStart(System.currentTimeMillis());
                    if (current_week == Calendar.SUNDAY) {
                        current_week = 8;
                    }
                    // Steps back to this Monday's midnight in seconds: on a Wednesday (4) that is
                    // today minus 2 days, and on a Sunday (8) it is today minus 6 days.
                    startTime = temp / 1000 - 86400 * (current_week - 2);//本周一
                    // On a Monday the week has no day before today, so the range is today's start alone.
                    endTime = Math.max(endTime, startTime);
                    currentStartTime = startTime;
                    // The row range ends now rather than at the requested end, so parseData also
                    // builds today's row, which getTodayData then fills.
                    currentEndTime = System.currentTimeMillis() / 1000;
                } else {
                    // With the current start at Monday midnight M, the next request runs from M
                    // minus 7 days to six days later: the previous Monday through the start of the
                    // previous Sunday.
                    startTime = currentStartTime - 604800;//再往前七天的整数时间戳0点0分
                    endTime = startTime + 518400;//再往前的六天
                    currentStartTime = startTime;
                    currentEndTime = endTime;
                }
                ParamsTotalSum paramsTotalSum = new ParamsTotalSum();
                paramsTotalSum.setCallBack(new ParamsTotalSumDataCallBack() {

                    @Override
                    public void OnSuccess(TreeSet<DayTotalDataModel> set) {
                        // Message 99 ends the footer's loading state whether or not a set came
                        // back.
                        Message msg = handler.obtainMessage();
                        msg.what = 99;
                        handler.sendMessage(msg);
                        if (null != set) {
                            // The first request stops at yesterday, so today's running total is
                            // fetched separately and added to the set.
                            if (isFirst) {
                                DayTotalDataModel model = getTodayData();
                                if (null != model) {
                                    set.add(model);
                                }
                            }
                            // parseData runs on this worker thread and passes the finished week to
                            // the main thread only through the handler.
                            parseData(set);
                            if (isFirst) {
                                msg = handler.obtainMessage();
                                // Message 2 shows today's value and chains the request for the
                                // previous week.
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } else {
                            //已经到边界了
                            msg = handler.obtainMessage();
                            msg.what = 98;
                            handler.sendMessage(msg);
                            handler.sendEmptyMessage(100);
                            // Once the SDK returns no set, footer loading is switched off, so no
                            // earlier weeks are requested.
                            mPullToRefreshView.setLoadMoreEnable(false);
                        }
                        // Ends Looper.loop above, so the thread finishes and releases dayDataLock.
                        looper.quit();
                    }
                });
                paramsTotalSum.getDayData(startTime, endTime);
                Looper.loop();
                }
            }
        }).start();
    }

    /**
     * Asks the SDK directly for totals from today's local midnight to now, both in seconds. It
     * returns the set's last element, or null when the set is null or empty.
     */
    private DayTotalDataModel getTodayData() {
        long endTime, startTime;
        endTime = System.currentTimeMillis() / 1000;
        startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
        TreeSet<DayTotalDataModel> set = ClingSdk.getDayTotalList(startTime, endTime);
        if (set != null) {
            if (set.size() > 0) {
                return set.last();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds one list item for the range currentStartTime..currentEndTime. It first makes a
     * zero-valued row for each calendar day, then fills each row whose day start equals a returned
     * model's mDayBeginTime. It relies on obtainDayData having set the range for this request.
     */
    private void parseData(TreeSet<DayTotalDataModel> set) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (null == dateFormat) {
            dateFormat = new SimpleDateFormat("MM/dd");//设置要转换成的日期格式
        }
        WristbandDataForDetailBean bean = new WristbandDataForDetailBean();
        bean.setType(4);
        List<WristbandDataForDetailBean.WeekData> mDatas = new ArrayList<>();
        float total_value = 0;
        int total_size = 0;


        long dayTimestamp = currentStartTime;//返回的是0点0.000分的时间戳
        // Rows run up to the start of the end day. On a first load on a Wednesday that gives
        // Monday, Tuesday and Wednesday (3 rows); each older week gives 7 rows.
        long end = TimeUtil.getDayStart(currentEndTime * 1000) / 1000;
        while (dayTimestamp <= end) {//填充
            WristbandDataForDetailBean.WeekData report = new WristbandDataForDetailBean().new WeekData();
            Date date = new Date();// 这里创建一个日期Date类的一个对象。
            // Each step is normalised to its day start, so row timestamps exactly equal the
            // models' mDayBeginTime, which the matching below relies on.
            long beginTime = TimeUtil.getDayStart(dayTimestamp * 1000);
            date.setTime(beginTime);
            String time = dateFormat.format(date);
            report.setTime(time);
            report.setmTimestamp(beginTime / 1000);
            report.setValue("0");
            report.setmDistanceTotal(0);
            report.setmSportsTimeTotal(0);
            String isTarget = "";
            report.setIsTarget(isTarget);
            mDatas.add(report);
            dayTimestamp = dayTimestamp + 86400;
        }

        for (DayTotalDataModel d : set) {

            for (int j = 0; j < mDatas.size(); j++) {
                WristbandDataForDetailBean.WeekData report = mDatas.get(j);

                // A day with no matching model keeps the value "0" set above.
                if (report.getmTimestamp() == d.mDayBeginTime) {
                    Date date = new Date();// 这里创建一个日期Date类的一个对象。
                    date.setTime(d.mDayBeginTime * 1000);
                    String time = dateFormat.format(date);
                    report.setTime(time);
                    report.setmTimestamp(d.mDayBeginTime);
                    report.setValue("" + MyMath.keep1point(d.mSkinTemperature));
                    String isTarget = "";
                    report.setIsTarget(isTarget);

                    total_value += d.mSkinTemperature;
                    // Both sides are local midnights in ms, divided into whole days, so only
                    // today's row is marked as selected.
                    long today = TimeUtil.getDayStart(System.currentTimeMillis()) / 86400000L;
                    long datetime = (date.getTime()) / 86400000L;
                    if (today == datetime) {
                        report.setChecked(true);
                    }

                    // Only positive readings add to the divisor, so days without a reading don't
                    // pull the average down: readings of 36.0 and 36.4 in a week with five empty
                    // days average 36.2.
                    if(d.mSkinTemperature>0){
                        total_size++;
                    }
                }
            }
        }
        bean.setItems(mDatas);

        // The label is the first day alone, or "first-last" in MM/dd form when the week has more
        // than one row.
        String time_quantum = mDatas.get(0).getTime();
        if (mDatas.size() > 1) {
            time_quantum = mDatas.get(0).getTime() + "-" + mDatas.get(mDatas.size() - 1).getTime();
        }
        bean.setTime_quantum(time_quantum);
        // Guards the division when no day has a reading, which gives an average of 0.
        if (total_size == 0) total_size = 1;
        bean.setAv_value(MyMath.keep1point(total_value / total_size));
        // The adapter's backing list is changed only on the main thread. Posting the add before
        // message 0 on the same handler makes it run before the list refresh, and before message 2
        // reads list.get(0).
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

    private void initData() {
        paramScaleView.setScale(1);
        paramScaleView.setDrawable_resID(R.drawable.wr_temperature_icon);
        paramScaleView.setCompleted_color_resID(R.color.temperature_color);

        list = new ArrayList<>();
        adapter = new DataDetailAdapter(this, list, R.layout.item_history_reports);
        listView.setAdapter(adapter);

        initLineChart();
    }

    /**
     * footer action
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Loads the week before the oldest one shown, without the progress dialog.
        obtainDayData(false, false);
    }

    /**
     * 初始化折线图
     */
    private void initLineChart() {
        mChart.clear();
        mChart.setDrawGridBackground(false);
        // no description text
        mChart.setDescription("");
        mChart.setNoDataTextDescription("No data");

        // disable touch gestures
        mChart.setTouchEnabled(false);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        // All 96 x slots are passed to the formatter below, which blanks every label except five.
        xAxis.setLabelsToSkip(0);

        XAxisValueFormatter formatter = new XAxisValueFormatter() {
            @Override
            public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                String value;
                // This spreads 24 hours over 96 slots, about a quarter hour each, and labels only
                // indices 0, 23, 47, 71 and 95 as hours 0, 6, 12, 18 and 24.
                if (i == 0) {
                    value = "0";
                } else if (i == 23) {
                    value = "6";
                } else if (i == 47) {
                    value = "12";
                } else if (i == 71) {
                    value = "18";
                } else if (i == 95) {
                    value = "24";
                } else {
                    value = "";
                }
                Log.d("x轴下标", "value:" + value + "----index:" + i);
                return value;
            }
        };

        xAxis.setValueFormatter(formatter);

        YAxis rightAxis = mChart.getAxisRight();
        // The right axis carries the temperature labels, starting at 0 with three ticks. The left
        // axis is set up the same way but disabled.
        rightAxis.setStartAtZero(true);
        rightAxis.setLabelCount(3, false);
        rightAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));// 虚线颜色
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridLineWidth(1);
        rightAxis.setDrawAxisLine(false);

        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setSpaceTop(0f);
        rightAxis.setSpaceBottom(0f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setStartAtZero(true);
        leftAxis.setLabelCount(3, false);
        leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));// 虚线颜色
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1);
        leftAxis.setDrawAxisLine(false);

        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setSpaceTop(0f);
        leftAxis.setSpaceBottom(0f);
        leftAxis.setEnabled(false);

        // A zero-length animation draws the line at once.
        mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
        mChart.getLegend().setEnabled(false);
    }


    /**
     * 设置折线数据
     */
    public void setChartData() {

        // The x labels are the indices 0 to 95; the formatter set in initLineChart turns them into
        // hour marks.
        ArrayList<String> xVals = new ArrayList<String>();
        int count = 96;
        for (int i = 0; i < count; i++) {
            xVals.add("" + i);
        }
        // These are the entries from the last minute-data result. setChartData is called only from
        // message 1, after chartDatas has been set.
        ArrayList<Entry> yVals = chartDatas;

        // If the chart already holds a dataset, its values are swapped in place; otherwise a
        // filled cubic line is built. Message 1 runs initLineChart, which clears the chart, just
        // before this.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals);
            mChart.getData().setXVals(xVals);
            mChart.invalidate();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setDrawCubic(true);
            set1.setCubicIntensity(0.2f);

            set1.setColor(getResources().getColor(R.color.temperature_color));

            set1.setDrawCircles(false);

            // A line width of 0 with fill turned on draws the data as a filled area. A fill alpha
            // of 221 out of 255 keeps it mostly opaque.
            set1.setLineWidth(0f);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setVisible(true);
            set1.setFillColor(getResources().getColor(R.color.temperature_color));
            set1.setFillAlpha(221);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            // set data
            mChart.setData(data);
            mChart.invalidate();
        }
        // The cold/normal/hot times come from the same request object, so they belong to the day
        // just drawn.
        updataSkinTempParams();
    }

    private void updataSkinTempParams() {
        // Each entry is a duration in minutes; index 0 is cold, 1 normal and 2 hot. It is shown as
        // hours:minutes without zero padding, so 125 becomes 2:5.
        int[] skin_temp = minuteDataRequest.getSkin_temp();
        int time, hours, mins;
        TextView textView;
        for (int i = 0; i < skin_temp.length; i++) {
            time = skin_temp[i];
            hours = time / 60;
            mins = time % 60;
            textView = null;
            switch (i) {
                case 0:
                    textView = tv_cold;
                    break;
                case 1:
                    textView = tv_normal;
                    break;
                case 2:
                    textView = tv_hot;
                    break;
            }
            textView.setText(hours + ":" + mins);
        }
    }

    /**
     * Selects a day. It reloads the chart for that day (converting the timestamp from seconds to
     * ms) and shows the day's value. It then moves the checked mark to the row with the same day
     * start across all loaded weeks and refreshes the list.
     */
    public void refreshUIData(WristbandDataForDetailBean.WeekData bean) {
        Date date = new Date();
        date.setTime(bean.getmTimestamp() * 1000);
        Log.d("请求分钟数据时间：", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        obtainMinData(bean.getmTimestamp() * 1000);
        initProgress(bean);

        for (WristbandDataForDetailBean wb : list) {
            // This local list shadows the field and holds one week's rows.
            List<WristbandDataForDetailBean.WeekData> list = wb.getItems();
            for (WristbandDataForDetailBean.WeekData weekData : list) {
                weekData.setChecked(false);
                if (weekData.getmTimestamp() == bean.getmTimestamp()) {
                    weekData.setChecked(true);
                }
            }
        }
        handler.sendEmptyMessage(0);
    }

    public void initProgress(WristbandDataForDetailBean.WeekData bean) {
        Log.d("WeekData", "肤温：" + bean.getValue());
        tv_temperature_num.setText(bean.getValue() + "");
    }


    /**
     * Created on the main thread while the activity is built, so all handling here runs on the UI
     * thread. Codes: 0 refreshes the list, 1 draws the chart, 2 finishes the first load, 98 shows
     * the end-of-data toast, 99 ends the footer load and 100 hides the progress.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    adapter.notifyDataSetChanged();//刷新视图列表内容
                    break;
                case 1:
                    initLineChart();
                    setChartData();
                    dismissProgress();
                    break;
                case 2:
                    // list.get(0) is the current week, because the first load adds it before
                    // sending this message; its last row is today.
                    List<WristbandDataForDetailBean.WeekData> list_week = list.get(0).getItems();
                    initProgress(list_week.get(list_week.size() - 1));
                    // Fetches the week before this one right away, so the screen opens with two
                    // weeks.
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
            }
        }
    };

}
