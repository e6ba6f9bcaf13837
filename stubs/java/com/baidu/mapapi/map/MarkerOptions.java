package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's marker description. */
public final class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** The marker's image; nothing is drawn here, so it changes nothing. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/** Where the image sits on its point; nothing is drawn here, so it changes nothing. */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(mPosition);
	}
}
