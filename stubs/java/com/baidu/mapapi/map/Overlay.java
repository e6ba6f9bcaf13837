package com.baidu.mapapi.map;

import android.os.Bundle;

/** Stand-in for the Baidu map SDK's overlay (marker or line) on a map; nothing is drawn. */
public abstract class Overlay {

	BaiduMap mMap;
	private boolean mVisible = true;
	private Bundle mExtraInfo;

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}
}
