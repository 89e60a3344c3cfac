/*
 * Delivers a list of MinuteData on success, or a String reason through OnFailed.
 */
package com.fenravik.fenravik.callBackFunction.ClingCallBack;

import com.tortavia.clingsdk.model.MinuteData;

import java.util.ArrayList;

/**
 * 获取分钟级强度
 */
public interface MinuteDataCallBack {

    void OnSuccess(ArrayList<MinuteData> list);
    void OnFailed(String reason);
}
