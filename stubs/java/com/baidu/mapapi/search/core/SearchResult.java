package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu map SDK's base of search results, with the search's outcome. */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR, NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
