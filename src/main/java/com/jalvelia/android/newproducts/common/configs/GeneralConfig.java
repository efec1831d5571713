/*
 * Holds app-wide constants: the OS and device names, the string codes of four product lines, a
 * flag image path, and three result view modes numbered 0 to 2.
 */
package com.jalvelia.android.newproducts.common.configs;

import android.os.Build;

public class GeneralConfig {

	public final static String NP_OS_NAME = "Android";
	/**
	 * Evaluated once when the class loads, from android.os.Build; DEVICE and MODEL are joined with
	 * no separator between them.
	 */
	public static final String NP_DEVICE_NAME = Build.DEVICE + Build.MODEL;
	public static final String NP_OS_VERSION = Build.VERSION.RELEASE;
	public static final String NP_CODE_JOBS = "1";
	public static final String NP_CODE_REALESTATE = "5";
	public static final String NP_CODE_TRAINING = "3";
	public static final String NP_CODE_VEHICLES = "4";
	public static final String FLAG_PATH = "images/flags/";
	public static final int NP_VIEW_RESULT_MAP = 0;
	public static final int NP_VIEW_RESULT_LIST = 1;
	public static final int NP_VIEW_RESULT_PHOTOS = 2;
	/** AES-128 key (16 bytes) of the passwords sent to the API, see Encryptor. */
	public static final String NP_PASSWORD_KEY = "jalvelia-np-2014";
}
