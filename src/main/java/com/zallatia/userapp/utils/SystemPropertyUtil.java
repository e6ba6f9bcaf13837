/*
 * Loads res/raw/system.properties into the static Variable fields. If reading fails, it logs the
 * error and returns, and none of the fields are set. A missing key falls back to an empty string,
 * 0 or false.
 */
package com.zallatia.userapp.utils;

import android.content.Context;
import android.os.Environment;

import com.base.library.log.Logger;
import com.base.library.utils.Utils;
import com.zallatia.userapp.R;
import com.zallatia.userapp.common.Variable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings, res/raw/system.properties, into Variable.
 */
public class SystemPropertyUtil {

	public static void initSystemProperties(Context context) {
		Properties properties = new Properties();
		InputStream in = context.getResources().openRawResource(R.raw.system);
		try {
			properties.load(in);
		} catch (IOException e) {
			Logger.e(e.getMessage());
			return;
		} finally {
			// Runs on both paths, so the raw stream is closed even when load fails.
			Utils.closeStream(in);
		}
		Variable.HOME_PAGE = properties.getProperty("HOME_PAGE", "");
		Variable.IMAGE_PATH = properties.getProperty("IMAGE_PATH", "");
		// The photo folder lies on external storage, under the folder the settings name.
		Variable.FILE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ properties.getProperty("FILE_PATH", "") + File.separator;
		// The default covers only a missing key. A value that is present but not numeric throws
		// NumberFormatException out of this method.
		Variable.PREPARE_TIME = Integer.parseInt(properties.getProperty("PREPARE_TIME", "0"));
		Variable.LOADING_TIME = Integer.parseInt(properties.getProperty("LOADING_TIME", "0"));
		Variable.IS_DEBUG = Boolean.parseBoolean(properties.getProperty("IS_DEBUG", "false"));
	}
}
