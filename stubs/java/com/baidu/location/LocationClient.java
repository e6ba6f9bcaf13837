package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client; its location service can't be had. start() takes
 * the newest last known position from Android's LocationManager and, when the option asks for
 * an address, city, district and address from Android's Geocoder (the one
 * SDKInitializer.getGeocoder() gives, which the app's start makes), on a worker thread. The
 * listeners get one result per start (as with the SDK's default option) on the main looper, null
 * when no position is known. A stopped client delivers nothing.
 */
public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = locate();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
							if (mStarted) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}.start();
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		if (newest == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		if (mOption.mIsNeedAddress) {
			try {
				List<Address> found = SDKInitializer.getGeocoder().getFromLocation(
						newest.getLatitude(), newest.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					location.mCity = address.getLocality();
					location.mDistrict = address.getSubLocality();
					location.mAddrStr = address.getAddressLine(0);
				}
			} catch (IOException e) {
				// Without the address service the position comes without an address, as the
				// SDK's does offline.
			}
		}
		return location;
	}
}
