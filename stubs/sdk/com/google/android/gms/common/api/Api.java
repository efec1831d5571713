/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: the token an API
 * (here Plus.API) is added to a GoogleApiClient.Builder with. It only carries a name.
 */
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}
}
