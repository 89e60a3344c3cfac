/*
 * Requests per-day activity totals from the Cling SDK for a time window and turns them into chart
 * entries. An instance registers itself as the data-total callback in ClingUtils. A get method
 * stores the window in startTime and endTime and asks the SDK to fetch it. OnCompleted later reads
 * that stored window back from the SDK and hands the set to the listener given to setCallBack. The
 * parse methods then build one BarEntry per day or month counted from startTime, fill in the value
 * that ChartType picks, and leave a running total and a count of nonzero values in the public
 * fields.
 */
package com.fenravik.fenravik.functionModule.Cling.ClingRequestData;

import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DayTotalDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Description: 总运动数据回调基类
 */

public class ParamsTotalSum implements ParamsTotalSumCallBack {

    /**
     * Window bounds in epoch seconds. OnCompleted and the parse methods read them, so they must
     * still hold the window of the last request, and startTime anchors the first slot of every
     * parse method.
     */
    private long startTime;
    private long endTime;
    /**
     * Result read in OnCompleted; null until then, or whenever the SDK returns null.
     */
    private TreeSet<DayTotalDataModel> set;
    private ParamsTotalSumDataCallBack callBack;

    public void setCallBack(ParamsTotalSumDataCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Blocks the constructing thread, polling every 100 ms, until the ClingUtils data-total slot
     * is empty, so a registered handler is not replaced. An interrupt is only printed and the wait
     * goes on.
     */
    public ParamsTotalSum() {

        //初始回调函数
        while (!(ClingUtils.getInstance().getDataTotalCallBack() == null)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ClingUtils.getInstance().setDataTotalCallBack(this);
    }

    /**
     * Same wait-then-register as the constructor, used to register an existing instance again.
     */
    public void addCallBack() {
        while (!(ClingUtils.getInstance().getDataTotalCallBack() == null)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ClingUtils.getInstance().setDataTotalCallBack(this);
    }

    /***
     * 获取当天
     */
    public void getTodayData() {

        //结束时间
        this.endTime = System.currentTimeMillis() / 1000;

        //开始时间
        this.startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;

        //请求数据
        ClingSdk.requestDayTotalData(startTime, endTime);
    }


    /***
     * 按某天时间 来获取数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void getDayData(long startTime, long endTime) {
        // The fields are set before the request so that OnCompleted, which reads the local store
        // with these fields, queries the same window. Arguments are in seconds, hence the
        // multiplication by 1000 for the logged Dates.
        this.endTime = endTime;
        this.startTime = startTime;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ClingSdk.requestDayTotalData(startTime, endTime);
        Date d1 = new Date();
        Date d2 = new Date();
        d1.setTime(startTime * 1000);
        d2.setTime(endTime * 1000);
        Log.d("TodayData", "startTime:" + sf.format(d1) +
                "----endTime:" + sf.format(d2));
    }


    //SDK 数据请求完成回调
    @Override
    public void OnCompleted(boolean isSuccess) {

        // isSuccess is not checked: the stored window is read back from the SDK either way, and
        // the result goes to the listener even when it is null.
        set = ClingSdk.getDayTotalList(startTime, endTime);
        Date d1 = new Date();
        Date d2 = new Date();
        d1.setTime(startTime * 1000);
        d2.setTime(endTime * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("TodayData_本地", "startTime:" + sf.format(d1) +
                "----endTime:" + sf.format(d2));

        // With no listener set, the result is kept in set but is neither delivered nor logged.
        if (callBack != null) {
            callBack.OnSuccess(set);
            if (set == null)
                Log.d("各项数据总和", "SIZE: NULL");
            else {
                Log.d("各项数据总和", "SIZE:" + set.size());
                for (DayTotalDataModel md : set
                ) {
                    Date date = new Date();
                    date.setTime(md.mDayBeginTime * 1000);
                    Log.d("各项数据总和", md.toString()
                            + "--" + sf.format(date) + "--" + md.mCaloriesTotal + "--" +
                            md.mSleepTotal + "--" + md.mStepTotal + "--" + md.mHeartRate +
                            "--" + md.mSkinTemperature);
                }
            }
        }

    }

    /**
     * 总值
     */
    public float total;


    /**
     * 有效值 非0
     */
    public int size;


    /**
     * 处理一周图表数据
     *
     * @param set
     * @param chartType
     * @param <T>
     * @return
     */
    public <T extends Entry> ArrayList<T> getParseWeekData(TreeSet<DayTotalDataModel> set, ChartType chartType, Class<T> tClass) {

        // total sums the chosen value over every model in the set, not only the models that land
        // in a slot, and size counts models whose value is above 0. Both are reset on each call,
        // so they reflect only the last parse.
        total = 0.0f;
        size = 0;

        ArrayList<T> arrayList = new ArrayList<>();

        //理论上是一周
        int week_count = 7;
        // Slot i carries startTime in minutes plus i days of 1440 minutes, with value 0, so days
        // without a model show as 0. E.g. startTime 259200 s gives 4320 min for slot 0 and 5760
        // for slot 1. The BarEntry is cast to T without a check.
        for (int i = 0; i < week_count; i++) {

            //秒转分钟
            long s_time = startTime / 60;
            long time = s_time + (i * 60 * 24);
            T t = (T) new BarEntry(0, i, time);
            arrayList.add(t);
        }

        //数据处理
        if (set != null) {
            //计数
            int temp = 0;
            // The search resumes at temp, the slot matched by the previous model, so the slots are
            // filled in one forward pass over the set. A model that matches no slot leaves it
            // where it was.
            Iterator1:
            for (DayTotalDataModel model : set) {
                switch (chartType) {

                    case STEP:

                        total += model.mStepTotal;
                        if (model.mStepTotal > 0)
                            size++;

                        break;
                    case SLEEP:

                        total += model.mSleepTotal;
                        if (model.mSleepTotal > 0)
                            size++;

                        break;
                    case HEAT:

                        total += model.mCaloriesTotal;
                        if (model.mCaloriesTotal > 0)
                            size++;

                        break;
                    case HEART_RATE:

                        total += model.mHeartRate;
                        if (model.mHeartRate > 0)
                            size++;
                        break;
                    case TEMPERATURE:

                        total += model.mSkinTemperature;
                        if (model.mSkinTemperature > 0)
                            size++;
                        break;
                }
                //秒转日
                long time = model.mDayBeginTime / 60 / 60 / 24;
                Iterator2:
                for (int i = temp; i < week_count; i++) {
                    T t = arrayList.get(i);
                    // Converts the slot's minutes back to a day number, the same unit as time
                    // above. Slot 1's 5760 min gives day 4, which matches a model with
                    // mDayBeginTime 345600 s. Both divisions truncate, so a match needs both
                    // stamps in the same 86400-second block counted from the epoch.
                    long e_time = (long) t.getData() / 60 / 24;

                    //添加到对应日期下
                    if (time == e_time) {
                        // Only the first matching slot is set. Because the next search restarts at
                        // this slot, a later model for the same day overwrites its value.
                        temp = i;

                        switch (chartType) {

                            case STEP:

                                t.setVal(model.mStepTotal);

                                break Iterator2;
                            case SLEEP:
                                t.setVal(model.mSleepTotal);

                                break Iterator2;
                            case HEAT:
                                t.setVal(model.mCaloriesTotal);
                                break Iterator2;
                            case HEART_RATE:

                                t.setVal(model.mHeartRate);
                                break Iterator2;
                            case TEMPERATURE:
                                t.setVal(model.mSkinTemperature);
                                break Iterator2;
                        }

                    }
                }
            }
            Log.d("数据处理", "数据处理完成");

        }
        return arrayList;
    }

    /**
     * Works like getParseWeekData but builds count daily slots instead of seven. A count of 0 or
     * less yields an empty list, while total and size are still accumulated from the set.
     */
    public <T extends Entry> ArrayList<T> getParseMonthData(TreeSet<DayTotalDataModel> set, int count
            , ChartType chartType, Class<T> tClass) {
        total = 0.0f;
        size = 0;

        ArrayList<T> arrayList = new ArrayList<>();

        // The name is kept from the weekly version but holds count, the number of day slots.
        int week_count = count;
        for (int i = 0; i < week_count; i++) {

            //秒转分钟
            long s_time = startTime / 60;
            long time = s_time + (i * 60 * 24);
            T t = (T) new BarEntry(0, i, time);
            arrayList.add(t);
        }

        //数据处理
        if (set != null) {

            int temp = 0;
            Iterator1:
            for (DayTotalDataModel model : set) {
                switch (chartType) {

                    case STEP:

                        total += model.mStepTotal;
                        if (model.mStepTotal > 0)
                            size++;

                        break;
                    case SLEEP:

                        total += model.mSleepTotal;
                        if (model.mSleepTotal > 0)
                            size++;

                        break;
                    case HEAT:

                        total += model.mCaloriesTotal;
                        if (model.mCaloriesTotal > 0)
                            size++;

                        break;
                    case HEART_RATE:

                        total += model.mHeartRate;
                        if (model.mHeartRate > 0)
                            size++;
                        break;
                    case TEMPERATURE:

                        total += model.mSkinTemperature;
                        if (model.mSkinTemperature > 0)
                            size++;
                        break;
                }
                //秒转日
                long time = model.mDayBeginTime / 60 / 60 / 24;
                Iterator2:
                for (int i = temp; i < week_count; i++) {
                    T t = arrayList.get(i);
                    // Same day-number match as the weekly version: slot minutes over 1440 against
                    // model seconds over 86400.
                    long e_time = (long) t.getData() / 60 / 24;

                    //添加到对应 天对应下
                    if (time == e_time) {
                        // The search for the next model starts again from this slot, so models
                        // must come in ascending day order to find later slots.
                        temp = i;

                        switch (chartType) {

                            case STEP:

                                t.setVal(model.mStepTotal);

                                break Iterator2;
                            case SLEEP:
                                t.setVal(model.mSleepTotal);

                                break Iterator2;
                            case HEAT:
                                t.setVal(model.mCaloriesTotal);
                                break Iterator2;
                            case HEART_RATE:

                                t.setVal(model.mHeartRate);
                                break Iterator2;
                            case TEMPERATURE:
                                t.setVal(model.mSkinTemperature);
                                break Iterator2;
                        }

                    }
                }
            }
            Log.d("数据处理", "数据处理完成");

        }

        return arrayList;
    }


    /**
     * 处理年数据
     *
     * @param set
     * @param chartType
     * @param tClass
     * @param <T>
     * @return
     */
    public <T extends Entry> ArrayList<T> getParseYearData(TreeSet<DayTotalDataModel> set,
                                                           ChartType chartType, Class<T> tClass) {

        // Builds twelve month slots. STEP, SLEEP and HEAT slots end up as monthly sums, while
        // HEART_RATE and TEMPERATURE become the mean of the days with a value above 0.
        total = 0.0f;
        size = 0;

        ArrayList<T> arrayList = new ArrayList<>();
        // Holds, per month, the count of nonzero heart-rate or temperature days, which is the
        // divisor for the averages.
        ArrayList<Integer> value_size_list = new ArrayList<>();

        //一年十二个月
        int month_count = 12;
        Calendar ca = Calendar.getInstance(Locale.getDefault());
        for (int i = 0; i < month_count; i++) {

            // The calendar is reset from startTime on each pass, so only the month changes and the
            // year, day and time of startTime are kept. The entry's data is that instant in
            // minutes.
            ca.setTimeInMillis(startTime * 1000);
            ca.set(Calendar.MONTH, i);

            T t = (T) new BarEntry(0, i, ca.getTimeInMillis() / 1000 / 60);

            arrayList.add(t);
            value_size_list.add(0);
        }

        //数据处理
        if (set != null) {

            for (DayTotalDataModel model : set) {
                switch (chartType) {

                    case STEP:
                        total += model.mStepTotal;
                        if (model.mStepTotal > 0)
                            size++;

                        break;
                    case SLEEP:

                        total += model.mSleepTotal;
                        if (model.mSleepTotal > 0)
                            size++;

                        break;
                    case HEAT:

                        total += model.mCaloriesTotal;
                        if (model.mCaloriesTotal > 0)
                            size++;

                        break;
                    case HEART_RATE:

                        total += model.mHeartRate;
                        if (model.mHeartRate > 0)
                            size++;
                        break;
                    case TEMPERATURE:

                        total += model.mSkinTemperature;
                        if (model.mSkinTemperature > 0)
                            size++;
                        break;
                }

                //秒转毫秒
                long time = model.mDayBeginTime * 1000;
                ca.setTimeInMillis(time);
                // The month comes from the default time zone and the year is not compared, so a
                // model from another year adds into the slot of the same month.
                int month = ca.get(Calendar.MONTH);


                // The month index 0..11 selects both the entry and its counter.
                addValue(chartType, model, arrayList.get(month), value_size_list, month);

            }

            //求平均数
            for (int i = 0; i < arrayList.size(); i++) {
                Entry entry = arrayList.get(i);
                // This local size shadows the field, which keeps the count of nonzero models.
                int size = value_size_list.get(i);
                switch (chartType) {

                    case STEP:
                        break;
                    case SLEEP:
                        break;
                    case HEAT:
                        break;
                    case HEART_RATE:
                        // A month without nonzero values divides by 1 and keeps its sum. E.g.
                        // March heart rates 70, 0 and 80 sum to 150 over a count of 2, giving 75,
                        // so the zero day does not lower the mean.
                        if (size == 0)
                            size = 1;
                        entry.setVal(entry.getVal() / size);
                        break;
                    case TEMPERATURE:
                        if (size == 0)
                            size = 1;
                        entry.setVal(entry.getVal() / size);
                        break;
                }
            }
            Log.d("数据处理", "数据处理完成");
        }
        return arrayList;
    }


    /**
     * 相加值
     *
     * @param chartType
     * @param model
     * @param bean
     * @param size_list
     * @param index
     */
    private void addValue(ChartType chartType, DayTotalDataModel model,
                          Entry bean, ArrayList<Integer> size_list, int index) {
        // Adds the chosen value to the month entry. Only heart rate and temperature raise the
        // month's counter, and only for values above 0, to match the averaging step.
        switch (chartType) {

            case STEP:

                bean.setVal(bean.getVal() + model.mStepTotal);

                break;
            case SLEEP:
                bean.setVal(bean.getVal() + model.mSleepTotal);
                break;
            case HEAT:
                bean.setVal(bean.getVal() + model.mCaloriesTotal);
                break;
            case HEART_RATE:

                bean.setVal(bean.getVal() + model.mHeartRate);

                if (model.mHeartRate > 0) {
                    int size = size_list.get(index);
                    size_list.set(index, size + 1);
                }


                break;
            case TEMPERATURE:

                bean.setVal(bean.getVal() + model.mSkinTemperature);
                if (model.mSkinTemperature > 0) {
                    int size = size_list.get(index);
                    size_list.set(index, size + 1);
                }
                break;
        }
    }

}
