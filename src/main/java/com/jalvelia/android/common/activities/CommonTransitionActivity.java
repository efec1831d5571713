/*
 * On creation, asks for a push-right transition when the SDK level is above 5, but the override
 * below only logs, so no animation is applied through this class.
 */
package com.jalvelia.android.common.activities;

import android.os.Bundle;

import com.jalvelia.android.common.R;

public class CommonTransitionActivity extends CommonDialogActivity{
	private static final String TAG = "CommonTransitionActivity";
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		// Build.VERSION.SDK is a string; Integer.valueOf parses it into the level number.
		if(Integer.valueOf(android.os.Build.VERSION.SDK)>5) {
			android.util.Log.d(TAG,"[TRANSITION_ACTIVITY] OK. SDK version :" + Integer.valueOf(android.os.Build.VERSION.SDK));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
    }
    
	/**
	 * Never calls super, so animation ids passed here by this class, its subclasses or any caller
	 * are dropped.
	 */
	@Override
	public void overridePendingTransition(int animIn, int animOut) {
		android.util.Log.d(TAG,"[TRANSITION_ACTIVITY] No transitions. SDK version :" + Integer.valueOf(android.os.Build.VERSION.SDK));
    }
    
}
