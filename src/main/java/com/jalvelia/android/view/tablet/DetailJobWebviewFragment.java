package com.jalvelia.android.view.tablet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvelia.android.newproducts.common.models.ClientAdOnline;

/**
 * Detail pane that shows the original page of the ad chosen in ListJobsFragment.
 */
public class DetailJobWebviewFragment extends Fragment {

	private ClientAdOnline ad;
	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webview = new WebView(getActivity());
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		return webview;
	}

	public void setAd(ClientAdOnline ad) {
		this.ad = ad;
	}

	/** Loads the page of the ad set last. */
	public void displayAdWebview() {
		if (ad != null && webview != null) {
			webview.loadUrl(ad.getUrl());
		}
	}
}
