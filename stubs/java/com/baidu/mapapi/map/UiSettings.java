package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's gesture and control settings of a map. The stand-in's map draws
 * no compass, so the setting changes nothing.
 */
public class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}
}
