/*
 * Constants for device description, result-view codes, category code strings and a flag image
 * path; NP_DEVICE_NAME joins Build.DEVICE and Build.MODEL with no separator.
 */
package com.jalvelia.android.persistence;

import android.os.Build;

public class GeneralConfig {
	public final static String NP_OS_NAME = "Android";
	public static final String NP_DEVICE_NAME = Build.DEVICE + Build.MODEL;
	public static final String NP_OS_VERSION = Build.VERSION.RELEASE;
	
	public static final int NP_VIEW_RESULT_MAP = 0;
	public static final int NP_VIEW_RESULT_LIST = 1;
	public static final int NP_VIEW_RESULT_PHOTOS = 2;
	
	public static final String NP_CODE_JOBS = "1";
	public static final String NP_CODE_TRAINING = "3";
	public static final String NP_CODE_VEHICLES = "4";
    public static final String NP_CODE_REALESTATE = "5";
	
	public static final String FLAG_PATH = "images/flags/";

}
