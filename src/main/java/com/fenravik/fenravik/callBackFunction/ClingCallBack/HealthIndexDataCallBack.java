/*
 * Receives a list of HealthIndexListModel results through OnSuccess; this interface has no failure
 * method.
 */
package com.fenravik.fenravik.callBackFunction.ClingCallBack;

import com.tortavia.clingsdk.model.HealthIndexListModel;

import java.util.ArrayList;

/**
 * @作用: 获取健康值回调
 */
public interface HealthIndexDataCallBack {

    void OnSuccess(ArrayList<HealthIndexListModel> model);
}
