package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's forward geocoding result; the app asks for none. */
public class GeoCodeResult extends SearchResult {
}
