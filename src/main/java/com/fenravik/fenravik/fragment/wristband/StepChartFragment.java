/*
 * Shows a wristband user's step counts as a bar chart for one day, week, month or year, with the
 * total steps in a text line. When the fragment is un-hidden, it reads the chosen period and the
 * date text from the host ChartActivity and picks a range. It then asks either MinuteDataRequest
 * (one day) or ParamsTotalSum (week, month or year, on a worker thread with its own Looper). The
 * callbacks store the bar entries and the total in fields and post message 1 to the handler. The
 * handler then rebuilds the axes for the current type, loads the entries and refreshes the total.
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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
import com.fenravik.fenravik.widget.markerView.MyMarkerViewForStep;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The fields chartDatas, total, type and month_day_num are written by the request callbacks and
 * read by the handler, so a request must finish filling them before its message is handled.
 */
public class StepChartFragment extends BaseFragment {

    protected TextView tv_total ;
    protected BarChart mChart;
    private ParamsTotalSum pts;
    /**
     * Holds the Looper of the latest day-data worker thread, so the success callback can quit it
     * and end that thread's Looper.loop(); volatile because a different thread writes and reads
     * it.
     */
    private volatile Looper dayDataLooper;
    private MinuteDataRequest md;
    private ArrayList<BarEntry> chartDatas;

    private float total;
    private int type = 0;//显示类型，0:表示1天，1:表示周，2：表示月：3:表示年
    /**
     * Days in the shown month; set only in month mode by obtainDayData, then used both to parse
     * the month data and as the bar count.
     */
    private int month_day_num = 31;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fg_step_chart, null);
        // Builds the chart once with the default type 0 and shows the initial total of 0 steps.
        initialise(view);
        LogUtil.d("Fragment_step","----onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("Fragment_step","----onCreateView");
    }

    private void initialise(View v) {
        mChart = (BarChart) v.findViewById(R.id.chart1);
        tv_total = (TextView) v.findViewById(R.id.tv_total);
        initMyChart();
        setTotal();
    }

    private void initMyChart() {
        // Runs again on every data update, so it clears the chart first and then re-applies the
        // formatter and marker for the current type.
        mChart.clear();

        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        mChart.setTouchEnabled(true);

        // enable dragging
        mChart.setDragEnabled(true);

        mChart.setScaleEnabled(false);

        mChart.setPinchZoom(false);

        //markerView
        MyMarkerViewForStep view = new MyMarkerViewForStep(mContext,type, R.layout.item_marker);
        mChart.setMarkerView(view);
        mChart.setDrawMarkerViews(true);

        //xAxis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        // Skipping no labels lets every index reach the formatter; in day mode the formatter
        // blanks all but five of them.
        xAxis.setLabelsToSkip(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        xAxis.setAxisLineWidth(2);

        XAxisValueFormatter formatter = null ;
        switch (type) {//设置坐标系标签
            case 0:
                // Day mode has 96 fifteen-minute bars; indexes 0, 23, 47, 71 and 95 are labelled
                // as hours 0, 6, 12, 18 and 24, and every other index gets an empty label.
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue( String original, int index, ViewPortHandler viewPortHandler ) {
                        switch (index){
                            case 0:
                                original = "0";
                                break;
                            case 23:
                                original = "6";
                                break;
                            case 47:
                                original = "12";
                                break;
                            case 71:
                                original = "18";
                                break;
                            case 95:
                                original = "24";
                                break;
                            default:
                                original = "" ;
                                break;
                        }
                        return original;
                    }
                };
                break;
            case 1:
                // Week mode maps indexes 0 to 6 to Monday through Sunday; any other index keeps
                // the original label.
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                        switch (i){
                            case 0:
                                s = "周一";
                                break;
                            case 1:
                                s = "周二";
                                break;
                            case 2:
                                s = "周三";
                                break;
                            case 3:
                                s = "周四";
                                break;
                            case 4:
                                s = "周五";
                                break;
                            case 5:
                                s = "周六";
                                break;
                            case 6:
                                s = "周日";
                                break;
                        }
                        return s;
                    }
                };
                break;
            case 2:
                // Month mode shows day numbers starting at 1, for example index 0 shows "1" and
                // index 30 shows "31".
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                        return (i+1) + "";
                    }
                };
                break;
            case 3:
                // Year mode shows month numbers, so index 0 through 11 show 1 through 12.
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                        return (i+1) + "";
                    }
                };
                break;
        }
        xAxis.setValueFormatter(formatter);

        YAxis leftAxis = mChart.getAxisLeft();
        // Asks for three left-axis labels without forcing them to be exactly three.
        leftAxis.setLabelCount(3,false);
        leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setAxisLineWidth(2);
        leftAxis.setTextColor(Color.WHITE);
        // Leaves 20 percent headroom above the tallest bar and none below zero.
        leftAxis.setSpaceTop(20);
        leftAxis.setSpaceBottom(0);
        mChart.getAxisRight().setEnabled(false);

        // A duration of 0 makes the X animation finish at once.
        mChart.animateX(0,Easing.EasingOption.EaseInOutQuart);

        mChart.getLegend().setEnabled(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("StepChartFragment_hidden",hidden+"----");
        // Only showing the fragment starts a load; the progress indicator is dismissed by the
        // handler when any message arrives.
        if(!hidden) {
            ((ChartActivity)getActivity()).showProgress();
            obtainChartData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("setUserVisibleHint_步数",isVisibleToUser+"----");
    }

    /*根据时间的类型进行数据的请求和处理*/

    private void obtainChartData() {//0:表示1天，1:表示周，2：表示月：3:表示年
        // The checked radio button in the host activity decides type, and type decides both the
        // request path and the date pattern used to parse the activity's date text.
        int id = ((ChartActivity)getActivity()).rg_date.getCheckedRadioButtonId();
        switch (id) {
            case R.id.rb_day:
                type = 0 ;
                obtainMinData(initDate( "yyyy-MM-dd" ));
                break;
            case R.id.rb_week:
                type = 1 ;
                obtainDayData( type , initDate( "yyyy-MM-dd" ) );
                break;
            case R.id.rb_month:
                type = 2 ;
                obtainDayData( type, initDate("yyyy-MM"));
                break;
            case R.id.rb_year:
                type = 3 ;
                obtainDayData(type , initDate( "yyyy" ));
                break;
        }
        LogUtil.d("StepChartFragment_type","----"+type);
    }

    /**
     * Parses the host's date text with the given pattern. A pattern with fewer fields yields the
     * start of that period, for example "yyyy-MM" gives the first day of the month at midnight.
     */
    private long initDate( String str ) {

        String time = ((ChartActivity)getActivity()).tv_right1.getText().toString();
        LogUtil.d("StepChartFragment_time","" + time);

        SimpleDateFormat df = new SimpleDateFormat( str );
        Date date = new Date();
        try {
            date = df.parse(time) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private void obtainMinData(long dayime) {
        // The request and its callback are created only once and reused by later loads.
        if (md == null) {
            md = new MinuteDataRequest();
            md.setCallBack(new MinuteDataCallBack() {
                @Override
                public void OnSuccess(ArrayList<MinuteData> datas) {
                    // The callback fills the shared fields and then posts message 1, so the chart
                    // is drawn on the handler's thread.
                    chartDatas = md.handleStepData2(datas);
                    total = md.total;
                    Message msg = handler.obtainMessage();
                    msg.what = 1 ;
                    handler.sendMessage(msg);
                }

                @Override
                public void OnFailed(String msg) {
                    // Message 0 only dismisses the progress indicator; the chart and total keep
                    // their previous values.
                    handler.sendEmptyMessage(0);
                }
            });
        } else {
            md.addCallBack();
        }
        md.getMinuteData(dayime);
    }

    private void obtainDayData( final int type, long time ) {

        // The bounds stay 0 for any type other than 1, 2 or 3.
        long startTime = 0,endTime = 0 ;
        Calendar calendar  = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time);
        switch (type) {
            case 1:
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);//返回值为1表示周日，为2表示周一，以次加1
                // DAY_OF_WEEK gives Sunday as 1, so Sunday is moved to 8, which makes it the last
                // day of a Monday-based week.
                if(weekDay==1){
                    weekDay = 8;
                }
                // Steps back weekDay-2 days to reach Monday. For example, Wednesday (4) goes back
                // 2 days and Sunday (8) goes back 6 days; the end is then 6 days later, on Sunday.
                calendar.add(Calendar.DAY_OF_WEEK,-(weekDay-2));
                startTime = calendar.getTimeInMillis() ;
                calendar.add(Calendar.DAY_OF_WEEK,6);
                endTime = calendar.getTimeInMillis();
                break;
            case 2:
                // Stored before parsing so parseData and setChartData use the same bar count for
                // this month.
                month_day_num = TimeUtil.getMonthLastDay(time);
                calendar.set(Calendar.DAY_OF_MONTH,1);
                startTime = calendar.getTimeInMillis() ;
                // Going to the first day of the next month and back one day gives the last day of
                // this month, for example 1 March minus one day is the last day of February.
                calendar.add(Calendar.MONTH,+1);
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                endTime = calendar.getTimeInMillis();
                break;
            case 3:
                // The "yyyy" parse already lands on 1 January; adding a year and going back one
                // day gives 31 December.
                calendar.set(Calendar.MONTH,Calendar.JANUARY);
                startTime = calendar.getTimeInMillis() ;
                calendar.add(Calendar.YEAR, 1);//把日期往后增加一年.整数往后推,负数往前移动
                calendar.add(Calendar.DAY_OF_YEAR,-1);
                endTime = calendar.getTimeInMillis();
                break;
        }

        final long finalStartTime = startTime;
        final long finalEndTime = endTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper so the request can run there, and
                // Looper.loop() keeps the thread alive until the success callback quits it.
                Looper.prepare();
                if (pts == null) {
                    pts = new ParamsTotalSum();
                    pts.setCallBack(new ParamsTotalSumDataCallBack() {
                        @Override
                        public void OnSuccess(TreeSet<DayTotalDataModel> treeSet) {
                            parseData(treeSet);
                            Message msg = handler.obtainMessage();
                            msg.what = 99 ;
                            handler.sendMessage(msg);
                            // Reads the volatile field once into a local, so the null check and
                            // the quit call act on the same Looper.
                            Looper looper = dayDataLooper;
                            if (looper != null) {
                                looper.quit();
                            }
                        }
                    });
                } else {
                    pts.addCallBack();
                }
                // Set before the request starts, so the callback can find this thread's Looper to
                // quit.
                dayDataLooper = Looper.myLooper();
                // The request takes its bounds in seconds, so the millisecond times are divided by
                // 1000.
                pts.getDayData(finalStartTime / 1000, finalEndTime / 1000);
                Looper.loop();
            }
        }).start();
    }

    private void parseData(TreeSet<DayTotalDataModel> treeSet) {
        // Uses the type field set by obtainChartData to pick the week, month or year parser; each
        // parser returns one BarEntry per slot.
        switch (type) {
            case 1 :
                chartDatas = pts.getParseWeekData(treeSet,ChartType.STEP,BarEntry.class);
                break;
            case 2:
                chartDatas = pts.getParseMonthData(treeSet, month_day_num ,ChartType.STEP,BarEntry.class);
                break;
            case 3:
                chartDatas = pts.getParseYearData(treeSet, ChartType.STEP,BarEntry.class);
                break;
        }
        total = pts.total;
        // Message 1 redraws the chart; the message 99 that the callback sends afterwards only
        // dismisses the progress indicator again.
        Message msg = handler.obtainMessage();
        msg.what = 1 ;
        handler.sendMessage(msg);
    }

    private void setTotal(){
        String data = getResources().getString(R.string.step_hint_chart);
        // The total is cut to an int before formatting, so 1234.7 steps shows as 1234.
        data = String.format(data,(int)total);
        tv_total.setText(data);
    }

    private void setChartData(){
        // Day mode uses 24*60/15 = 96 quarter-hour slots; the other types use 7 days, the month's
        // day count, or 12 months.
        int count = 24*60/15;
        switch (type) {
            case 1:
                count = 7;
                break;
            case 2:
                count = month_day_num ;
                break;
            case 3:
                count = 12;
                break;
        }

        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count ; i++) {
            // The X values are just index strings; the shown text comes from the formatter set in
            // initMyChart.
            xVals.add(i+"");
        }

        ArrayList<BarEntry> yVals = chartDatas ;

        // If the chart already holds a data set, its entries and X values are swapped in place;
        // otherwise a new white bar set with an orange highlight and no value labels is built.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals);
            mChart.getData().setXVals(xVals);
            mChart.invalidate();
        }
        else {
            BarDataSet set1 = new BarDataSet(yVals, "DataSet 1");

            set1.setColor(getResources().getColor(R.color.white));
            set1.setVisible(true);
            set1.setHighLightColor(getResources().getColor(R.color.orange));
            set1.setDrawValues(false);

            ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(xVals, dataSets);
            // set data
            mChart.setData(data);
            mChart.invalidate();
        }
    }

    /**
     * This Handler is tied to the looper of the thread that constructs the fragment, so messages
     * posted from the request callbacks and the worker thread are handled there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may be detached by the time a message arrives; without this check the
            // cast and the UI calls below would fail.
            if (getActivity() == null) {
                return;
            }
            ((ChartActivity)getActivity()).dismissProgress();
            switch (msg.what) {
                case 1:
                    // The order matters: the axes and marker are reset for the new type before the
                    // new entries are loaded, and only then is the total updated.
                    initMyChart();
                    setChartData();
                    setTotal();
                    break;
            }
        }
    };
}
