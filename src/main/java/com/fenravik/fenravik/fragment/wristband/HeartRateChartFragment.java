/*
 * Shows a heart-rate line chart for a day, week, month or year picked in the hosting
 * ChartActivity, with an average figure beneath it. When the fragment is shown, obtainChartData
 * reads the checked radio button and the date text from the activity and sets the shared type
 * field. It then fetches minute data for one day, or daily totals over a computed range on a
 * worker thread that runs its own Looper. Each success path stores chartDatas, total and size in
 * fields and posts message 1 to the main handler, which rebuilds the axes for the current type,
 * loads the entries and shows the average.
 */
package com.fenravik.fenravik.fragment.wristband;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenravik.fenravik.activity.wristband.ChartActivity;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.util.LogUtil;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.markerView.MyMarkerViewForHeartRate;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public class HeartRateChartFragment extends BaseFragment {
    private ArrayList<Entry> chartDatas;
    private LineChart mChart;
    protected TextView tv_total;
    private MinuteDataRequest md;
    private ParamsTotalSum pts;
    /**
     * Volatile because the worker thread writes it and the ParamsTotalSum callback reads it to
     * stop that thread's message loop.
     */
    private volatile Looper dayDataLooper;
    /**
     * 0 day, 1 week, 2 month, 3 year; axis labels, point count, marker and parsing all branch on
     * it, so it must be set before data arrives.
     */
    private int type = 0;           //类型
    /**
     * Written on the worker thread for a month request, then read by parseData and by setChartData
     * as the number of x positions.
     */
    private int month_day_num = 31; //月天数
    /**
     * Reset to 0 by setTotal after each use, so the average shows 0 until new data sets it again.
     */
    private int size;               //有效数据个数
    private float total;            //总数据
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On first display size is still 0, so initialise shows an average of 0 and an empty chart
        // until data is fetched.
        View view = inflater.inflate(R.layout.fg_heat_rate_chart, null);
        initialise(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * 初始化
     */
    private void initialise(View v){
        mChart = (LineChart) v.findViewById(R.id.chart1);
        tv_total = (TextView) v.findViewById(R.id.tv_total);
        initMyChart();
        setTotal();
    }

    /**
     * 初始化图表
     */
    private void initMyChart() {
        // Cleared first because the handler calls this again on each data arrival; the later
        // setData then starts from an empty chart.
        mChart.clear();

        // no description text
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        // Scaling is off and dragging on, so users can pan but not zoom.
        mChart.setScaleEnabled(false);

        mChart.setPinchZoom(false);

        // 设置自定义的MarkView
        MyMarkerViewForHeartRate view = new MyMarkerViewForHeartRate(mContext, type,R.layout.item_marker);
        mChart.setMarkerView(view);
        mChart.setDrawMarkerViews(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        // 设置坐标轴描述是否可见
        xAxis.setDrawAxisLine(true);
        // 设置字体颜色
        xAxis.setTextColor(Color.WHITE);
        // 设置坐标轴描述颜色
        xAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        // 设置坐标轴描述宽度
        xAxis.setAxisLineWidth(2);
        xAxis.setLabelsToSkip(0);

        // Stays null if type is outside 0 to 3.
        XAxisValueFormatter formatter=null;
        // 自定义坐标显示内容
        switch (type) {
            case 0:// 日
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        String returnString="";
                        // Day view has 96 points spanning 24 hours; only indices 0, 23, 47, 71 and
                        // 95 get labels 0, 6, 12, 18 and 24, e.g. index 47 gives "12" and index 10
                        // gives "".
                        if(index==0||index==23||index==47||index==71||index==95){
                            if(index==0){
                                returnString="0";
                            }else if(index==23){
                                returnString="6";
                            }else if(index==47){
                                returnString="12";
                            }else if(index==71){
                                returnString="18";
                            }else if(index==95){
                                returnString="24";
                            }
                        }
                        return returnString;
                    }
                };
                break;
            case 1:// 周
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Indices 0 to 6 become Monday to Sunday, matching the Monday-first range
                        // built in obtainDayData; any other index keeps its original string.
                        String returnString=original;
                        if (index==0){
                            returnString="周一";
                        }else if (index==1){
                            returnString="周二";
                        }else if (index==2){
                            returnString="周三";
                        }else if (index==3){
                            returnString="周四";
                        }else if (index==4){
                            returnString="周五";
                        }else if (index==5){
                            returnString="周六";
                        }else if (index==6){
                            returnString="周日";
                        }
                        return returnString;
                    }
                };
                break;
            case 2:// 月
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Labels are 1-based day numbers, so index 0 shows "1" and index 29 shows
                        // "30".
                        return (index+1)+"";
                    }
                };
                break;
            case 3:// 年
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Twelve positions become months 1 to 12.
                        return (index + 1) + "";
                    }
                };
                break;
        }
        xAxis.setValueFormatter(formatter);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setStartAtZero(true);
        // Three labels without forcing them, so the library may round the step.
        leftAxis.setLabelCount(3, false);
        // 设置网格线颜色
        leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
        // 是否显示描述线
        leftAxis.setDrawGridLines(true);
        // 设置描述线宽度
        leftAxis.setGridLineWidth(1);
        // 是否显示坐标轴描述
        leftAxis.setDrawAxisLine(true);
        // 设置坐标轴描述颜色
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        // 设置坐标轴描述宽度
        leftAxis.setAxisLineWidth(2);
        // 设置字体颜色
        leftAxis.setTextColor(Color.WHITE);

        // Leaves 20 percent headroom above the highest value so the fill does not touch the top
        // edge.
        leftAxis.setSpaceTop(20f);
        leftAxis.setSpaceBottom(0f);
        mChart.getAxisRight().setEnabled(false);
        // Zero duration, so the data appears at once.
        mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((ChartActivity)getActivity()).showProgress();
            obtainChartData();
        }
    }

    private void obtainChartData() {
        // If none of the listed buttons is checked, type stays as it was and nothing is requested.
        int id = ((ChartActivity )getActivity()).rg_date.getCheckedRadioButtonId();
        switch (id){
            case R.id.rb_day:
                type = 0;
                // The pattern passed to initDate must match the date text the activity shows for
                // that period.
                obtainMinData(initDate("yyyy-MM-dd"));
                break;
            case R.id.rb_week:
                type = 1;
                obtainDayData(type,initDate("yyyy-MM-dd"));
                break;
            case R.id.rb_month:
                type = 2;
                obtainDayData(type,initDate("yyyy-MM"));
                break;
            case R.id.rb_year:
                type = 3;
                obtainDayData(type,initDate("yyyy"));
                break;
        }
    }

    private void obtainMinData(long dayime) {
        // The request and its callback are built once; later calls use addCallBack on the existing
        // request instead of creating another callback.
        if (md == null) {
            md = new MinuteDataRequest();
            md.setCallBack(new MinuteDataCallBack() {
                @Override
                public void OnSuccess(ArrayList<MinuteData> minuteDatas) {
                    // Points and the totals used for the average come from the request object's
                    // own fields after conversion; message 1 triggers the redraw.
                    chartDatas = md.handleHeatrRateData(minuteDatas);
                    total = md.total;
                    size = md.size;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                @Override
                public void OnFailed(String s) {
                    // Message 99 only makes the handler dismiss the progress; the chart is left
                    // unchanged.
                    handler.sendEmptyMessage(99);
                }
            });
        } else {
            md.addCallBack();
        }
        md.getMinuteData(dayime);
    }

    private void obtainDayData(final int type,final long times) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper so it can block in Looper.loop until the
                // callback quits it.
                Looper.prepare();
                long startTime = 0;
                long endTime = 0;
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(times);
                switch (type) {
                    case 1:// 周
                        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; mapping Sunday to 8 makes the
                        // week start on Monday, e.g. Wednesday (4) steps back 2 days and Sunday
                        // (8) steps back 6, and the end is that Monday plus 6 days.
                        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
                        if (day_of_week == 1)
                            day_of_week = 8;
                        calendar.add(Calendar.DAY_OF_WEEK, -(day_of_week - 2));
                        startTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.DAY_OF_WEEK, 6);
                        endTime = calendar.getTimeInMillis();
                        break;
                    case 2:// 月
                        // Start is day 1; adding one month then subtracting one day gives the last
                        // day, e.g. day 30 for a 30-day month.
                        month_day_num = TimeUtil.getMonthLastDay(times);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        startTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        endTime = calendar.getTimeInMillis();
                        break;
                    case 3:// 年
                        // The "yyyy" parse already lands in January; the end is one year on minus
                        // one day, the last day of December.
                        calendar.set(Calendar.MONTH, 0);
                        startTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.YEAR, 1);
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        endTime = calendar.getTimeInMillis();
                        break;
                }
                // The callback is created once with the first ParamsTotalSum, and reads
                // dayDataLooper at call time rather than capturing a looper.
                if (pts == null) {
                    pts = new ParamsTotalSum();
                    pts.setCallBack(new ParamsTotalSumDataCallBack() {
                        @Override
                        public void OnSuccess(TreeSet<DayTotalDataModel> treeSet) {
                            // parseData posts message 1 for the redraw; message 99 follows and
                            // only dismisses the progress again.
                            parseData(treeSet);
                            Message msg = handler.obtainMessage();
                            msg.what=99;
                            handler.sendMessage(msg);
                            // Read once into a local so the volatile field cannot change between
                            // the null check and quit; quitting ends Looper.loop and lets the
                            // thread finish.
                            Looper looper = dayDataLooper;
                            if (looper != null) {
                                looper.quit();
                            }
                        }
                    });
                } else {
                    pts.addCallBack();
                }
                // The range is passed in seconds, so the millisecond values are divided by 1000.
                // Set only once this thread holds the callback slot, so the callback quits this looper.
                dayDataLooper = Looper.myLooper();
                pts.getDayData(startTime / 1000, endTime / 1000);
                Looper.loop();
            }
        }).start();
    }

    private void parseData(TreeSet<DayTotalDataModel> treeSet) {
        // Branches on the field type, which obtainChartData set to the same value passed to
        // obtainDayData; the month case relies on month_day_num computed on the worker before the
        // request.
        switch (type) {
            case 1:// 周
                chartDatas = pts.getParseWeekData(treeSet,ChartType.HEART_RATE,Entry.class);
                break;
            case 2:// 月
                chartDatas = pts.getParseMonthData(treeSet,month_day_num,ChartType.HEART_RATE,Entry.class);
                break;
            case 3:// 年
                chartDatas = pts.getParseYearData(treeSet,ChartType.HEART_RATE,Entry.class);
                break;
        }
        total = pts.total;
        size = pts.size;
        Message msg = handler.obtainMessage();
        msg.what=1;
        handler.sendMessage(msg);
    }

    /**
     * Average is the integer part of total divided by size, e.g. total 7200.7 and size 100 give
     * 7200 / 100 = 72; size 0 gives 0 and avoids dividing by zero.
     */
    private void setTotal() {
        String data = getResources().getString(R.string.heart_rate_hint_chart);
        int total1 = 0;
        if (size != 0)
            total1 = ((int) total) / size;
        // String.format fills the resource's placeholder with the average.
        data = String.format(data, total1);
        tv_total.setText(data);
        size = 0;
    }
    /**
     * 获取指定格式的时间
     */
    private long initDate(String formatStr) {
        // Parses the activity's date text with the given pattern in the default locale; on a parse
        // failure the current time is used instead.
        String time = ((ChartActivity) getActivity()).tv_right1.getText().toString();
        LogUtil.d("time",""+time);
        SimpleDateFormat df = new SimpleDateFormat(formatStr);
        Date date = new Date();
        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * fragment; callbacks from other threads reach the UI only through it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early once detached, since the ChartActivity cast below needs an activity.
            if (getActivity() == null) {
                return;
            }
            ((ChartActivity)getActivity()).dismissProgress();
            // Only message 1 redraws; the chart is rebuilt in axis, data, average order so that
            // the formatter and marker follow the current type.
            switch (msg.what){
                case 1:
                    initMyChart();
                    setChartData();
                    setTotal();
                    break;
            }
        }
    };
    /**
     * 设置显示数据
     */
    private void setChartData() {
        // One x position per slot: 96 for a day, 7 for a week, the month's day count, or 12 for a
        // year; the raw "0".."n-1" labels are replaced by the formatter.
        int count = 96;
        switch (type) {
            case 0:// 日
                count = 96;
                break;
            case 1:// 周
                count = 7;
                break;
            case 2:// 月
                count = month_day_num;
                break;
            case 3:// 年
                count = 12;
                break;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add((i) + "");
        }
        ArrayList<Entry> yVals = chartDatas;
        // After initMyChart's clear() the chart has no data, so the handler path builds a new data
        // set; the first branch only updates values in place when data is still present.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals);
            mChart.getData().setXVals(xVals);
            mChart.invalidate();
        } else {
            // create a dataset
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            // Cubic smoothing at intensity 0.2 with zero line width and no circles, so only the
            // filled area shows.
            set1.setDrawCubic(true);
            set1.setCubicIntensity(0.2f);
            set1.setColor(getResources().getColor(R.color.white_translucence_30));
            set1.setDrawCircles(false);
            set1.setLineWidth(0f);
            set1.setDrawValues(false);

            // set the filled area
            set1.setDrawFilled(true);
            set1.setVisible(true);
            // Highlight is orange and vertical only, since the horizontal indicator is disabled.
            set1.setHighLightColor(getResources().getColor(R.color.orange));
            set1.setDrawHorizontalHighlightIndicator(false);
            // set color of filled area
            set1.setFillColor(Color.WHITE);
            // Alpha 255 makes the white fill fully opaque.
            set1.setFillAlpha(255);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            // set data
            mChart.setData(data);
            mChart.invalidate();
        }
    }
}
