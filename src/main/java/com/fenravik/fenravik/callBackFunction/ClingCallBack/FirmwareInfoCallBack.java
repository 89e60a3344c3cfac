package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * Both outcomes deliver a String. A failure gives text, not a numeric code.
 */
public interface FirmwareInfoCallBack {

    /**
     * 固件信息请求成功
     * @param info 固件信息
     */
    void onFirmwareInfoReceived(String info);

    /**
     * 固件信息请求失败
     * @param err_reason 错误代码
     */
    void onFirmwareInfoFailed(String err_reason);
}
