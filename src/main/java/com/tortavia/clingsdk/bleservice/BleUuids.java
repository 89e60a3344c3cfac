package com.tortavia.clingsdk.bleservice;

/**
 * GATT layout of the band: one service holding four write (Tx) and four notify (Rx)
 * characteristics. An outgoing packet starts with the two bytes of its Tx short UUID, so
 * {0xC0, 0x01} goes out on Tx0.
 */
public final class BleUuids
{
	public static final String CLING_SERVICE_UUID = "0000c000-0000-1000-8000-00805f9b34fb";

	public static final String TX0_SHORT_UUID = "C001";
	public static final String TX1_SHORT_UUID = "C002";
	public static final String TX2_SHORT_UUID = "C003";
	public static final String TX3_SHORT_UUID = "C004";

	public static final String TX0_UUID = "0000c001-0000-1000-8000-00805f9b34fb";
	public static final String TX1_UUID = "0000c002-0000-1000-8000-00805f9b34fb";
	public static final String TX2_UUID = "0000c003-0000-1000-8000-00805f9b34fb";
	public static final String TX3_UUID = "0000c004-0000-1000-8000-00805f9b34fb";

	public static final String RX0_UUID = "0000c011-0000-1000-8000-00805f9b34fb";
	public static final String RX1_UUID = "0000c012-0000-1000-8000-00805f9b34fb";
	public static final String RX2_UUID = "0000c013-0000-1000-8000-00805f9b34fb";
	public static final String RX3_UUID = "0000c014-0000-1000-8000-00805f9b34fb";

	// the standard Client Characteristic Configuration descriptor
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	private BleUuids()
	{
	}
}
