package com.fenravik.fenravik.callBackFunction.ClingCallBack;

import com.tortavia.clingsdk.model.TimeActivityModel;

import java.util.TreeSet;

/**
 * @作用: SDK获取运动泡泡回调
 */
public interface SportBubbleDataCallBack {

    /**
     * 查询成功
     * @param timeActivityModels 泡泡数据模型
     */
    void OnSuccess(TreeSet<TimeActivityModel> timeActivityModels);
}
