package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: SDK请求回调
 */
public interface BaseCallBack {

    /**
     * 回调
     * @param success 是否成功
     */
    void OnCompleted(boolean success);
}
