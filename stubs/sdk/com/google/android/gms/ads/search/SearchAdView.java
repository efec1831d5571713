/*
 * Stand-in for Google Play services' com.google.android.gms.ads.search.SearchAdView (AdSense for
 * Search). Loads nothing: an empty FrameLayout. Ad unit, size and requests are ignored.
 */
package com.google.android.gms.ads.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class SearchAdView extends FrameLayout {

	public SearchAdView(Context context) {
		super(context);
	}

	public SearchAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(SearchAdRequest searchAdRequest) {
	}
}
