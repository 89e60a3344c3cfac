package com.tortavia.clingsdk.bleservice;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by the scan: its name, the device, the last RSSI and its advertisement
 * record.
 */
public class BluetoothDeviceInfo
{
	private String mstrDevName;
	private BluetoothDevice mBleDevice;
	private int mRssi;
	private byte[] arrScancode;

	public String getMstrDevName()
	{
		return mstrDevName;
	}

	public void setMstrDevName(String mstrDevName)
	{
		this.mstrDevName = mstrDevName;
	}

	public BluetoothDevice getmBleDevice()
	{
		return mBleDevice;
	}

	public void setmBleDevice(BluetoothDevice mBleDevice)
	{
		this.mBleDevice = mBleDevice;
	}

	public int getmRssi()
	{
		return mRssi;
	}

	public void setmRssi(int mRssi)
	{
		this.mRssi = mRssi;
	}

	public void setArrScancode(byte[] arrScancode)
	{
		this.arrScancode = arrScancode;
	}

	/**
	 * The same device is the one with the same address.
	 */
	public boolean isDeviceMatched(BluetoothDevice device)
	{
		return mBleDevice != null && device != null && mBleDevice.getAddress().equals(device.getAddress());
	}

	@Override
	public String toString()
	{
		return mstrDevName + " " + (mBleDevice != null ? mBleDevice.getAddress() : null) + " " + mRssi + "dB";
	}
}
