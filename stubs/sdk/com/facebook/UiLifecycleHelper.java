/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.UiLifecycleHelper. It does nothing: the
 * stand-in session needs no lifecycle or activity results, and the helper's StatusCallback is
 * never called (the stand-in LoginButton reports the opened session to its own callback).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
