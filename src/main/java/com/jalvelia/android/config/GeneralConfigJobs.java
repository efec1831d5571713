/*
 * Holds app-wide constants: the app version and name, device and OS details read from
 * android.os.Build when the class first loads, a path prefix for flag images and a market details
 * URI.
 */
package com.jalvelia.android.config;

import android.os.Build;

public class GeneralConfigJobs {

    // <editor-fold defaultstate="collapsed" desc="General info">

    public static final String CJ_VERSION = "5.1.1";

    public static final String CJ_APP_NAME = "jalvelia";

    public static final String CJ_OS_NAME = "Android";

    public static final String CJ_DEVICE_NAME = Build.DEVICE;

    public static final String CJ_DEVICE_MODEL = Build.MODEL;

    public static final String CJ_OS_VERSION = Build.VERSION.RELEASE;

    public static final String CJ_OS_DISPLAY = Build.DISPLAY;

    // </editor-fold>

    public static final String FLAG_PATH = "images/flags/";

    public static final String CJ_MARKET_APP_NAME = "market://details?id=com.jalvelia.android.view";
}
