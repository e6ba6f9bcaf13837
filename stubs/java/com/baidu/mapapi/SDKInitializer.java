package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's initializer, which can't be had here (the map renderer and
 * service are not rebuilt). There is no key check or engine to start; it keeps the application
 * context, which the stand-in's bitmaps use, and the one Android Geocoder that answers the
 * stand-ins' address look-ups (a run sets its answers through Robolectric's ShadowGeocoder).
 */
public class SDKInitializer {

	private static Context sContext;
	private static Geocoder sGeocoder;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
		sGeocoder = new Geocoder(sContext, Locale.CHINA);
	}

	/** The context given to initialize (the stand-in's own accessor). */
	public static Context getContext() {
		return sContext;
	}

	/** The Geocoder of the stand-ins' address look-ups (the stand-in's own accessor). */
	public static Geocoder getGeocoder() {
		return sGeocoder;
	}
}
