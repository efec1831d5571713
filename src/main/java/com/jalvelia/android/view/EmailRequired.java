/*
 * Asks for an email address before the user can continue. The login button checks the format and
 * sends a ComChangeEmail request through ChangeEmailTask on a background thread. On success, the
 * email is stored on the global user and saved as the login in UserPreferences, and the next
 * screen is chosen from the starting intent's extras. Errors map to dialogs or the connection
 * problem screen. onBackPressed does nothing, so this screen is normally left through a successful
 * request.
 */
package com.jalvelia.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.common.utils.KeyboardUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComChangeEmail;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;

public class EmailRequired extends MenuActivity {
	
	private static final String TAG ="EmailRequired";
	
	private CJGlobal cjGlobal ;
	/**
	 * Loaded in onCreate and written in onPostExecute after a successful change.
	 */
	private UserPreferences userPreferences;
	private LinearLayout global_layout;

	private EditText email_edit;
	private RelativeLayout email_remove;
	
	// Keyboard listener
    private View.OnClickListener hideKeyboard = new View.OnClickListener() 
	{
		// Moves focus to the email field and hides the soft keyboard. Any failure is only logged.
		public void onClick(View v) 
		{
			try
			{
				email_edit.requestFocus();
				KeyboardUtils.hideKeyboard(activity,getWindow());
			}
			catch (Exception e)
			{
				Log.w(TAG,"Couldn't hide keyboard");
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.email_required);
		cjGlobal =(CJGlobal) getApplication();
		// When the check fails, no views or listeners are wired.
		if (IntegrityChecker.checkSystem(activity,this) == true) 
		{
			userPreferences= getUserPreferences();
			getAndDisplayViews();		
		}
	}
	
	private void getAndDisplayViews()
	{
		/**********
		 * Header *
		 **********/
		TextView top_title =(TextView)findViewById(android.R.id.title);
		top_title.setText(getString(R.string.LOGIN));
		findViewById(R.id.leftButton).setVisibility(View.GONE);
		findViewById(R.id.notif).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.remove_cross)).setTypeface(iconfont);
		
		/*******************
		 * Layout elements *
		 *******************/
		// Get all views of the layout
		global_layout = (LinearLayout) findViewById(R.id.global_layout);
		// Tapping empty space in the layout dismisses the keyboard.
		global_layout.setOnClickListener(hideKeyboard);
		email_edit = (EditText) findViewById(R.id.email);
		email_remove = (RelativeLayout) findViewById(R.id.remove_email);
		initEditText(email_edit,email_remove);
		
		// Only an address that passes the format check and is not empty is sent. Otherwise a
		// dialog explains the problem and no request starts.
		findViewById(R.id.login).setOnClickListener(new  View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
	    		// Check if email is valid
	    		String email = email_edit.getText().toString();
	    		
	    		// Check the email format
	    		if(!CredentialsUtils.validateEmail(email))
	    		{
	    			// Email is not valid 
	    			displayDialog(EmailRequired.this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
	    		}
	    		
	    		// Check if email is not empty
	    		else if(email.equals(""))
		        {
		        	// Warn the user that email is empty
		        	displayDialog(EmailRequired.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
		        }
				
	        	else{
	    			// Email is valid, then send the new email
	        		
	    			ComChangeEmail datas = new ComChangeEmail(cjGlobal);
	    			// The email travels in the request parameters and is read back from them in
	    			// onPostExecute, rather than from the edit field.
	    			datas.getComBasicParameters().setEmail(email);
	    			new ChangeEmailTask().execute(datas);
		    	}
			}
		});
		

	}
	
	
	/********************
	 * TASKS
	 ********************/	
	private class ChangeEmailTask extends AsyncTask<ComChangeEmail, Void, ComChangeEmail> {
		
		/** {@inheritDoc} */
		@Override
		protected void onPreExecute() {
			try{
				// Dialog errors are ignored so the request still runs.
				waitingDialog.show();
			} catch(Exception e){}
		}

		/** {@inheritDoc} */
		@Override
		protected ComChangeEmail doInBackground(ComChangeEmail... params) {
			params[0].sendRequest(EmailRequired.this);
			return params[0];
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(ComChangeEmail params) {
			
			try{
				// Dismissed before the response is read, so it closes whether or not readResponse
				// throws.
				waitingDialog.dismiss();
			} catch(Exception e){}
			
			try {
				// Read ws response
				params.readResponse();
				
				// Save the user email address
				cjGlobal.getUser_2().setEmail(params.getComBasicParameters().getEmail());
				// The saved login comes from the global user's email set just above, so both hold
				// the same value.
				userPreferences.setLogin(cjGlobal.getUser_2().getEmail());
				cjGlobal.getDataManager().savePreferences(userPreferences);
				
				email_edit.requestFocus();
				
				// Hide keyboard
				try
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus may return null; that failure, like any other here, is
					// caught and logged.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				catch (Exception e)
				{
					Log.w(TAG,"Couldn't hide keyboard");
				}
				
				// Start activity
				Intent intent;
				// Checked in order: a notification start goes to Alerts; action "save-ad" to
				// JobDetailPager; "save-alert" to JobResults; anything else to JobSearch.
				if(getIntent().getBooleanExtra("fromNotification", false) == true)
				{
					// Intent from notification with valid email, navigate to Alert activity
					intent = new Intent(EmailRequired.this,Alerts.class);
					// Forwards the notification's extras so Alerts receives the same data.
					intent.putExtras(getIntent().getExtras());
				}
				else if(getIntent().getStringExtra("action") != null && 
						getIntent().getStringExtra("action").equals("save-ad"))
		        {
					// Intent from save job with valid email, navigate to JobDetailPager
		        	intent = new Intent(EmailRequired.this,JobDetailPager.class);
		        }
				else if (getIntent().getStringExtra("action") != null && 
						getIntent().getStringExtra("action").equals("save-alert"))
				{
					// Intent from save alert with valid email, navigate to JobResults
					intent = new Intent(EmailRequired.this,JobResults.class);
				}
				else
				{
					// Intent from anywhere else
					intent = new Intent(EmailRequired.this,JobSearch.class);
				}
				startActivity(intent);
				// Finishing keeps this screen off the back stack once the email is saved.
				EmailRequired.this.finish();
				
				
			} catch(NetworkErrorException e) {
				// This screen is not finished, so the user returns to it from the connection
				// problem screen.
				Intent i = new Intent(EmailRequired.this, ConnectionProblem.class);
				startActivity(i);
				
			} catch(EmailAlreadyTakenException e) {
				e.execute();
				displayDialog(EmailRequired.this, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE); 
				
			} catch(UpgradeMandatoryException e) {
				// WS error, Upgrade Mandatory
				Log.e(TAG, "Upgrade is mandatory");
				// Confirm dialog whose action is the inherited goToAndroidMarket.
				CommonDialogActivity.displayDialogWithConfirm(EmailRequired.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
				
			} catch(DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(EmailRequired.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			
			} catch(AndroidException e) {
				// Catches any AndroidException not matched by an earlier catch.
				e.execute();
				displayDialog(EmailRequired.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	 
	 /**
	 *  NOTHING HAPPENS ONBACKPRESSED
	 */
	@Override
	public void onBackPressed()
	{
		
	}

	
}
