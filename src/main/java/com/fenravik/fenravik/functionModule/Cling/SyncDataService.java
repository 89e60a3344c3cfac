/*
 * A started, unbound service that uploads per-day totals to the server. onCreate computes a
 * window, in seconds, from the start of the previous day up to now. obtainData then fetches the
 * totals through ParamsTotalSum on a worker thread that has its own Looper. The worker copies the
 * results into the list field and posts message 0 to the handler, which uploads them as indexed
 * form fields. A server code of 0 stops the service. A code of -1 with a start time in info
 * restarts the fetch-and-upload cycle from that time. A transport failure stops the service.
 */
package com.fenravik.fenravik.functionModule.Cling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenravik.fenravik.beans.SyncDataBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.lidroid.xutils.http.RequestParams;

import java.util.TreeSet;

/**
 * 同步统计数据，后台发送
 */

public class SyncDataService extends Service {

    private Context mContext;
    /**
     * Written by the worker thread before message 0 is posted and read on the handler's thread in
     * sendToServicer, so that message orders the write before the read.
     */
    private SyncDataBean[] list;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service;
     * message 0 is the only one acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //发送数据到服务器
                    sendToServicer();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        //取得时间
        long endTime = System.currentTimeMillis() / 1000;
        // This stays in milliseconds, 24 hours before now, until it has gone through
        // TimeUtil.getDayStart; only then is it divided into seconds to match endTime.
        long startTime = System.currentTimeMillis() - 86400000;
        startTime = TimeUtil.getDayStart(startTime) / 1000;

        //获取数据
        obtainData(startTime, endTime);
    }

    /**
     * 获取数据
     *
     * @param startTime
     * @param endTime
     */

    private void obtainData(final long startTime, final long endTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread its own message loop. Looper.loop below blocks until
                // OnSuccess calls quit, so the thread stays alive until the result arrives.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                ParamsTotalSum pts = new ParamsTotalSum();
                pts.setCallBack(new ParamsTotalSumDataCallBack() {
                    @Override
                    public void OnSuccess(TreeSet<DayTotalDataModel> set) {
                        // A null set skips both the upload and stopSelf, so that path leaves the
                        // service running.
                        if (set != null) {
                            //处理数据
                            handlerData(set);
                            // Posted only after handlerData has filled the array, so the handler
                            // reads a complete list.
                            handler.sendEmptyMessage(0);
                        }
                        // Quitting on both the null and non-null paths ends Looper.loop and lets
                        // the thread finish.
                        looper.quit();
                    }
                });
                pts.getDayData(startTime, endTime);
                Looper.loop();
            }
        }).start();

    }

    private void handlerData(TreeSet<DayTotalDataModel> set) {
        // The array is sized to the set and filled in the set's iteration order, one bean per day
        // model.
        list = new SyncDataBean[set.size()];
        int index = 0;
        for (DayTotalDataModel d : set) {
            list[index] = new SyncDataBean();
            list[index].mdaybegintime = d.mDayBeginTime;
            list[index].mcaloriestotal = d.mCaloriesTotal;
            list[index].mcaloriessport = d.mCaloriesSport;
            list[index].mcaloriesmetablism = d.mCaloriesMetablism;
            list[index].msleeptotal = d.mSleepTotal;
            list[index].mwakeuptimes = d.mWakeupTimes;
            list[index].msleepefficent = d.mSleepEfficent;
            list[index].mrsteptotal = d.mRstepTotal;
            list[index].mwsteptotal = d.mWstepTotal;
            list[index].msteptotal = d.mStepTotal;
            list[index].mheartrate = d.mHeartRate;
            list[index].mskintemperature = d.mSkinTemperature;
            list[index].msportstimetotal = d.mSportsTimeTotal;
            list[index].mdistancetotal = d.mDistanceTotal;
            list[index].mnsporttype = d.mnSportType;
            index++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind and the service is only started.
        return null;
    }

    /**
     * 发送数据到服务器
     */
    private void sendToServicer() {
        String url = "/api/daytotaldata/add?";
        RequestParams params = new RequestParams();

        // Each day adds 15 fields keyed by index, such as list[0].mdaybegintime and
        // list[1].mdaybegintime, so 2 days give 30 fields. An empty list still sends the request,
        // with no fields.
        for (int i = 0; i < list.length; i++) {
            String key = "list[" + i + "].mdaybegintime";
            params.addBodyParameter(key, "" + list[i].mdaybegintime);

            key = "list[" + i + "].mcaloriestotal";
            params.addBodyParameter(key, "" + list[i].mcaloriestotal);

            key = "list[" + i + "].mcaloriessport";
            params.addBodyParameter(key, "" + list[i].mcaloriessport);

            key = "list[" + i + "].mcaloriesmetablism";
            params.addBodyParameter(key, "" + list[i].mcaloriesmetablism);

            key = "list[" + i + "].msleeptotal";
            params.addBodyParameter(key, "" + list[i].msleeptotal);

            key = "list[" + i + "].mwakeuptimes";
            params.addBodyParameter(key, "" + list[i].mwakeuptimes);

            key = "list[" + i + "].msleepefficent";
            params.addBodyParameter(key, "" + list[i].msleepefficent);

            key = "list[" + i + "].mrsteptotal";
            params.addBodyParameter(key, "" + list[i].mrsteptotal);

            key = "list[" + i + "].mwsteptotal";
            params.addBodyParameter(key, "" + list[i].mwsteptotal);

            key = "list[" + i + "].msteptotal";
            params.addBodyParameter(key, "" + list[i].msteptotal);

            key = "list[" + i + "].mheartrate";
            params.addBodyParameter(key, "" + list[i].mheartrate);

            key = "list[" + i + "].mskintemperature";
            params.addBodyParameter(key, "" + list[i].mskintemperature);

            key = "list[" + i + "].msportstimetotal";
            params.addBodyParameter(key, "" + list[i].msportstimetotal);

            key = "list[" + i + "].mdistancetotal";
            params.addBodyParameter(key, "" + list[i].mdistancetotal);

            key = "list[" + i + "].mnsporttype";
            params.addBodyParameter(key, "" + list[i].mnsporttype);
        }

        new HttpRequest(url, params, mContext,false, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int resultCode, String info, String data) {
                if (resultCode == 0) {
                    stopSelf();
                } else if (resultCode == -1) {
                    // info must hold a decimal value, taken as the new start in seconds;
                    // Long.parseLong throws if it does not. Another round then repeats until the
                    // server answers 0 or the request fails.
                    String msg_time = info;
                    if (!TextUtils.isEmpty(msg_time)) {
                        long startTime = Long.parseLong(msg_time);
                        //取得时间
                        long endTime = System.currentTimeMillis() / 1000;
                        //获取数据
                        obtainData(startTime, endTime);
                    } else {
                        stopSelf();
                    }
                }
            }

            @Override
            public void onFailed() {
                stopSelf();
            }
        });
    }
}
