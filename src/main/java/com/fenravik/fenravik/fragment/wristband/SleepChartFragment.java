/*
 * Shows a sleep chart for the day, week, month or year chosen in the host ChartActivity. Each time
 * the fragment becomes visible, it reads the checked radio button and the date text from the
 * activity and sets type. It then requests either minute data for one day or daily totals over a
 * computed date range. Callbacks store chartDatas or chartData_Bar plus total, then post message 1
 * to handler, which redraws through initChart, setChartData and setTotal. The day view uses
 * BarGraphViewForSleep, the other views use the BarChart, and only one of the two is visible at a
 * time.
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
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.LogUtil;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.BarGraphViewForSleep;
import com.fenravik.fenravik.widget.markerView.MyMarkerViewForSleep;
import com.fenravik.fenravik.widget.markerView.MyMarkerViewForSleep2;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class SleepChartFragment extends BaseFragment {

    /**
     * Selected period: 0 day, 1 week, 2 month, 3 year. It is set by obtainChartData and read by
     * every setup, parse and draw step; it starts at 0, so the first layout configures the day
     * view.
     */
    private int type = 0;
    // 展示图表内容
    protected BarChart mChart;
    private BarGraphViewForSleep barGraphView;

    private MinuteDataRequest md;
    private ParamsTotalSum pts;
    /**
     * Looper of the worker thread started by obtainDayData. It is volatile because it is written
     * on that thread and read in the success callback, which quits it to end that thread's
     * Looper.loop().
     */
    private volatile Looper dayDataLooper;
    private List<ChartData> chartDatas;
    /**
     * Total sleep for the current period, read by setTotal as seconds. For the day view it comes
     * from getSleep_times; otherwise it comes from pts.total.
     */
    private float total;

    // 图表
    private ArrayList<BarEntry> chartData_Bar;

    protected TextView tv_total;
    /**
     * Bar count for the month view, taken from TimeUtil.getMonthLastDay for the selected month and
     * also passed to getParseMonthData, so labels and entries agree. It stays 31 until a month is
     * requested.
     */
    private int month_day_num = 31;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fg_sleep_chart, null);
        initialise(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds the two chart views and the total label, configures the chart for the current type and
     * shows the total. Total is still 0 here, so the label starts at zero hours and minutes.
     */
    private void initialise(View v) {
        barGraphView = (BarGraphViewForSleep) v.findViewById(R.id.barGraphViewForSleep);
        mChart = (BarChart) v.findViewById(R.id.chart1);
        tv_total = (TextView) v.findViewById(R.id.tv_total);

        initChart();
        setTotal();
    }

    /**
     * 初始化图表
     */
    private void initChart() {
        // initChart is called again from handler after each load, so the setup follows the latest
        // type.
        if (type == 0) {
            initMyMinChart();
        } else {
            initMyChart();
        }
    }

    /**
     * 初始化 日图像
     */
    private void initMyMinChart() {
        // 初始化 图标
        barGraphView.setOnTouch(true);
        // Text size is converted from sp to pixels; the colours are passed as resource ids.
        barGraphView.setText_size(DensityUtils.sp2px(10.0F));
        barGraphView.setWake_color(R.color.white_translucence_30);
        barGraphView.setLight_color(R.color.white_translucence_75);
        barGraphView.setDeep_color(R.color.white_translucence_90);
        MyMarkerViewForSleep mv = new MyMarkerViewForSleep(mContext, R.layout.item_marker);
        barGraphView.setMarkerView(mv);
    }

    private void initMyChart() {
        // no description text
        mChart.clear();
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");
        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        // Dragging stays on while scaling is off, so the user can pan but not zoom.
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // The marker is built with the current type, so a fresh one is attached on every setup.
        MyMarkerViewForSleep2 view = new MyMarkerViewForSleep2(mContext, type, R.layout.item_marker);
        mChart.setMarkerView(view);
        mChart.setDrawMarkerViews(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        // Skipping zero labels draws a label under every bar, e.g. all 31 for a month.
        xAxis.setLabelsToSkip(0);

        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        xAxis.setAxisLineWidth(2F);

        // Only types 1 to 3 reach this method. For a week, indexes 0 to 6 map to Monday through
        // Sunday, matching the Monday-first range built in obtainDayData; month and year show
        // 1-based numbers, e.g. index 0 becomes 1.
        XAxisValueFormatter formatter = null;
        switch (type) {
            case 1:
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        if (index == 0) {
                            original = "周一";
                        } else if (index == 1) {
                            original = "周二";
                        } else if (index == 2) {
                            original = "周三";
                        } else if (index == 3) {
                            original = "周四";
                        } else if (index == 4) {
                            original = "周五";
                        } else if (index == 5) {
                            original = "周六";
                        } else if (index == 6) {
                            original = "周日";
                        }
                        // Indexes outside 0 to 6 keep the original label.
                        return original;
                    }
                };
                break;
            case 2:
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        return index + 1 + "";
                    }
                };
                break;
            case 3:
                formatter = new XAxisValueFormatter() {
                    @Override
                    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                        return index + 1 + "";
                    }
                };
                break;
        }
        xAxis.setValueFormatter(formatter);

        YAxis leftAxis = mChart.getAxisLeft();
        // Three left-axis labels, not forced, so the library may adjust their spacing.
        leftAxis.setLabelCount(3, false);

        leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1F);

        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setAxisLineWidth(2F);

        leftAxis.setTextColor(Color.WHITE);
        // Leaves 20 percent headroom above the tallest bar and none below, so bars start at the
        // axis.
        leftAxis.setSpaceTop(20f);
        leftAxis.setSpaceBottom(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A zero-length animation draws the data at once.
        mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);

        mChart.getLegend().setEnabled(false);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data is loaded only when the fragment becomes visible; handler dismisses the progress
        // indicator on any reply message.
        if (!hidden) {
            ((ChartActivity) getActivity()).showProgress();
            obtainChartData();
        }
    }

    /**
     * 获取数据
     */
    private void obtainChartData() {
        // The checked radio button selects both type and the date pattern used to parse the
        // activity's date label. An id outside the four cases leaves type unchanged and starts no
        // request.
        int id = ((ChartActivity) getActivity()).rg_date.getCheckedRadioButtonId();
        switch (id) {
            case R.id.rb_day://日
                type = 0;
                obtainMinData(initDate("yyyy-MM-dd"));
                break;
            case R.id.rb_week://周
                type = 1;
                obtainDayData(type, initDate("yyyy-MM-dd"));
                break;
            case R.id.rb_month://月
                type = 2;
                obtainDayData(type, initDate("yyyy-MM"));
                break;
            case R.id.rb_year://年
                type = 3;
                obtainDayData(type, initDate("yyyy"));
                break;
        }
        // Exactly one chart view is shown: the custom view for the day, the BarChart otherwise.
        if (type == 0) {
            barGraphView.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.GONE);
        } else {
            barGraphView.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取选取的日期
     */
    private long initDate(String format) {
        // If parsing fails, the stack trace is printed and date keeps its initial value, the
        // current time. The result is in milliseconds: local midnight of the parsed day, or of the
        // first day of the month or year for the shorter patterns.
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
     * 获取每分钟数据
     */
    private void obtainMinData(long _dayime) {
        // The request object is created once, with a callback that stores the parsed sleep data
        // and total, then posts message 1. Later calls reuse it and call addCallBack instead. A
        // failure posts message 0, which only dismisses the progress indicator.
        if (md == null) {
            md = new MinuteDataRequest();
            md.setCallBack(new MinuteDataCallBack() {
                @Override
                public void OnSuccess(ArrayList<MinuteData> minuteDataArrayList) {
                    chartDatas = md.handleSleepData(minuteDataArrayList);
                    int[] sleep_times = md.getSleep_times();
                    // Total is the sum of the first two entries of getSleep_times.
                    total = sleep_times[0] + sleep_times[1];
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void OnFailed(String failedReasonStr) {
                    handler.sendEmptyMessage(0);
                }
            });
        } else {
            md.addCallBack();
        }
        md.getSleepWindowMinuteData(_dayime);
    }

    /**
     * 获取日数据
     */
    private void obtainDayData(int type, long times) {

        long startTime = 0, endTime = 0;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(times);
        switch (type) {
            case 1:
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Sunday is moved to 8 so that
                // subtracting day - 2 lands on the Monday at or before the date. Example:
                // Wednesday (4) goes back 2 days and Sunday (8) goes back 6; the end is that
                // Monday plus 6, a Sunday.
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (day == 1) {
                    day = 8;
                }
                calendar.add(Calendar.DAY_OF_WEEK, -(day - 2));
                startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                endTime = calendar.getTimeInMillis();
                break;
            case 2:
                month_day_num = TimeUtil.getMonthLastDay(times);
                // The range runs from the first to the last day of the month: one month is added,
                // then one day is subtracted, e.g. 1 Feb to 28 or 29 Feb.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                endTime = calendar.getTimeInMillis();
                break;
            case 3:
                // January 1 to December 31 of the parsed year, found with the same
                // add-then-step-back steps.
                calendar.set(Calendar.MONTH, 0);
                startTime = calendar.getTimeInMillis();
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endTime = calendar.getTimeInMillis();
                break;
        }

        final long finalStartTime = startTime;
        final long finalEndTime = endTime;
        // The request runs on a new thread with its own Looper. Looper.loop() keeps that thread
        // alive until the success callback quits dayDataLooper, and every call starts another
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                // Creation of the shared pts is guarded by the fragment's monitor, so two worker
                // threads cannot both create it.
                synchronized (SleepChartFragment.this) {
                if (pts == null) {
                    pts = new ParamsTotalSum();
                    pts.setCallBack(new ParamsTotalSumDataCallBack() {
                        @Override
                        public void OnSuccess(final TreeSet<DayTotalDataModel> summaryDataArrayList) {
                            // parseData already posts message 1 to redraw; message 99 only makes
                            // handler dismiss the progress indicator again.
                            parseData(summaryDataArrayList);
                            Message msg = handler.obtainMessage();
                            msg.what = 99;
                            handler.sendMessage(msg);
                            Looper looper = dayDataLooper;
                            if (looper != null) {
                                looper.quit();
                            }
                        }
                    });
                } else {
                    pts.addCallBack();
                }
                }
                // Recorded before the request so the callback finds the looper to quit. If a
                // second load starts meanwhile, this field points to the newer thread.
                dayDataLooper = Looper.myLooper();

                // The range is passed in seconds, e.g. 1,700,000,000,000 ms becomes 1,700,000,000.
                long startTime = finalStartTime / 1000L;
                long endTime = finalEndTime / 1000L;
                pts.getDayData(startTime, endTime);
                Looper.loop();
            }
        }).start();
    }

    /**
     * 解析数据
     */
    private void parseData(TreeSet<DayTotalDataModel> summaryDataArrayList) {
        // Picks the week, month or year parser by reading type at reply time, not at request time.
        // For any other type, chartData_Bar keeps its previous entries.
        switch (type) {
            case 1:
                chartData_Bar = pts.getParseWeekData(summaryDataArrayList, ChartType.SLEEP, BarEntry.class);
                break;
            case 2:
                chartData_Bar = pts.getParseMonthData(summaryDataArrayList, month_day_num, ChartType.SLEEP, BarEntry.class);
                break;
            case 3:
                chartData_Bar = pts.getParseYearData(summaryDataArrayList, ChartType.SLEEP, BarEntry.class);
                break;
        }

        total = pts.total;

        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * 设置数据
     */
    private void setTotal() {
        String data = getResources().getString(R.string.sleep_hint_chart);
        // The cast applies to total before the divisions, so these are integer divisions. For
        // example, 27,000 s gives 7 hours and 30 minutes, and any part of a minute is dropped.
        int hour = (int) total / 60 / 60;
        int mins = (int) total / 60 % 60;
        data = String.format(data, hour, mins);
        tv_total.setText(data);
    }

    /**
     * 刷新数据
     */
    private void setChartData() {
        // The day view takes the parsed ChartData list directly; other periods go through setData
        // into the BarChart.
        if (type == 0) {
            barGraphView.setData(chartDatas);
            barGraphView.invalidate();
        } else {
            setData();
        }
    }

    private void setData() {

        // Bar count per period: 96 quarter-hour slots for a day, 7 for a week, the month's day
        // count, or 12 for a year. The x labels are plain indexes, turned into text by the axis
        // formatter.
        int count = 60 * 24 / 15;
        switch (type) {
            case 0:
                count = 60 * 24 / 15;
                break;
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
            xVals.add(i + "");
        }
        ArrayList<BarEntry> yVals = chartData_Bar;

        // If the chart still holds a data set, its values and labels are replaced in place.
        // Otherwise a new white data set is built, with an orange highlight and no value labels.
        if (mChart.getData() != null &&
                ((BarData) mChart.getData()).getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
            set1.setYVals(yVals);
            ((BarData) mChart.getData()).setXVals(xVals);
            mChart.invalidate();

        } else {

            BarDataSet set1 = new BarDataSet(yVals, "DataSet 1");
            set1.setColor(getResources().getColor(R.color.white));
            set1.setVisible(true);
            set1.setHighLightColor(getResources().getColor(R.color.orange));
            set1.setDrawValues(false);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);

            mChart.setData(data);
            mChart.invalidate();
        }
    }

    /**
     * The no-argument constructor ties this handler to the looper of the thread that builds the
     * fragment. Messages are dropped once the fragment has no activity. Any message dismisses the
     * progress indicator; only what = 1 redraws, by configuring the chart for type, loading the
     * data and updating the total.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            ((ChartActivity) getActivity()).dismissProgress();
            switch (msg.what) {
                case 1:
                    initChart();
                    setChartData();
                    setTotal();
                    break;
            }
        }
    };
}
