package com.tortavia.clingsdk.bleservice;

/**
 * The band's firmware-upgrade characteristics; data read from them is tagged 0xe1 to 0xe4 before
 * it goes to the protocol engine.
 */
public final class ClingGattAttributes
{
	public static final String CLING_PERIPHERAL_FIRMWAREUP_STATE_CHARACTERISTIC_UUID_STRING = "0000c021-0000-1000-8000-00805f9b34fb";
	public static final String CLING_PERIPHERAL_FIRMWAREUP_CONTROL_CHARACTERISTIC_UUID_STRING = "0000c022-0000-1000-8000-00805f9b34fb";
	public static final String CLING_PERIPHERAL_FIRMWAREUP_DATA_CHARACTERISTIC_UUID_STRING = "0000c023-0000-1000-8000-00805f9b34fb";
	public static final String CLING_PERIPHERAL_FIRMWAREUP_BATCHSIZE_CHARACTERISTIC_UUID_STRING = "0000c024-0000-1000-8000-00805f9b34fb";

	private ClingGattAttributes()
	{
	}
}
