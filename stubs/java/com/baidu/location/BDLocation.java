package com.baidu.location;

/** Stand-in for the Baidu location SDK's location result, with the address parts asked for. */
public class BDLocation {

	String mCity;
	String mDistrict;
	String mAddrStr;

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
