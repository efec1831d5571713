/*
 * Screen shown when there is no connection. Its Retry button re-checks connectivity and then picks
 * a way back in from the saved preferences: a Facebook token first, then a Google token, then a
 * stored email and password, and otherwise the job search. A successful email sign-in stores the
 * user and token in the global application object and the preferences, then starts the connected
 * init task. While offline, the back key is swallowed so the user cannot leave.
 */
package com.jalvelia.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;

import java.util.Locale;

public class ConnectionProblem extends LoginActivity {
	private final static String TAG = "ConnectionProblem";
	private TextView first_text;
	private Button retry_button;
	private CJGlobal cjGlobal;
	private UserPreferences userPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.connection_problem);
		
		//getting the projects widgets and displaying them
		getAndDisplayViews();
		try {
			cjGlobal = (CJGlobal) getApplication();
			
			// Unlike About, the result of this check is ignored here.
			IntegrityChecker.checkSystem(this, this);
			
			//load the user's preferences
			userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
			
			if (userPreferences == null) { //create preferences if they do not exist
				userPreferences = new UserPreferences();
				// Defaults come from the device locale. The country code is uppercased with
				// Locale.US so the result does not depend on device-specific case rules. The new
				// preferences are saved at once.
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				cjGlobal.getDataManager().savePreferences(userPreferences);
				
			}
			
		} catch (Exception e) {
			//If problems during startup, restart the application
			Intent intent = new Intent(this, SplashScreen.class);
			// Any exception in the block sends the user to the splash screen. finish() is not
			// called, so this screen stays on the back stack.
			startActivity(intent);
		}
	}
	
	/**
	 * Launched when the view appears/resumes
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "Activity Resume");
		super.onResume();
		//reset facebook login to default
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
	}
	
	/**
	 * Returns true if internet is available
	 *
	 * @return Boolean
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private void getAndDisplayViews() {
		((TextView) findViewById(R.id.image)).setTypeface(iconfont);
		
		first_text = (TextView) findViewById(R.id.first_text);
		
		retry_button = (Button) findViewById(R.id.retry_button);
		retry_button.setOnClickListener(retryButtonListener);
		
		//update views text
		String title_text = this.getString(R.string.NO_INTERNET_CONNECTION_MESSAGE_TITLE).replace("%1$s", "Jalvelia");
		first_text.setText(title_text);
		
		
	}
	
	
	/**
	 * Defines the listener for the buttons
	 */
	private View.OnClickListener retryButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When still offline, the tap does nothing and shows no message.
			if (isNetworkAvailable()) {
				// Only a stored, non-empty login leads to a sign-in attempt. Missing preferences
				// or an empty login go straight to the job search.
				if (userPreferences != null && (userPreferences == null || !userPreferences.getLogin().equals(""))) {
					if (userPreferences.getAccess_token() != null && !userPreferences.getAccess_token().equals("")) {
						// The Facebook and Google sign-in methods are not defined in this class.
						launchFacebookSigninTask();
					} else if (userPreferences.getGoogle_oAuth_token() != null && !userPreferences.getGoogle_oAuth_token().equals("")) {
						lauchGoogleSigninTask(userPreferences.getGoogle_oAuth_token());
					} else {
						String email = userPreferences.getLogin();
						String password = userPreferences.getPassword();
						if (email != null && (!email.equals("")) && password != null && (!password.equals(""))) {
							// Each tap with stored credentials starts a new login task.
							new LoginAsyncTask(email, password).execute();
						} else {
							//If password or email is empty, go to the job search.
							Intent intent = new Intent(ConnectionProblem.this, JobSearch.class);
							startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(ConnectionProblem.this, JobSearch.class);
					startActivity(intent);
				}
			}
		}
	};
	
	
	// ---- LOGIN VIA EMAIL/PASSWORD ---- //
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {
		
		String asyncEmail, asyncPassword;
		
		LoginAsyncTask(String email, String password) {
			asyncEmail = email;
			asyncPassword = password;
		}
		
		@Override
		protected void onPreExecute() {
			
			try {
				// Failures to show the dialog, such as when the window is gone, are ignored so the
				// login still runs.
				waitingDialog.show();
			} catch (Exception e) {
				
			}
		}
		
		@Override
		protected ComSignIn doInBackground(Void... v) {
			
			String safePassword = "";
			try {
				// If encryption fails, safePassword stays an empty string and the request is still
				// sent.
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// The encrypted text is lowercased with a fixed locale before sending.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
			// Runs on the background thread, so the blocking request does not stall the UI.
			datas.sendRequest(ConnectionProblem.this);
			
			return datas;
		}
		
		@Override
		protected void onPostExecute(ComSignIn datas) {
			
			try {
				// Dismiss failures are ignored so the response is still processed.
				waitingDialog.dismiss();
			} catch (Exception e) {
				
			}
			
			try {
				
				// Read response and perform security checks
				datas.readResponse();
				
				// Successful authentication by the server
				handleOKSignIn(datas);
				
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				
				//inform that there is a problem with a dialog
				CommonDialogActivity.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY,
						R.string.OK,
						goToAndroidMarket);
				
			} catch (InvalidEmailException e) {
				
				// An invalid email restarts from the splash screen.
				Intent intent = new Intent(ConnectionProblem.this, SplashScreen.class);
				startActivity(intent);
				
			} catch (NetworkErrorException e) {
				
			} catch (DatabaseMaintenanceException e) {
				// The exception's own action runs before the maintenance dialog is shown.
				e.execute();
				displayDialog(ConnectionProblem.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
				
			} catch (AndroidException e) {
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
			
		}
		
	}
	
	
	/**
	 * Method handling a successful signin request
	 */
	private void handleOKSignIn(ComSignIn signInDatas) {
		// Set user's data
		ClientUser fullUser = signInDatas.getComBasicResponse().getUser();
		// The user, token, numeric id as text and the online flag are all stored in the global
		// object before the preferences change.
		cjGlobal.setUser(fullUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(fullUser.getCjid()));
		cjGlobal.setOnline(true);
		
		// Setting prefs for auto-login
		if (userPreferences == null) {
			// Same defaults as in onCreate, for when no preferences were loaded.
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
			
		}
		userPreferences.setUid(fullUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(userPreferences.getLogin());
		userPreferences.setPassword(userPreferences.getPassword());
		//if we received a new locale_code form the backend, we will update it also
		if (fullUser.getLocale_code() != null) {
			// A locale sent by the backend replaces the stored one. When it is null, the current
			// value is kept.
			userPreferences.setLocale_code(fullUser.getLocale_code()); //we set the new selected locale
		}
		// Preferences are saved before the init task is started.
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		// Init application data and local storage
		doSignIn();
	}
	
	/**
	 * Method starting the init task
	 */
	private void doSignIn() {
		CJInit init = new CJInit();
		// InitConnectedTask is an inner class, so it needs a CJInit instance. It receives both the
		// base context and this activity.
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, this.getBaseContext(), this);
		task.execute();
	}
	
	/**
	 * Defines the behavior in case the user clicks on the hardware buttons of the phone
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While offline, back is consumed. Once online, the key gets the normal handling, which
		// lets the user leave.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isNetworkAvailable()) {
			//no network available, do nothing
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
}
