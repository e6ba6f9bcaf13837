package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's transit search result; the app searches none. */
public class TransitRouteResult extends SearchResult {
}
