package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for the Baidu map SDK's walking search result. */
public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> mRouteLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines) {
		mRouteLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
