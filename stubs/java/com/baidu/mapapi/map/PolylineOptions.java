/*
 * Gathers points, colour and width into a new Polyline.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's polyline description. */
public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints;
	private int mColor = 0xFF000000;
	private int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(mPoints, mColor, mWidth);
	}
}
