/*
 * Base activity that, when asked to, installs a custom title bar layout, sets the content layout
 * and fills the standard title text view from a string resource.
 */
package com.jalvelia.android.common.activities;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class CommonHeaderActivity extends CommonTransitionActivity {
	private static final String TAG = "CommonHeaderActivity";

	/**
	 * Not an override of onCreate(Bundle), so subclasses must call one of these overloads
	 * themselves.
	 */
	public void onCreate(Bundle savedInstanceState,int stringTitle,int layout_title,int globalLayout) {
		onCreate(savedInstanceState,stringTitle,layout_title,globalLayout,true);
	}

	public void onCreate(Bundle savedInstanceState,int stringTitle,int layout_title,int globalLayout,boolean useHeader) {
		super.onCreate(savedInstanceState);
		if(useHeader){
			// The feature must be requested before setContentView or Android throws. When
			// useHeader is false, no content view is set here.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(globalLayout);
			
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					layout_title);

			TextView title = (TextView) findViewById(android.R.id.title);
			if (title!=null){
				title.setText(getString(stringTitle));
			}
		}
	}

}
