/*
 * Shows the wearer's heart rate as a list of weekly day-by-day summaries and a filled line chart
 * of one day's minute data. Weekly totals come from ParamsTotalSum on a worker thread that runs
 * its own Looper until the callback arrives. Each finished week goes through parseData into the
 * list. Minute data comes from the shared MinuteDataRequest and feeds the chart and the zone-time
 * labels. Callbacks report back through the handler message codes 0, 1, 2, 98, 99 and 100, so
 * views are touched on the main thread. Pulling the footer loads the week before the oldest one
 * loaded.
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
import com.github.mikephil.charting.components.Legend;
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
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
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

public class HeartRateActivity extends BaseActivity implements PullToRefreshView.OnFooterLoadListener {

    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private DataDetailAdapter adapter;
    /**
     * One WristbandDataForDetailBean per loaded week, in load order: the current week first, then
     * each earlier week. Items are added only through handler.post, so the adapter sees changes on
     * the main thread.
     */
    private ArrayList<WristbandDataForDetailBean> list;
    private ParamScaleView paramScaleView;
    private TextView tv_heart_rate_num,tv_warm_up,tv_fat_burning,tv_strengthen_heart_lung,tv_strengthen_myodynamia;
    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    @Override
    protected void initialize() {

        contentView(R.layout.ac_heart_rate);

        findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.finishActivityAnimation(HeartRateActivity.this);
            }
        });
        findViewById(R.id.tv_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HeartRateActivity.this, ChartActivity.class);
                intent.putExtra("tag", ChartType.HEART_RATE.value());
                AnimationUtil.startActivityAnimation(HeartRateActivity.this, intent);
            }
        });

        paramScaleView= (ParamScaleView) findViewById(R.id.paramScaleView);

        tv_heart_rate_num=findTextViewById(R.id.tv_heart_rate_num);
        tv_warm_up=findTextViewById(R.id.tv_warm_up);
        tv_fat_burning=findTextViewById(R.id.tv_fat_burning);
        tv_strengthen_heart_lung=findTextViewById(R.id.tv_strengthen_heart_lung);
        tv_strengthen_myodynamia=findTextViewById(R.id.tv_strengthen_myodynamia);

        mPullToRefreshView= (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView= (ListView)findViewById(R.id.listView);
        mChart = (LineChart) findViewById(R.id.lineChar);
        // Only footer loading is used here, to page back one week at a time; pulling down to
        // refresh is switched off.
        mPullToRefreshView.setPullRefreshEnable(false);
        mPullToRefreshView.setOnFooterLoadListener(this);
        // initData must run first because it creates list, adapter and the chart setup that the
        // two requests below write into.
        initData();
        obtainDayData(true,true);
        // The chart starts with today's minute data; the time is passed in milliseconds.
        obtainMinData(System.currentTimeMillis());
    }

    /**
     * A single request object is reused for every day picked, and updataHeartRateParams reads its
     * zone totals after each success.
     */
    private MinuteDataRequest md;
    private void obtainMinData(long dayime){
        showProgress();
        if(md==null)
            md=new MinuteDataRequest();
        // The callback is replaced on every call, so only the latest assignment receives the
        // result.
        md.setCallBack(new MinuteDataCallBack() {
            @Override
            public void OnSuccess(ArrayList<MinuteData> list) {
                // The converted entries are kept in chartDatas and drawn later by message 1 on the
                // main thread; a failure sends 100 only to hide the progress.
                chartDatas = md.handleHeatrRateData(list);
                Message msg=handler.obtainMessage();
                msg.what=1;
                handler.sendMessage(msg);
            }

            @Override
            public void OnFailed(String info) {
                Message msg=handler.obtainMessage();
                msg.what=100;
                handler.sendMessage(msg);
            }
        });
        md.getMinuteData(dayime);
    }

    /**
     * Bounds of the most recently requested week, in seconds; the next footer load steps back from
     * currentStartTime.
     */
    private long currentStartTime,currentEndTime;
    /**
     * Guards the read-modify-write of currentStartTime/currentEndTime, because the first load and
     * a footer load can run on separate threads at once.
     */
    private final Object weekLock = new Object();
    private void obtainDayData(final boolean isFirst,boolean isDialog){
        if(isDialog)
            showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker gets its own Looper and blocks in Looper.loop() below until the
                // OnSuccess callback calls quit, which keeps the thread alive while the request is
                // outstanding.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                long startTime, endTime;
                final long weekStart, weekEnd;
                // The bounds are copied into weekStart/weekEnd inside the lock so parseData builds
                // rows for this request's week even if another request changes the shared fields
                // meanwhile.
                synchronized (weekLock) {
                if (isFirst) {
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    // DAY_OF_WEEK runs Sunday=1 to Saturday=7; mapping Sunday to 8 makes week_day
                    // - 2 the number of days since Monday. On a Wednesday (4) the start moves back
                    // 2 days to Monday's start, and endTime is the last second of Tuesday.
                    int week_day = calendar.get(Calendar.DAY_OF_WEEK);
                    endTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000 - 1;
                    startTime = TimeUtil.getDayStart(System.currentTimeMillis());
                    if (week_day == 1)
                        week_day = 8;
                    startTime = startTime / 1000 - ((week_day - 2) * 24 * 60 * 60);
                    // On a Monday the week has no day before today, so the range is today's start alone.
                    endTime = Math.max(endTime, startTime);
                    currentStartTime = startTime;
                    // The displayed current week ends now, so parseData still adds a row for today
                    // even though the request range stops before today.
                    currentEndTime= System.currentTimeMillis() / 1000;
                } else {
                    // An earlier week is Monday to Sunday: the start is 7 days before the previous
                    // start and the end is 6 days after it, at the start of that Sunday. parseData
                    // then covers all seven days.
                    startTime = currentStartTime - 7 * 24 * 60 * 60;
                    endTime = startTime + 6 * 24 * 60 * 60;
                    currentStartTime = startTime;
                    currentEndTime = endTime;
                }
                weekStart = currentStartTime;
                weekEnd = currentEndTime;
                }

                ParamsTotalSum pts=new ParamsTotalSum();
                pts.setCallBack(new ParamsTotalSumDataCallBack() {
                    @Override
                    public void OnSuccess(TreeSet<DayTotalDataModel> set) {
                        // Message 99 ends the footer loading animation first, whatever the result.
                        Message msg=handler.obtainMessage();
                        msg.what=99;
                        handler.sendMessage(msg);
                        if (set != null) {
                            // In the first load, today's totals are read straight from ClingSdk
                            // and added to the set because the request stopped before today.
                            if (isFirst) {
                                DayTotalDataModel model=getTodayData();
                                if(model!=null)
                                    set.add(model);
                                parseData(set, weekStart, weekEnd);
                                msg=handler.obtainMessage();
                                msg.what=2;
                                handler.sendMessage(msg);
                            } else {
                                parseData(set, weekStart, weekEnd);
                            }
                        } else {
                            // A null set means no further data: the user is told loading is
                            // finished, the progress is hidden and footer loading is turned off.
                            msg=handler.obtainMessage();
                            msg.what=98;
                            handler.sendMessage(msg);
                            handler.sendEmptyMessage(100);
                            mPullToRefreshView.setLoadMoreEnable(false);
                        }
                        // Quitting lets Looper.loop() return so the worker thread can end.
                        looper.quit();
                    }
                });
                // Times are in seconds.
                pts.getDayData(startTime, endTime);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Returns the last entry ClingSdk holds between today's start and now, or null when there is
     * none.
     */
    private DayTotalDataModel getTodayData(){
        long endTime = System.currentTimeMillis() / 1000;
        long startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
        TreeSet<DayTotalDataModel> set = ClingSdk.getDayTotalList(startTime, endTime);
        DayTotalDataModel model=null;
        if(set!=null&&set.size()>0){
            model=set.last();
        }
        return model;
    }

    private SimpleDateFormat sf;
    /**
     * This runs on the worker thread with the bounds of its own request. It adds one week bean to
     * list, then posts 0 to refresh the adapter and 100 to hide the progress.
     */
    private void parseData(TreeSet<DayTotalDataModel> set, long weekStart, long weekEnd) {
        // Created lazily because this runs on a worker thread and may be the first use.
        if(list==null)
            list=new ArrayList<>();
        if(sf==null)
            sf = new SimpleDateFormat("MM/dd");
        final WristbandDataForDetailBean bean = new WristbandDataForDetailBean();
        bean.setType(3);

        List<WristbandDataForDetailBean.WeekData> mDatas = new ArrayList<>();
        long total_value = 0;
        int total_size = 0;
        long beginTime,time;
        String t;
        WristbandDataForDetailBean.WeekData report;
        Date date;
        // One zero-valued row per day, from weekStart through the day containing weekEnd.
        // Timestamps are in seconds at local day start.
        for (long i = weekStart, end = TimeUtil.getDayStart(weekEnd * 1000) / 1000; i <= end; i += 24 * 60 * 60) {
            report = new WristbandDataForDetailBean().new WeekData();
            date = new Date();
            beginTime = TimeUtil.getDayStart(i * 1000);
            date.setTime(beginTime);
            t = sf.format(date);
            report.setTime(t);
            report.setmTimestamp(beginTime / 1000);
            report.setValue("0");
            report.setmDistanceTotal(0);
            report.setmSportsTimeTotal(0);
            t = "";
            report.setIsTarget(t);
            mDatas.add(report);
        }

        // Each returned day is matched to a row by exact equality of its day-start seconds;
        // entries outside the week match no row and are dropped.
        for (DayTotalDataModel d : set) {
            for (int i = 0; i < mDatas.size(); i++) {
                report = mDatas.get(i);
                if (report.getmTimestamp() == d.mDayBeginTime) {
                    time = d.mDayBeginTime;
                    date = new Date();
                    date.setTime(time * 1000);
                    t = sf.format(date);
                    report.setTime(t);
                    report.setmTimestamp(d.mDayBeginTime);
                    report.setValue(d.mHeartRate + "");
                    t = "";
                    report.setIsTarget(t);
                    // Every matched day adds to the total, but only days with a heart rate above
                    // zero are counted, so empty days do not lower the average. Values 70, 0 and
                    // 80 give 150/2 = 75.
                    total_value += d.mHeartRate;
                    // Both sides are whole days since the epoch, so only the row for today is
                    // preselected as checked.
                    long t1 = TimeUtil.getDayStart(System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
                    long t2 = date.getTime() / (24 * 60 * 60 * 1000);
                    if (t1 == t2)
                        report.setChecked(true);
                    if(d.mHeartRate>0) {
                        total_size++;
                    }
                }
            }
        }
        bean.setItems(mDatas);

        // Gives a single "MM/dd", or "MM/dd-MM/dd" for a range. This needs at least one row, which
        // holds whenever weekStart is not after the last day.
        String time_quantum = mDatas.get(0).getTime();
        if (mDatas.size() > 1) {
            time_quantum = mDatas.get(0).getTime() + "-" + mDatas.get(mDatas.size() - 1).getTime();
        }
        bean.setTime_quantum(time_quantum);
        // Keeps the division below from dividing by zero when no day has a reading; the average is
        // then 0.
        if(total_size==0){
            total_size=1;
        }
        // Integer division, so the average is truncated: 151/2 gives 75.
        bean.setAv_value((total_value/total_size)+"");
        // The add is posted to the main thread, and message 0 is queued after it, so the adapter
        // refresh sees the new week.
        handler.post(new Runnable() {
            @Override
            public void run() {
                list.add(bean);
            }
        });

        Message msg=handler.obtainMessage();
        msg.what=0;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(100);
    }

    private void initData() {

        // A placeholder fill level shown until initProgress sets the real ratio.
        paramScaleView.setScale(0.6f);
        paramScaleView.setDrawable_resID(R.drawable.wr_heart_rate_icon);
        paramScaleView.setCompleted_color_resID(R.color.heart_rate_color);

        list=new ArrayList<>();
        adapter=new DataDetailAdapter(HeartRateActivity.this,list,R.layout.item_history_reports);
        listView.setAdapter(adapter);
        initLineChart();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Loads the week before currentStartTime without a progress dialog; message 99 ends the
        // footer state.
        obtainDayData(false,false);
    }

    private void initLineChart() {
        mChart.clear();
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("No data");
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setLabelsToSkip(0);

        XAxisValueFormatter formatter=new XAxisValueFormatter() {
            @Override
            public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                // The 96 points span a day, so only indices 0, 23, 47, 71 and 95 get labels, and
                // those read as hours 0, 6, 12, 18 and 24. Every other index is blanked.
                if(i==0||i==23||i==47||i==71||i==95){
                }else{
                    s="";
                }
                if(i==0)
                    s="0";
                if(i==23)
                    s="6";
                if(i==47)
                    s="12";
                if(i==71)
                    s="18";
                if(i==95)
                    s="24";
                Log.d("x轴下标","value:"+s+"----index:"+i);
                return s;
            }
        };
        xAxis.setValueFormatter(formatter);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setStartAtZero(true);
        rightAxis.setLabelCount(2,false);
        rightAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridLineWidth(1);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setSpaceTop(0);
        rightAxis.setSpaceBottom(0);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setStartAtZero(true);
        leftAxis.setLabelCount(2,false);
        leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setSpaceTop(0);
        leftAxis.setSpaceBottom(0);
        leftAxis.setEnabled(false);

        mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
    }

    private ArrayList<Entry> chartDatas;
    public void setChartData() {
        // The x values are just the indices 0 to 95; the formatter above turns a few of them into
        // hour labels.
        int count=96;
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add((i) + "");
        }

        ArrayList<Entry> yVals = chartDatas;

        // When the chart already holds a data set, only its values are swapped; otherwise a
        // filled, cubic line with no circles or value text is built.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet)mChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals);
            mChart.getData().setXVals(xVals);
            mChart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setDrawCubic(true);
            set1.setCubicIntensity(0.2f);
            set1.setColor(getResources().getColor(R.color.heart_rate_color));
            set1.setDrawCircles(false);
            set1.setLineWidth(0);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setVisible(true);
            set1.setFillColor(getResources().getColor(R.color.heart_rate_color));

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1);

            LineData data = new LineData(xVals, dataSets);

            mChart.setData(data);
        }

        mChart.invalidate();

        // Zone labels are refreshed together with the chart because both come from the same
        // minute-data result in md.
        updataHeartRateParams();
    }

    private void updataHeartRateParams(){
        // Each element is minutes spent in one zone, in the order warm-up, fat burning, heart and
        // lung, then muscle strength.
        int[] heart_rate=md.getHeart_rate();
        for (int i=0;i<heart_rate.length;i++){
            int time=heart_rate[i];
            // Shown as hours:minutes without zero padding, so 125 minutes shows as "2:5".
            int hours =time / 60;
            int mins=time % 60;
            TextView textView=null;
            switch (i){
                case 0:
                    textView=tv_warm_up;
                    break;
                case 1:
                    textView=tv_fat_burning;
                    break;
                case 2:
                    textView=tv_strengthen_heart_lung;
                    break;
                case 3:
                    textView=tv_strengthen_myodynamia;
                    break;
                default:
                    break;
            }
            textView.setText(hours+":"+mins);
        }
    }

    public void refreshUIData(WristbandDataForDetailBean.WeekData bean){
        Date date=new Date();
        // Row timestamps are day starts in seconds, so they are multiplied by 1000 for Date and
        // for the minute request.
        date.setTime(bean.getmTimestamp()*1000);
        Log.d("请求分钟数据时间：",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        obtainMinData(bean.getmTimestamp()*1000);
        initProgress(bean);
        // Checked is cleared on every row of every week and set only where the timestamp equals
        // the chosen day, so one day stays highlighted across all weeks.
        for (WristbandDataForDetailBean wb:list) {
            for (WristbandDataForDetailBean.WeekData weekData:wb.getItems()){
                weekData.setChecked(false);
                if(weekData.getmTimestamp()==bean.getmTimestamp())
                    weekData.setChecked(true);
            }
        }
        // Redraws the list so the new highlight shows.
        handler.sendEmptyMessage(0);
    }

    public void initProgress(WristbandDataForDetailBean.WeekData bean){
        Log.d("WeekData", "心率："+bean.getValue());
        tv_heart_rate_num.setText(bean.getValue()+"");
        int t_value=BMApplication.getUserData().crrentModel.restHrGoal;
        String value=bean.getValue();
        // Row values are whole numbers stored as strings ("0" for days without data), so parseInt
        // is used.
        float val = Integer.parseInt(value);
        // The fill ratio is heart rate over the user's resting heart-rate goal: 60 against a goal
        // of 75 gives 0.8.
        paramScaleView.setScale(val/t_value);
        paramScaleView.invalidate();
    }

    /**
     * Runs on the main thread and applies results from the worker and SDK callbacks to the views,
     * keyed by msg.what.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    initLineChart();
                    setChartData();
                    dismissProgress();
                    break;
                case 2:
                    // After the first week is added, the header shows its last row (today), and
                    // the previous week is loaded straight away so the list starts with two weeks.
                    List<WristbandDataForDetailBean.WeekData> list_week = list.get(0).getItems();
                    initProgress(list_week.get(list_week.size() - 1));
                    obtainDayData(false,true);
                    break;
                case 98:
                    showToast(getString(R.string.str_load_finish));
                    break;
                case 99:
                    // Ends the footer loading animation once a week request has returned.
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
}
