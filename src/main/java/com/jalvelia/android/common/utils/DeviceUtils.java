package com.jalvelia.android.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

	/**
	 * A tablet is a device whose screen is large or extra large; SplashScreen makes the same check.
	 */
	public static boolean isTabletDevice(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
