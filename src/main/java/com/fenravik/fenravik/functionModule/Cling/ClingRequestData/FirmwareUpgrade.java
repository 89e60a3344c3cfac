/*
 * Wraps the ClingSdk firmware calls for the wristband and relays the SDK's firmware events to two
 * optional listeners. The constructor registers the instance with the ClingUtils singleton, and
 * the overridden onFirmware methods then serve as the event entry points. Info events go to
 * infoCallBack. Download and upgrade progress and results go to callBack. An event whose listener
 * is null is dropped. The space-shortage event is the one case handled here rather than forwarded.
 * obtainDeviceInfo only starts the info request. firmwareUpgrad needs both the current and the
 * target version strings and starts an upgrade only when the SDK judges the target newer.
 */
package com.fenravik.fenravik.functionModule.Cling.ClingRequestData;

import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.FirmwareInfoCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.FirmwareUpgradeCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.tortavia.clingsdk.ClingSdk;

/**
 * 手环固件升级
 */

public class FirmwareUpgrade implements FirmwareUpgradeCallBack {

    /**
     * Listener for download and upgrade events; while it is null those events are silently
     * dropped.
     */
    private FirmwareUpgradeCallBack callBack;

    public void setCallBack(FirmwareUpgradeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Listener for the firmware info success and failure events only.
     */
    private FirmwareInfoCallBack infoCallBack;

    public void setInfoCallBack(FirmwareInfoCallBack callBack) {
        this.infoCallBack = callBack;
    }

    /**
     * 构造函数
     */

    public FirmwareUpgrade() {
        // Registers this instance as the firmware upgrade callback on the ClingUtils singleton,
        // which the overridden methods below rely on to receive SDK events.
        ClingUtils.getInstance().setFirmwareUpgradeCallBack(this);
    }

    /**
     * 获取手环固件升级信息
     */

    public void obtainDeviceInfo() {
        // Returns nothing itself; the outcome is handed on to infoCallBack by
        // onFirmwareInfoReceived or onFirmwareInfoFailed.
        ClingSdk.requestFirmwareUpgradeInfo();
    }

    /**
     * 进行固件升级
     *
     * @param strDeviceVersion        现在固件的版本
     * @param strFirmwareVersion      升级的版本
     */

    public void firmwareUpgrad(String strDeviceVersion, String strFirmwareVersion) {
        boolean isAvailable = ClingSdk.isNewFirmwareAvailable(strDeviceVersion, strFirmwareVersion);
        // When the SDK reports no newer firmware, nothing is called and no listener hears
        // anything, so callers get no signal for that case.
        if (isAvailable) {
            // The global flag is set before the upgrade starts, and nothing in this class resets
            // it.
            BMApplication.isUpdata_cling = true;
            ClingSdk.upgradeFirmware(strDeviceVersion);
        }
    }

    /**
     * 固件升级信息返回
     *
     * @param info
     */
    @Override
    public void onFirmwareInfoReceived(String info) {
        if (infoCallBack != null) {
            infoCallBack.onFirmwareInfoReceived(info);
        }
    }

    /**
     * 获取固件信息失败,回调该函数
     *
     * @param message
     */
    @Override
    public void onFirmwareInfoFailed(String message) {
        if (infoCallBack != null) {
            infoCallBack.onFirmwareInfoFailed(message);
        }
    }

    /**
     * 固件下载失败
     *
     * @param message
     */
    @Override
    public void onFirmwareDownloadFailed(String message) {
        if (callBack != null) {
            callBack.onFirmwareDownloadFailed(message);
        }
    }

    /**
     * 回调下载进度
     *
     * @param progress
     */
    @Override
    public void onFirmwareDownloadProgress(long progress) {
        if (callBack != null) {
            callBack.onFirmwareDownloadProgress(progress);
        }
    }

    /**
     * 判断固件下载成功
     */
    @Override
    public void onFirmwareDownloadSucceeded() {
        if (callBack != null) {
            callBack.onFirmwareDownloadSucceeded();
        }
    }

    /**
     * 固件空间不足，格式化后重新加载设备信息
     */

    @Override
    public void onFirmwareSpaceNotEnough() {
        // Not forwarded to any listener. The device storage is formatted first, and device info is
        // then reloaded so it reflects the formatted state.
        ClingSdk.formatDisk();
        ClingSdk.loadDeviceInfo();
    }

    /**
     * 回调升级进度
     *
     * @param pencent
     */
    @Override
    public void onFirmwareUpgradeProgress(double pencent) {
        if (callBack != null) {
            callBack.onFirmwareUpgradeProgress(pencent);
        }
    }

    @Override
    public void onFirmwareUpgradeSucceeded() {
        if (callBack != null) {
            callBack.onFirmwareUpgradeSucceeded();
        }
    }

    /**
     * Upgrade progress, success and this failure code are passed through to callBack unchanged.
     */
    @Override
    public void onFirmwareUpgradeFailed(int err) {
        if (callBack != null) {
            callBack.onFirmwareUpgradeFailed(err);
        }
    }
}
