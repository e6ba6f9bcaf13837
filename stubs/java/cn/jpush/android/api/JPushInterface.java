package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush push SDK's entry point, which can't be had here: a plain replacement
 * with the members the app calls. init registers the device by giving it a registration id, kept
 * across starts; nothing is sent to a push service. A push reaches the app as the broadcast the
 * service would send: these actions, with the notification's text and its extras (a JSON object).
 */
public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFERENCES = "jpush_stand_in";

	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * The stand-in logs nothing, so the debug mode changes nothing.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		SharedPreferences preferences = preferences(context);
		if (!preferences.contains(KEY_REGISTRATION_ID)) {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			preferences.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
	}

	/**
	 * @return the id init gave this device, or "" before init
	 */
	public static String getRegistrationID(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
