/*
 * Starting screen that prepares the app's global state and stored preferences, then signs the user
 * in again from whatever credentials were saved before opening the job search screen. onCreate
 * runs global init, creates or loads the UserPreferences, fills in a country code and sets the
 * tablet and hide-Facebook flags on the shared CJGlobal. Each onResume picks one sign-in path in a
 * fixed order: a Facebook token, then a Google token, then email and password, otherwise a
 * one-second wait. Each path runs an AsyncTask whose onPostExecute reads the API response. On
 * success the user and token are copied into CJGlobal and the preferences, and control passes to
 * CJInit's InitConnectedTask; failures log out and open job search, show a dialog, or open a
 * connection-problem screen.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.activities.CommonTransitionActivity;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteToken;
import com.jalvelia.android.newproducts.common.comobjects.ComGetGeolocationByIP;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInGooglePlus;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.view.tablet.ConnectionProblemTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

/**
 * Every lifecycle callback is also forwarded to the Facebook UiLifecycleHelper so the SDK can keep
 * its session state current while this screen is shown.
 */
public class SplashScreen extends CommonTransitionActivity {
	private static final String TAG = "SplashScreen";
	
	/**
	 * Rotating indicator shown by every sign-in or wait task in onPreExecute and hidden again in
	 * onStop; onCreate must assign it before onResume starts any task.
	 */
	private ImageView spinner;
	private Animation spinnerAnimation;
	
	private CJGlobal cjGlobal;
	private Activity activity;
	private UserPreferences preferences;
	/**
	 * Reused by each call to goToJobSearch; it holds only the most recent navigation intent.
	 */
	private Intent intent;
	
	private UiLifecycleHelper uiHelper;
    /**
     * Copied from the active Facebook session in onResume just before FacebookSignInTask is
     * executed, and read by that task's background thread.
     */
    private String access_token; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		// Init
		CJInit init = new CJInit();
		// Must run before anything below, since getDataManager and the trackers used next rely on
		// the application object being initialized.
		init.globalInit((CJGlobal)getApplication(), getApplicationContext());
		cjGlobal = (CJGlobal)getApplication();
		activity = this;
		// Only fetches the tracker so it exists; the returned value is not kept.
		cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		
		// The callback field is assigned by its initializer when the activity is constructed, so
		// it is already non-null here even though it is declared further down.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
				
		preferences = cjGlobal.getDataManager().getPreferences();
		
		// A null result means no preferences have been stored yet, so a fresh set is built from
		// the device locale and saved right away.
		if (preferences == null) {
			// preferences is null, creating new settings
			preferences = new UserPreferences();
			preferences.setLocale_code(Locale.getDefault().toString());
			// getNetworkCountryIso returns a lowercase ISO code, hence the upper-casing. When it
			// is empty, getUserCountryCode also starts an API lookup that later overwrites this
			// value in the preferences.
			preferences.setUser_country_code(this.getUserCountryCode(true).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(preferences);
		}
		// country_loaded makes this lookup run once per stored preference set. The flag is set
		// even when the immediate code is empty, because the background lookup fills the value in
		// later.
		if (!preferences.isCountry_loaded()) {
			// preferences.country is not loaded, getting country code from SIM or API
			preferences.setUser_country_code(this.getUserCountryCode(true).toUpperCase(Locale.US));
			preferences.setCountry_loaded(true);
			cjGlobal.getDataManager().savePreferences(preferences);
		}
		// This call passes false, so any background lookup it starts updates the hide-Facebook
		// flag instead of the preferences. Example: with no network country the immediate code is
		// empty, the flag is set false now, and it becomes true only if the lookup later returns
		// CN.
		if (this.getUserCountryCode(false).toUpperCase(Locale.US).equals("CN")) {
			// if user's country is China, we hide Facebook login
			cjGlobal.setHideFacebook(true);
		} else {
			cjGlobal.setHideFacebook(false);
		}
		
		// Loads the spinner animation
		spinnerAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_forever);
		spinner = (ImageView) findViewById(R.id.spinner);
		
		// Tablet detection
		if (((getResources().getConfiguration().screenLayout &
          	Configuration.SCREENLAYOUT_SIZE_MASK) ==
          	Configuration.SCREENLAYOUT_SIZE_XLARGE
          	|| (getResources().getConfiguration().screenLayout &
          	Configuration.SCREENLAYOUT_SIZE_MASK) ==
          	Configuration.SCREENLAYOUT_SIZE_LARGE)
          	&& android.os.Build.VERSION.SDK_INT >=
          		android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Set only when the size bucket is LARGE or XLARGE and the API level is at least
			// Honeycomb. A large screen on an older API level keeps whatever value CJGlobal
			// already had, because nothing here sets the flag back to false.
			cjGlobal.setTablet(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// For Facebook login
		Session session = Session.getActiveSession();
        // Replays the current Facebook session state into onSessionStateChange, which only logs
        // it.
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
        
		// The whole dispatch runs again on every resume, so coming back to this screen starts a
		// new sign-in attempt.
		if (preferences == null) {
			// no preferences found, user not logged
			new WaitAsyncTask().execute();
		} else {
			// A stored Facebook token takes precedence over a Google token and over form
			// credentials, even if those are also stored.
			if (preferences.getAccess_token() != null && !preferences.getAccess_token().equals("")) {
				// login from Facebook, alternate login method
				Log.d(TAG, "[LOGIN FACEBOOK]");
				session = Session.getActiveSession();
				// A closed session also counts, so its token is still sent to the API, which
				// decides whether it is valid.
				if (session != null && (session.isOpened() || session.isClosed())) {
					access_token = session.getAccessToken();
		            new FacebookSignInTask().execute();
		        } else {
		        	// Facebook not logged -> logout
		        	logout(true);
		        	new WaitAsyncTask().execute();
		        }
			} else if (preferences.getGoogle_oAuth_token() != null && !preferences.getGoogle_oAuth_token().equals("")) {
				// login from Google+, alternate login method
				Log.d(TAG, "[LOGIN GOOGLE]");
				// The Google token comes from preferences rather than a live session; the API
				// validates it.
				new GoogleSignInTask(preferences.getGoogle_oAuth_token()).execute();
			} else if (!preferences.getLogin().equals("") && !preferences.getPassword().equals("")) {
				// login from form, do it
				doLogin();
			} else {
				// no login and password, let's the user navigate
				new WaitAsyncTask().execute();
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	 public void onStop() {
		// Hides and stops the indicator so it is not still spinning if the activity is shown again
		// before another task starts it.
		if (spinner != null) {
			// stop the rotating spinner
			spinner.setVisibility(View.INVISIBLE);
			spinner.clearAnimation();
		}
		super.onStop();
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Handles direction to JobSearch activity depending on the
	 * user is a tablet or phone.
	 */
	private void goToJobSearch() {
		// Chooses the tablet or phone variant from the flag set in onCreate.
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance already in the task, and finish()
		// keeps the back button from returning to the splash.
		if (cjGlobal.isTablet()) {
			Log.d(TAG, "[DEVICE == TABLET]");
			intent = new Intent(this, JobSearchTablet.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		} else {
			Log.d(TAG, "[DEVICE != TABLET]");
			intent = new Intent(this, JobSearch.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);										
			startActivity(intent);
		}
		// finishes the SplashScreen activity
		finish();
	}
	
	/**
	 * Logout action. Erases every stored user data. If the user was
	 * authenticated, the push token is revoked.
	 */
	public void logout(boolean auth) {		
		Log.d(TAG, "[LOGOUT]");
		
		// Replaces the signed-in user with an empty ClientUser rather than null, so later reads of
		// the global user still get an object.
		cjGlobal.setUser(new ClientUser());
		cjGlobal.setOnline(false);
		
		// Vide les alertes et savedAds
		cjGlobal.getSavedAdsManager().reset();
		cjGlobal.getAlertsManager().reset();
		
		// revoke push token, if it exists
		if (auth && preferences.getRegistrationId() != null && !preferences.getRegistrationId().equals("")) {
			ComDeleteToken datas = new ComDeleteToken(cjGlobal);
			datas.getComBasicParameters().setDevice_type("android");
			datas.getComBasicParameters().setDevice_token(preferences.getRegistrationId());
			// The registration id is copied into the request before eraseAll below; reversing
			// these two steps would send an empty token.
			new DeletePushTokenTask().execute(datas);
		}
		
		preferences.eraseAll();
		// Saved through the local storage manager directly, not through
		// getDataManager().savePreferences as the other paths do.
		cjGlobal.getDataManager().getLocalStorageManager().savePreferences(preferences);
	}
	
   /**
	* Launch the login process to the API user account
	* and parameters.
	*/
    public void doLogin() {
		String email = preferences.getLogin();
		String password = preferences.getPassword();
		
		// Only well-formed credentials reach the API. Otherwise a dialog is shown and no task is
		// started, so the splash stays on screen until the user acts.
		if (CredentialsUtils.validateEmail(email) && CredentialsUtils.validatePassword(password,getString(R.string.PASSWORD_PLACEHOLDER))) {
			new LoginAsyncTask(email, password).execute();
		} else {
			// should not be here
			displayDialog(this, R.string.INVALID_EMAIL_OR_PASSWORD, 
					R.string.OK);
		}
	}
	
	/**
	 * Three overloads share this shape, and Java picks one by the static type of the sign-in
	 * object. They differ only in which credentials they keep: email and password here, the
	 * Facebook token or the Google token in the others.
	 */
	private void handleOKSignIn(ComSignIn signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		// The numeric id is stored on the global object as a String.
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		if (preferences == null) {
			// preferences is null, creating new settings
			preferences = new UserPreferences();
			preferences.setLocale_code(Locale.getDefault().toString());
			preferences.setUser_country_code(this.getUserCountryCode(true).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(preferences);
		}
		
		// preferences are saved
		preferences.setUid(clientUser.getCjid());
		preferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		preferences.setLogin(clientUser.getEmail());
		// The server's locale replaces the device locale only when the server sends one.
		if(clientUser.getLocale_code()!=null){
			preferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(preferences);
		
		doSignIn();
	}
	
	private void doSignIn() {
		CJInit init = new CJInit();
		// InitConnectedTask is an inner class of CJInit, so it needs an outer instance, hence
		// init.new.
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		task.execute();
	}
	
	private void handleOKSignIn(ComSignInFacebook signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
				
		cjGlobal.setOnline(true);
		
		if (preferences == null) {
			// preferences is null, creating new settings
			preferences = new UserPreferences();
			preferences.setLocale_code(Locale.getDefault().toString());
			preferences.setUser_country_code(this.getUserCountryCode(true).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(preferences);
		}
		
		// preferences are saved
		preferences.setUid(clientUser.getCjid());
		preferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		preferences.setLogin(clientUser.getEmail());
		// Blanking the password keeps a later resume from taking the form-login branch with an old
		// password.
		preferences.setPassword(""); // no password because of Facebook login
		// Stores the token that was sent in the request, which is the Facebook session token, so
		// the next resume takes the Facebook branch.
		preferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token()); 
		if(clientUser.getLocale_code()!=null){
			preferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(preferences);
		
		doSignIn();
	}
	
	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		if (preferences == null) {
			// preferences is null, creating new settings
			preferences = new UserPreferences();
			preferences.setLocale_code(Locale.getDefault().toString());
			preferences.setUser_country_code(this.getUserCountryCode(true).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(preferences);
		}
		
		// preferences are saved
		preferences.setUid(clientUser.getCjid());
		preferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		preferences.setLogin(clientUser.getEmail());
		preferences.setPassword(""); // no password because of Google+ login
		// Stores the token that was sent, so GoogleSignInTask can reuse it on the next resume.
		preferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token()); 
		if(clientUser.getLocale_code()!=null){
			preferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(preferences);
		
		doSignIn();
	}
	
	/**
	 * Gets the user country code from its SIM card
	 * or from API (if the user carrier could not be found among SIM).
	 * If user carrier is not found device country is used.
	 */
	private String getUserCountryCode(boolean saveCountryInPrefs) {
		// The network country is returned right away. When it is empty, a background lookup starts
		// and this method still returns the empty or null value; the lookup's answer reaches the
		// app only through the task, which writes preferences or sets the hide-Facebook flag
		// depending on saveCountryInPrefs.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String country_code = telephonyManager.getNetworkCountryIso();
		
		if (country_code == null || country_code.equals("")) {
			// -> get country code from API
			ComGetGeolocationByIP datas = new ComGetGeolocationByIP(cjGlobal);
			new GetGeolocationFromApiTask(saveCountryInPrefs).execute(datas);
		}
		return country_code;
			
	}
	
	private class GetGeolocationFromApiTask extends AsyncTask<ComGetGeolocationByIP, Void, ComGetGeolocationByIP> {
		
		/**
		 * True means the result goes into the stored preferences; false means it only sets
		 * CJGlobal's hide-Facebook flag.
		 */
		private boolean saveInPrefs;
		
		public GetGeolocationFromApiTask(boolean save) {
			saveInPrefs = save;
		}
		
		@Override
		protected ComGetGeolocationByIP doInBackground(ComGetGeolocationByIP... params) {
			// The request runs off the UI thread. readResponse is called later in onPostExecute on
			// the UI thread, where its exceptions can drive dialogs and navigation.
			params[0].sendRequest(SplashScreen.this);
			return params[0];
		}
		
		/* Global treatment of the response */
		@Override
    	protected void onPostExecute(ComGetGeolocationByIP params) {
    		try {
				params.readResponse();
				String country_code = params.getComBasicResponse().getCountry_code();
				// Fallback order: the API's country code first, then the country of the current
				// resource locale, then a string resource named after the language.
				if (country_code != null && !country_code.equals("")) {
					// API gives the country code
					if (saveInPrefs) {
						preferences.setUser_country_code(country_code);
						cjGlobal.getDataManager().savePreferences(preferences);
					} else {
						// if user's country is China, we hide Facebook login
						if (country_code.equals("CN")) {
							cjGlobal.setHideFacebook(true);
						} else {
							cjGlobal.setHideFacebook(false);
						}
					}
				} else {
					String localeCountryCode = getResources().getConfiguration().locale.getCountry();
					if (localeCountryCode != null && !localeCountryCode.equals("")) {
						if (saveInPrefs) {
							preferences.setUser_country_code(localeCountryCode);
							cjGlobal.getDataManager().savePreferences(preferences);
						} else {
							// if user's country is China, we hide Facebook login
							if (localeCountryCode.equals("CN")) {
								cjGlobal.setHideFacebook(true);
							} else {
								cjGlobal.setHideFacebook(false);
							}
						}
						
					} else {
						// Last resort: the language code, plus the variant when it is HANS or
						// HANT, is used as a string resource name. For example, language zh with
						// variant HANS looks up a resource named zh_HANS.
						String languageCode = getResources().getConfiguration().locale.getLanguage();
						String variant = getResources().getConfiguration().locale.getVariant();
						if ("HANS".equals(variant) || "HANT".equals(variant)) {
							languageCode = languageCode + "_" + variant;
						}
						int resId = getResources().getIdentifier(languageCode, "string", getPackageName());
						// getIdentifier returns 0 when no such resource exists. The code then
						// becomes an empty string, and with saveInPrefs that empty value is
						// written to preferences.
						localeCountryCode = resId != 0 ? getString(resId) : "";
						
						if (saveInPrefs) {
							preferences.setUser_country_code(localeCountryCode);
							cjGlobal.getDataManager().savePreferences(preferences);
						} else {
							// if user's country is China, we hide Facebook login
							if (localeCountryCode.equals("CN")) {
								cjGlobal.setHideFacebook(true);
							} else {
								cjGlobal.setHideFacebook(false);
							}
						}
					}
				}
    		} catch (NetworkErrorException e) {
    			// Opens the connection-problem screen without finishing the splash, so this screen
    			// stays underneath it.
    			Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if (cjGlobal.isTablet()) {
					intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
				}
				startActivity(intent);
    		} catch (DatabaseMaintenanceException e) {
            	e.execute();
            	displayDialog(SplashScreen.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
    		} catch(AndroidException e) {
    			e.execute();
    			displayDialog(SplashScreen.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
    		}
    	}
	}
	
	/**
	 * API call
	 */
	private class DeletePushTokenTask extends AsyncTask<ComDeleteToken,Void,ComDeleteToken> {

		// doInBackground launches the API request (delete push token)
		@Override
		protected ComDeleteToken doInBackground(ComDeleteToken... params) {
			params[0].sendRequest(SplashScreen.this);
			return params[0];
		}
		
		// postExecute formats the retrieved data 
		@Override
    	protected void onPostExecute(ComDeleteToken params) {
    		try {
    			// Process the response
				params.readResponse();
				
    		} catch (NetworkErrorException e) {
    			Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if (cjGlobal.isTablet()) {
					intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
				}
				startActivity(intent);
    			
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(SplashScreen.this, R.string.UPGRADE_MANDATORY,R.string.OK,goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
            	e.execute();
            	displayDialog(SplashScreen.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
    		}  catch (AndroidException e) {
    			e.execute();
    			displayDialog(SplashScreen.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
    	}
	}
	
	/**
	 * Email/password sign-in. The credentials are captured at construction so the background
	 * thread does not read preferences.
	 */
	private class LoginAsyncTask extends AsyncTask<Void,Void,ComSignIn> {
		
		String asyncEmail;
		String asyncPassword;
		
		LoginAsyncTask(String email, String password) {
			asyncEmail = email;
			asyncPassword = password;
		}
		
		@Override
	    protected void onPreExecute() { 
			// launch the rotating spinner
			spinner.setVisibility(View.VISIBLE);
			spinner.startAnimation(spinnerAnimation);
	    }
		
		// doInBackground launches the API request (sign in)
		@Override
		protected ComSignIn doInBackground(Void... params) {
			// If encryption throws, the empty string is sent as the password and the server
			// rejects it.
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// The encrypted password is lower-cased before it is sent.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.US));
			datas.sendRequest(SplashScreen.this);
			return datas;
		}
		
		// postExecute formats the retrieved data 
		@Override
    	protected void onPostExecute(ComSignIn datas) {
    		// readResponse throws a typed exception for each failure kind, so the catch blocks
    		// below decide what the user sees; only a response without an error reaches
    		// handleOKSignIn.
    		try {
    			// Process the response
				datas.readResponse();
				
				// The user is logged and will go to the JobSearch activity at Global init
				handleOKSignIn(datas);
				
    		} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY,R.string.OK,goToAndroidMarket);
    		} catch (NetworkErrorException e) {
    			// launch the ConnectionProblem activity
    			Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if (cjGlobal.isTablet()) {
					intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
				}
				startActivity(intent);
    			
    		}catch (InvalidEmailException e) {
    			//déconnection
    			logout(true);
				// If login has failed, go to jobSearch
    			goToJobSearch();
    			
    		} catch (DatabaseMaintenanceException e) {
            	// Maintenance only shows a dialog and does not navigate, so the splash remains
            	// visible.
            	e.execute();
            	displayDialog(SplashScreen.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
    		}  catch (AndroidException e) {
				logout(true);
				// If login has failed, go to jobSearch
    			goToJobSearch();
			}
    	}
	}
	
	private class FacebookSignInTask extends AsyncTask<Void,Void,ComSignInFacebook> {
		
		@Override
	    protected void onPreExecute() { 
			// launch the rotating spinner
			spinner.setVisibility(View.VISIBLE);
			spinner.startAnimation(spinnerAnimation);
	    }
		
		// doInBackground launches the API request (sign in with Facebook)
		@Override
		protected ComSignInFacebook doInBackground(Void... params) {
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			// Reads the activity field set in onResume just before execute() was called.
			datas.getComBasicParameters().setAccess_token(access_token);
			// Country, language and full locale are taken from the device default locale at send
			// time.
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(SplashScreen.this);
			return datas;
		}
		
		// postExecute formats the retrieved data 
		@Override
    	protected void onPostExecute(ComSignInFacebook datas) {
    		try {
    			// Process the response
				datas.readResponse();
				
				// The user is logged and will go to the JobSearch activity at Global init
				handleOKSignIn(datas);
				
    		} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY,R.string.OK,goToAndroidMarket);
    		} catch (NetworkErrorException e) {
    			// launch the ConnectionProblem activity
    			Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if (cjGlobal.isTablet()) {
					intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
				}
				startActivity(intent);
    			
    		} catch (InvalidTokenException e) {
    			// Clears the cached Facebook session token so it is not sent again. Confirming the
    			// dialog runs goToHome, which erases local data without revoking the push token.
    			Session session = Session.getActiveSession();
				if (session != null) {
					session.closeAndClearTokenInformation(); 
				}
				CommonDialogActivity.displayDialogWithConfirm(SplashScreen.this, R.string.LOGIN_FACEBOOK_INVALID_SESSION, R.string.OK, goToHome);
    		}catch (InvalidEmailException e) {
				// suppression du token
				logout(true);
				// If login has failed, go to jobSearch
    			goToJobSearch();
    			
            }  catch (AndroidException e) {
				logout(true);
				// If login has failed, go to jobSearch
    			goToJobSearch();
			}
    	}
	}
	
	/**
	 * Same flow as FacebookSignInTask, but the token is passed in from preferences and no Facebook
	 * session is involved.
	 */
	private class GoogleSignInTask extends AsyncTask<Void,Void,ComSignInGooglePlus> {
		
		String accessToken;
		
		public GoogleSignInTask (String accessToken) {
			this.accessToken = accessToken;
		}
		
		@Override
	    protected void onPreExecute() { 
			// launch the rotating spinner
			spinner.setVisibility(View.VISIBLE);
			spinner.startAnimation(spinnerAnimation);
	    }
		
		// doInBackground launches the API request (sign in with Google+)
		@Override
		protected ComSignInGooglePlus doInBackground(Void... params) {
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(accessToken);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(SplashScreen.this);
			return datas;
		}
		
		// postExecute formats the retrieved data 
		@Override
    	protected void onPostExecute(ComSignInGooglePlus datas) {
    		try {
    			// Process the response
				datas.readResponse();
				
				// The user is logged and will go to the JobSearch activity at Global init
				handleOKSignIn(datas);
				
    		} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY,R.string.OK,goToAndroidMarket);
    		} catch (NetworkErrorException e) {
    			// launch the ConnectionProblem activity
    			Intent intent = new Intent(SplashScreen.this, ConnectionProblem.class);
				if (cjGlobal.isTablet()) {
					intent = new Intent(SplashScreen.this, ConnectionProblemTablet.class);
				}
				startActivity(intent);
    			
    		} catch (InvalidTokenException e) {
    			// The stored Google token is not cleared here. It is erased only when the user
    			// confirms the dialog and goToHome calls logout(false).
    			CommonDialogActivity.displayDialogWithConfirm(SplashScreen.this, R.string.LOGIN_GOOGLE_INVALID_SESSION, R.string.OK, goToHome);
    		} catch (SignInFailException e) {
				logout(true);
				// If login has failed, go to jobSearch
    			goToJobSearch();
    		} catch (AndroidException e) {
				logout(true);
				// If login has failed, go to jobSearch
    			goToJobSearch();
			}
    	}
	}
	
	/**
	 * When there is no user, wait one second and then
	 * go to jobSearch.
	 */
	private class WaitAsyncTask extends AsyncTask<Void,Void,Void> {

		// preExecute launches the rotating spinner
		@Override
	    protected void onPreExecute() { 
			// launch the rotating spinner
			spinner.setVisibility(View.VISIBLE);
			spinner.startAnimation(spinnerAnimation);
	    }
		
		// doInBackground waits for one second and launch the jobsearch
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Keeps the splash visible for about one second before navigating. An interruption
				// is only logged and navigation still happens.
				Thread.sleep(1000);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			// Navigation happens inside doInBackground, which is why onPostExecute below is empty.
			goToJobSearch();
			return null;
		}
		
		@Override
    	protected void onPostExecute(Void datas) {
			
    	}
	}
	
	private DialogInterface.OnClickListener goToHome = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passes false, so stored data is erased without a push-token revocation request.
			logout(false);
			goToJobSearch();
		}
	};
	
	private DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.w(TAG, "GO TO ANDROID MARKET");
			// The market: scheme asks the device's store app to open this app's listing. The
			// splash is not finished, so it is still there when the user returns.
			final Uri marketUri = Uri.parse("market://details?id=com.jalvelia.android.view");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			startActivity(marketIntent);
		}
	};
	
	/**
	 * Initialized at construction and handed to the UiLifecycleHelper in onCreate. Every session
	 * change passes through onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // Only logs opened or closed states; the exception argument is ignored, and no navigation
	    // starts from here.
	    if (state.isOpened()) {
	        Log.i(TAG, "Logged in...");
	    } else if (state.isClosed()) {
	        Log.i(TAG, "Logged out...");
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Lets the Facebook helper complete any login flow whose result comes back to this
	    // activity.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // The helper must see each of onPause, onDestroy and onSaveInstanceState, as it did
	    // onCreate and onResume, to keep the session in step with the activity.
	    uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Lets the helper save session data so it can be restored through uiHelper.onCreate when
	    // the activity is recreated.
	    uiHelper.onSaveInstanceState(outState);
	}
}
