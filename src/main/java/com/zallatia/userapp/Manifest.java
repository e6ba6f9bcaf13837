package com.zallatia.userapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name for JPush messages: the app package plus a fixed suffix.
		 */
		public static final String JPUSH_MESSAGE = "com.zallatia.userapp.permission.JPUSH_MESSAGE";
	}

}
