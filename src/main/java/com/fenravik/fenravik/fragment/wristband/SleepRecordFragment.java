/*
 * Shows one wristband sleep session as a time range, text totals and three per-minute charts for
 * sleep state, heart rate and skin temperature. initialise reads the fragment arguments, finds the
 * views, configures the charts and then asks MinuteDataRequest for the minute records between the
 * start and end times. The success callback turns those records into one slot per minute in
 * chartDatas, chartDatas_heartRate and chartDatas_temperature, sums deep and light seconds, and
 * posts code 1 to handler; failure posts code 100. The handler fills the charts and text views and
 * dismisses the progress indicator, so the host activity must be a WristbandLogRecordActivity.
 */
package com.fenravik.fenravik.fragment.wristband;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenravik.fenravik.activity.wristband.WristbandLogRecordActivity;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.MyMath;
import com.fenravik.fenravik.widget.BarGraphViewForSleep2;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepRecordFragment extends BaseFragment implements View.OnClickListener{
    private BarGraphViewForSleep2 sleep_mChart;
    private LineChart heart_rate_mChart;
    private LineChart temperature_mChart;
    /**
     * Session bounds in Unix seconds, read from the start_time and end_time arguments; the code
     * multiplies them by 1000 for Date and Calendar and divides them by 60 to get minute slots.
     */
    private long s_time;
    private long e_time;
    /**
     * The averages and the total sleep length arrive ready-made in the arguments and are only
     * displayed; setStatistics treats totalSleepTimes as seconds.
     */
    private float av_tepmerature;
    private int av_heartRate;
    private float totalSleepTimes;
    /**
     * Holds one bar per minute of the session, built by handleStepData. All three lists share the
     * same index, so index i in each one refers to the same minute.
     */
    private List<ChartData> chartDatas;
    /**
     * Each Entry stores its minute stamp as a boxed Long data object, which the x axis formatters
     * read back to build their labels.
     */
    private ArrayList<Entry> chartDatas_heartRate;
    private ArrayList<Entry> chartDatas_temperature;
    private TextView tv_times;
    private TextView tv_total_times_long;
    private TextView tv_sleep_times_deep;
    private TextView tv_sleep_times_light;
    private TextView tv_av_heart_rate;
    private TextView tv_av_temperature;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fg_sleep_record, null);
        initialise(view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Requires a non-null arguments bundle; a key that is absent reads as 0. The views are looked
     * up and the charts configured before obtainMinData starts the request whose result writes
     * into them.
     */
    private void initialise(View v) {
        s_time =getArguments().getLong("start_time");
        e_time = getArguments().getLong("end_time");
        av_tepmerature = getArguments().getFloat("temperature");
        av_heartRate = getArguments().getInt("heartRate");
        totalSleepTimes = getArguments().getFloat("totalSleepTimes");
        tv_times = (TextView) v.findViewById(R.id.tv_times);
        tv_total_times_long = (TextView) v.findViewById(R.id.tv_total_times_long);
        tv_sleep_times_deep = (TextView) v.findViewById(R.id.tv_sleep_times_deep);
        tv_sleep_times_light = (TextView) v.findViewById(R.id.tv_sleep_times_light);
        tv_av_heart_rate = (TextView) v.findViewById(R.id.tv_av_heart_rate);
        tv_av_temperature = (TextView) v.findViewById(R.id.tv_av_temperature);

        heart_rate_mChart = (LineChart) v.findViewById(R.id.lineChar_heart_rate);
        temperature_mChart = (LineChart) v.findViewById(R.id.lineChar_temperature);
        sleep_mChart = (BarGraphViewForSleep2) v.findViewById(R.id.barGraphViewForSleep);
        v.findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the host activity through AnimationUtil instead of this
                // fragment handling navigation itself.
                AnimationUtil.finishActivityAnimation(mContext);
            }
        });
        initChart();
        setOnClick();
        obtainMinData();
    }

    /**
     * Shows the host's progress indicator, and both handler branches dismiss it again. The
     * callbacks never touch views directly; they post a message, so all UI work runs on the
     * handler's Looper, whatever thread the request answers on.
     */
    private void obtainMinData(){
        ((WristbandLogRecordActivity)mContext).showProgress();
        MinuteDataRequest md = new MinuteDataRequest();
        md.setCallBack(new MinuteDataCallBack() {
            @Override
            public void OnSuccess(ArrayList<MinuteData> list) {
                // The lists are built and stored in the field before the message is sent, so
                // handler case 1 always reads a complete result.
                chartDatas =handleStepData(list);
                Message msg =handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);

            }

            @Override
            public void OnFailed(String info) {
                Message msg =handler.obtainMessage();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        });
        md.getMinuteDataForAwhile(s_time,e_time);
    }
    /**
     * Deep and light sleep totals in seconds, summed from getSleepSecond() over minutes in state 3
     * and state 2. They are reset only when a non-null list arrives.
     */
    private int sleep_deep_times;
    private int sleep_light_times;
    private double total_tepmerature;
    /**
     * Builds empty per-minute slots first, then places each record into the slot with the same
     * minute. The local chartDatas hides the field of the same name; obtainMinData assigns the
     * returned list to the field.
     */
    private ArrayList<ChartData>  handleStepData(ArrayList<MinuteData> list) {
        ArrayList<ChartData> chartDatas = new ArrayList<>();
        chartDatas_heartRate = new ArrayList<>();
        chartDatas_temperature = new ArrayList<>();
        // Slots run from s_time/60 to e_time/60 inclusive. With s_time 3600 and e_time 3720 that
        // gives minutes 60, 61 and 62 at indices 0 to 2. Because this is a do-while, at least one
        // slot exists even when e_time is before s_time.
        long time = s_time / 60L;
        int index = 0;
        do {
            ChartData bean = new ChartData();
            // Every slot starts at zero, so a minute with no record draws at zero height in all
            // three charts.
            bean.setValue(0);
            bean.setTimestamp(time);
            bean.setKey("" + index);
            chartDatas.add(bean);
            // MPAndroidChart's Entry(value, xIndex, data): the index becomes the x position and
            // the minute stamp is kept as data for the axis labels.
            Entry bean2 = new Entry(0,index,time);
            chartDatas_heartRate.add(bean2);
            Entry bean3 = new Entry(0,index,time);
            chartDatas_temperature.add(bean3);
            time += 1;
            index++;
        } while (time <= e_time / 60L);
        if (list != null){
            total_tepmerature = 0;
            sleep_deep_times = 0;
            sleep_light_times = 0;
            // temp is a cursor that only moves forward, so records must arrive in ascending minute
            // order to be matched. A record for the same minute as the last match lands on that
            // slot again, overwriting its values and adding its seconds a second time.
            int temp =0;
            for (int i = 0; i < list.size(); i++) {
                MinuteData mData = list.get(i);
                long time_temp = mData.minuteTimeStamp / 60L;
                for (int j = temp; j < chartDatas.size(); j++) {
                    temp =j;
                    ChartData bean = chartDatas.get(j);
                    Entry bean2 = chartDatas_heartRate.get(j);
                    Entry bean3 = chartDatas_temperature.get(j);
                    // This local e_time is the slot's minute stamp and hides the field e_time
                    // inside the loop.
                    long e_time = bean.getTimestamp();
                    if (e_time == time_temp) {
                        bean2.setVal(mData.getHeartRate());
                        // A skin temperature of exactly 20, or of 0 or below, leaves the slot at
                        // 0, so the temperature curve drops to zero at that minute.
                        if (mData.skinTemperature != 20 && mData.skinTemperature>0)
                            bean3.setVal((float) mData.skinTemperature);
                        total_tepmerature +=mData.skinTemperature;
                        // 300, 200 and 100 are the bar heights for state 3, state 2 and any other
                        // state; they line up with setYParams(300,3) in initSleepChart.
                        if (mData.sleepState == 3) {
                            bean.setValue(300);
                            sleep_deep_times += mData.getSleepSecond();
                        } else if (mData.sleepState == 2) {
                            bean.setValue(200);
                            sleep_light_times += mData.getSleepSecond();
                        }else
                            bean.setValue(100);
                        // Stops at the first match; the cursor stays on this slot for the next
                        // record.
                        break;
                    }
                }
            }
        }
        return chartDatas;
    }

    private void initChart() {

        initSleepChart();
        initHeartRate();
        initTemperature();
    }


    /**
     * Builds the time range label, using the midnight after the start day in the default time zone
     * to pick the format. A session from 22:30 to 06:45 the next morning ends past that midnight,
     * so both ends show the full date; a session from 01:00 to 06:45 on one day shows only the
     * time at the end.
     */
    private void setDate(){
        Date date,date2;
        date = new Date();
        date2 = new Date();
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(s_time * 1000L);
        // Adding one day and then zeroing the hour, minute, second and millisecond gives the next
        // calendar midnight, not a point 24 hours after the start.
        calendar.add(Calendar.DATE,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        long today_end =calendar.getTimeInMillis()/1000L;
        date.setTime(s_time * 1000L);
        date2.setTime(e_time * 1000L);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
        String times = sf.format(date) + "-"+ sf2.format(date2);
        if (today_end <= e_time)
            times = sf.format(date) + "-"+ sf.format(date2);
        tv_times.setText(times);
        // Debug trace of the midnight boundary, the start and the end, each printed both formatted
        // and as raw seconds.
        Log.d("时间：",sf.format(today_end*1000L)+":"+today_end+"---"+sf.format(s_time*1000L)+":"+s_time+"---"+sf.format(e_time*1000L)+":"+e_time);
    }
    /**
     * Durations are seconds split with integer division: 27000 s gives 7 h 30 min. Deep and light
     * are shown as h:m without zero padding, so 3900 s reads 1:5.
     */
    private void setStatistics(){
        int h =(int)(totalSleepTimes/60/60);
        int m = (int)(totalSleepTimes/60 %60);
        tv_total_times_long.setText(h+getString(R.string.sleep_unit_hour)+m+getString(R.string.sleep_unit_min));
        h =(int)(sleep_deep_times/60/60);
        m = (int)(sleep_deep_times/60 %60);
        tv_sleep_times_deep.setText(h+":"+m);
        h =(int)(sleep_light_times/60/60);
        m = (int)(sleep_light_times/60 %60);
        tv_sleep_times_light.setText(h+":"+m);
        tv_av_heart_rate.setText(av_heartRate+getString(R.string.heart_rate_unit));
        tv_av_temperature.setText(MyMath.keep1point(av_tepmerature)+getString(R.string.temperature_unit));
    }
    private void setOnClick(){

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Only styles the sleep widget; its data arrives later through setSleepData. The y scale of
     * 300 matches the 100, 200 and 300 bar values that handleStepData writes.
     */
    private void initSleepChart(){
        sleep_mChart.setYParams(300,3);
        sleep_mChart.setShowYAxis(false);
        sleep_mChart.setText_size(DensityUtils.sp2px(10));
        sleep_mChart.setText_color_id(R.color.gray_deep);
        sleep_mChart.setyAxis_color_id(R.color.sleep_color_translucence_40);
        sleep_mChart.setWake_color(R.color.sleep_color_translucence_20);
        sleep_mChart.setLight_color(R.color.sleep_color_translucence_50);
        sleep_mChart.setDeep_color(R.color.sleep_color);
    }

    /**
     * Static setup: touch, drag and zoom are off, and the legend and description are hidden. The
     * handler calls it again just before setHeartRateData, and MPAndroidChart's clear() drops any
     * data the chart held.
     */
    private void initHeartRate() {
        heart_rate_mChart.clear();
        heart_rate_mChart.setDrawGridBackground(false);//背景
        heart_rate_mChart.setDescription("");//表格的描述
        heart_rate_mChart.setNoDataTextDescription("You need to provide data for the chart.");
        heart_rate_mChart.setTouchEnabled(false);
        heart_rate_mChart.setDragEnabled(false);
        heart_rate_mChart.setScaleEnabled(false);
        heart_rate_mChart.setPinchZoom(false);
        XAxis xAxis = heart_rate_mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x坐标轴位置
        xAxis.setDrawGridLines(false);//垂直分割线，false的话只剩轴线，不绘制垂直的表格线
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(getResources().getColor(R.color.gray_deep));//设置x轴字体颜色
        xAxis.setAxisLineColor(getResources().getColor(R.color.heart_rate_color_translucence_40));
        //轴上展示的标签内容在此设置
        XAxisValueFormatter formatter = new XAxisValueFormatter() {
            @Override
            public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                if (i == 0) {
                    Entry bean = chartDatas_heartRate.get(i);
                    return sf.format((Long) bean.getData() * 1000L *60L);
                }else if (i == chartDatas_heartRate.size() - 1){
                    Entry bean = chartDatas_heartRate.get(i);
                    return sf.format((Long) bean.getData() * 1000L *60L);
                }
                return "";
            }
        };
        xAxis.setValueFormatter(formatter);
        YAxis rightAxis = heart_rate_mChart.getAxisRight();
        rightAxis.setStartAtZero(true);//从0开始
        rightAxis.setDrawZeroLine(false);//zero line
        // The second argument false makes 3 a hint for the label count rather than an exact count.
        rightAxis.setLabelCount(3, false);
        rightAxis.setGridColor(getResources().getColor(R.color.heart_rate_color_translucence_40));
        rightAxis.setDrawGridLines(true);  //这个才是横向间隔线
        rightAxis.setGridLineWidth(1f);//网格线的宽度

        rightAxis.setDrawAxisLine(true);
        rightAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        rightAxis.setAxisLineWidth(2f);

        rightAxis.setTextColor(getResources().getColor(R.color.gray_deep));
        rightAxis.setSpaceTop(0);//顶部的
        rightAxis.setSpaceBottom(0);//底部的

        YAxis leftAxis = heart_rate_mChart.getAxisLeft();
        leftAxis.setStartAtZero(true);//从0开始
        leftAxis.setDrawZeroLine(false);//zero line
        leftAxis.setLabelCount(3, false);
        leftAxis.setGridColor(getResources().getColor(R.color.heart_rate_color_translucence_40));
        leftAxis.setDrawGridLines(true);  //这个才是横向间隔线
        leftAxis.setGridLineWidth(1f);//网格线的宽度

        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
        leftAxis.setAxisLineWidth(2f);

        leftAxis.setTextColor(getResources().getColor(R.color.gray_deep));
        leftAxis.setSpaceTop(0);//顶部的
        leftAxis.setSpaceBottom(0);//底部的
        // The left axis gets the same settings as the right one but is then disabled, so only the
        // right side draws labels.
        leftAxis.setEnabled(false);
        //Animate/初始化动画
        heart_rate_mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
        heart_rate_mChart.getLegend().setEnabled(false);//设置legend
    }

    /**
     * The x values are just index strings from 0 to count-1, one per minute slot, so every Entry
     * xIndex has a matching x value. The labels actually shown come from the formatter instead.
     */
    private void setHeartRateData() {
        int count =chartDatas_heartRate.size();
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            xVals.add(i + "");
        }
        // yVals is the field list itself, not a copy, so the data set and the field share the same
        // Entry objects.
        ArrayList<Entry> yVals = chartDatas_heartRate;
        //创建表格的数据集，把yVales传入，并添加到表格中
        if (heart_rate_mChart.getData() != null &&
                ((LineData) heart_rate_mChart.getData()).getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) ((LineData) heart_rate_mChart.getData()).getDataSetByIndex(0);
            set1.setYVals(yVals);
            ((LineData) heart_rate_mChart.getData()).setXVals(xVals);
            heart_rate_mChart.invalidate();
        } else {
            LineDataSet set1;
            // Drawn as a fully opaque, smoothed filled area with no visible line width, no circles
            // and no value labels.
            set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setDrawCubic(true); //曲线设置
            set1.setColor(getResources().getColor(R.color.heart_rate_color));
            set1.setDrawCircles(false);
            set1.setLineWidth(0f);//折线宽度
            set1.setDrawValues(false);
            set1.setDrawCircleHole(false);//点中间的小圈
            set1.setDrawFilled(true);
            set1.setVisible(true);
            set1.setFillColor(getResources().getColor(R.color.heart_rate_color));//填充色
            set1.setFillAlpha(255);//填充色透明度 0~255

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            //create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            //set data
            heart_rate_mChart.setData(data);
            heart_rate_mChart.invalidate();
        }
    }

    /**
     * Same setup as the heart rate chart, except that the x and y axis lines are hidden and the
     * temperature colours are used.
     */
    private void initTemperature() {
        temperature_mChart.clear();
        temperature_mChart.setDrawGridBackground(false);//背景
        temperature_mChart.setDescription("");//表格的描述
        temperature_mChart.setNoDataTextDescription("You need to provide data for the chart.");
        temperature_mChart.setTouchEnabled(false);
        temperature_mChart.setDragEnabled(false);
        temperature_mChart.setScaleEnabled(false);
        temperature_mChart.setPinchZoom(false);
        XAxis xAxis = temperature_mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x坐标轴位置
        xAxis.setDrawGridLines(false);//垂直分割线，false的话只剩轴线，不绘制垂直的表格线
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(getResources().getColor(R.color.gray_deep));//设置x轴字体颜色
        xAxis.setAxisLineColor(getResources().getColor(R.color.temperature_color_translucence_40));
        //轴上展示的标签内容在此设置
        XAxisValueFormatter formatter = new XAxisValueFormatter() {
            @Override
            public String getXValue(String s, int i, ViewPortHandler viewPortHandler) {
                SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
                if (i == 0) {
                    Entry bean = chartDatas_temperature.get(i);
                    return sf.format((Long) bean.getData() * 1000L *60L);
                }else if (i == chartDatas_temperature.size() - 1){
                    Entry bean = chartDatas_temperature.get(i);
                    return sf.format((Long) bean.getData() * 1000L *60L);
                }
                return "";
            }
        };
        xAxis.setValueFormatter(formatter);
        YAxis rightAxis = temperature_mChart.getAxisRight();
        rightAxis.setStartAtZero(true);//从0开始
        rightAxis.setLabelCount(3, false);
        rightAxis.setGridColor(getResources().getColor(R.color.temperature_color_translucence_40));
        rightAxis.setDrawGridLines(true);  //这个才是横向间隔线
        rightAxis.setGridLineWidth(1f);//网格线的宽度

        rightAxis.setDrawAxisLine(false);

        rightAxis.setTextColor(getResources().getColor(R.color.gray_deep));
        rightAxis.setSpaceTop(0);//顶部的
        rightAxis.setSpaceBottom(0);//底部的

        YAxis leftAxis = temperature_mChart.getAxisLeft();
        leftAxis.setStartAtZero(true);//从0开始
        leftAxis.setLabelCount(3, false);
        leftAxis.setGridColor(getResources().getColor(R.color.temperature_color_translucence_40));
        leftAxis.setDrawGridLines(true);  //这个才是横向间隔线
        leftAxis.setGridLineWidth(1f);//网格线的宽度

        leftAxis.setDrawAxisLine(false);

        leftAxis.setTextColor(getResources().getColor(R.color.gray_deep));
        leftAxis.setSpaceTop(0);//顶部的
        leftAxis.setSpaceBottom(0);//底部的
        leftAxis.setEnabled(false);
        //Animate/初始化动画
        temperature_mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
        temperature_mChart.getLegend().setEnabled(false);//设置legend
    }

    /**
     * Mirrors setHeartRateData, including the update-or-create choice; the new data set also sets
     * a cubic intensity of 0.1 and leaves the circle hole setting at its default.
     */
    private void setTemperatureData() {
        int count =chartDatas_temperature.size();
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            xVals.add(i + "");
        }
        ArrayList<Entry> yVals = chartDatas_temperature;
        //创建表格的数据集，把yVales传入，并添加到表格中
        if (temperature_mChart.getData() != null &&
                ((LineData) temperature_mChart.getData()).getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) ((LineData) temperature_mChart.getData()).getDataSetByIndex(0);
            set1.setYVals(yVals);
            ((LineData) temperature_mChart.getData()).setXVals(xVals);
            temperature_mChart.invalidate();
        } else {
            LineDataSet set1;
            set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setDrawCubic(true); //曲线设置
            set1.setCubicIntensity(0.1f);
            set1.setColor(getResources().getColor(R.color.temperature_color));
            set1.setDrawCircles(false);
            set1.setLineWidth(0f);//折线宽度
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setVisible(true);
            set1.setFillColor(getResources().getColor(R.color.temperature_color));//填充色
            set1.setFillAlpha(255);//填充色透明度 0~255

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets
            //create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            //set data
            temperature_mChart.setData(data);
            temperature_mChart.invalidate();
        }
    }

    /**
     * Gives the bar widget one line per minute slot, then the per-minute values from
     * handleStepData.
     */
    private void setSleepData() {
        sleep_mChart.setyLineCount(chartDatas.size());
        sleep_mChart.setData(chartDatas);
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment. It returns early once the fragment has no activity, because both
     * cases touch views, resources or the host.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            switch (msg.what){
                // Order matters: the sleep bars come first, then each line chart is reset and
                // refilled, then the time label and the statistics, which read the
                // sleep_deep_times and sleep_light_times that handleStepData computed.
                case 1:

                    setSleepData();
                    initHeartRate();
                    setHeartRateData();
                    initTemperature();
                    setTemperatureData();
                    setDate();
                    setStatistics();
                    ((WristbandLogRecordActivity)mContext).dismissProgress();

                    break;
                // On failure the charts stay unfilled and only the progress indicator is removed.
                case 100:
                    ((WristbandLogRecordActivity)mContext).dismissProgress();
                    break;
            }
        }
    };
}
