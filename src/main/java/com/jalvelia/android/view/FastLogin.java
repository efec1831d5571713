/*
 * Runs a short account screen shown before saving an alert or an ad, where the user can register
 * with only an email, sign in with email and password, or ask for a password email. The
 * "isSavingAlert" intent extra picks the mode, and that mode sets the title, tip, button labels,
 * analytics category and the action later written to the intent. Each button checks its input on
 * the UI thread and then starts one of three AsyncTasks, which build a request object, send it in
 * the background and read the response back on the UI thread. Typed exceptions from the response
 * become dialogs or a connection-problem screen. On success, one of the two handleOKSignIn
 * overloads copies the user and token into the shared application object and the stored
 * preferences. doSignIn then writes the action and current search into the intent and starts the
 * connected init task.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.common.utils.KeyboardUtils;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComForgottenPassword;
import com.jalvelia.android.newproducts.common.comobjects.ComRegister;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Locale;

/**
 * Social sign-in reuses members inherited from LoginActivity: callbackFacebook, mGoogleApiClient,
 * mSignInClicked and resolveSignInError. The shared iconfont, waitingDialog and goToAndroidMarket
 * also come from there.
 */
public class FastLogin extends LoginActivity {
	
	private static final String TAG = "FastLogin";

	/**
	 * Global status.
	 */
	private CJGlobal cjGlobal;
	
	/**
	 * Activity.
	 */
	private Activity activity;
	
	/**
	 * Boolean indicating if we saving an alert or favorite.
	 */
	private boolean isSavingAlert;
	
	/**
	 * User entries : email.
	 */
	private EditText email;
	
	/**
	 * Remove e-mail.
	 */
	private RelativeLayout email_remove;
	
	/**
	 * User entries : password.
	 */
	private EditText password;
	
	/**
	 * Passwords composed from registration call.
	 */
	private String generatedPassword;
	
	/**
	 * Remove password.
	 */
	private RelativeLayout password_remove;
	
	/**
	 * User preferences.
	 */
	private UserPreferences userPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fast_login layout is handed to the parent's overload, and getAndDisplayViews looks
		// views up in it, so this call has to come first.
		super.onCreate(savedInstanceState, R.layout.fast_login);
		activity = this;
		
		// If the integrity check fails, nothing below runs: cjGlobal and userPreferences stay null
		// and no button gets a listener.
		if(IntegrityChecker.checkSystem(activity, this)) {
			cjGlobal  = (CJGlobal) getApplication();
			userPreferences = getUserPreferences();
			// The default is true, so an intent without this extra behaves as the alert-saving
			// flow. Only an explicit false selects the saved-ad flow.
			if(getIntent().getBooleanExtra("isSavingAlert", true)) {
				isSavingAlert = true;
			} else {
				isSavingAlert = false;
			}
			getAndDisplayViews();
		}
	}

	/**
	 * Get and Display views.
	 */
	private void getAndDisplayViews() {
		if(isSavingAlert) {
			((TextView) findViewById(android.R.id.title)).setText(R.string.ALERT_FAST_LOGIN_NAVBAR);	
		} else {
			((TextView) findViewById(android.R.id.title)).setText(R.string.SAVED_ADS_FAST_LOGIN_NAVBAR);
		}
		
		/**********************************
				TOP NAVIGATION BAR
		**********************************/
		RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);
		// Back only finishes this screen and sets no result.
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
		
		/**********************************
				HIDE KEYBOARD ON CLICK
		**********************************/
		LinearLayout global_layout = (LinearLayout) findViewById(R.id.global_layout);
		// Tapping empty space in the root layout runs hideKeyboard, defined at the end of the
		// class.
		global_layout.setOnClickListener(hideKeyboard);
		
		/**********************************
				E-MAILS ET PASSWORDS
		**********************************/
		email = (EditText) findViewById(R.id.email);
		email_remove = (RelativeLayout) findViewById(R.id.remove_email);
		((TextView) findViewById(R.id.remove_cross)).setTypeface(iconfont);
		// initEditText pairs each field with its clear control. The cross glyph is drawn with
		// iconfont, set on the line above.
		initEditText(email, email_remove);
		
		password = (EditText) findViewById(R.id.password);
		password_remove = (RelativeLayout) findViewById(R.id.remove_password);
		((TextView) findViewById(R.id.remove_cross_2)).setTypeface(iconfont);
		initEditText(password, password_remove);
		
		/**********************************
				REGISTER BUTTON
		**********************************/
		Button registerButton = (Button) findViewById(R.id.register_button);
		// Registration needs only an email. An empty field gets the missing-entry dialog, a
		// malformed one gets the not-valid dialog, and only a valid address starts
		// RegisterAsyncTask. That task reads the email field again itself.
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before any validation, so every tap is counted,
				// including ones that end in an error dialog.
				setEventTracker("email");
				String emailUser = email.getText().toString();
				if(emailUser==null || emailUser.equals("")) {
					displayDialog(FastLogin.this.activity, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
				} else {
					if(!CredentialsUtils.validateEmail(emailUser)) {
						displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
					} else {
						new RegisterAsyncTask().execute();
					}
				}
			}
		});
		
		/**********************************
				SIGN-IN BUTTON
		**********************************/
		Button signinButton = (Button) findViewById(R.id.signin_button);
		// Sign-in checks the password first: an empty password shows the missing-entry dialog
		// whatever the email holds. Otherwise the email and password must both pass their
		// validators, or the single email-not-valid dialog is shown.
		signinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEventTracker("password");
				String emailUser = email.getText().toString();
				String passwordUser = password.getText().toString();
				if(passwordUser.equals("")) {
					displayDialog(FastLogin.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.OK);
				} else {
					if(CredentialsUtils.validateEmail(emailUser) && 
							CredentialsUtils.validatePassword(passwordUser, getString(R.string.PASSWORD))) {
						// The values are captured now, but handleOKSignIn(ComSignIn) later reads
						// the password from the field again rather than from the task.
						new LoginAsyncTask(emailUser, passwordUser).execute();
					} else {
						displayDialog(FastLogin.this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.OK);
					}
				}
			}
		});
		
		/**********************************
				FORGOT PASSWORD BUTTON
		**********************************/
		RelativeLayout forgotPassword = (RelativeLayout) findViewById(R.id.forgot_password_button);
		// Only the email is checked here. The password field is ignored.
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEventTracker("send_password");
				String emailUser = email.getText().toString();					
				if(!CredentialsUtils.validateEmail(emailUser)) {
					displayDialog(FastLogin.this.activity, R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					new ForgotPasswordAsyncTask(emailUser).execute();
				}
			}
		});
		
		/**********************************
				TIP TO CREATE ACCOUNT
		**********************************/
		if(isSavingAlert) {
			((TextView) findViewById(R.id.tip)).setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_CONTENT);
			// Register and sign-in share one label, so the user sees the same save wording in
			// either layout.
			registerButton.setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
			signinButton.setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
		} else {
			((TextView) findViewById(R.id.tip)).setText(R.string.SAVED_ADS_LOGIN_MESSAGE_CONTENT);
			registerButton.setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
			signinButton.setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
		}
		
		/**********************************
				SOCIAL NETWORKS
		**********************************/
		initFacebookView();
		initGooglePlusView();
		
		// initFacebookView already hides the separator and Facebook button. This also hides the
		// whole social block and the "or" row, which removes the Google button from view as well.
		if(cjGlobal.isHideFacebook()) {
			findViewById(R.id.social_layout).setVisibility(View.GONE);
			findViewById(R.id.or_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Initiation of facebook view : sign-in button.
	 */
	public void initFacebookView() {
		if(cjGlobal.isHideFacebook()) {
			((LinearLayout) findViewById(R.id.separator)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.facebook_signin)).setVisibility(View.GONE);
		} else {
			// Strips the SDK button's default drawables and padding and applies the app's pressed
			// selector, so it matches the other buttons.
			LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
			authButton.setBackgroundResource(R.drawable.button_pressed_selector);
			authButton.setCompoundDrawables(null, null, null, null);
			authButton.setPadding(0, 0, 0, 0);
			authButton.setTextSize(19);
			// Facebook login errors are only logged. The user gets no dialog from this listener.
			authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
				@Override
				public void onError(FacebookException error) {
					Log.i(TAG, "Error " + error.getMessage());
				}
			});
			authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
			// The session callback comes from the parent, which handles the Facebook result.
			authButton.setSessionStatusCallback(callbackFacebook);
		}
	}
	
	/**
	 * Initiation of Google plus view : sign-in button.
	 */
	public void initGooglePlusView() {
		RelativeLayout googleButton = (RelativeLayout) findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips the click while the Google client is still connecting. The flag is set
				// before resolveSignInError so the parent knows the attempt was user-initiated.
				if (v.getId() == R.id.google_signin && !mGoogleApiClient.isConnecting()) {
		            mSignInClicked = true;
		            resolveSignInError();
		        }
			}
		});
	}
	
	/**
	 * Do if OK received after registration call.
	 */
	private void handleOKSignIn(ComRegister signInDatas) {
		// Used after registration, where the user typed no password. The stored password is
		// therefore generatedPassword, which RegisterAsyncTask set before sending.
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);
		// On first use a fresh preferences object is built from the device locale and saved once.
		// It is then filled with the account data below and saved again.
		if(userPreferences==null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword(generatedPassword);
		// The request parameters hold the device locale sent by RegisterAsyncTask. For example,
		// language "fr" and country "FR" give "fr_FR", which replaces the default set above.
		String localeCode = signInDatas.getComBasicParameters().getLanguage_code()+
				"_"+signInDatas.getComBasicParameters().getCountry_code();
		userPreferences.setLocale_code(localeCode);
		cjGlobal.getDataManager().savePreferences(userPreferences);
		doSignIn();
	}
	
	/**
	 * Do if OK received after login call.
	 */
	private void handleOKSignIn(ComSignIn signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);
		if(userPreferences==null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword(password.getText().toString());
		if(clientUser.getLocale_code()!=null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);
		doSignIn();
	}
	
	/**
	 * Do sign-in.
	 */
	private void doSignIn() {
		// Both modes put the same two search values, the keywords and the location string, from
		// the current search. Only the "action" value differs, so the init task can tell which
		// save to perform.
		if(isSavingAlert) {
			getIntent().putExtra("action", "save-alert");
			getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
			getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		} else {
			getIntent().putExtra("action", "save-ad");
			getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
			getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());		
		}
		CJInit init = new CJInit();
		// InitConnectedTask is an inner class of CJInit, so it needs a CJInit instance to be
		// created.
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		task.execute();
	}
	
	/**
	 * Set Event tracker.
	 */
	private void setEventTracker(String label) {
		if(isSavingAlert) {
			// Google Analytics
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
			.setCategory("SearchResultsUI")
             .setAction("save_alert")
             .setLabel(label)
             .build());
		} else {
			// Google Analytics
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
			.setCategory("AdViewUI")
             .setAction("save_ad")
             .setLabel(label)
             .build());
		}
	}
	
	/*************** ASYNC TASKS *******************/
	
	/**
	 * Call to sign-in from Jalvelia.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {

		/**
		 * Captured on the UI thread at click time, so doInBackground never touches the views.
		 */
		String asyncEmail, asyncPassword;
		
		LoginAsyncTask(String email, String password) {
			this.asyncEmail = email;
			this.asyncPassword = password;
		}
		
		@Override
		protected void onPreExecute() {
			// Any failure to show the progress dialog is swallowed, so the request still starts.
			try {
				waitingDialog.show();
			} catch(Exception e) {}
		}

		@Override
		protected ComSignIn doInBackground(Void... v) {
			// If encryption throws, safePassword stays empty and the request is still sent, with
			// an empty password.
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// The encrypted value is lowercased before sending.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));
			datas.sendRequest(FastLogin.this);
			return datas;
		}
		
		@Override
		protected void onPostExecute(ComSignIn datas) {
			try {
				waitingDialog.dismiss();
			} catch(Exception e) {}
			// readResponse reports the outcome through exceptions. Returning normally means
			// success. Each failure type gets its own clause, and AndroidException is reached only
			// when none of the earlier clauses matched.
			try {
				datas.readResponse();
				// OK received
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, 
						R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e) {
				// Network failures open the ConnectionProblem screen instead of showing a dialog.
				Intent i = new Intent(FastLogin.this, ConnectionProblem.class);
				startActivity(i);
			} catch (InvalidEmailException e) {
				// An invalid-email answer to a login shows the re-enter-password message.
				displayDialog(activity, R.string.USER_REENTER_PASSWORD_ERROR, R.string.OK);
			} catch (DatabaseMaintenanceException e) {
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Send password by e-mail.
	 */
	private class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, ComForgottenPassword> {

		String asyncEmail;
		
		ForgotPasswordAsyncTask(String email) {
			this.asyncEmail = email;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch(Exception e) {}
		}

		@Override
		protected ComForgottenPassword doInBackground(Void... v) {
			// Only the email is sent. The server is expected to mail a link, as the success dialog
			// says.
			ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.sendRequest(FastLogin.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComForgottenPassword datas) {
			try {
				waitingDialog.dismiss();
			} catch(Exception e) {}
			try {
				datas.readResponse();
				
				/**********************************
							OK
				**********************************/
				AlertDialog.Builder builder = new AlertDialog.Builder(FastLogin.this);
				// The success dialog's button has an empty listener, so it only closes the dialog
				// and the user stays on this screen.
				builder
				.setMessage(getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK))
				.setPositiveButton(getString(R.string.DONE),
						new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, 
						R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(FastLogin.this, ConnectionProblem.class);
				startActivity(i);
			} catch (NotFoundException e) {
				displayDialog(activity, R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND, R.string.DONE);
			} catch (InvalidEmailException e) {
				displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
			}  catch (DatabaseMaintenanceException e) {
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Call to register from Jalvelia.
	 */
	private class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister> {

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch(Exception e) {}
		}

		@Override
		protected ComRegister doInBackground(Void... v) {
			// A new six-character password is made on each attempt. It is kept in the field
			// because handleOKSignIn(ComRegister) stores it in preferences.
			generatedPassword = StringUtils.randomString(6);
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(generatedPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			ComRegister datas = new ComRegister(cjGlobal);
			datas.getComBasicParameters().setEmail(email.getText().toString());
			datas.getComBasicParameters().setPassword(safePassword);
			// The device's country, language and full locale are sent. handleOKSignIn(ComRegister)
			// reads the language and country back to build the saved locale code.
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
			datas.getComBasicParameters().setAuto_fill("1");
			
			datas.sendRequest(FastLogin.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComRegister datas) {
			try {
				waitingDialog.dismiss();
			} catch(Exception e) {}
			try {
				datas.readResponse();
				// OK received
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, 
						R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(FastLogin.this, ConnectionProblem.class);
				startActivity(i);
			} catch (InvalidEmailException e) {
				displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.OK);
			} catch (EmailAlreadyTakenException e) {
				((LinearLayout) findViewById(R.id.register_layout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.signin_layout)).setVisibility(View.VISIBLE);
				password.requestFocus();
			}  catch (DatabaseMaintenanceException e) {
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.DONE);
			}
		}
	}
		
	/**
	 * Click on touchscreen to hide keyboard.
	 */
	private View.OnClickListener hideKeyboard = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Focus is moved to the email field before hiding. Any failure, including a null
				// email field, is only logged as a warning.
				email.requestFocus();
				KeyboardUtils.hideKeyboard(activity, getWindow());
			} catch(Exception e) {
				Log.w(TAG, "Couldn't hide keyboard");
			}
		}
	};
}
