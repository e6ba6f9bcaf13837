package com.zallatia.userapp.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.base.library.log.Logger;

/**
 * Locates the phone once, with its address, through the Baidu location client.
 */
public class LocationUtils {

	/**
	 * The listener gets one location, with city, district and address, on the main thread; null
	 * when the phone can't be located. The client stops after that one result.
	 */
	public static void getLocation(Context context, final BDLocationListener listener) {
		final LocationClient client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				Logger.d("location: " + (location == null ? null : location.getAddrStr()));
				listener.onReceiveLocation(location);
			}
		});
		client.start();
	}
}
