/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics.
 * Records nothing: it hands out one shared instance and trackers whose calls do nothing, and
 * activity start/stop reports are ignored.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/** The tracker configuration resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
