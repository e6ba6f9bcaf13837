package com.zallatia.userapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.base.library.utils.Utils;
import com.zallatia.userapp.common.Constant;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The app's helpers for replies, form checks and dates, beside the base library's Utils.
 */
public class ClientUtils extends Utils {

	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 6 to 12 characters, letters and digits only, with at least one upper case letter, one lower
	 * case letter and one digit.
	 */
	private static final Pattern PASSWORD = Pattern
			.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{6,12}$");

	private static final long DOUBLE_CLICK_TIME = 500;

	private static long lastClickTime;

	/**
	 * A reply is successful when its int flag is Constant.REQUEST_SUCCESSFUL.
	 */
	public static boolean isSuccessful(JSONObject response) {
		return response != null && response.optInt("flag", -1) == Constant.REQUEST_SUCCESSFUL;
	}

	public static String getStringFromJsonObject(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int getIntFromJsonObject(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static long getLongFromJsonObject(JSONObject json, String key) {
		return json == null ? 0 : json.optLong(key, 0);
	}

	public static boolean getBooleanFromJsonObject(JSONObject json, String key) {
		return json != null && json.optBoolean(key, false);
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Empty also when the text holds only blanks.
	 */
	public static boolean checkTextEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @return true when this click follows the last one within half a second
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		if (0 < interval && interval < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isAvailable();
		}
		return false;
	}

	/**
	 * Hides the soft keyboard of the activity's focused view.
	 */
	public static void hideInput(Context context) {
		if (context instanceof Activity) {
			View view = ((Activity) context).getCurrentFocus();
			InputMethodManager manager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (view != null && manager != null) {
				manager.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static boolean IsPasswLength(String str) {
		return str != null && PASSWORD.matcher(str).matches();
	}

	public static boolean isMobileNo(String mobiles) {
		return mobiles != null && MOBILE_NO.matcher(mobiles).matches();
	}

	/**
	 * Length in characters; a Chinese character counts as two.
	 */
	public static int strLength(String value) {
		int length = 0;
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				length += value.charAt(i) > 0x7f ? 2 : 1;
			}
		}
		return length;
	}

	/**
	 * @param begin position of the first character, counted from 1
	 * @param length number of characters, fewer when the text ends first
	 */
	public static String middle(String str, int begin, int length) {
		if (str == null || begin < 1 || begin > str.length()) {
			return "";
		}
		return str.substring(begin - 1, Math.min(str.length(), begin - 1 + length));
	}

	/**
	 * @param time "yyyy-MM-dd HH:mm"
	 * @return its milliseconds, or 0 when it can't be read
	 */
	public static long getStringToDate(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * @param time "yyyy-MM-dd HH:mm"
	 * @return false when the time is after now
	 */
	public static boolean DateCompare(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		return !date.after(new Date());
	}

	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String getDateToStringHM(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	public static String getDateToStringYMDHM(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
