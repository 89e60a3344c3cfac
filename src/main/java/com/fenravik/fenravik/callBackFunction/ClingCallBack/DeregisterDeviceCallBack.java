package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: SDK解除设备绑定回调
 */
public interface DeregisterDeviceCallBack {

    /**
     * 解绑成功
     */
    void onDeregisterDeviceSuccess();

    /**
     * 解绑失败
     * @param error_code 错误代码
     */
    void onDeregisterDeviceFailed(String error_code);
}
