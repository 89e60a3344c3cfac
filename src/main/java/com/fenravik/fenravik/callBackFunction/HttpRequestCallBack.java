/*
 * Hands back a request's data string on success, or an error code string.
 */
package com.fenravik.fenravik.callBackFunction;

/**
 * @作用: 请求返回结果回调
 */
public interface HttpRequestCallBack {

    void callBackSuccess(String data);

    void callBackFail(String error_code);
}
