/*
 * Receives a single HealthIndexModel through OnSuccess; no failure method is declared here.
 */
package com.fenravik.fenravik.callBackFunction.ClingCallBack;

import com.tortavia.clingsdk.model.HealthIndexModel;

/**
 * @作用: 健康值明细回调
 */
public interface HealthIndexDetailDataCallBack {

    void OnSuccess(HealthIndexModel model );
}
