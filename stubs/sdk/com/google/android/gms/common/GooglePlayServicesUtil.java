/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil.
 * Play services always count as available (SUCCESS), so the app's GCM registration, ad and
 * sign-in code runs against the other stand-ins. isUserRecoverableError answers as the SDK does
 * for its codes (missing, update required, disabled, invalid).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
	}
}
