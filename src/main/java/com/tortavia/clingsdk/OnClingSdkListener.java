/*
 * Callbacks through which the SDK reports to the app on readiness, sign-in and profile calls, band
 * connection and scanning, data sync and firmware steps. Many operations answer with a success and
 * failure pair, and the failure side carries an error text. The app implements every method, even
 * for events it ignores.
 */
package com.tortavia.clingsdk;

import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfile;

import java.util.ArrayList;

/**
 * Events of the SDK, set with ClingSdk.setListener. The profile handed to onGetUserProfileSucceeded
 * is the session's UserProfileModel.
 */
public interface OnClingSdkListener {
    void onClingSdkReady();

    void onLoginSucceeded();

    void onLoginFailed(String error);

    void onLogoutSucceeded();

    void onLogoutFailed(String error);

    void onGetUserProfileSucceeded(UserProfile userProfile);

    void onGetUserProfileFailed(String error);

    void onSetUserProfileSucceeded();

    void onSetUserProfileFailed(String error);

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onDeviceInfoReceived(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo);

    void onBleScanUpdated(ArrayList<BluetoothDeviceInfo> scannedDevices);

    void onRegisterDeviceFailed(String error);

    /**
     * Deregistration reports success as Finished, and registration has only a failure callback
     * here.
     */
    void onDeregisterDeviceFinished();

    void onDeregisterDeviceFailed(String error);

    void onRequestMinuteDataReady(ArrayList<MinuteData> minuteDataList);

    void onRequestMinuteDataFailed(String error);

    void onGotSosMessage();

    void onDataSyncingProgress(float progress);

    void onDataSyncedFromDevice();

    /**
     * Hands over one MinuteData at a time, unlike onRequestMinuteDataReady, which passes a whole
     * list.
     */
    void onDataSyncingMinuteData(MinuteData minuteData);

    void onFirmwareInfoReceived(String version);

    void onFirmwareInfoFailed(String error);

    void onFirmwareDownloadFailed(String error);

    void onFirmwareDownloadProgress(long downloaded);

    void onFirmwareDownloadSucceeded();

    void onFirmwareSpaceNotEnough();

    void onFirmwareUpgradeProgress(double progress);

    void onFirmwareUpgradeSucceeded();

    /**
     * The only failure callback here that takes an int code rather than an error string.
     */
    void onFirmwareUpgradeFailed(int error);
}
