/*
 * Reports a connection status change to OnChanged as an int.
 */
package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: 连接状态变化回调
 */
public interface ConnectStatusChangeCallBack {

    void OnChanged(int status);
}
