package com.base.library.common;

/**
 * Values shared by the base library and the app, set while the app starts.
 */
public class BaseVariable
{
    public static String DEFAULT_LOG_TAG = "007";

    public static String PACKAGE_NAME = "";

    /**
     * Folder for the app's photos; ends with a separator.
     */
    public static String FILE_PATH = "";

    public static boolean IS_DEBUG = false;
}
