package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's change of map status, made by MapStatusUpdateFactory. */
public final class MapStatusUpdate {

	/** Zoom levels the SDK's maps allow. */
	private static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

	private final MapStatus mStatus;
	private final float mZoomBy;

	MapStatusUpdate(MapStatus status, float zoomBy) {
		mStatus = status;
		mZoomBy = zoomBy;
	}

	/** The status after this change is applied to current. */
	MapStatus applyTo(MapStatus current) {
		LatLng target = mStatus.target != null ? mStatus.target : current.target;
		float zoom = Float.isNaN(mStatus.zoom) ? current.zoom : mStatus.zoom;
		float overlook = Float.isNaN(mStatus.overlook) ? current.overlook : mStatus.overlook;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + mZoomBy));
		return new MapStatus(target, zoom, overlook);
	}
}
