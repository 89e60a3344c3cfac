/*
 * Fetches one day's health index model. getDayData turns a millisecond time into seconds, stores
 * it in dayTime and asks the SDK for that day. OnCompleted then reads the model back, passing
 * false for the second argument when the day is today and true otherwise. It hands the model to
 * callBack and logs its fields. addCallBack repeats the constructor's registration with the
 * ClingUtils singleton.
 */
package com.fenravik.fenravik.functionModule.Cling.ClingRequestData;

import android.util.Log;

import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.HealthIndexModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 某日健康指数
 */

public class HealthIndexDetail implements HealthIndexDetailCallBack {

    private HealthIndexModel model;
    private long dayTime;
    private HealthIndexDetailDataCallBack callBack;

    public long getDayTime() {
        return dayTime;
    }

    public void setCallBack(HealthIndexDetailDataCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 构造函数，在构造函数中加入对指令集的监听
     */

    public HealthIndexDetail() {
        ClingUtils.getInstance().setHealthIndexDetailCallBack(this);
    }

    public void addCallBack() {
        ClingUtils.getInstance().setHealthIndexDetailCallBack(this);
    }

    /**
     * 获取指定天的数据
     *
     * @param time 指定天的时间（毫秒）
     */

    public void getDayData(long time) {
        // Integer division drops the sub-second part. For example, 90,061,500 ms becomes 90,061 s,
        // which is what OnCompleted later works from.
        this.dayTime = time / 1000;
        //请求指令集
        ClingSdk.requestHealthIndexData(dayTime);
        // Logs the requested time using the original milliseconds; this has no effect on the
        // request.
        Date date1 = new Date();
        date1.setTime(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("每日健康指数","Time:"+sf.format(date1));
    }

    /**
     * 指令集回调函数
     *
     * @param isSuccess
     */

    @Override
    public void OnCompleted(boolean isSuccess) {
        // dayTime is converted back to milliseconds for the today check, so the flag passed to the
        // SDK depends on whether the stored day is the current one.
        if (TimeUtil.isToday(dayTime * 1000)) {
            model = ClingSdk.getHealthIndexModel(dayTime, false);
        } else {
            model = ClingSdk.getHealthIndexModel(dayTime, true);
        }
        // callBack receives the model even when it is null; the null check below only decides what
        // gets logged.
        if (callBack != null) {
            callBack.OnSuccess(model);
        }

        Log.d("当日健康指数详情","健康指数:"+TimeUtil.isToday(dayTime * 1000));
        if (model == null) {
            Log.d("当日健康指数详情","健康指数: ============NULL");
        } else {
            Date date = new Date();
            // 1000L keeps the seconds-to-milliseconds product in long arithmetic for Date.
            date.setTime(model.mlTimestamp*1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d("当日健康指数详情","时间: "+model.mlTimestamp+"====="+sdf.format(date));
            Log.d("当日健康指数详情","年龄: "+model.mnAge);
            Log.d("当日健康指数详情","性别: "+model.mnGender);
            Log.d("当日健康指数详情","健康指数: "+model.mnHealthIndex);
            Log.d("当日健康指数详情","卡路里: "+model.mnIndexCalories);
            Log.d("当日健康指数详情","心率: "+model.mnIndexHeartrate);
            Log.d("当日健康指数详情","睡眠: "+model.mnIndexSleep);
            Log.d("当日健康指数详情","步数: "+model.mnIndexStep);
            Log.d("当日健康指数详情","肤温: "+model.mnIndexTemp);
            Log.d("当日健康指数详情","等级: "+model.mnLevel);
            Log.d("当日健康指数详情","卡路里Model: "+model.mHicm);
            Log.d("当日健康指数详情","心率Model: "+model.mHihrm);
        }
    }
}
