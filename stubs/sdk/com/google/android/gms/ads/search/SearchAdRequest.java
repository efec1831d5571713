/*
 * Stand-in for Google Play services' com.google.android.gms.ads.search.SearchAdRequest and its
 * Builder. The query and styling are accepted and dropped: the stand-in SearchAdView loads no ad.
 */
package com.google.android.gms.ads.search;

public class SearchAdRequest {

	private SearchAdRequest() {
	}

	public static class Builder {
		public Builder setQuery(String query) {
			return this;
		}

		public Builder setCustomChannels(String channelIds) {
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder setBackgroundColor(int color) {
			return this;
		}

		public Builder setBorderColor(int color) {
			return this;
		}

		public Builder setBorderThickness(int thickness) {
			return this;
		}

		public Builder setBorderType(int type) {
			return this;
		}

		public Builder setAnchorTextColor(int color) {
			return this;
		}

		public Builder setDescriptionTextColor(int color) {
			return this;
		}

		public Builder setHeaderTextColor(int color) {
			return this;
		}

		public SearchAdRequest build() {
			return new SearchAdRequest();
		}
	}
}
