package com.fenravik.fenravik.callBackFunction;

/**
 * @作用: 手环连接回调
 */
public interface WristbandConnectCallBack {

    /**
     * 连接成功
     */
    void OnSuccess();

    /**
     * 连接失败
     */
    void OnFailed();
}
