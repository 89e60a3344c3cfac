package com.tortavia.clingsdk.bleservice;

/**
 * Told of the write latency (ms) measured on the first run.
 */
public interface BleServiceCallback
{
	void onWriteLatency(double latency);
}
