package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer, which can't be had here (the map renderer and
 * service are not rebuilt). The stand-in needs no key check or engine start, so it does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
