/*
 * Fetches a window of per-minute band readings and turns them into chart series and summary
 * figures. A caller sets a listener, then picks a window with one of the request methods. Each
 * request method sets startTime and endTime in seconds, then either hands at least 1400 locally
 * stored minutes straight to the listener or asks ClingSdk for them. An SDK answer arrives later
 * through OnSuccess, which reaches this instance because it registers itself with ClingUtils. The
 * listener then passes the minutes to a handler on this same instance, which lays them over fixed
 * slots counted from startTime, so a handler must follow the request whose window it draws.
 */
package com.fenravik.fenravik.functionModule.Cling.ClingRequestData;

import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingConstants;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Acts both as the MinuteDataCallBack that receives the SDK's answers and as their relay to
 * callBack, so one instance can ask and pass on.
 */
public class MinuteDataRequest implements MinuteDataCallBack {

    private TreeSet<TimeActivityModel> set;
    /**
     * Listener that gets the minutes, whether read from the local store or received in OnSuccess;
     * while it is null, found or received data reaches nobody.
     */
    private MinuteDataCallBack callBack;
    /**
     * Window start in epoch seconds, set by every request method and read by every handler as the
     * base of the first slot; a handler called before any request counts from 0.
     */
    private long startTime;
    /**
     * Window end in epoch seconds, inclusive in the day methods (start plus 86399); it is only
     * passed on to ClingSdk.
     */
    private long endTime;
    /**
     * Minute counts per heart-rate zone, filled by handleHeatrRateData in the order warm-up,
     * burning, heart-lung, muscle.
     */
    private int[] heart_rate = {0,0,0,0};
    /**
     * Minute counts of skin temperature below, within and above the standard range, filled by
     * handleTemperatureData.
     */
    private int[] skin_temp = {0,0,0};
    private int[] sleep_times = {0,0};
    /**
     * Sum left by the last handler that sets it: steps, calories, heart rate or accepted skin
     * temperatures.
     */
    public float total;
    /**
     * Count of the readings behind total for heart rate (positive rates) and temperature (accepted
     * values), so total / size gives their mean; handleStepData2 zeroes it and handleHeatData2
     * leaves it as it was.
     */
    public int size;


    public void setCallBack(MinuteDataCallBack callBack) {
        this.callBack = callBack;
    }

    public MinuteDataRequest(){
        // Registering here routes device answers to this instance's OnSuccess, which forwards them
        // to callBack.
        ClingUtils.getInstance().setMinuteDataCallBack(this);
    }

    public void addCallBack(){
        // Makes the same registration as the constructor, pointing ClingUtils back at this
        // instance.
        ClingUtils.getInstance().setMinuteDataCallBack(this);
    }


    public int[] getHeart_rate() {
        // Returns the array itself rather than a copy, so the next handleHeatrRateData call zeroes
        // and refills what the caller holds.
        return heart_rate;
    }

    public int[] getSkin_temp() {
        // Returns the array itself, so the next handleTemperatureData call zeroes and refills it
        // under the caller.
        return skin_temp;
    }

    /**
     * A copy of the sums of the last handled day. It and handleSleepData hold this request's lock:
     * the answers of requests in flight together can be handled at once on the SDK's network
     * threads, and one must not zero or add to the sums while the other reads or fills them.
     */
    public synchronized int[] getSleep_times() {
        return sleep_times.clone();
    }

    /**
     * 获取当天的分钟数据
     */
    public void getTodayMinuteData(){

        endTime = System.currentTimeMillis() / 1000;
        // The window runs from what TimeUtil.getDayStart gives for now, converted from
        // milliseconds to seconds, up to the current second.
        startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
        // Unlike the other request methods this never checks the local store, so the minutes come
        // back only through OnSuccess.
        ClingSdk.requestMinuteData(startTime, endTime);
    }

    /**
     *  获取指定时间段的分钟数据, 本地数据不足时向设备请求
     * @param sTime
     * @param eTime
     */
    public void getMinuteDataForAwhile(long sTime,long eTime){

        startTime = sTime;
        endTime = eTime;

        ArrayList<MinuteData> arrlist = ClingSdk.getMinuteData(startTime, endTime);
        // 1400 of a day's 1440 minutes counts as enough. A local hit calls the listener at once on
        // the caller's thread and skips OnSuccess's logging; fewer rows or null ask the device,
        // whose answer comes through OnSuccess.
        if (arrlist != null && arrlist.size() >= 1400){
            if (callBack != null) { callBack.OnSuccess(arrlist); }
        }else{ ClingSdk.requestMinuteData(startTime, endTime); }
    }


    /**
     * 获取时间戳所在的那天 0时0分起的分钟数据
     * @param time
     */
    public void getMinuteData(long time) {
        Date date= new Date();
        date.setTime(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first ten characters of the formatted time are its date part, so reparsing them with
        // a zero clock gives midnight of that day.
        String temp_time = sf.format(date).substring(0 , 10);
        // If parsing fails, date keeps the given instant, so the window starts there rather than
        // at midnight.
        try {
            date = sf.parse(temp_time + "  00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startTime = date.getTime() / 1000 ;
        // Subtracting one second keeps the window inside the day, ending at 23:59:59.
        endTime = startTime + 24 * 60 * 60 -1 ;

        ArrayList<MinuteData> arrlist = ClingSdk.getMinuteData(startTime, endTime);
        if (arrlist != null && arrlist.size() >= 1400){
            if (callBack != null) { callBack.OnSuccess(arrlist); }
        }else{ ClingSdk.requestMinuteData(startTime, endTime); }
    }

    /**
     * 获取时间戳所在那天前一天12时0分至当天11时59分的分钟数据
     * @param time
     */
    public void getSleepWindowMinuteData(long time) {
        Date date= new Date();
        date.setTime(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String temp_time = sf.format(date).substring(0 , 10);
        try {
            date = sf.parse(temp_time + "  00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Starts twelve hours before that midnight: for midnight M, startTime is M-43200 (noon of
        // the day before) and endTime is M+43199 (11:59:59).
        startTime = date.getTime() / 1000 - 12*60*60 ;
        endTime = startTime + 24 * 60 * 60 -1 ;

        ArrayList<MinuteData> arrlist = ClingSdk.getMinuteData(startTime, endTime);
        if (arrlist != null && arrlist.size() >= 1400){
            if (callBack != null) { callBack.OnSuccess(arrlist);}
        }else{ ClingSdk.requestMinuteData(startTime, endTime); }
    }

    /**
     * 根据minuteDataList 计算每个时间段内的步数,间隔为 15 分钟 ,并封装成list
     * @param arrlist
     * @return
     */
    public synchronized ArrayList<BarEntry> handleStepData2(ArrayList<MinuteData> arrlist){
        // Resets the public summary; size is zeroed but never counted here.
        total = 0;
        size = 0;
        ArrayList<BarEntry> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        // 96 slots of 15 minutes cover one day from startTime.
        int count = 24 * 4;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            // Each BarEntry starts at 0 with x index i and carries its slot's end as a minute
            // number (epoch seconds / 60), so slot i covers minutes [end-15, end). For example
            // startTime 3600 gives start minute 60, so slot 0 covers minutes 60–74 and slot 1
            // covers 75–89.
            long time =  start_time + (i+1) * 15;
            BarEntry bean = new BarEntry(0,i ,time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);
                // Summed before the slot search, so steps of a minute outside every slot still
                // count toward total.
                total += mData.wSteps + mData.rSteps;
                long time = mData.minuteTimeStamp / 60;
                // The search resumes at the last matched slot, so minutes must arrive in ascending
                // time: after a minute in slot 0, one at 4500 s (minute 75) is found at j=1. A
                // minute that fits no slot leaves temp at the last slot for the rest of the list.
                for (int j = temp; j < count; j++) {
                    temp = j;
                    BarEntry bean = list.get(j);
                    long e_time = (long) bean.getData();
                    long s_time = e_time -15 ;
                    if (s_time <= time && time < e_time){
                        // Each slot adds up walking plus running steps of all its minutes.
                        bean.setVal(bean.getVal() + mData.wSteps + mData.rSteps);
                        break;
                    }
                }
            }
        }
        return list;
    }


    /**
     * 根据minuteDataList 计算每个时间段内的步数,间隔为 15 分钟 ,并封装成list
     * @param arrlist
     * @return
     */
    public List<ChartData> handleStepData(ArrayList<MinuteData> arrlist){
        // Same 96-slot walk as handleStepData2, but into ChartData, without the lock and without
        // touching total or size.
        List<ChartData> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        int count = 24 * 4;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            // The timestamp holds the slot's end minute, and the slot covers the 15 minutes before
            // it.
            long time =  start_time + (i+1) * 15;
            ChartData bean = new ChartData();
            bean.setValue(0);
            bean.setTimestamp(time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);

                long time = mData.minuteTimeStamp / 60;
                for (int j = temp; j < count; j++) {
                    temp = j;
                    ChartData bean = list.get(j);
                    long e_time = bean.getTimestamp();
                    long s_time = e_time -15 ;
                    if (s_time <= time && time < e_time){
                        bean.setValue(bean.getValue() + mData.wSteps + mData.rSteps);
                        break;
                    }
                }
            }
        }
        return list;
    }


    /**
     * 根据minuteDataList 计算每个时间段内的卡路里,间隔为 15 分钟 ,并封装成list
     * @param arrlist
     * @return
     */
    public List<ChartData> handleHeatData(ArrayList<MinuteData> arrlist){
        // Same slot walk as handleStepData, summing each minute's calories into its slot instead
        // of steps.
        List<ChartData> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        int count = 24 * 4;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            long time =  start_time + (i+1) * 15;
            ChartData bean = new ChartData();
            bean.setValue(0);
            bean.setTimestamp(time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);

                long time = mData.minuteTimeStamp / 60;
                for (int j = temp; j < count; j++) {
                    temp = j;
                    ChartData bean = list.get(j);
                    long e_time = bean.getTimestamp();
                    long s_time = e_time -15 ;
                    if (s_time <= time && time < e_time){
                        bean.setValue(bean.getValue() + mData.calories);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据minuteDataList 计算每个时间段内的卡路里,间隔为 15 分钟 ,并封装成list
     * @param arrlist
     * @return
     */
    public synchronized ArrayList<BarEntry> handleHeatData2(ArrayList<MinuteData> arrlist){
        // Only total is reset; size keeps whatever the previous handler left.
        total = 0;
        ArrayList<BarEntry> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        int count = 24 * 4;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            long time =  start_time + (i+1) * 15;
            BarEntry bean = new BarEntry(0,i,time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);
                // total sums the calories of every minute, including minutes that fall in no slot.
                total += mData.calories;
                long time = mData.minuteTimeStamp / 60;
                for (int j = temp; j < count; j++) {
                    temp = j;
                    BarEntry bean = list.get(j);
                    long e_time = (long) bean.getData();
                    long s_time = e_time - 15 ;
                    if (s_time <= time && time < e_time){
                        bean.setVal(bean.getVal() + mData.calories);
                        break;
                    }
                }
            }
        }
        return list;
    }



    public synchronized List<ChartData> handleSleepData(ArrayList<MinuteData> arrlist){
        // Zeroed in place, under the request's lock (see getSleep_times).
        for (int i = 0; i < sleep_times.length; i++) {
            sleep_times[i] = 0;
        }
        List<ChartData> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        // One slot per minute, 1440 from startTime, each timestamp being that minute's number, so
        // a minute lands only in the slot equal to its own minute number.
        int count = 24 * 60;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            long time =  start_time + (i);
            ChartData bean = new ChartData();
            bean.setValue(0);
            bean.setTimestamp(time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);
                // Multiplying by 1000L and dividing back leaves seconds, so this is the minute
                // number, matched exactly below.
                long time = mData.minuteTimeStamp * 1000L / 1000 / 60;
                for (int j = temp; j < count; j++) {
                    temp = j;
                    ChartData bean = list.get(j);
                    long e_time = bean.getTimestamp();
                    if (time == e_time){
                        Date date = new Date();
                        Date date2 = new Date();
                        date.setTime(time * 1000 * 60);
                        date2.setTime(e_time * 1000 * 60);
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Log.d("时间：" , sf.format(date)+"---"+ sf.format(date2));
                        // Values are set, not added: 200 for state 2, 300 for state 3, 100 for any
                        // other state. Slots with no minute stay 0, apart from every minute that
                        // has data. Only states 2 and 3 add their sleepSecond, into sleep_times[0]
                        // and [1].
                        switch (mData.sleepState){
                            case 2 :
                                bean.setValue(200);
                                sleep_times[0] += mData.sleepSecond;
                                break;
                            case 3 :
                                bean.setValue(300);
                                sleep_times[1] += mData.sleepSecond;
                                break;
                            default: bean.setValue(100); break;
                        }
                        break;
                    }
                }
            }
        }
        return list;
    }

    public synchronized ArrayList<Entry> handleHeatrRateData(ArrayList<MinuteData> arrlist){
        total = 0;
        size = 0 ;
        for (int i = 0; i < heart_rate.length; i++) {
            heart_rate[i] = 0;
        }
        ArrayList<Entry> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        int count = 24 * 4;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            long time =  start_time + (i+1) * 15;
            Entry bean = new Entry(0 ,i,time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);
                // total sums every rate including zeros while size counts only positive ones, so
                // total / size is the mean of real readings; rates 0, 60 and 90 give 150 / 2 = 75.
                total += mData.heartRate;
                if (mData.heartRate > 0){ size++; }
                // Zones are tested in order and the first match wins; the muscle zone has only a
                // lower bound, and a rate that fits no zone is counted nowhere.
                if (ClingConstants.HEART_RATE_WARM_UP[0] <= mData.heartRate
                        && mData.heartRate <= ClingConstants.HEART_RATE_WARM_UP[1]){
                    heart_rate[0]++;
                }else if (ClingConstants.HEART_RATE_BURNING[0] <= mData.heartRate
                        && mData.heartRate <= ClingConstants.HEART_RATE_BURNING[1]){
                    heart_rate[1]++;
                }else if (ClingConstants.HEART_RATE_HEART_LUNG[0] <= mData.heartRate
                        && mData.heartRate <= ClingConstants.HEART_RATE_HEART_LUNG[1]){
                    heart_rate[2]++;
                }else if (mData.heartRate >= ClingConstants.HEART_RATE_MUSCLE[0]){
                    heart_rate[3]++;
                }
                long time = mData.minuteTimeStamp / 60;
                for (int j = temp; j < count; j++) {
                    temp = j;
                    Entry bean = list.get(j);
                    long e_time = (long) bean.getData();
                    long s_time = e_time - 15 ;
                    if (s_time <= time && time < e_time){
                        // Each slot keeps the highest rate among its minutes, starting from 0.
                        if (bean.getVal() < mData.heartRate){
                            bean.setVal(mData.heartRate);
                        }
                        break;
                    }
                }
            }
        }
        return list;
    }

    public synchronized ArrayList<Entry> handleTemperatureData(ArrayList<MinuteData> arrlist){

        total = 0;
        size = 0 ;
        for (int i = 0; i < skin_temp.length; i++) {
            skin_temp[i] = 0;
        }
        ArrayList<Entry> list = new ArrayList<>();
        long start_time;
        int temp = 0;
        int count = 24 * 4;
        for (int i = 0; i < count; i++) {
            start_time = startTime / 60;
            long time =  start_time + (i+1) * 15;
            Entry bean = new Entry(0 ,i,time);
            list.add(bean);
        }

        if (arrlist != null){
            for (int i = 0; i < arrlist.size(); i++) {
                MinuteData mData = arrlist.get(i);
                // 20 and non-positive readings stay out of the mean; readings 20, 33 and 35 give
                // total 68 and size 2, a mean of 34.
                if (mData.skinTemperature != 20 && mData.skinTemperature > 0){
                    total += mData.skinTemperature;
                    size++;
                }
                if (mData.skinTemperature <= 20){
                    // 不高于20度的温度不计入统计
                }else if (mData.skinTemperature < ClingConstants.SKIN_TEMP_STANDARD_START[0]){
                    skin_temp[0]++;
                }else if (ClingConstants.SKIN_TEMP_STANDARD_START[0] <= mData.skinTemperature
                       && mData.skinTemperature <= ClingConstants.SKIN_TEMP_STANDARD_START[1]){
                    skin_temp[1]++;
                }else {
                    skin_temp[2]++;
                }


                long time = mData.minuteTimeStamp / 60;
                for (int j = temp; j < count; j++) {
                    temp = j;
                    Entry bean = list.get(j);
                    long e_time = (long) bean.getData();
                    long s_time = e_time -15 ;
                    if (s_time <= time && time < e_time){
                        // Each slot keeps its highest accepted temperature; a reading of 20 never
                        // sets it.
                        if (bean.getVal() < mData.skinTemperature && mData.skinTemperature !=20){
                            bean.setVal((float) mData.skinTemperature);
                        }
                        break;
                    }
                }
            }
        }

        return list;
    }


    /**
     * Handlers later bucket the forwarded list by the current startTime, so the list should belong
     * to the latest request made on this instance.
     */
    @Override
    public void OnSuccess(ArrayList<MinuteData> list) {
        // Forwards first and logs afterwards, so the listener gets the data before the per-minute
        // logging runs. A day without minutes comes as null (ClingSdk), with nothing to log.
        if (callBack != null) { callBack.OnSuccess(list); }
        if (list == null) { return; }

        Log.d("分钟数据","size: " + list.size());
        for (MinuteData data : list) {
            Log.d("分钟数据",data.toString());
        }
    }

    /**
     * Passes the failure text on unchanged; with no listener it is dropped.
     */
    @Override
    public void OnFailed(String info) {
        if (callBack != null) { callBack.OnFailed(info); }
    }
}
