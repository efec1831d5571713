/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope
 * (here Plus.SCOPE_*) added to a GoogleApiClient.Builder. It only carries the scope URI.
 */
package com.google.android.gms.common.api;

public final class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
