/*
 * Shows heat totals as a bar chart for a day, week, month or year, following the range radio group
 * and date text of the hosting ChartActivity. Each time the fragment becomes visible,
 * obtainChartData picks the range type and the date. The day view asks a MinuteDataRequest for
 * minute data, while the other views ask a ParamsTotalSum for daily totals over a computed span,
 * on a helper thread with its own Looper. The callbacks store bar entries in chartDatas and the
 * sum in total, then post message 1 to handler, which rebuilds the axes, bars and total text. The
 * shared type field selects the axis labels, bar count and parser.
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
import com.github.mikephil.charting.components.Legend;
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
import com.fenravik.fenravik.widget.markerView.MyMarkerViewForHeat;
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
 * 图---热量
 * 日周月年
 */
public class HeatChartFragment extends BaseFragment {


    /**
     * Bar entries from the last successful request, written by the callbacks and read by
     * setChartData once message 1 arrives.
     */
    private ArrayList<BarEntry> chartDatas;
    /**
     * Range of the current view: 0 day, 1 week, 2 month, 3 year, as set by obtainChartData.
     */
    private int type = 0;

    protected BarChart mChart;
    /**
     * Created on the first day request and reused after that.
     */
    private MinuteDataRequest md;
    /**
     * Created on the first week, month or year request and reused after that.
     */
    private ParamsTotalSum pts;
    /**
     * Looper of the thread running the latest range request, read by the success callback on
     * another thread; volatile makes the write visible there.
     */
    private volatile Looper dayDataLooper;
    /**
     * Sum reported by the last request; setTotal truncates it to an int for display.
     */
    private float total;
    /**
     * Bar count for the month view, reset from the parsed month in obtainDayData; 31 applies only
     * until a month is first requested.
     */
    private int month_day_num = 31;
    protected TextView tv_total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout parameters declared on the layout root are not
        // resolved against container.
        View view = inflater.inflate(R.layout.fg_heat_chart, null);
        initialise(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 创建图表
     */
    private void initialise(View v) {
        mChart = (BarChart) v.findViewById(R.id.chart1);
        tv_total = (TextView) v.findViewById(R.id.tv_total);
        initMyChart();
        // Before any data arrives total is 0, so the hint shows zero.
        setTotal();
    }


    private void initMyChart() {
        // The handler calls this again before every redraw, so old data is cleared and the axes
        // and marker are rebuilt for the current type.
        mChart.clear();
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable dragging, disable scaling
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // The marker receives the current type, which is one reason the chart setup is repeated
        // whenever the range changes.
        MyMarkerViewForHeat view = new MyMarkerViewForHeat(mContext, type, R.layout.item_marker);
        mChart.setMarkerView(view);
        mChart.setDrawMarkerViews(true);

        /*XAxis 横坐标轴线 */
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        // With no skipping, every index is passed to the formatter; the formatters hide labels by
        // returning empty strings.
        xAxis.setLabelsToSkip(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        xAxis.setAxisLineWidth(2f);
        XAxisValueFormatter xAxisValueFormatter = null;
        switch (type) {
            case 0:
                xAxisValueFormatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Only five of the 96 day bars get labels: indices 0, 23, 47, 71 and 95
                        // show 0, 6, 12, 18 and 24, and every other index shows an empty label.
                        return index == 0 || index == 23 || index == 47 || index == 71 || index == 95 ?
                                index == 0 ? "0" : index == 23 ? "6" : index == 47 ? "12" : index == 71 ? "18" : index == 95 ? "24" : original : "";
                    }

                };
                break;
            case 1:
                xAxisValueFormatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Labels the seven week bars Monday first, matching the Monday-to-Sunday
                        // span built in obtainDayData.
                        return index == 0 ? "周一" : index == 1 ? "周二" : index == 2 ? "周三" : index == 3 ? "周四" : index == 4 ? "周五" : index == 5 ? "周六" : index == 6 ? "周日" : original;
                    }

                };
                break;
            case 2:
                xAxisValueFormatter = new XAxisValueFormatter() {

                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Month bars are numbered from 1, so index 0 shows day 1.
                        return (index + 1) + "";
                    }
                };
                break;
            case 3:
                xAxisValueFormatter = new XAxisValueFormatter() {

                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        // Year bars show month numbers 1 to 12.
                        return (index + 1) + "";
                    }
                };
                break;
        }

        xAxis.setValueFormatter(xAxisValueFormatter);
        /*YAxis 纵坐标轴线*/
        YAxis leftAxis = mChart.getAxisLeft();
        // Asks for about three labels without forcing that exact count.
        leftAxis.setLabelCount(3, false);
        leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setAxisLineWidth(2f);
        leftAxis.setTextColor(Color.WHITE);
        // Leaves 20 percent headroom above the tallest bar and none below.
        leftAxis.setSpaceTop(20);
        leftAxis.setSpaceBottom(0);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        // A zero duration draws the bars at once, with no visible animation.
        mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
        // hide the legend
        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data is fetched every time the fragment is shown; the progress indicator shown here is
        // dismissed by handler on any message while the activity is attached.
        if (!hidden) {
            ((ChartActivity) getActivity()).showProgress();
            obtainChartData();
        }
    }

    //日周月年
    private void obtainChartData() {
        // Reads the host activity's radio group, so the fragment must sit in a ChartActivity or
        // the cast throws ClassCastException.
        int id = ((ChartActivity) getActivity()).rg_date.getCheckedRadioButtonId();

        switch (id) {
            case R.id.rb_day:

                type = 0;
                obtainMinData(initDate("yyyy-MM-dd"));
                break;
            case R.id.rb_week:

                type = 1;
                obtainDayData(type, initDate("yyyy-MM-dd"));
                break;
            case R.id.rb_month:

                type = 2;
                obtainDayData(type, initDate("yyyy-MM"));
                break;
            case R.id.rb_year:

                type = 3;
                obtainDayData(type, initDate("yyyy"));
                break;

        }
    }

    /**
     * Parses the activity's date text with the given pattern and returns epoch milliseconds in the
     * default time zone; on a parse failure the current time is returned instead. Fields the
     * pattern lacks take their defaults, so yyyy yields midnight on January 1 of that year.
     */
    private long initDate(String format) {
        String time = ((ChartActivity) getActivity()).tv_right1.getText().toString();
        LogUtil.d("time", "" + time);
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * for a day: get the minute data of the given day
     */
    private void obtainMinData(long dayime) {

        // The request object and its callback are built once; later calls call addCallBack on the
        // existing object and then fetch.
        if (md == null) {
            md = new MinuteDataRequest();
            md.setCallBack(new MinuteDataCallBack() {
                @Override
                public void OnSuccess(ArrayList<MinuteData> minute_list) {
                    // Results go into fields and drawing is left to handler, whose thread performs
                    // every view update.
                    chartDatas = md.handleHeatData2(minute_list);
                    total = md.total;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void OnFailed(String domain) {
                    // Message 0 only dismisses the progress indicator; the chart keeps its
                    // previous bars.
                    handler.sendEmptyMessage(0);
                }
            });
        } else {
            md.addCallBack();
        }
        // The day request gets epoch milliseconds, unlike the range request, which gets seconds.
        md.getMinuteData(dayime);
    }

    /**
     * Computes the first and last day of the week, month or year containing times, keeping the
     * time of day of times, then requests daily totals for that span on a new thread.
     */
    private void obtainDayData(int type, long times) {
        long startTime = 0, endTime = 0;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(times);
        switch (type) {
            case 1:
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                // Calendar numbers Sunday 1 and Monday 2; treating Sunday as 8 makes weeks run
                // Monday to Sunday. For a Wednesday (4) the date moves back 2 days; for a Sunday
                // it moves back 6, to the previous Monday.
                if (day == 1) day = 8;
                calendar.add(Calendar.DAY_OF_WEEK, -(day - 2));
                startTime = calendar.getTimeInMillis();
                // Six days after Monday is the Sunday that closes the week.
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                endTime = calendar.getTimeInMillis();
                break;
            case 2:
                // Stored before the request so parseData and setChartData use the same month
                // length.
                month_day_num = TimeUtil.getMonthLastDay(times);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = calendar.getTimeInMillis();
                // The first day of the next month minus one day is the last day of this month, for
                // example day 30 in a 30-day month.
                calendar.add(Calendar.MONTH, 1);

                calendar.add(Calendar.DAY_OF_MONTH, -1);
                endTime = calendar.getTimeInMillis();
                break;
            case 3:
                // Moves to January but keeps the day of month, which is 1 when initDate parsed
                // only a year.
                calendar.set(Calendar.MONTH, 0);
                startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.YEAR, 1);
                // One year ahead minus one day is the last day of the range, December 31 when
                // starting from January 1.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endTime = calendar.getTimeInMillis();
                break;
        }
        final long finalStartTime = startTime;
        final long finalEndTime = endTime;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a message loop; Looper.loop below blocks the thread
                // until the success callback quits it.
                Looper.prepare();
                if (pts == null) {
                    pts = new ParamsTotalSum();
                    pts.setCallBack(new ParamsTotalSumDataCallBack() {
                        @Override
                        public void OnSuccess(TreeSet<DayTotalDataModel> dayTotals) {
                            // parseData already posts message 1 to redraw; the message 99 that
                            // follows only dismisses the progress indicator again.
                            parseData(dayTotals);
                            Message msg = handler.obtainMessage();
                            msg.what = 99;
                            handler.sendMessage(msg);
                            // Runs on the SDK's network thread, so the request thread's looper is quit by reference.
                            Looper looper = dayDataLooper;
                            if (looper != null) {
                                looper.quit();
                            }
                        }
                    });
                } else {
                    pts.addCallBack();
                }
                // Published before getDayData starts, so even a quick callback finds this looper
                // to quit.
                dayDataLooper = Looper.myLooper();
                // Span bounds are passed in seconds.
                pts.getDayData(finalStartTime / 1000, finalEndTime / 1000);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Converts daily totals into bar entries with the parser for the current type; the month
     * parser gets month_day_num so its bars line up with the month_day_num x values built in
     * setChartData.
     */
    private void parseData(TreeSet<DayTotalDataModel> dayTotals) {
        switch (type) {
            case 1:
                chartDatas = pts.getParseWeekData(dayTotals, ChartType.HEAT, BarEntry.class);
                break;
            case 2:
                chartDatas = pts.getParseMonthData(dayTotals, month_day_num, ChartType.HEAT, BarEntry.class);
                break;
            case 3:
                chartDatas = pts.getParseYearData(dayTotals, ChartType.HEAT, BarEntry.class);
                break;
        }
        total = pts.total;
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment; the
     * callbacks reach the views only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the fragment is detached are dropped, since the activity
            // is needed for the progress indicator and resources.
            if (getActivity() == null) {
                return;
            }
            ((ChartActivity) getActivity()).dismissProgress();
            switch (msg.what) {
                case 1:
                    // Chart setup runs first so the formatter and marker match the type of this
                    // result.
                    initMyChart();
                    setChartData();
                    setTotal();

                    break;
            }
        }
    };

    private void setTotal() {
        String data = getResources().getString(R.string.heat_hint_chart);
        // The cast truncates, so a total of 123.9 shows as 123.
        data = String.format(data, (int) total);
        tv_total.setText(data);
    }

    private void setChartData() {
        // A day shows 96 bars unless type selects 7, month_day_num or 12.
        int count = 96;
        switch (type) {
            case 1:
                count = 7;
                break;
            case 2:
                count = month_day_num;
                break;
            case 3:
                count = 12;
                break;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // The x values are only indices as text; the formatter set in initMyChart decides what
            // is shown.
            xVals.add((i) + "");
        }

        ArrayList<BarEntry> yVals = chartDatas;

        // When the chart still holds a data set, its entries and x values are replaced in place;
        // otherwise a new styled data set is built.
        if (mChart.getData() != null &&
                ((BarData) mChart.getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
            set1.setYVals(yVals);
            ((BarData) mChart.getData()).setXVals(xVals);
            mChart.invalidate();
        } else {
            BarDataSet set1;
            // create a dataset
            set1 = new BarDataSet(yVals, "DataSet 1");
            set1.setColor(getResources().getColor(R.color.white));
            // Bar values are not drawn; the marker view shows the value of a highlighted bar
            // instead.
            set1.setDrawValues(false);
            set1.setVisible(true);
            set1.setHighLightColor(getResources().getColor(R.color.orange));

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            BarData data = new BarData(xVals, dataSets);

            // set data
            mChart.setData(data);
            mChart.invalidate();
        }
    }


}
