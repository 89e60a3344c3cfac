package com.tortavia.clingsdk.bleservice;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The AD structures of one advertisement record, by AD type, and the device name they carry.
 */
public class AdvertisementData
{
	public static final int TYPE_SHORT_NAME = 0x08;
	public static final int TYPE_COMPLETE_NAME = 0x09;

	final Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();

	/**
	 * The complete local name, else the shortened one, else null.
	 */
	public String getDeviceName()
	{
		byte[] name = fields.containsKey(TYPE_COMPLETE_NAME) ? fields.get(TYPE_COMPLETE_NAME) : fields.get(TYPE_SHORT_NAME);
		return name != null ? new String(name, StandardCharsets.UTF_8) : null;
	}
}
