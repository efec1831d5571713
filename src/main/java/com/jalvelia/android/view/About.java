/*
 * About screen that shows the app title, an icon-font arrow and a fixed version string. Tapping
 * the support row opens the Support screen. It first checks the system state through
 * IntegrityChecker; when that check fails, it only logs and sets up none of the views.
 */
package com.jalvelia.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;

/**
 * Class which shows About menu
 */
public class About extends MenuActivity {
	
	private static final String TAG = "About";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.about);
		selectRowMenu(R.id.menuAbout);
		// Everything in the else branch, including the click listener, depends on this check
		// returning true.
		if (!IntegrityChecker.checkSystem(this, this)) {
			Log.d(TAG, "[RESTART] Android has free memory");
		} else {
			((TextView) findViewById(android.R.id.title)).setText(this.getString(R.string.ABOUT_APP));
			
			
			((TextView) findViewById(R.id.arrow_right)).setTypeface(iconfont);
			
			//show the version of the app
			((TextView) findViewById(R.id.version)).
					setText(this.getString(R.string.ABOUT_APP_VERSION).replace("%1$s", "5.1.1"));
			
			
			((RelativeLayout) findViewById(R.id.support_layout)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(About.this, Support.class);
					About.this.startActivity(i);
				}
			});
		}
	}
}
