/*
 * App identity constants, plus helpers that read the installed version name and code from the
 * PackageManager and fall back to built-in strings.
 */
package com.jalvelia.android.persistence;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class GeneralConfigJobs {

    public static final String CJ_OS_NAME = "Android";
    public static final String CJ_DEVICE_NAME = Build.DEVICE;
    public static final String CJ_DEVICE_MODEL = Build.MODEL;
    public static final String CJ_APP_NAME = "jalvelia";
    public static final String CJ_OS_VERSION = Build.VERSION.RELEASE;
    public static final String CJ_OS_DISPLAY = Build.DISPLAY;
    public static final String CJ_VERSION = "5.1.27";
    public static final String CJ_BUILD = "79";
    public final static String CJ_MARKET_APP_NAME = "market://details?id=com.jalvelia.android";
    public static final String FLAG_PATH = "images/flags/";

    public final static String PUSH_SENDER_JOBS = "YOUR_GCM_SENDER_ID";

    /**
     * Returns the installed versionName, or the literal fallback, equal to CJ_VERSION, when the
     * package lookup throws NameNotFoundException.
     */
    public static final String getVersion(Context context) {
        String version = "5.1.27";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;

    }
    /**
     * Turns the integer versionCode into a string by concatenation, so 79 becomes "79"; the
     * fallback equals CJ_BUILD.
     */
    public static final String getBuild(Context context) {
        String build = "79";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            build = pInfo.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
        }
        return build;
    }
}
