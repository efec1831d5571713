/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. Its result
 * is known when it is made, so setResultCallback calls back at once with it.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
