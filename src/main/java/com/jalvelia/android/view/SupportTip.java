/*
 * Shows a fixed title and text for the support topic whose ordinal arrives in the supportType
 * extra. The ordinal indexes this class's own SupportType copy. HELP, PASSWORD and STOP_ALERTS
 * each have their own strings, and any other topic gets the job-help text.
 */
package com.jalvelia.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;

public class SupportTip extends MenuActivity {
	/**
	 * Must match Support.SupportType constant for constant, because the ordinal sent from there
	 * indexes values() here.
	 */
	public enum SupportType {
	    JOB_SEEKER,
	    RECRUITER,
	    MEDIA_BUYER,
	    PRESS_OFFICER,
	    WEB_PUBLISHER,
	    BUSINESS_DEV,
	    NONE,
	    HELP,
	    APPLY,
	    PASSWORD,
	    STOP_ALERTS,
	    REPORT_PROBLEM,
	    OTHER
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.support_tip);  
        // Initialization Functions.
		
        if (!IntegrityChecker.checkSystem(activity, this))
        {
            return;
        }
		
        getAndDisplayViews();
    }
    
    private void getAndDisplayViews() {
    	((TextView) findViewById(android.R.id.title)).setText(getString(R.string.ABOUT_APP_SUPPORT));       
        
        // manage left button
        RelativeLayout menuBtn = (RelativeLayout)findViewById(R.id.leftButton);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });     
        
        ((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
		findViewById(R.id.notif).setVisibility(View.GONE);
		
		TextView tipText = (TextView) findViewById(R.id.tipText);
	    TextView tipTitle = (TextView) findViewById(R.id.tipTitle);
		
	    Intent i = getIntent();
	    // A missing extra defaults to 0, JOB_SEEKER, which falls to the default case; an ordinal
	    // of 13 or more would throw from the values() lookup.
	    int tip = i.getIntExtra("supportType",0);
		
		final SupportType supportType = SupportType.values()[tip];	    	
		switch (supportType) {
		case HELP:
			tipTitle.setText(R.string.SUPPORT_HELPJOB);
			tipText.setText(R.string.SUPPORT_HELPJOB_AUTOREPLY);
			break;
		case PASSWORD:
			tipTitle.setText(R.string.SUPPORT_FORGOTPASSWORD);
			tipText.setText(R.string.SUPPORT_FORGOTPASSORD_AUTOREPLY);
			break;
		case STOP_ALERTS:
			tipTitle.setText(R.string.SUPPORT_STOPALERTS);
			tipText.setText(R.string.SUPPORT_STOPALERTS_AUTOREPLY);
			break;
		// APPLY, the other topic Support routes here, lands in this case, so ordinal 8 shows the
		// HELPJOB strings.
		default:
			tipTitle.setText(R.string.SUPPORT_HELPJOB);
			tipText.setText(R.string.SUPPORT_HELPJOB_AUTOREPLY);
			break;
		}
    	
    }
}
