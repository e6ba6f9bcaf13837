package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's map view. The map renderer is not rebuilt: the view is a plain
 * area in a solid colour for the map type, holding the info window's view when one is shown.
 */
public class MapView extends FrameLayout {

	private static final int NORMAL_COLOUR = 0xFFF2EFE9;
	private static final int SATELLITE_COLOUR = 0xFF2F4F2F;

	private final BaiduMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
		showMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	void showMapType(int mapType) {
		setBackgroundColor(mapType == BaiduMap.MAP_TYPE_SATELLITE ? SATELLITE_COLOUR : NORMAL_COLOUR);
	}

	/** No scale bar or zoom buttons are drawn, so there is nothing to show or hide. */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	// The lifecycle calls have no renderer to pause or resume; destroying drops the overlays.

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}
}
