package com.baidu.location;

/** Stand-in for the Baidu location SDK's client settings. */
public class LocationClientOption {

	boolean mIsNeedAddress;

	/** Whether the result carries city, district and address; off by default, as in the SDK. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
