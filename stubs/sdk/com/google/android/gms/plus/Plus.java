/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google+ sign-in).
 * API and the scopes are tokens for GoogleApiClient.Builder. AccountApi answers from the account
 * choice kept by the stand-in GoogleApiClient: getAccountName gives GoogleApiClient.STANDIN_ACCOUNT
 * while it is chosen (null otherwise), clearDefaultAccount unchooses it, and
 * revokeAccessAndDisconnect unchooses it, disconnects and reports a success Status.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class Account {

		private Account() {
		}

		public void clearDefaultAccount(GoogleApiClient googleApiClient) {
			GoogleApiClient.setAccountChosen(googleApiClient.getContext(), false);
		}

		public String getAccountName(GoogleApiClient googleApiClient) {
			return GoogleApiClient.isAccountChosen(googleApiClient.getContext())
					? GoogleApiClient.STANDIN_ACCOUNT : null;
		}

		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient googleApiClient) {
			clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();
			return new PendingResult<Status>(new Status(0));
		}
	}
}
