/*
 * Holds mutable static settings shared across the app, extending BaseVariable; each field starts
 * at a default and can be overwritten anywhere, so readers see whatever value was last assigned.
 */
package com.zallatia.userapp.common;

import com.base.library.common.BaseVariable;

public class Variable extends BaseVariable {

	public static String HOME_PAGE = "";
	
	public static String IMAGE_PATH = "";

	public static int PREPARE_TIME = 0;

	public static int LOADING_TIME = 0;
	
	public static int REQUEST_NUMBER = 20;

	public static boolean REPEAT_LOAD_RTP_DATA = true;

	public static int REPEAR_LOAD_DATA_TIME = 5000;

	public static boolean RTP_REFRESH = true;

	/**
	 * Default coordinates, longitude 118.7 and latitude 32.05, stay in effect until some code
	 * reassigns them.
	 */
	public static double LONGITUDE = 118.7;

	public static double LATITUDE = 32.05;

	/**
	 * Null rather than empty until set, so readers must handle null.
	 */
	public static String JPUSH_REGISTRATION_ID = null;

	public static boolean GUEST_MODE = true;
	
	public static String JPUSH_MSG = null;

	public static String USER_PHONE = "";

	public static String USER_BID = "";
	
	public static String VERSIONSIZE = "";
	
	public static String VERSIONINFO = "";
	
	public static int VERSIONFLAG = 0;
	
	public static String ISFORCEDTOUPLOAD = "";
	
	public static String NEWVERSIONURL = "";
	
	public static String NEWVERSIONID = "";

	public static boolean ISUPDATE = true;

	public static boolean SAFE_STATUS = true;

	public static int TEXTSIZE = 48;
	
	public static boolean ISUPDATEFLAG = true;
	
	public static String CODE = "";
	
}
