package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK samples' walking route overlay: puts a route line on a map as a
 * line through its steps' way points, a start marker and a terminal marker (icons chosen by
 * subclasses).
 */
public class WalkingRouteOverlay {

	private final BaiduMap mBaiduMap;
	private WalkingRouteLine mRouteLine;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine routeLine) {
		mRouteLine = routeLine;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		removeFromMap();
		if (mRouteLine == null) {
			return;
		}
		mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(wayPoints()).width(10)
				.color(0xAA00AA00)));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().icon(getStartMarker())
				.position(mRouteLine.getStarting().getLocation())));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().icon(getTerminalMarker())
				.position(mRouteLine.getTerminal().getLocation())));
	}

	public void removeFromMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
	}

	private List<LatLng> wayPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		return points;
	}

	/** Centres the map on the middle of the route's bounds. */
	public void zoomToSpan() {
		if (mRouteLine == null) {
			return;
		}
		// Unlike the SDK samples' overlay, which fits both centre and zoom to the markers it has
		// already put on the map, this keeps the current zoom and reads the route given to
		// setData, so it works even before addToMap.
		List<LatLng> points = wayPoints();
		points.add(mRouteLine.getStarting().getLocation());
		points.add(mRouteLine.getTerminal().getLocation());
		double north = -90, south = 90, east = -180, west = 180;
		for (LatLng p : points) {
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((north + south) / 2,
				(east + west) / 2)));
	}
}
