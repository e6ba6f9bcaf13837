package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's reverse geocoding result: the address of a point. */
public class ReverseGeoCodeResult extends SearchResult {

	String mAddress;

	public String getAddress() {
		return mAddress;
	}
}
