/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException: the checked
 * failure of the stand-in GoogleAuthUtil (thrown only when asked for a token without an account).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
