package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's gesture and control settings of a map. */
public class UiSettings {

	private boolean mCompassEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}
}
