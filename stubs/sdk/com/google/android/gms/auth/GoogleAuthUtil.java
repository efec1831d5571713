/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil.
 * getToken answers at once with a token that names the account: TOKEN_PREFIX + account name
 * (e.g. "google-standin-token:google.standin@example.com"), whatever the scope; the stand-in
 * backend reads the account e-mail from it. Without an account it throws GoogleAuthException.
 * clearToken does nothing.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	/** Every token handed out is this prefix followed by the account name (its e-mail). */
	public static final String TOKEN_PREFIX = "google-standin-token:";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account chosen");
		}
		return TOKEN_PREFIX + accountName;
	}

	public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
	}
}
