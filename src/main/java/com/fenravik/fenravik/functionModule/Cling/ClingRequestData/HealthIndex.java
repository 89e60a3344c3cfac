/*
 * Fetches the health index list for a time range. Each get method stores startTime and endTime in
 * seconds and asks the SDK to request data. When the SDK signals completion through OnCompleted,
 * the list is read back for the stored range and passed to callBack. The range lives in fields
 * shared between the request and the completion, so a second request on the same instance before
 * completion changes the range that is read.
 */
package com.fenravik.fenravik.functionModule.Cling.ClingRequestData;

import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.HealthIndexListModel;

import java.util.ArrayList;

/**
 * 健康指数
 */

public class HealthIndex implements HealthIndexCallBack {

    private long startTime;
    private long endTime;
    private ArrayList<HealthIndexListModel> list;
    private HealthIndexDataCallBack callBack;

    public void setCallBack(HealthIndexDataCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 构造函数，在构造函数中加入对指令集的监听
     */

    public HealthIndex() {
        ClingUtils.getInstance().setHealthIndexCallBack(this);
    }

    /**
     * 获取当日数据
     */

    public void getTodayData(){
        // Start and end are both set to the current time in seconds, so the later read covers a
        // single instant, and the request passes a day count of 0.
        startTime = System.currentTimeMillis()/1000;
        endTime = startTime+0;
        ClingSdk.requestHealthIndexList(startTime,0);
    }

    /**
     * 获取指定天的数据
     * @param beginTime
     * @param finishTime
     */
    public void getDayData(long beginTime,long finishTime){
        this.startTime = beginTime;
        this.endTime = finishTime;
        // Converts the seconds to milliseconds and rounds up to whole days. For example, begin 0
        // and finish 90000 give 90,000,000 ms, which is 1 day with a remainder, so dayCounts
        // becomes 2.
        long times = endTime*1000 - startTime*1000;
        int dayCounts = (int) (times/86400000);
        if(times%86400000!=0){
            dayCounts=dayCounts+1;
        }
        ClingSdk.requestHealthIndexList(endTime,dayCounts);
    }

    /**
     * 指令集回调函数
     * @param isSuccess
     */

    @Override
    public void OnCompleted(boolean isSuccess) {
        // isSuccess is not checked, so the list is read for the stored range whether or not the
        // request succeeded.
        list = ClingSdk.getHealthIndexList(startTime,endTime);
        if(callBack!=null){
            callBack.OnSuccess(list);
        }
    }
}
