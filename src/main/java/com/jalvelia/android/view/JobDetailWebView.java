/*
 * Shows a job page, loaded from the intent's "url" extra, in a WebView, but only after the app
 * integrity check passes. The menu button is swapped for a back button that closes this activity.
 * The header shows either the saved-offers title or the current search's keywords and resolved
 * location. A chrome client shows or hides a loading overlay as page progress changes, and a web
 * view client reports load errors in a toast.
 */
package com.jalvelia.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;

/**
 * Shows a job page from a URL in a WebView, with a back button in place of the menu button and the
 * current search's keywords and location in the header, or the saved jobs title when opened from a
 * saved job.
 */
public class JobDetailWebView extends MenuActivity {

	private Activity activity;
	private CJGlobal cjGlobal;
	private WebView webview;
	private RelativeLayout loadingLayout;
	private Animation spinnerAnimation;
	private ImageView spinnerHeader;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		// The layout is handed to MenuActivity's onCreate, so every findViewById below depends on
		// this call coming first.
		super.onCreate(savedInstanceState,R.layout.job_detail_webview);		
		activity = this;
		// The tracker is requested only for the side effect of the call, since the returned value
		// is not kept.
		cjGlobal = ((CJGlobal)getApplication());
	    cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		// CHECK INTEGRITY OF THE APP 
		if(IntegrityChecker.checkSystem(activity, this))
		{		
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// The launching intent is expected to carry the page address under "url". It is loaded
			// only at the end of this block, after the view is configured.
			String url = extras.getString("url");		
			((TextView)findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
			// The notification badge belongs to the menu header, so it is hidden together with the
			// menu button.
			findViewById(R.id.notif).setVisibility(View.GONE);
			Typeface type = FontsLoader.getTypeface(this,0);
			((TextView)findViewById(R.id.leftButton_menu)).setTypeface(type);
			((TextView)findViewById(R.id.leftButton_back)).setTypeface(type);
			// The whole leftButton layout is the click target. Tapping anywhere on it finishes
			// this activity and returns to the screen below it on the back stack.
			RelativeLayout menuBtn = (RelativeLayout)findViewById(R.id.leftButton);
			menuBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
					
				}
			});
			
			
			// A saved job can be opened before any search has run, so its header does not read the search.
			if(extras.getBoolean("fromSavedAds"))
				((TextView)findViewById(android.R.id.title)).setText(R.string.SAVED_OFFERS);
			else {
			// If the search has empty keywords, the header shows the generic any-jobs title
			// instead of a blank one.
			if(cjGlobal.getSearchManager().getCurrent_search().getKeywords().equals(""))
				((TextView)findViewById(android.R.id.title)).setText(R.string.RECENT_SEARCHES_ANY_JOBS);
				else
					((TextView)findViewById(android.R.id.title)).setText(StringUtils.ucFirst(cjGlobal.getSearchManager().getCurrent_search().getKeywords()));
				              
			((TextView)findViewById(R.id.results_number)).setText(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
			((TextView)findViewById(R.id.results_number)).setVisibility(View.VISIBLE);
			}
			
			
			webview = (WebView) findViewById(R.id.webview);
			loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
			// The animation is loaded once and reused on every progress update, rather than
			// reloaded on each callback.
			spinnerAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_forever);
			spinnerHeader = (ImageView)findViewById(R.id.loadingSpinner);
		    webview.setWebChromeClient(new WebChromeClient() {
		       // Progress runs from 0 to 100. Each report below 100 shows the overlay and restarts
		       // the spinner. A report of 100 hides the overlay and stops the spinner.
		       public void onProgressChanged(WebView view, int progress) {
		         //DISPLAYS LOADING INDICATION IF WEBPAGE IS STILL LOADING 
		         if (progress < 100){	        	 
		        	 loadingLayout.setVisibility(View.VISIBLE);	 
		        	 spinnerHeader.startAnimation(spinnerAnimation);	        	 
		         }
		         else{	        	 
		        	 loadingLayout.setVisibility(View.GONE);	 
		        	 spinnerHeader.clearAnimation();	        	 		        	 
		         }		        	       
		       }
		     });
		    webview.setWebViewClient(new WebViewClient() {
		         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		           // The description comes straight from the WebView. The toast only informs the
		           // user, and the view keeps whatever it has displayed.
		           Toast.makeText(activity, "Error:  " + description, Toast.LENGTH_SHORT).show();
		         }
		    });
		    webview.getSettings().setLoadsImagesAutomatically(true);
		    webview.getSettings().setJavaScriptEnabled(true);
		    webview.getSettings().setBuiltInZoomControls(true);
		    // A scale of 1 percent, combined with overview mode and the wide viewport set below,
		    // makes the page start zoomed out to fit its width.
		    webview.setInitialScale(1);
		    webview.setPadding(0, 0, 0, 0);
		    webview.getSettings().setLoadWithOverviewMode(true);
		    webview.getSettings().setUseWideViewPort(true);		
		    // The load is started only after both clients and all settings are in place, so
		    // progress and errors for this first load reach them.
		    webview.loadUrl(url);		
						
			
		}
	}
}
