package com.fenravik.fenravik.callBackFunction;

/**
 * @作用: SDK登录回调
 */
public interface WristbandLoginCallBack {

    /**
     * 登录成功
     */
    void OnSuccess(int userID);

    /**
     * 登录失败
     */
    void OnFailed();
}
