/*
 * Sign-in choice screen that, once the integrity check passes, wires four entry points: create
 * account, email sign-in, Facebook and Google+. Create account and email sign-in open the Register
 * and SignIn activities. The Facebook and Google flows rely on members of LoginActivity:
 * callbackFacebook, mGoogleApiClient, mSignInClicked and resolveSignInError. onResume marks the
 * sign-in menu row again and records in the shared CJGlobal that Facebook logins start from this
 * screen.
 */
package com.jalvelia.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class Login extends LoginActivity {
	private CJGlobal cjGlobal;
	private static final String TAG = "Login";

	/*************************************************************************************************************************************************************************
	 **************************************************************LIFE CYCLE METHODS*********************************************************************************
	 ************************************************************************************************************************************************************************* */
	// Called whenever the activity is created (i.e opened => Not called when going back to the activity from another)
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState,R.layout.login);
		// The row is also selected in onResume, because onCreate does not run when the user
		// returns to this activity.
		selectRowMenu(R.id.menuSignIn);
		cjGlobal = ((CJGlobal)getApplication());			
		// CHECK INTEGRITY OF THE APP	
		 if(IntegrityChecker.checkSystem(Login.this,this))
		 {	
			((TextView)findViewById(android.R.id.title)).setText(R.string.LOGIN);	
			 // The three views are set up only when the integrity check passes. Otherwise only the
			 // layout and the menu row are in place.
			 getAndDisplayViews();
			 getFacebookView();
			 getGooglePlusView();
		 }
		 
		

		 				 
	}
	@Override
	public void onResume(){
		super.onResume();
		
		selectRowMenu(R.id.menuSignIn);
		// This is reset on every resume, so the global flag points back to this screen even after
		// another screen has changed it.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);


		
      }	
	
	private void getAndDisplayViews()
	{
		Button register_button = (Button)findViewById(R.id.button_create_account);
		register_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Login.this,Register.class);
				startActivity(i);				
			}
		});
		RelativeLayout signin_layout = (RelativeLayout)findViewById(R.id.signin_layout);
		signin_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Login.this,SignIn.class);
				startActivity(i);
				
			}
		});
		
		
		
	}
    public void getFacebookView(){
    	
    	// When Facebook is hidden, its button, separator, social layout and "or" layout are all
    	// removed, and no LoginButton setup is done.
    	if(cjGlobal.isHideFacebook() ){
    		
    		findViewById(R.id.separator).setVisibility(View.GONE);
    		findViewById(R.id.facebook_signin).setVisibility(View.GONE);

    		findViewById(R.id.social_layout).setVisibility(View.GONE);

    		findViewById(R.id.or_layout).setVisibility(View.GONE);

    		
    	}else{
    		LoginButton authButton = (LoginButton)findViewById(R.id.authButton);

    		// The default look is replaced by the app's selector, with no icon and no padding, so
    		// the button matches the other sign-in rows.
    		authButton.setBackgroundResource(R.drawable.button_pressed_selector);
    		authButton.setCompoundDrawables(null, null, null, null);
			authButton.setPadding(0, 0, 0, 0);
			authButton.setTextSize(19);
			authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
                @Override
                public void onError(FacebookException error) {
                    Log.i("Login", "Error "+error.getMessage());
                    // A dialog reports the failure. Any active session is closed with its token
                    // cleared, so the next attempt starts without stale credentials.
                    // getActiveSession can return null, hence the check.
                    displayDialog(Login.this, R.string.LOGIN_FACEBOOK_INVALID_SESSION, R.string.OK);
                    Session session = Session.getActiveSession();
                    if (session != null) {
                    	session.closeAndClearTokenInformation();
                    	 }
                }
            });
        	// Read permissions must be set before the login starts. They ask for the basic profile
        	// and the email address.
        	authButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        	// Session state changes go to the callback defined in LoginActivity.
        	authButton.setSessionStatusCallback(callbackFacebook);

    	}
    }
    
    public void getGooglePlusView(){


    	RelativeLayout googleButton = (RelativeLayout)findViewById(R.id.google_signin);
    	googleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (v.getId() == R.id.google_signin) {
				        // A click while the client is already connecting is ignored. Otherwise the
				        // flag marks the attempt as user-started before sign-in errors are
				        // resolved.
				        if (!mGoogleApiClient.isConnecting()) {
				            mSignInClicked = true;
				            resolveSignInError();
				        }
				    }

				
			}
    	});
	}

}
