package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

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

	/**
	 * Places the info window's view above its point: the map's centre is the status target, and
	 * other points lie at their Web Mercator distance from it at the status zoom level.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = mMap.getInfoWindow();
		if (window != null) {
			MapStatus status = mMap.getMapStatus();
			double world = 256 * Math.pow(2, status.zoom);
			int x = getWidth() / 2 + (int) Math.round((mercatorX(window.getPosition()) - mercatorX(status.target)) * world);
			int y = getHeight() / 2 + (int) Math.round((mercatorY(window.getPosition()) - mercatorY(status.target)) * world);
			View view = window.getView();
			int width = view.getMeasuredWidth(), height = view.getMeasuredHeight();
			view.layout(x - width / 2, y + window.mYOffset - height, x - width / 2 + width, y + window.mYOffset);
		}
	}

	private static double mercatorX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	private static double mercatorY(LatLng point) {
		double lat = Math.toRadians(point.latitude);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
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
