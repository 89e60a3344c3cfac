package com.fenravik.fenravik.callBackFunction.ClingCallBack;

import com.tortavia.clingsdk.model.DayTotalDataModel;

import java.util.TreeSet;

/**
 * @作用: SDK天级别报告回调
 */
public interface ParamsTotalSumDataCallBack {

    /**
     * 请求成功
     * @param dayTotalDataModels 天级别数据模型
     */
    void OnSuccess(TreeSet<DayTotalDataModel> dayTotalDataModels);
}
