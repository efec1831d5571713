/*
 * Presents a two-panel support menu, a who-are-you panel and a job seeker panel, shown one at a
 * time by toggling visibility. Each topic row gets an EnhancedClickListener that carries a
 * SupportType ordinal and a flag choosing between SendEmail and SupportTip, and passes the ordinal
 * in the supportType extra. The back key and left button step from the job seeker panel back to
 * the first panel before they close the screen.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;

public class Support extends MenuActivity {
	/**
	 * Ordinals leave here as intent extras and SupportTip reads them back through its own
	 * SupportType, so both enums must keep the same constants in the same order; for example, HELP
	 * is 7 in each.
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
	
	private Activity activity;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.support);  
        // Initialization Functions.
        activity = this;
        
        // If the check fails, no views or listeners are set up.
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
            	// Mirrors onBackPressed: from the job seeker panel it returns to the first panel,
            	// otherwise it closes.
            	if (((LinearLayout) findViewById(R.id.job_seeker_layout)).getVisibility() == View.VISIBLE) {
            		((LinearLayout) findViewById(R.id.who_are_you_layout)).setVisibility(View.VISIBLE);
            		((LinearLayout) findViewById(R.id.job_seeker_layout)).setVisibility(View.GONE);
            	} else {
            		finish();
            	}
            }
        });     
        
        ((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.notif)).setVisibility(View.GONE);
        
        ((TextView) findViewById(R.id.arrow_right)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_2)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_3)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_6)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_7)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_8)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_9)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_10)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_11)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_12)).setTypeface(iconfont);
        ((TextView) findViewById(R.id.arrow_right_13)).setTypeface(iconfont);
        
        ((RelativeLayout) findViewById(R.id.job_seeker)).setOnClickListener(new View.OnClickListener() {
            // The job seeker row swaps panels instead of starting an activity.
            @Override
            public void onClick(View v) {
            	((LinearLayout) findViewById(R.id.who_are_you_layout)).setVisibility(View.GONE);
            	((LinearLayout) findViewById(R.id.job_seeker_layout)).setVisibility(View.VISIBLE);
            }
        });
        ((RelativeLayout) findViewById(R.id.recruiter)).setOnClickListener(new EnhancedClickListener(SupportType.RECRUITER.ordinal(), true));
        ((RelativeLayout) findViewById(R.id.media_buyer)).setOnClickListener(new EnhancedClickListener(SupportType.MEDIA_BUYER.ordinal(), true));
        ((RelativeLayout) findViewById(R.id.business_developer)).setOnClickListener(new EnhancedClickListener(SupportType.BUSINESS_DEV.ordinal(), true));
        ((RelativeLayout) findViewById(R.id.none)).setOnClickListener(new EnhancedClickListener(SupportType.NONE.ordinal(), true));
        ((RelativeLayout) findViewById(R.id.help_find)).setOnClickListener(new EnhancedClickListener(SupportType.HELP.ordinal(), false));
        ((RelativeLayout) findViewById(R.id.apply)).setOnClickListener(new EnhancedClickListener(SupportType.APPLY.ordinal(), false));
        ((RelativeLayout) findViewById(R.id.forgot_password)).setOnClickListener(new EnhancedClickListener(SupportType.PASSWORD.ordinal(), false));
        ((RelativeLayout) findViewById(R.id.stop_alerts)).setOnClickListener(new EnhancedClickListener(SupportType.STOP_ALERTS.ordinal(), false));
        ((RelativeLayout) findViewById(R.id.report_problem)).setOnClickListener(new EnhancedClickListener(SupportType.REPORT_PROBLEM.ordinal(), true));
        ((RelativeLayout) findViewById(R.id.other)).setOnClickListener(new EnhancedClickListener(SupportType.OTHER.ordinal(), true));
        
	}
	
	// Needed to access button clicks from the onClick method
    public class EnhancedClickListener implements View.OnClickListener {
        /**
         * Ordinal of a SupportType, forwarded unchanged as the supportType extra.
         */
        int supportType;
        /**
         * True routes to SendEmail, false to SupportTip; HELP, APPLY, PASSWORD and STOP_ALERTS are
         * wired with false.
         */
        boolean sendEmail;
        
        public EnhancedClickListener(int supportType, boolean sendEmail) {
            this.supportType = supportType;
            this.sendEmail = sendEmail;
        }

        @Override
        public void onClick(View v) {
        	if (sendEmail) {
                Intent i = new Intent(Support.this, SendEmail.class);
                i.putExtra("supportType", supportType);
                startActivity(i);
        	} else {
                Intent i = new Intent(Support.this, SupportTip.class);
                i.putExtra("supportType", supportType);
                startActivity(i);
        	}
        }
    }
	
	@Override
	public void onBackPressed() {
		 // Undoes the panel swap before closing, by the same rule as the left button.
		 if (((LinearLayout) findViewById(R.id.job_seeker_layout)).getVisibility() == View.VISIBLE) {
      		((LinearLayout) findViewById(R.id.who_are_you_layout)).setVisibility(View.VISIBLE);
       		((LinearLayout) findViewById(R.id.job_seeker_layout)).setVisibility(View.GONE);
       	} else {
       		finish();
       	}
	}
}
