package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's driving search result; the app searches none. */
public class DrivingRouteResult extends SearchResult {
}
