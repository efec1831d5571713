/*
 * Shows a no-connection screen and, once the retry button finds an active network, signs the user
 * back in with whatever credentials the stored preferences hold. onCreate loads the preferences
 * through the application object, and the retry listener chooses between an access-token path, an
 * OAuth-token path, email and password sign-in, or a redirect. Email and password sign-in runs in
 * LoginAsyncTask: the background step encrypts the password and sends the request, and the UI step
 * reads the response. A successful response goes to handleOKSignIn, which stores the user, token
 * and preferences and then starts the connected init task.
 */
package com.jalvelia.android.view.tablet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvelia.android.R;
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
import com.jalvelia.android.view.SplashScreen;

import java.util.Locale;

public class ConnectionProblemTablet extends LoginActivityTablet {
	
	private static final String TAG = "ConnectionProblemTablet";
	private TextView first_text;
	private Button retry_button;

	private CJGlobal cjGlobal;
	
	private UserPreferences userPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.connection_problem);
		
		getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
	    getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.noConnectionIcon)).setTypeface(iconFont);
		
		first_text = (TextView) this.findViewById(R.id.first_text);
		retry_button = (Button) this.findViewById(R.id.retry_button);
		retry_button.setOnClickListener(retryButtonListener);
	
		// The placeholder is replaced as plain text rather than through String.format, so only
		// that exact token is filled.
		String title_text = getString(R.string.NO_INTERNET_CONNECTION_MESSAGE_TITLE).replace("%1$s", "Jalvelia");
		
		first_text.setText(title_text);
		
		// If the application is not a CJGlobal, the integrity check throws, or the preferences
		// cannot be read, the splash screen is started instead, and userPreferences stays null.
		try {
			cjGlobal = (CJGlobal) getApplication();
			IntegrityChecker.checkSystem(this, this);
			userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
		} catch (Exception e) {
			Intent intent = new Intent(this, SplashScreen.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Does nothing while offline. With no preferences it opens login. A non-empty access token
	 * comes before a non-empty OAuth token, which comes before stored email and password. A
	 * missing email or password opens job search.
	 */
	private View.OnClickListener retryButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(isNetworkAvailable()){
				
				if(userPreferences == null){
					Intent intent = new Intent(ConnectionProblemTablet.this, LoginNewTablet.class);
					startActivity(intent);
				}else if(userPreferences.getAccess_token() != null && !userPreferences.getAccess_token().equals("")){
					launchFacebookSigninTask();
				}else if(userPreferences.getGoogle_oAuth_token() != null && !userPreferences.getGoogle_oAuth_token().equals("")){
					lauchGoogleSigninTask(userPreferences.getGoogle_oAuth_token());
				}else{
					String email = userPreferences.getLogin();
					String password = userPreferences.getPassword();
					if(email == null || email.equals("") || password == null || password.equals("")){
						Intent intent = new Intent(ConnectionProblemTablet.this, JobSearchTablet.class);
						startActivity(intent);
					}else{
						LoginAsyncTask task = new LoginAsyncTask(email, password);
						task.execute();
					}
				}
			}
		}
	};
	
	/**
	 * Runs a single email and password sign-in, keeping the network request off the main thread.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn>{
		
		String asyncEmail;
		String asyncPassword;
		
		LoginAsyncTask(String email, String password){
			super();
			asyncEmail = email;
			asyncPassword = password;
		}

		@Override
		protected void onPreExecute() {
			// Any exception from showing the wait dialog is ignored so the login still goes ahead.
			try { waitingDialog.show(); } catch (Exception e) {}
		}

		@Override
		protected ComSignIn doInBackground(Void... v) {
			
			// If encryption throws, the request is still sent with this initial value as the
			// password.
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// Lower-casing with a fixed locale keeps the result independent of the device locale,
			// for example the Turkish dotted and dotless i.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
			datas.sendRequest(ConnectionProblemTablet.this);
			
			return datas;
		}
		
		@Override
	    protected void onPostExecute(ComSignIn datas) {
			// Any exception from dismissing is ignored, so the response is still read.
			try { waitingDialog.dismiss(); } catch (Exception e) {}
	    	
	    	try {
	    		// handleOKSignIn runs only when readResponse returns without throwing. A
	    		// NetworkErrorException leaves the user on this screen with no message.
	    		datas.readResponse();
	    		handleOKSignIn(datas);
	    	} catch (UpgradeMandatoryException e) {
	    		Log.e(TAG, "Upgrade is mandatory");
	    		CommonDialogActivityTablet.displayDialogWithConfirm(ConnectionProblemTablet.this, R.string.UPGRADE_MANDATORY, R.string.OK,  goToAndroidMarket);
	    	} catch (InvalidEmailException e) {
	    		startActivity(new Intent(ConnectionProblemTablet.this, SplashScreen.class));
	    	} catch (NetworkErrorException e) {
	    		
	    	} catch (DatabaseMaintenanceException e) {
				// The exception's own execute() runs before the maintenance message is shown.
				e.execute();
				displayDialog(ConnectionProblemTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				displayDialog(ConnectionProblemTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	private boolean isNetworkAvailable(){

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network, as in airplane mode, counts as offline, as does a network that is
		// present but not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();  
	}
	
    /**
     * Runs on the main thread with a response that read without error. Preferences missing since
     * onCreate are created with the device locale and saved, then filled with the user id, token
     * and the user's locale code, which replaces the device one, and saved again.
     */
    private void handleOKSignIn(ComSignIn signInDatas){

    	ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);
		
		if (userPreferences==null){
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(userPreferences.getLogin());
		userPreferences.setPassword(userPreferences.getPassword());
		userPreferences.setLocale_code(clientUser.getLocale_code());
						
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		// The connected init task starts only after the preferences have been saved.
		doSignIn();
    }
	
	private void doSignIn(){
		CJInit cjInit = new CJInit();
		// InitConnectedTask is an inner class of CJInit, so it needs an enclosing instance, hence
		// cjInit.new.
		CJInit.InitConnectedTask task = cjInit.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		task.execute();
	}
	
	private DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			Log.w(TAG,"GO TO ANDROID MARKET");
			
			Uri marketUri = Uri.parse("market://details?id=com.jalvelia.android.view");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			// Opens the app's store listing through a market URI, the confirm action of the
			// mandatory-upgrade dialog.
			startActivity(marketIntent);
		}
	};
	
	
	// Back is swallowed while there is no connection
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isNetworkAvailable()){
			
			return true;
		}else{
			// Other keys, and back while online, get the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume(){
		Log.i(TAG, "Activity Resume");
		
		super.onResume();
		// Set on every resume, after super.onResume, so the application's login mode is restored
		// whenever this screen comes back.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
	}
}
