/*
 * Requests activity bubbles, as a set of TimeActivityModel, from the Cling SDK for a time window
 * and passes the result to a listener. Each instance registers itself as the sport-bubble callback
 * in ClingUtils. A get method stores the window and starts the request, and OnCompleted reads the
 * same window back from the SDK and delivers it.
 */
package com.fenravik.fenravik.functionModule.Cling.ClingRequestData;

import android.util.Log;

import com.fenravik.fenravik.callBackFunction.ClingCallBack.SportBubbleCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.SportBubbleDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

/**
 * Title:SportBubble
 * Description: 运动气泡回调函数基类
 */

public class SportBubble implements SportBubbleCallBack {

    private long startTime;
    private long endTime;
    private TreeSet<TimeActivityModel> set;
    private SportBubbleDataCallBack callBack;

    public void setCallBack(SportBubbleDataCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Registers at once, without the wait for an empty slot that the total-data class uses.
     */
    public SportBubble() {
        ClingUtils.getInstance().setSportBubbleCallBack(this);
    }

    public void addCallBack(){
        ClingUtils.getInstance().setSportBubbleCallBack(this);
    }

    /***
     * 获取当天
     */
    public void getTodayData(){

        //结束时间
        this.endTime = System.currentTimeMillis()/1000;

        //开始时间
        this.startTime = TimeUtil.getDayStart(System.currentTimeMillis())/1000;

        //请求数据
        ClingSdk.requestSportBubble(startTime, endTime);
    }

    /***
     * 按某天时间 来获取数据
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void getDayData(long startTime,long endTime){
        // The fields are set before the request so that OnCompleted reads the same window. The
        // values are in seconds.
        this.endTime=endTime;
        this.startTime=startTime;
        ClingSdk.requestSportBubble(startTime, endTime);
        Date d1 = new Date();
        Date d2 = new Date();
        d1.setTime(startTime*1000);
        d2.setTime(endTime*1000);
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("气泡", "startTime:"+sf.format(d1)+
                "----endTime:"+sf.format(d2));
    }

    @Override
    public void OnCompleted(boolean isSuccess) {
        // isSuccess is not checked. When a listener is set it gets the result, which may be null,
        // and the log runs whether or not a listener is set.
        set=ClingSdk.getSportBubble(startTime,endTime);

        if (callBack!=null)
            callBack.OnSuccess(set);
        if(set==null)
            Log.d("运动气泡", "SIZE: NULL");
        else {
            Log.d("运动气泡", "SIZE:" + set.size());
            for (TimeActivityModel md : set
                    ) {
                Date date = new Date();
                date.setTime(md.mlStartTime * 1000);
                SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Log.d("运动气泡", sf.format(date)
                        + "--" + md.miSporttype + "--" + md.mfAvgSkinTemperature + "--" +
                        md.mfTotalSleepTime + "--" + md.mfTotalCalories + "--" + md.miAvgHr +
                        "--" + md.miTotalSteps);
            }
        }
    }
}
