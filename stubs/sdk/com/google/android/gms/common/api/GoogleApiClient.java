/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient.
 * The device has one Google account, STANDIN_ACCOUNT, which the app's user has not chosen at
 * first. connect() answers later on the main looper, as the SDK does: onConnected(null) while
 * the account is chosen for this app, otherwise onConnectionFailed with a SIGN_IN_REQUIRED result
 * whose startResolutionForResult chooses it. Plus.AccountApi.clearDefaultAccount unchooses it.
 * connect() does nothing while connecting or connected; disconnect() drops a pending answer.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	/** The stand-in Google account (its e-mail address), the one account the picker offers. */
	public static final String STANDIN_ACCOUNT = "google.standin@example.com";

	/** The application whose user has chosen STANDIN_ACCOUNT, or null. */
	private static volatile Context accountChosenFor;

	private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int state = DISCONNECTED;
	/** Counts connect and disconnect calls, so an answer posted before a disconnect is dropped. */
	private int attempt;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
		failedListeners = builder.failedListeners;
	}

	/** Stand-in only: records whether the user of context's application has chosen the account. */
	public static void setAccountChosen(Context context, boolean chosen) {
		accountChosenFor = chosen ? context.getApplicationContext() : null;
	}

	/** Stand-in only: whether the user of context's application has chosen the account. */
	public static boolean isAccountChosen(Context context) {
		return accountChosenFor != null && accountChosenFor == context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (state != DISCONNECTED) {
			return;
		}
		state = CONNECTING;
		final int thisAttempt = ++attempt;
		handler.post(() -> {
			if (thisAttempt != attempt) {
				return;
			}
			if (isAccountChosen(context)) {
				state = CONNECTED;
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			} else {
				state = DISCONNECTED;
				ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
				for (OnConnectionFailedListener listener : failedListeners) {
					listener.onConnectionFailed(result);
				}
			}
		});
	}

	public void disconnect() {
		attempt++;
		state = DISCONNECTED;
	}

	public boolean isConnected() {
		return state == CONNECTED;
	}

	public boolean isConnecting() {
		return state == CONNECTING;
	}
}
