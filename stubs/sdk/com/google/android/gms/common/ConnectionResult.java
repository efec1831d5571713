/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult.
 * The stand-in GoogleApiClient fails with SIGN_IN_REQUIRED while no account has been chosen;
 * that result has a resolution. startResolutionForResult plays the account picker: it chooses
 * GoogleApiClient.STANDIN_ACCOUNT for the app and then, posted on the main looper, hands
 * RESULT_OK for the request code to the activity's onActivityResult, as the picker would.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(final Activity activity, final int requestCode)
			throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			return;
		}
		GoogleApiClient.setAccountChosen(activity, true);
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				// onActivityResult is protected in Activity; the call reaches the app's override.
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
						int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, null);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
