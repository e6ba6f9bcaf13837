package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's start or end node of a route line. */
public class RouteNode {

	private LatLng mLocation;
	private String mUid;
	private String mTitle;

	public LatLng getLocation() {
		return mLocation;
	}

	public void setLocation(LatLng location) {
		mLocation = location;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
