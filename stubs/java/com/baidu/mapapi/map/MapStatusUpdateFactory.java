/*
 * Zoom steps pair an empty status with a one-level shift.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's factory of map status changes. */
public final class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, 0f);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return newMapStatus(new MapStatus.Builder().target(target).build());
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(new MapStatus.Builder().build(), 1f);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(new MapStatus.Builder().build(), -1f);
	}
}
