/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and zoom for
 * BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
