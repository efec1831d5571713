/*
 * Signs a user in to the app's server with either a Facebook or a Google+ access token, then
 * stores the session and starts the connected initialisation task. On the Facebook path an opened
 * session fetches the user profile and FacebookSignInTask posts the token. On the Google path the
 * GoogleApiClient connects, a background task fetches an OAuth token, and GoogleSignInTask posts
 * it, fetching a fresh token when the server rejects one. Both paths end in a handleOKSignIn
 * overload that fills the global application state and UserPreferences and then calls doSignIn.
 * Shared fields tie the steps together: isLoggingFacebook blocks duplicate Facebook runs,
 * mSignInClicked and mIntentInProgress steer the Google connection callbacks, and tokenCount
 * decides between retrying resolution and giving up.
 */
package com.jalvelia.android.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInGooglePlus;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Locale;

public class LoginActivity extends MenuActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "LoginActivity";
	
	protected GoogleApiClient mGoogleApiClient;
    /**
     * Last failed connection result, stored by onConnectionFailed and used by resolveSignInError
     * to launch its resolution screen.
     */
    protected ConnectionResult mConnectionResult;
    /**
     * True while a resolution screen started under RC_SIGN_IN is open; onConnectionFailed ignores
     * results until onActivityResult clears it.
     */
    protected boolean mIntentInProgress;
    /**
     * Also stops callback from forwarding session changes while a Facebook sign-in is running.
     */
    private boolean isLoggingFacebook;
    /**
     * Chooses the onConnected branch: when false the client drops its default account and
     * reconnects; when true a token fetch starts.
     */
    protected boolean mSignInClicked;
	
	private CJGlobal cjGlobal;
	/**
	 * Facebook token written by callbackFacebook or launchFacebookSigninTask and read by
	 * FacebookSignInTask on its background thread.
	 */
	private String access_token;
	
	/**
	 * Counts Google token fetches started from onConnected, and is reset in onCreate, onResume and
	 * on a successful Google sign-in. A value above one makes a null token lead to another
	 * resolution attempt instead of an error dialog.
	 */
	private int tokenCount = 0;	

	/**
	 * Facebook SDK helper; the lifecycle methods below forward to it so the session is restored,
	 * saved and given activity results.
	 */
	private UiLifecycleHelper uiHelper;

	private UserPreferences userPreferences;

	/**
	 * Request code shared by connection resolutions and token recovery screens, so
	 * onActivityResult treats both the same way.
	 */
	private static final int RC_SIGN_IN = 0;
	
    
	
	@Override
	public void onCreate(Bundle savedInstanceState,int resID) {
		super.onCreate(savedInstanceState,resID);
		
		cjGlobal = (CJGlobal)getApplication();
		
		// The helper reports session changes to callback, not to callbackFacebook.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
	    
	    isLoggingFacebook = false;
	    
	    // The Google client is built only on API level 9 and above, with the Plus login and
	    // profile scopes, and reports back to this activity.
	    if(Build.VERSION.SDK_INT >= 9){
	    	mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(Plus.API)
	        .addScope(Plus.SCOPE_PLUS_LOGIN)
			.addScope(Plus.SCOPE_PLUS_PROFILE)
			.build();
	    }
	    
	    boolean result = IntegrityChecker.checkSystem(this, this);

	    // Preferences are loaded only when the integrity check passes; otherwise userPreferences
	    // stays null until a first sign-in creates it.
	    if(result){
	    	userPreferences = getUserPreferences();	    	
	    	tokenCount = 0;
	    }
	}

	@Override
	public void onResume() {
		// The fetch count restarts each time the activity returns to the foreground.
		tokenCount = 0;
	    super.onResume();

	    // For scenarios where the main activity is launched and user
	    // session is not null, the session state change notification
	    // may not be triggered. Trigger it if it's open/closed.
	    Session session = Session.getActiveSession();

	    if (session != null && (session.isOpened() || session.isClosed()) ) {
	        onSessionStateChange(session, session.getState(), null);
	    }

	    uiHelper.onResume();
	}
	
	/**
	 * Posts the Facebook token held in access_token to the server off the UI thread, then reads
	 * the answer on the UI thread and either completes sign-in or shows the matching error.
	 */
	private class FacebookSignInTask extends AsyncTask<Void, Void, ComSignInFacebook> {

		public FacebookSignInTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		protected ComSignInFacebook doInBackground(Void... v) {
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			datas.getComBasicParameters().setAccess_token(access_token);
			// With a default locale of fr_FR these three calls send country "FR", language "fr"
			// and device locale "fr_FR".
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(LoginActivity.this);
			
			return datas;
		}
		

		protected void onPostExecute(ComSignInFacebook datas) {
			
			// Cleared before the response is read so that any outcome lets a later opened-session
			// callback start a new attempt.
			isLoggingFacebook = false;
			try {
				// Read response
				datas.readResponse();
				// Handle OK
				handleOKSignIn(datas);
			}
			// The API doesn't send appropriate response and throws an exception
			catch (UpgradeMandatoryException e) {
				
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
				
			}
			catch (NetworkErrorException e) {
				
				Intent i = new Intent(LoginActivity.this, ConnectionProblem.class);
				startActivity(i);
				
			}
			catch(InvalidTokenException e) {
				
				// A rejected Facebook token is not retried; confirming the dialog goes to the home
				// screen.
				CommonDialogActivity.displayDialogWithConfirm(LoginActivity.this, R.string.LOGIN_FACEBOOK_INVALID_SESSION, R.string.OK, goToHome);
			}
			catch(SignInFailException e) {
				
				displayDialog(activity, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
				
			}
			catch(DatabaseMaintenanceException e) {
				
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
				
			}
			catch(AndroidException e) {
				
				// Reached by any AndroidException not matched by the handlers above.
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				
			}
			
		}

	} /* end of inner class */


	protected Session.StatusCallback callbackFacebook = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
			// isLoggingFacebook makes repeated opened-session callbacks start only one Facebook
			// sign-in. It is set before the request and cleared once its answer is read.
			if (session.isOpened() && !isLoggingFacebook) {
				
				Log.i(TAG, "Access Token received");
				
				isLoggingFacebook = true;
				try {
					// Any exception from showing the dialog is swallowed so that sign-in still
					// proceeds.
					waitingDialog.show();
				}
				catch(Exception e) {}
				setEventTracker("login_facebook");
				
				access_token = session.getAccessToken();
				
				// The profile request runs asynchronously; only a non-null user moves on to the
				// server sign-in, otherwise the flag and dialog are reset so another attempt can
				// start.
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
						 	 Log.i(TAG, "User ID " + user.getId() );
					 		 Log.i(TAG, "Email " + user.asMap().get("email") );
							  new FacebookSignInTask().execute();
						  }
						else {
							isLoggingFacebook = false;
							try {
								waitingDialog.dismiss();
							}
							catch(Exception e) {}
						}
					}
				}).executeAsync();
			
			}
		}
	};

    
    /**
     * Runs the server sign-in for an active session that is open or closed, taking its token or,
     * when that is null or empty, the token kept in preferences. Nothing happens without such a
     * session.
     */
    protected void launchFacebookSigninTask() {
    	Session.getActiveSession();
    	
    	Session session = Session.getActiveSession();
    	if (session != null && (session.isOpened() || session.isClosed()) ) {
    		
    		access_token = session.getAccessToken();
    		
    		if(access_token == null || access_token.equals("")){
    			access_token = cjGlobal.getDataManager().getPreferences().getAccess_token();
    		}
    		
    		new FacebookSignInTask().execute();
    	}
    }
    
    /**
     * Stores a successful Facebook sign-in: user, API token and user id go into the global state,
     * then the preferences are created if needed, updated and saved before doSignIn runs.
     */
    private void handleOKSignIn(ComSignInFacebook signInDatas) {
		ClientUser clientUser  = signInDatas.getComBasicResponse().getUser();
		

		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		if(userPreferences==null){
			
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			// The country code is upper-cased with Locale.US so the result does not depend on the
			// device's casing rules, e.g. "fr" becomes "FR".
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			// The new preferences are saved at once and saved again below after the sign-in fields
			// are filled.
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		// User preference part
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// Social sign-in keeps no password, so any stored one is blanked.
		userPreferences.setPassword("");
		userPreferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token());
		
		
		
		// A locale returned by the server replaces the device locale; null keeps the current
		// value.
		if (clientUser.getLocale_code()!=null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
				
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		isLoggingFacebook = false;
		
		
		
		doSignIn();
    }

    
    
    
    
        
    /**
     * Starts a Google server sign-in with no token refreshes done yet.
     */
    protected void lauchGoogleSigninTask(String token) {
    	
    	new GoogleSignInTask(token,0).execute();
    }
    
    /**
     * Same steps as the Facebook overload, but the token goes into the Google OAuth field and
     * isLoggingFacebook is left untouched.
     */
    private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
		ClientUser clientUser  = signInDatas.getComBasicResponse().getUser();
		

		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		if(userPreferences==null){
			
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		// User preference part
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword("");
		userPreferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token());
		
		if (clientUser.getLocale_code()!=null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
				
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		doSignIn();
    }
    
    /**
     * Posts a Google OAuth token to the server; count is how many rejected tokens were already
     * replaced in this chain.
     */
    private class GoogleSignInTask extends AsyncTask<Void, Void, ComSignInGooglePlus> {

    	String accessToken;
    	int count;
    	public GoogleSignInTask(String token,int i) {
    		super();
    		accessToken = token;
    		count = i;
    	}

		@Override
		protected void onPreExecute() {
		}

		protected ComSignInGooglePlus doInBackground(Void... v) {
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(accessToken);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(LoginActivity.this);
			
			return datas;
		}
		

		protected void onPostExecute(ComSignInGooglePlus datas) {
			
			try {
				// Read response
				datas.readResponse();
				// Reached only when readResponse throws nothing, so the fetch count resets only on
				// success.
				tokenCount = 0;
				// Handle OK
				handleOKSignIn(datas);
			}
			// The API doesn't send appropriate response and throws an exception
			catch (UpgradeMandatoryException e) {
				
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
				
			}
			catch (NetworkErrorException e) {
				
				Intent i = new Intent(LoginActivity.this, ConnectionProblem.class);
				startActivity(i);
				
			}
			catch(InvalidTokenException e) {
				
				// Allows at most three tries: counts 0 and 1 fetch a fresh token and retry with
				// count+1, and a rejection at count 2 shows the invalid-session dialog.
				if(count>=2)
					CommonDialogActivity.displayDialogWithConfirm(LoginActivity.this, R.string.LOGIN_GOOGLE_INVALID_SESSION, R.string.OK, goToHome);
				else{

					// Clear the rejected token and request a fresh one
					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
						// Set when a recovery screen is launched, so that a null token is then not
						// reported as a failure.
						private boolean recoveryStarted;

						@Override
						protected void onPreExecute() {

							try {
								waitingDialog.show();
							}
							catch(Exception e) {}
						}

						
						protected String doInBackground(Void... params) {
							String accessToken = null;
							try {
								
								// The qualified name is needed because the local accessToken
								// declared above shadows the task field and is still null here.
								GoogleAuthUtil.clearToken(LoginActivity.this, GoogleSignInTask.this.accessToken);
								
								accessToken = GoogleAuthUtil.getToken(LoginActivity.this, // current activity
										Plus.AccountApi.getAccountName(mGoogleApiClient), // account name
										"oauth2:https://www.googleapis.com/auth/plus.login email" // scopes
										);
							}
							catch (IOException transientEx) {
								// Network or server error, try later
								Log.e(TAG, transientEx.toString());
							}
							catch (UserRecoverableAuthException e) {
								// Recover (with e.getIntent())
								Log.e(TAG, e.toString());
								Intent recover = e.getIntent();
								recoveryStarted = true;
								// The recovery screen's result arrives in onActivityResult under
								// RC_SIGN_IN.
								startActivityForResult(recover, RC_SIGN_IN);
							}
							catch (GoogleAuthException authEx) {
								// Failure. The call is not going to be retried.
								Log.e(TAG, authEx.toString());
							}
							
							return accessToken;
						}


						protected void onPostExecute(String token) {

							Log.i(TAG, "Access token retrieved:" + (token != null) );
							
							if(token != null){
								// The fresh token goes back to the server with the retry count
								// raised by one.
								new GoogleSignInTask(token,count+1).execute();
							}
							else if(tokenCount>1){

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								// Only fetches from onConnected raise tokenCount; above one, a
								// failed refetch sends the user through the stored connection
								// resolution unless the client is mid-connect.
								if (!mGoogleApiClient.isConnecting()) {
							        mSignInClicked = true;
							        resolveSignInError();
							    }
							}
							else if(!recoveryStarted){
								// With no recovery screen open, the user is told the service is
								// unavailable.
								showTokenFailure();
							}
									
								
						}
					};
					task.execute();
				}
				
			}
			catch(DatabaseMaintenanceException e) {
				
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
				
			}
			catch(AndroidException e) {
				
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				
			}
			
		}

	} /* end of inner class */

    
    

    

    private DialogInterface.OnClickListener goToHome =
            new DialogInterface.OnClickListener() {
            	
                public void onClick(DialogInterface dialog, int which) {
                	
                	// Go to home view
                	
                	Intent i = new Intent(LoginActivity.this, JobSearch.class);
             	   	
             	   	// If JobSearch is already in the back stack, the activities above it are
             	   	// finished and it comes to the front.
             	   	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             	   	
             	    startActivity(i);
             	    
                }
            };
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	    // Forwarding lets the Facebook session finish its own login results; the Google handling
	    // below reacts only to RC_SIGN_IN.
	    uiHelper.onActivityResult(requestCode, responseCode, intent);
	    
	    if (requestCode == RC_SIGN_IN) {
	        // A cancelled resolution clears the sign-in request, so the next onConnected takes the
	        // account-reset branch.
	        if (responseCode != RESULT_OK) {
	            mSignInClicked = false;
	        }

	        mIntentInProgress = false;

	        // Reconnecting after any resolution result yields either onConnected or a fresh
	        // ConnectionResult.
	        if (!mGoogleApiClient.isConnecting()) {
	            mGoogleApiClient.connect();
	        }
	        
	        // After a recovery intent returns OK during a token fetch, sign-in is flagged again so
	        // the next onConnected retries the fetch. A cancelled one leaves it unflagged.
	        if(tokenCount > 0 && responseCode == RESULT_OK){
	        	
	        	mSignInClicked = true;
	        	mGoogleApiClient.connect();
	        }
	    }
	}

    /**
     * Session listener given to uiHelper; outside a running sign-in it passes changes to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,SessionState state, Exception exception) {
        	if(!isLoggingFacebook)
        		onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	// Only logs the state; no sign-in starts from here.
    	if (state.isOpened() && !isLoggingFacebook) {
            Log.i(TAG, "Logged in...");
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
        }
    }
	
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
	    super.onSaveInstanceState(savedState);
	    uiHelper.onSaveInstanceState(savedState);
	}
	
	
	// Google 
	
	@Override
    public void onStart() {
        super.onStart();
        // The first connection arrives with mSignInClicked false, so onConnected resets the
        // account and reconnects.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        
        try {
			// The dialog may not be showing, so any exception from dismissing it is ignored.
			waitingDialog.dismiss();
		}
		catch(Exception e) {}
        
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

	@Override
	public void onConnected(Bundle connectionHint) {
		if(!mSignInClicked){

			if(tokenCount==0){

				// The default account is dropped only before any token fetch, so the user is not
				// sent back to account choice mid-retry.
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

			}
			
			// Reconnecting after the reset puts the client through the connection callbacks again.
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
			
		}
		else {
			
			// Cleared first so that a repeat connection does not start a second fetch.
			mSignInClicked = false;
			
	        // An already signed-in user gets no token fetch.
	        if(!cjGlobal.isOnline()) {
	
	        	setEventTracker("login_google");
	        	
	        	AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					private boolean recoveryStarted;

					@Override
					protected void onPreExecute() {
						try {
							waitingDialog.show();
						}
						catch(Exception e) {}
					}
					@Override
					protected String doInBackground(Void... params) {
						String accessToken = null;
						try {
							
							// Counted before getToken, so failed fetches count as well.
							tokenCount++;
							
							accessToken = GoogleAuthUtil.getToken(LoginActivity.this, // current activity
									Plus.AccountApi.getAccountName(mGoogleApiClient), // account name
									"oauth2:https://www.googleapis.com/auth/plus.login email" // scopes
									);
						}
						catch (IOException transientEx) {
							// Network or server error, try later
							Log.e(TAG, transientEx.toString());
						}
						catch (UserRecoverableAuthException e) {
							// Recover (with e.getIntent())
							Log.e(TAG, e.toString());
							Intent recover = e.getIntent();
							recoveryStarted = true;
							startActivityForResult(recover, RC_SIGN_IN);
						}
						catch (GoogleAuthException authEx) {
							// Failure. The call is not going to be retried.
							Log.e(TAG, authEx.toString());
						}
						
						return accessToken;
					}
					@Override
					protected void onPostExecute(String token) {
						Log.i(TAG, "Access token retrieved:" + (token != null) );
						
						if(token != null){
							
							// A token fetched here starts a new refresh chain at count 0.
							new GoogleSignInTask(token,0).execute();
						}
						else if(tokenCount>1){
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// On a repeat failure the user is sent through connection resolution,
							// unless the client is already connecting.
							if (!mGoogleApiClient.isConnecting()) {
								mSignInClicked = true;
								resolveSignInError();
							}
						}
						else if(!recoveryStarted){
							// Same failure handling as the refetch path in GoogleSignInTask.
							showTokenFailure();
						}
					}
				};
				task.execute();
			}
		}
	}

	/**
	 * A token fetch failed with no recovery screen to wait for: the waiting dialog closes and the
	 * user is told the service is unavailable.
	 */
	private void showTokenFailure() {
		try {
			waitingDialog.dismiss();
		}
		catch(Exception e) {}
		displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is simply reopened.
		mGoogleApiClient.connect();
	}
    
    
    /**
     * Launches the stored connection resolution under RC_SIGN_IN and marks it in progress; the
     * result comes back in onActivityResult. Without a resolution the user is told to update
     * Google Play services.
     */
    protected void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                // The stored result is stale, so a new connect produces a current one.
                mGoogleApiClient.connect();
            }


        }
        else {
        	displayDialog(activity, R.string.LOGIN_GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED, R.string.OK);
        }
    }

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Results that arrive while a resolution screen is open are dropped, so the stored one
		// stays the one being resolved.
		if (!mIntentInProgress) {
			// Store the ConnectionResult so that we can use it later when the user clicks
			// 'sign-in'.
			mConnectionResult = result;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}
	}
	
	
	/**
	 * Sends an analytics event chosen by where the login started. For label "login_google" from
	 * the ad detail screen the event is category AdViewUI, action save_ad, label login_google;
	 * from elsewhere it is LoginUI with the label as action.
	 */
	private void setEventTracker(String label) {
		Tracker t;
		if (cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.RESULTS) {
			t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
				.setCategory("SearchResultsUI")
				.setAction("save_alert")
				.setLabel(label)
				.build());
		}
		else if (cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.DETAIL) {
			t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
				.setCategory("AdViewUI")
				.setAction("save_ad")
				.setLabel(label)
				.build());
		}
		else {
			t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
				.setCategory("LoginUI")
				.setAction(label)
				.setLabel(label)
				.build());
		}
	}
	
	/**
	 * Marks this activity's launching intent with the pending save action and the current search
	 * keywords and location, then starts the connected initialisation task.
	 */
	private void doSignIn() {

		if (cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.RESULTS) {
			// Extras go onto the intent returned by getIntent, so they are visible to this
			// activity and to code given it.
			getIntent().putExtra("action", "save-alert");
			getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
			getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		}
		else if (cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.DETAIL) {
			getIntent().putExtra("action", "save-ad");
			getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
			getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		}
		
		CJInit  init = new CJInit();
		// InitConnectedTask is an inner class of CJInit, so it is created through a CJInit
		// instance and given the global state, base context and this activity.
		CJInit.InitConnectedTask cjAPI = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		cjAPI.execute();	
	}
}
