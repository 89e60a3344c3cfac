/*
 * Stand-in for the Baidu map SDK's SDKInitializer: there is no map engine to load, so it only
 * records that the SDK was initialised.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}

}
