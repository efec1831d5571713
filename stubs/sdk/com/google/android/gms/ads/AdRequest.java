/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdRequest and its Builder.
 * Carries nothing: the stand-in ad views load no ad. DEVICE_ID_EMULATOR has the SDK's value.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	private AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
