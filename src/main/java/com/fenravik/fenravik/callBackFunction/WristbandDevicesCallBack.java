package com.fenravik.fenravik.callBackFunction;

import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;

import java.util.ArrayList;

/**
 * @作用: SDK查找设备回调
 */
public interface WristbandDevicesCallBack {

    /**
     * 查找成功
     * @param bluetoothDeviceInfo 设备列表
     */
    void OnSuccess(ArrayList<BluetoothDeviceInfo> bluetoothDeviceInfo);
}
