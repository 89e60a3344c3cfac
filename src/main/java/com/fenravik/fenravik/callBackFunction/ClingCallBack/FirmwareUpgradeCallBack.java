package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: 下载固件回调
 */
public interface FirmwareUpgradeCallBack {

    /**
     * These two methods repeat FirmwareInfoCallBack's signatures, but this interface does not
     * extend it. Upgrade failure reports an int, while download failure reports a String.
     */
    void onFirmwareInfoReceived(String info);

    void onFirmwareInfoFailed(String err_reason);

    /**
     * 固件下载进度
     * @param size 下载进度
     */
    void onFirmwareDownloadProgress(long size);


    /**
     * 固件下载失败
     * @param err_reason 错误代码
     */
    void onFirmwareDownloadFailed(String err_reason);

    /**
     * 固件下载成功
     */
    void onFirmwareDownloadSucceeded();

    /**
     * 固件升级成功
     */
    void onFirmwareUpgradeSucceeded();

    /**
     * 固件升级失败
     * @param err_reason 错误代码
     */
    void onFirmwareUpgradeFailed(int err_reason);

    /**
     * 固件升级进度
     * @param info 升级进度
     */
    void onFirmwareUpgradeProgress(double info);

    /**
     * 本地存储空间不足
     */
    void onFirmwareSpaceNotEnough();
}
