/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker.
 * Records nothing: hits and screen names are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> params) {
	}

	public void setScreenName(String screenName) {
	}
}
