package com.tortavia.clingsdk.bleservice;

import java.util.Arrays;

/**
 * Splits a BLE advertisement record into its AD structures: each is a length byte (covering the
 * type byte and the data), a type byte and the data. A zero length or the end of the record
 * stops the walk, and a structure running past the end is dropped.
 */
public final class AdvertisementParser
{
	private AdvertisementParser()
	{
	}

	/**
	 * Null for a null record.
	 */
	public static AdvertisementData parse(byte[] scanRecord)
	{
		if (scanRecord == null) {
			return null;
		}
		AdvertisementData data = new AdvertisementData();
		int pos = 0;
		while (pos < scanRecord.length) {
			int length = scanRecord[pos] & 0xff;
			if (length == 0 || pos + 1 + length > scanRecord.length) {
				break;
			}
			int type = scanRecord[pos + 1] & 0xff;
			data.fields.put(type, Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length));
			pos += 1 + length;
		}
		return data;
	}
}
