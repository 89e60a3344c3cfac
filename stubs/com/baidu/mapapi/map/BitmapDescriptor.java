/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, kept as the
 * drawable resource id it was made from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

}
