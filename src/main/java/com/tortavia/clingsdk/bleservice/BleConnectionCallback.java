package com.tortavia.clingsdk.bleservice;

/**
 * Told whenever the connection history record changes (connected or lost).
 */
public interface BleConnectionCallback
{
	void onConnectionChanged();
}
