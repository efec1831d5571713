package com.jalvelia.android.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.view.SplashScreen;
import com.google.android.gms.analytics.GoogleAnalytics;

public class CJActivityTablet extends CommonDialogActivityTablet {
	private static final String TAG = "CJActivityTablet";
	private boolean isLoggedIn = false;

	
	/**
	 * Custom-title setup: the title text, the layout of the title bar and the layout of the whole
	 * activity.
	 */
	public void onCreate(Bundle savedInstanceState, int stringTitle, int layoutTitle, int globalLayout) {
		// Call mother method
		super.onCreate(savedInstanceState);		
		
		// Setup the layout depending on the title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(globalLayout);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutTitle);
		
		// Set the title with the default application title
		TextView title = (TextView)findViewById(android.R.id.title);
		// The custom title layout may not contain android.R.id.title.
		if(title != null) {
			title.setText(getString(stringTitle));
		}
		
		// keep the soft keyboard hidden when the window opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		// check if logged
		try {
			isLoggedIn = ((CJGlobal)getApplication()).isOnline();
		}
		catch(Exception e) {
			Intent i = new Intent(this, SplashScreen.class);
			startActivity(i);
		}
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		// Activity start and stop are reported in pairs, in onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
