package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComForgottenPassword;
import com.jalvelia.android.newproducts.common.comobjects.ComPushToken;
import com.jalvelia.android.newproducts.common.comobjects.ComRegister;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInGooglePlus;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.jalvelia.android.view.SplashScreen;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Acts as its own Google API client listener: onStart connects, onConnectionFailed keeps the
 * resolvable result, a click on the Google button resolves it, and onConnected fetches an OAuth
 * token that GoogleSignInTask sends to the server.
 */
public class FastLoginFragment extends DialogFragment implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private final static String TAG = "FastLoginFragment";
	/**
	 * Set in onAttach from the host activity; goBacktoActivity calls it once sign-in and
	 * initialisation are complete.
	 */
	private OnCompleteListener mListener;
	private CJGlobal cjGlobal;
	private UiLifecycleHelper uiHelper;
	/**
	 * The host cast to JobResultsTablet; its waitingDialog and displayDialog are shared by all the
	 * tasks below.
	 */
	private JobResultsTablet activity;
	private Typeface iconFont;
	/**
	 * Set when the forgot-password link on the register view swaps in the forgot-password layout.
	 */
	private boolean fromRegister;
	private EditText emailLogin;
	private EditText passwordLogin;
	private EditText emailPassword;
	/**
	 * True after the email paths and false after the social paths; InitConnectedTask reads it to
	 * decide whether to toggle the soft keyboard.
	 */
	private boolean isKeyboardVisible;
	/**
	 * Null until the first successful handleOKSignIn in this fragment instance, which creates,
	 * saves and then reuses it.
	 */
	private UserPreferences userPreferences;
	/**
	 * Set when a Facebook session opens and the profile request starts, so repeated session
	 * callbacks cannot start a second sign-in; cleared by handleOKSignIn(ComSignInFacebook) and by
	 * the generic failure branch of FacebookSignInTask.
	 */
	private boolean isLoggingFacebook;
	/**
	 * Read from the arguments; it chooses the titles, the button labels, the tracker event and the
	 * value passed to the listener.
	 */
	private boolean isSavingAlert;
	private boolean isFromAdView;
	/**
	 * Written by RegisterAsyncTask on its worker thread and read by handleOKSignIn(ComRegister) in
	 * onPostExecute, which AsyncTask orders after doInBackground, so the stored password is the
	 * one just registered.
	 */
	private String generatedPassword;

	// GOOGLE ATTRIBUTES
	private static final int RC_SIGN_IN = 0;

	/**
	 * Built in onCreateView only on API 9 and above.
	 */
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * True while a Google resolution activity is running, so onConnectionFailed does not overwrite
	 * the stored result or start a second resolution.
	 */
	protected boolean mIntentInProgress;
	/**
	 * True once the user has asked for Google sign-in; it makes onConnected fetch a token instead
	 * of resetting the account.
	 */
	protected boolean mSignInClicked;
	/**
	 * The last failure reported by onConnectionFailed; resolveSignInError needs it to have been
	 * set before the Google button is clicked.
	 */
	protected ConnectionResult mConnectionResult;
	/**
	 * Facebook access token captured by callbackFacebook and sent by FacebookSignInTask.
	 */
	private String access_token;
	/**
	 * Counts Google token attempts made by onConnected; reset to zero on create, on resume and
	 * after a successful Google sign-in, and compared with 0 and 1 to decide whether to clear the
	 * account, reconnect or retry the resolution.
	 */
	private int tokenCount = 0;

	// ////////////// PUSH NOTIFICATIONS ////////////////////

	// The registration ID used to identify this app to GCM.
	String regid;

	// The Google Cloud Messaging service object.
	GoogleCloudMessaging gcm;

	// Project id.
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Session callback given to the Facebook LoginButton; it is the one that actually starts a
	 * Facebook sign-in.
	 */
	protected Session.StatusCallback callbackFacebook = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only the first opened-session callback passes: it sets isLoggingFacebook right away,
			// so a second call with the same open session does nothing until a sign-in outcome
			// clears the flag.
			if (session.isOpened() && !isLoggingFacebook) {
				Log.i(TAG, "Access token received");
				isLoggingFacebook = true;
				access_token = session.getAccessToken();
				// Asks the Graph API for the current user before signing in; the server call
				// starts only once this request returns a user.
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							Log.i(TAG, "User ID " + user.getId());
							Log.i(TAG,
									"Email "
											+ user.asMap().get("email"));
							// Runs on the main thread when the Graph request completes, so
							// FacebookSignInTask can show the waiting dialog in onPreExecute.
							new FacebookSignInTask().execute();
						}
					}
				}).executeAsync();	}
		}
	};
	
	/**
	 * Implemented by the host activity; onComplete receives whether the login was opened to save
	 * an alert or a job ad.
	 */
	public interface OnCompleteListener {
		public void onComplete(boolean isSavingAlert);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both casts throw ClassCastException unless the host application is a CJGlobal and the
		// host activity is a JobResultsTablet.
		cjGlobal = (CJGlobal) getActivity().getApplication();
		activity = (JobResultsTablet) getActivity();
		// The helper gets the logging-only callback; the Facebook sign-in itself is driven by
		// callbackFacebook on the LoginButton.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		isLoggingFacebook = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mGoogleApiClient = new GoogleApiClient.Builder(activity)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addScope(Plus.SCOPE_PLUS_PROFILE).build();
		}
		// A new view starts the Google token attempt count over, so onConnected will clear the
		// default account on the next silent connection.
		tokenCount = 0;
		View view = inflater.inflate(R.layout.fast_login_fragment, container);

		iconFont = FontsLoader.getTypeface(getActivity(), 0);
		((TextView) view.findViewById(R.id.icon_title)).setTypeface(iconFont);
		((TextView) view.findViewById(R.id.icon_close)).setTypeface(iconFont);

		// The arguments bundle must be set; a missing key reads as false, which selects the
		// saved-ads texts and tracker events.
		Bundle args = this.getArguments();
		isSavingAlert = args.getBoolean("isSavingAlert");
		isFromAdView = args.getBoolean("isFromAdView");
		
		if (isSavingAlert) {
			((TextView) view.findViewById(R.id.title))
					.setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_TITLE);
			((TextView) view.findViewById(R.id.tip))
					.setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_CONTENT);
		}
		else {
			((TextView) view.findViewById(R.id.title))
				.setText(R.string.SAVED_ADS_LOGIN_MESSAGE_TITLE);
		((TextView) view.findViewById(R.id.tip))
				.setText(R.string.SAVED_ADS_LOGIN_MESSAGE_CONTENT);
			
		}

		view.findViewById(R.id.icon_close_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		initFacebookLogin(view);
		initGoogleLogin(view);
		initEmailLogin(view);		

		// When the application hides Facebook, the whole social block and its separator go, so
		// only email login remains.
		if (cjGlobal.isHideFacebook()) {
			view.findViewById(R.id.social_layout).setVisibility(View.GONE);
			view.findViewById(R.id.or_layout).setVisibility(View.GONE);
		}
		
		// Keeps the keyboard closed when the dialog first opens, even though it contains text
		// fields.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		return view;
	}

	/**
	 * Styles the Facebook LoginButton and binds it to this fragment so its login result comes back
	 * through onActivityResult and uiHelper.
	 */
	private void initFacebookLogin(View view) {
		((TextView) view.findViewById(R.id.facebookIcon))
				.setTypeface(iconFont);

		LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
		// Replaces the button's own look with the app's selector and removes its icon and padding
		// so the separate icon view shows instead.
		authButton.setBackgroundResource(R.drawable.button_pressed_selector);
		authButton.setCompoundDrawables(null, null, null, null);
		authButton.setPadding(0, 0, 0, 0);
		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {			
			@Override
			public void onError(FacebookException error) {
				Log.i(TAG, "Error " + error.getMessage());
			}
		});
		// Binding the button to the fragment makes the Facebook login activity return to this
		// fragment's onActivityResult, which forwards it to uiHelper.
		authButton.setFragment(this);
		// Asks for the email permission as well as the public profile.
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		authButton.setSessionStatusCallback(callbackFacebook);
	}

	/**
	 * Wires the custom Google layout as the sign-in trigger.
	 */
	private void initGoogleLogin(View view) {
		((TextView) view.findViewById(R.id.googleIcon))
				.setTypeface(iconFont);	

		RelativeLayout googleButton = (RelativeLayout) view
				.findViewById(R.id.google_signin);
		googleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring clicks while the client is connecting avoids starting a resolution from
				// a result that is about to be replaced.
				if (v.getId() == R.id.google_signin
						&& !mGoogleApiClient.isConnecting()) {
					mSignInClicked = true;
					resolveSignInError();
				}
			}
		});
	}

	/**
	 * Wires the register, sign-in and both forgot-password actions, which all read their addresses
	 * from the shared email field except the send-password button, and sets the button labels.
	 */
	private void initEmailLogin(View view) {
		/* ********* Email LOGIN ************** */
		emailLogin = (EditText) view.findViewById(R.id.email);
		Button registerButton = (Button) view.findViewById(R.id.button_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tracker label records which button was used; the category and action depend
				// on isSavingAlert and isFromAdView.
				setEventTracker("email");
				String emailUser = emailLogin.getText().toString();
				// An empty field gets the missing-entry message; only a non-empty address reaches
				// the format check, for example "abc" fails validation and gets EMAIL_NOT_VALID.
				if (emailUser == null || emailUser.equals("")) {
					activity.displayDialog(
							getActivity(),
							R.string.USER_SIGNIN_ERROR_MISSING_ENTRY,
							R.string.DONE);
				} else if (!CredentialsUtils.validateEmail(emailUser)) {
					activity.displayDialog(
							getActivity(), R.string.EMAIL_NOT_VALID,
							R.string.DONE);
				} else {
					// Registration sends only the address; the password is generated inside
					// RegisterAsyncTask.
					launchRegisterTask(emailUser, false);
				}
			}
		});

		((TextView) view.findViewById(R.id.register_forgot_password))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Swaps the register view for the forgot-password view inside the same
						// dialog.
						fromRegister = true;
						getView().findViewById(R.id.register_layout)
								.setVisibility(View.GONE);
						getView().findViewById(R.id.forgot_password_layout)
								.setVisibility(View.VISIBLE);
					}
				});

		/* ************** PASSWORDS LOGIN ********************** */

		passwordLogin = (EditText) view.findViewById(R.id.password);
		Button signinButton = (Button) view
				.findViewById(R.id.button_signin);
		signinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEventTracker("password");
				String emailUser = emailLogin.getText()
						.toString();
				String passwordUser = passwordLogin.getText()
						.toString();
				// Only an empty password gets the missing-entry message; a bad address or a
				// password rejected by validatePassword both get the same re-enter message.
				if (passwordUser.equals(""))
					activity.displayDialog(
							activity,
							R.string.USER_SIGNIN_ERROR_MISSING_ENTRY,
							R.string.OK);
				else if (!CredentialsUtils.validateEmail(emailUser)
						|| !CredentialsUtils.validatePassword(
								passwordUser,
								getString(R.string.PASSWORD)))
					activity.displayDialog(
							activity,
							R.string.USER_REENTER_PASSWORD_ERROR,
							R.string.OK);
				else {
					launchSignInTask(emailUser, passwordUser,
							false);
				}
			}
		});

		((TextView) view.findViewById(R.id.signin_forgot_password))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the reset link to the address already typed in the shared email
						// field, after the same empty and format checks.
						setEventTracker("send_password");
						String emailUser = emailLogin.getText().toString();
						if (emailUser == null || emailUser.equals("")
								|| !CredentialsUtils.validateEmail(emailUser)) {
							activity.displayDialog(getActivity(),
									R.string.EMAIL_NOT_VALID, R.string.DONE);
						} else {
							new ForgotPasswordAsyncTask(emailUser).execute();
						}
					}
				});

		emailPassword = (EditText) view.findViewById(R.id.email_password);
		Button sendPassword = (Button) view
				.findViewById(R.id.button_send_password);
		sendPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEventTracker("send_password");
				// This button reads its own field in the forgot-password layout, not the shared
				// email field.
				String emailUser = emailPassword.getText().toString();
				if (emailUser == null || emailUser.equals("")
						|| !CredentialsUtils.validateEmail(emailUser)) {
					activity.displayDialog(getActivity(),
							R.string.EMAIL_NOT_VALID, R.string.DONE);
				} else {
					new ForgotPasswordAsyncTask(emailUser).execute();
				}
			}
		});
		
		//FROM alerts / saved ads manager
		if (isSavingAlert) {
			((TextView) view.findViewById(R.id.tip))
			.setText(R.string.SAVED_ALERTS_LOGIN_MESSAGE_CONTENT);
			// Both buttons get the same label, chosen by whether an alert or an ad is being saved.
			registerButton.setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
			signinButton.setText(R.string.ALERT_FAST_LOGIN_SAVE_BUTTON);
		} 
		else {
			((TextView) view.findViewById(R.id.tip))
				.setText(R.string.SAVED_ADS_LOGIN_MESSAGE_CONTENT);
			registerButton.setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
			signinButton.setText(R.string.SAVED_ADS_FAST_LOGIN_SAVE_BUTTON);
		}
	}

	/**
	 * Registers a new user with the given email and a generated password
	 * 
	 * @param email
	 * @param isAlert
	 *            true if the user saves an alert, false if he saves a job
	 */
	protected void launchRegisterTask(String email, boolean isAlert) {
		// The flag is not passed on; RegisterAsyncTask only needs the address.
		new RegisterAsyncTask(email).execute();
	}

	/**
	 * To handle register results
	 * 
	 * @param signInDatas
	 */
	private void handleOKSignIn(ComRegister signInDatas) {

		// Makes the new account the signed-in user in the global before the preferences are
		// written.
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse()
				.getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser
				.getCjid()));
		cjGlobal.setOnline(true);

		// On the first login in this fragment, defaults from the device locale and the host's
		// country code are saved before the user's own values are added.
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(activity
					.getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse()
				.getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// Keeps the plain generated password, not the encrypted value that was sent.
		userPreferences.setPassword(generatedPassword);
		// The locale is rebuilt from the values this device sent, for example language "es" and
		// country "ES" give "es_ES".
		String localeCode = signInDatas.getComBasicParameters()
				.getLanguage_code()
				+ "_"
				+ signInDatas.getComBasicParameters().getCountry_code();
		userPreferences.setLocale_code(localeCode);
		cjGlobal.getDataManager().savePreferences(userPreferences);
		// After an email registration the keyboard is toggled back once initialisation is done.
		isKeyboardVisible = true;
		doSignIn();
	}

	/**
	 * Signs in a user with email and password
	 * 
	 * @param email
	 * @param password
	 * @param isAlert
	 *            true if the user saves an alert, false if he saves a job
	 */
	protected void launchSignInTask(String email, String password,
			boolean isAlert) {

		// The flag is not passed on; LoginAsyncTask takes only the credentials.
		new LoginAsyncTask(email, password).execute();
	}

	/**
	 * To handle login results
	 * 
	 * @param signInDatas
	 * @param password
	 */
	private void handleOKSignIn(ComSignIn signInDatas,
			String password) {

		// Same sequence as the registration handler, but with the password the user typed and the
		// locale returned for the user.
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse()
				.getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser
				.getCjid()));
		cjGlobal.setOnline(true);

		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(activity
					.getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse()
				.getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// Stores the plain password as typed; only the request carried the encrypted form.
		userPreferences.setPassword(password);
		// The locale is only replaced when the server returns one, so the existing or default
		// value is kept otherwise.
		if (clientUser.getLocale_code() != null)
			userPreferences.setLocale_code(clientUser.getLocale_code());
		cjGlobal.getDataManager().savePreferences(userPreferences);
		isKeyboardVisible = true;
		doSignIn();
	}

	/**
	 * All four sign-in paths end here; InitConnectedTask finishes the login and closes the dialog.
	 */
	private void doSignIn() {
		// After signIn is OK, we do InitConnectedTask
		new InitConnectedTask(cjGlobal, activity.getBaseContext(), activity)
				.execute();
	}

	/**
	 * The listener is called before dismiss so the host can act while the dialog is still
	 * attached.
	 */
	private void goBacktoActivity() {
		mListener.onComplete(isSavingAlert);
		this.dismiss();
	}

	public void onResume() {
		// Coming back, for example from a consent screen, starts the Google token attempt count
		// over.
		tokenCount = 0;
		super.onResume();
		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed()) ) {
			// Since onSessionStateChange only logs, this call only records the current Facebook
			// state; it never starts a sign-in.
			onSessionStateChange(session, session.getState(), null);
		}
			

		// UiLifecycleHelper must get each lifecycle call for the Facebook session to be tracked.
		uiHelper.onResume();

	}

	/**
	 * Facebook accounts get an empty stored password and keep the Facebook token that was sent,
	 * taken back from the request parameters.
	 */
	private void handleOKSignIn(ComSignInFacebook signInDatas) {

		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse()
				.getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser
				.getCjid()));
		cjGlobal.setOnline(true);

		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(activity
					.getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse()
				.getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword("");
		userPreferences.setAccess_token(signInDatas.getComBasicParameters()
				.getAccess_token());
		if (clientUser.getLocale_code() != null)
			userPreferences.setLocale_code(clientUser.getLocale_code());
		cjGlobal.getDataManager().savePreferences(userPreferences);
		// Clearing the flag lets a later opened session start a new Facebook sign-in.
		isLoggingFacebook = false;
		isKeyboardVisible = false;
		doSignIn();
	}

	/**
	 * Google accounts also get an empty stored password and keep the OAuth token that was sent to
	 * the server.
	 */
	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {

		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse()
				.getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser
				.getCjid()));
		cjGlobal.setOnline(true);

		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(activity
					.getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse()
				.getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword("");
		userPreferences.setGoogle_oAuth_token(signInDatas
				.getComBasicParameters().getAccess_token());
		if (clientUser.getLocale_code() != null)
			userPreferences.setLocale_code(clientUser.getLocale_code());
		cjGlobal.getDataManager().savePreferences(userPreferences);
		isKeyboardVisible = false;
		
		doSignIn();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook results are forwarded first whatever the request code; then only RC_SIGN_IN is
		// handled as a Google result.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			JobResultsTablet jrt = activity;
			// A cancelled resolution or consent screen drops the sign-in request, so the next
			// onConnected resets the account instead of fetching a token.
			if (resultCode != JobResultsTablet.RESULT_OK) {
				mSignInClicked = false;
			}
			// The resolution activity is over, so onConnectionFailed may store and act on new
			// results again.
			mIntentInProgress = false;
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			// After a consent screen launched from a token request, tokenCount is at least 1; an
			// OK result then re-arms the click flag and connects, so onConnected fetches the token
			// again.
			if (tokenCount > 0 && resultCode == JobResultsTablet.RESULT_OK) {
				mSignInClicked = true;
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Given to uiHelper; it only forwards to the logging method while no Facebook sign-in is
	 * running.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (!isLoggingFacebook)
				onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Only logs; Facebook sign-in is started by callbackFacebook, not here.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened() && !isLoggingFacebook) {
			Log.i(TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}

	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * Forwarded so the helper can release the Facebook session tracking.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the helper save the pending Facebook session state with the fragment.
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start connects; without a default account this connection is expected to fail and
		// hand a resolvable result to onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// The waiting dialog may already be closed or unavailable, so any error on dismiss is
			// ignored.
			activity.waitingDialog.dismiss();
		} catch (Exception e) {
		}
		// Disconnect only when connected, since the client may still be connecting or already
		// failed.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A connection nobody asked for comes from onStart or a reconnect: on the first pass the
		// default account is cleared and the client reconnects so that a click always goes through
		// account choice.
		if (!mSignInClicked) {
			if (tokenCount == 0)
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		} else {
			mSignInClicked = false;
			// When already online no token is fetched.
			if (!cjGlobal.isOnline()) {
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					private boolean networkError;

					@Override
					protected String doInBackground(Void... params) {
						String accessToken = null;
						try {
							// The count goes up before each attempt, so a consent screen launched
							// from the first attempt leaves it at 1.
							tokenCount++;
							// Blocks on the worker thread for an OAuth2 token for the selected
							// account with the Plus login and email scopes.
							accessToken = GoogleAuthUtil
									.getToken(
											activity,
											Plus.AccountApi
													.getAccountName(mGoogleApiClient),
											"oauth2:https://www.googleapis.com/auth/plus.login email"
											);
							return accessToken;
						} catch (IOException e) {
							Log.e(TAG, e.toString());
							networkError = true;
						} catch (UserRecoverableAuthException e) {
							Log.e(TAG, e.toString());
							// The user must grant access first: the consent activity returns
							// through onActivityResult with RC_SIGN_IN, and this attempt yields
							// null.
							Intent recover = e.getIntent();
							FastLoginFragment.this.startActivityForResult(
									recover, RC_SIGN_IN);

						} catch (GoogleAuthException e) {
							Log.e(TAG, e.toString());
						}
						return null;
					}

					@Override
					protected void onPostExecute(String accessToken) {
						Log.i(TAG, "Access token retrieved: " + (accessToken != null));

						// A token goes to the server with retry count 0; a network failure opens
						// the connection-problem screen; otherwise, from the second attempt on,
						// the resolution is tried again after a one-second pause.
						if (accessToken != null) {
							new GoogleSignInTask(accessToken, 0).execute();
						} else if (networkError) {
							Intent i = new Intent(activity, ConnectionProblemTablet.class);
							FastLoginFragment.this.startActivity(i);
						} else if (tokenCount > 1) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!mGoogleApiClient.isConnecting()) {
								mSignInClicked = true;
								resolveSignInError();
							}
						}
					}
				};
				task.execute();

			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away after a suspension.
		mGoogleApiClient.connect();
	}

	/**
	 * Starts the resolution kept by onConnectionFailed; without a resolution it does nothing and
	 * the click has no effect.
	 */
	protected void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				// Set before starting so results reported during the resolution are ignored.
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(getActivity(),
						RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, reconnecting produces a fresh result to
				// try again with.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution runs the result is ignored; otherwise it is kept for the next click.
		if (!mIntentInProgress) {
			// Store the ConnectionResult for later usage
			mConnectionResult = result;

			// Once the user has clicked, each new failure is resolved straight away until sign-in
			// succeeds or is cancelled.
			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to
				// resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}
	}

	/**
	 * Sends a Google OAuth token to the server; count is how many times the token has already been
	 * refreshed after an invalid-token reply.
	 */
	private class GoogleSignInTask extends
			AsyncTask<Void, Void, ComSignInGooglePlus> {

		String accessToken;
		int count;

		public GoogleSignInTask(String accessToken, int count) {
			this.accessToken = accessToken;
			this.count = count;
		}

		@Override
		protected void onPreExecute() {
			try {
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignInGooglePlus doInBackground(Void... v) {
			// The device locale fills country, language and full locale, for example "es", "ES"
			// and "es_ES".
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(accessToken);
			datas.getComBasicParameters()
					.setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters()
					.setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());
			datas.sendRequest(activity);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignInGooglePlus datas) {
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				// readResponse raises a typed exception for each failure; reaching the next line
				// means sign-in succeeded.
				datas.readResponse();
				// A successful sign-in resets the Google token attempt count.
				tokenCount = 0;
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				JobResultsTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						activity.goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(activity, ConnectionProblemTablet.class);
				FastLoginFragment.this.startActivity(i);
			} catch (InvalidTokenException e) {
				// Tokens are refreshed at most twice: a task with count 0 or 1 fetches a new token
				// and reruns with count plus one, so the third invalid reply, at count 2, shows
				// the invalid-session message.
				if (count >= 2) {
					activity.displayDialog(activity,
							R.string.LOGIN_GOOGLE_INVALID_SESSION,
							R.string.OK);
				} else {

					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPreExecute() {
							try {
								activity.waitingDialog.show();
							} catch (Exception e) {
							}
						}

						@Override
						protected String doInBackground(Void... params) {
							String accessToken = null;
							try {
								// Clearing the rejected token from the cache makes getToken fetch
								// a new one instead of returning the same value.
								GoogleAuthUtil.clearToken(activity,
										GoogleSignInTask.this.accessToken);
								accessToken = GoogleAuthUtil
										.getToken(
												activity,
												Plus.AccountApi
														.getAccountName(mGoogleApiClient),
												"oauth2:https://www.googleapis.com/auth/plus.login email"
												);

							} catch (IOException e) {
								Log.e(TAG, e.toString());
							} catch (UserRecoverableAuthException e) {
								Log.e(TAG, e.toString());
								Intent recover = e.getIntent();
								FastLoginFragment.this.startActivityForResult(
										recover, RC_SIGN_IN);

							} catch (GoogleAuthException e) {
								Log.e(TAG, e.toString());
							}
							return accessToken;
						}

						@Override
						protected void onPostExecute(String accessToken) {
							try {
								activity.waitingDialog.dismiss();
							} catch (Exception e) {
							}
							Log.i(TAG, "Access token retrieved: " + (accessToken != null));
							if (accessToken != null) {
								// The retry carries count plus one, which is what ends the refresh
								// loop.
								new GoogleSignInTask(accessToken, count + 1)
										.execute();
							} else if (tokenCount > 1) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!mGoogleApiClient.isConnecting()) {
									mSignInClicked = true;
									resolveSignInError();
								}
							}
						}
					};
					task.execute();

				}
			} catch (SignInFailException e) {
				// A sign-in refusal uses the same invalid-credentials message as the email login.
				activity.displayDialog(activity,
						R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException e) {
				activity.displayDialog(activity,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Sends the Facebook token from access_token to the server and handles the reply like the
	 * other sign-in tasks.
	 */
	private class FacebookSignInTask extends
			AsyncTask<Void, Void, ComSignInFacebook> {

		@Override
		protected void onPreExecute() {
			try {
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignInFacebook doInBackground(Void... v) {
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			datas.getComBasicParameters().setAccess_token(access_token);
			datas.getComBasicParameters()
					.setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters()
					.setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());
			datas.sendRequest(activity);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignInFacebook datas) {
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				// A recommended upgrade only shows a dialog; sign-in continues.
				if (datas.isIs_upgrade_recommended()) {
					Log.w(TAG, "Upgrade is recommended");
					JobResultsTablet.displayDialogWithConfirm(activity,
							R.string.UPGRADE_RECOMMENDED, R.string.OK,
							activity.goToAndroidMarket);
				}
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				JobResultsTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						activity.goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(activity, ConnectionProblemTablet.class);
				FastLoginFragment.this.startActivity(i);
			} catch (SignInFailException e) {
				activity.displayDialog(activity,
						R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException e) {
				// Clearing the flag lets the next opened Facebook session start another attempt.
				isLoggingFacebook = false;
				activity.displayDialog(activity,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Asks the server to send a password link to the given address and reports the outcome in
	 * dialogs.
	 */
	private class ForgotPasswordAsyncTask extends
			AsyncTask<Void, Void, ComForgottenPassword> {

		String asyncEmail;

		ForgotPasswordAsyncTask(String email) {
			asyncEmail = email;
		}

		@Override
		protected void onPreExecute() {
			try {
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComForgottenPassword doInBackground(Void... v) {
			ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.sendRequest(activity);
			return datas;
		}

		@Override
		protected void onPostExecute(ComForgottenPassword datas) {
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				// Success shows a plain message whose button only closes it.
				new AlertDialog.Builder(activity)
						.setMessage(
								getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK))
						.setPositiveButton(getString(R.string.DONE),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				JobResultsTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						activity.goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(activity, ConnectionProblemTablet.class);
				FastLoginFragment.this.startActivity(i);
			} catch (NotFoundException e) {
				// Not-found and invalid-email replies each get their own message.
				activity.displayDialog(
						activity,
						R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND,
						R.string.DONE);
			} catch (InvalidEmailException e) {
				activity.displayDialog(
						activity,
						R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID,
						R.string.DONE);
			} catch (AndroidException e) {
				activity.displayDialog(activity,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
	}

	/**
	 * Signs in with email and password
	 */
	protected class LoginAsyncTask extends
			AsyncTask<Void, Void, ComSignIn> {

		String asyncEmail;
		String asyncPassword;

		LoginAsyncTask(String email, String password) {
			asyncEmail = email;
			asyncPassword = password;
		}

		@Override
		protected void onPreExecute() {
			try {
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignIn doInBackground(Void... v) {
			// Stays empty if encryption throws, in which case the empty value is sent.
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// Lowercasing with a fixed locale makes the result the same whatever the device
			// language.
			datas.getComBasicParameters().setPassword(
					safePassword.toLowerCase(Locale.UK));
			datas.sendRequest(activity);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignIn datas) {
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				if (datas.isIs_upgrade_recommended()) {
					Log.w(TAG, "Upgrade is recommended");
					JobResultsTablet.displayDialogWithConfirm(activity,
							R.string.UPGRADE_RECOMMENDED, R.string.OK,
							activity.goToAndroidMarket);
				}
				// The plain password goes to the handler, which stores it in the preferences.
				handleOKSignIn(datas, asyncPassword);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				JobResultsTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						activity.goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(activity, ConnectionProblemTablet.class);
				FastLoginFragment.this.startActivity(i);
			} catch (InvalidEmailException e) {
				// An invalid-email reply is shown as a credentials error asking the user to
				// re-enter the password.
				activity.displayDialog(
						activity,
						R.string.USER_REENTER_PASSWORD_ERROR,
						R.string.OK);
			} catch (AndroidException e) {
				activity.displayDialog(
						activity,
						R.string.APP_SERVICE_UNAVAILABLE,
						R.string.OK);
			}
		}
	}
	
	/**
	 * Registers a new user with a generated password
	 */
	protected class RegisterAsyncTask extends
			AsyncTask<Void, Void, ComRegister> {

		private String email;

		public RegisterAsyncTask(String email) {
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
			try {
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComRegister doInBackground(Void... v) {
			// Writes the shared field on the worker thread; onPostExecute reads it afterwards
			// through handleOKSignIn.
			generatedPassword = StringUtils.randomString(6);
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(generatedPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			ComRegister datas = new ComRegister(cjGlobal);
			datas.getComBasicParameters().setEmail(email);
			// Unlike the login task, the encrypted value is sent here without lowercasing.
			datas.getComBasicParameters().setPassword(safePassword);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
			datas.getComBasicParameters().setAuto_fill("1");
			datas.sendRequest(activity);			
			return datas;
		}

		@Override
		protected void onPostExecute(ComRegister datas) {
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				// Signs in only when the reply code is the expected one, even if readResponse
				// raised nothing.
				if (datas.getResponseCode() == datas.getExpectedResponseCode()) {
					handleOKSignIn(datas);
				}
				// The recommended-upgrade dialog comes after sign-in has been started.
				if (datas.isIs_upgrade_recommended()) {
					Log.w(TAG, "Upgrade is recommended");
					JobResultsTablet.displayDialogWithConfirm(activity,
							R.string.UPGRADE_RECOMMENDED, R.string.OK,
							activity.goToAndroidMarket);
				}
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				JobResultsTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						activity.goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(activity, ConnectionProblemTablet.class);
				FastLoginFragment.this.startActivity(i);
			} catch (EmailAlreadyTakenException e) {
				((TextView) getView().findViewById(R.id.tip))
						.setText(R.string.USER_FORGOT_PASSWORD_ALREADY_HAVE_AN_ACCOUNT);
				((TextView) getView().findViewById(R.id.tip)).setAllCaps(false);
				getView().findViewById(R.id.register_layout).setVisibility(
						View.GONE);
				getView().findViewById(R.id.signin_layout).setVisibility(
						View.VISIBLE);
				getView().findViewById(R.id.password).requestFocus();
			}catch (AndroidException e) {
				// Any other failure shows the internal-confirmation message with a Done button.
				activity.displayDialog(
						activity,
						R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION,
						R.string.DONE);
			}
		}
	}

	/**
	 * Fails at attach time if the host does not implement OnCompleteListener, so goBacktoActivity
	 * can rely on mListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCompleteListener");
		}
	}

	/**
	 * The task which initializes the app after a successful login
	 */
	public class InitConnectedTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Its cjGlobal and userPreferences fields hide the fragment's fields of the same names
		 * inside this task.
		 */
		private boolean problemOccured = false;
		private UserPreferences userPreferences;
		private NPGlobal cjGlobal;
		private Context context;
		private Activity act;

		public InitConnectedTask(NPGlobal carGlobal, Context context,
				Activity act) {
			this.cjGlobal = carGlobal;
			this.context = context;
			this.act = act;
		}

		@Override
		protected void onPreExecute() {
			try {
				// If the preferences cannot be loaded, the task still runs its background loads
				// but then sends the user to the splash screen.
				userPreferences = cjGlobal.getDataManager().getPreferences();
			} catch (Exception e) {
				Log.e(TAG, "Fatal error in Init couldn't load NPGlobals");
				problemOccured = true;
			}
			try {
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Names the worker thread after the task to make it easy to find in thread dumps.
			Thread.currentThread().setName(
					getClass().getName().toString() + "-FastLoginFragment");

			// Loads the alerts and saved ads of the signed-in user
			cjGlobal.getAlertsManager().loadSynch();
			// Both managers are loaded synchronously on the worker thread, so their lists are
			// ready when onPostExecute counts alerts.
			cjGlobal.getSavedAdsManager().loadSynch();

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// closing the waiting spinner
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			if (problemOccured) {
				Intent intent = new Intent(context, SplashScreen.class);
				act.startActivity(intent);
			} else {
				// Push registration is only attempted while the global is marked online and Play
				// Services are available.
				if (cjGlobal.isOnline()) {

					if (checkPlayServices(act)) {
						gcm = GoogleCloudMessaging.getInstance(act);
						regid = getRegistrationId(
								act.getApplicationContext(), cjGlobal);

						// An empty ID means none is stored or the app version changed, so a new
						// registration is requested; otherwise the stored ID is sent again.
						if (regid == null || regid.equals("")) {
							registerInBackground(act, cjGlobal);
						} else {
							Log.d(TAG, "[GCM REGISTRATION ID] found");
							sendRegistrationIdToBackend(cjGlobal);
						}
					} else {
						Log.i(TAG, "No valid Google Play Services APK found.");
					}
				}
				
				//Count the new alerts (triggered after the last watched)
				int newAlerts = 0;
				// Counts alerts whose new flag is "1", for example flags "1", "0", "1" give 2.
				for (int i=0; i < cjGlobal.getAlertsManager().getAlerts().size(); i++) {
					if (((ClientUserAlert) cjGlobal.getAlertsManager().getAlerts().get(i)).getIs_new().equals("1"))
						newAlerts++;
				}
				cjGlobal.setNbAlertsNew(newAlerts);
				
				// Toggles the soft keyboard after an email login, since onCreateView kept it
				// hidden.
				if (isKeyboardVisible) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
				// Last step of every successful login: notify the host, then dismiss.
				goBacktoActivity();
			}
		}
	}

	private void setEventTracker(String label) {
		// isSavingAlert takes precedence; with neither flag the event is a saved ad from the
		// results screen.
		if (isSavingAlert) {
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
					.setCategory("SearchResultsUI").setAction("save_alert")
					.setLabel(label).build());
		} 
		else if (isFromAdView) {
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
					.setCategory("AdViewUI").setAction("save_ad")
					.setLabel(label).build());			
		}
		else {
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
				.setCategory("SearchResultsUI").setAction("save_ad")
				.setLabel(label).build());			
		}
	}
	
	/**
	 * Checks that the device has the Google Play Services APK.
	 */
	private boolean checkPlayServices(Activity act) {
		// Any result other than SUCCESS returns false; only unrecoverable results are logged as
		// unsupported.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context, final NPGlobal carGlobal) {
		// Returns "" when no ID is stored or when it was stored under another app version code.
		final UserPreferences userPreferences = carGlobal.getDataManager()
				.getPreferences();
		String registrationId = userPreferences.getRegistrationId();
		if (registrationId == null || registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new app version.
		int registeredVersion = userPreferences.getApp_version();
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the user
	 * preferences.
	 */
	private void storeRegistrationId(Context context, String regId, final NPGlobal cjGlobal) {
		Log.i(TAG, "Saving regId on app");
		UserPreferences userPreferences = cjGlobal.getDataManager()
				.getPreferences();
		// The app version code is saved with the ID so getRegistrationId can tell when it is out
		// of date.
		userPreferences.setRegistrationId(regId);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		userPreferences.setApp_version(appVersion);
		cjGlobal.getDataManager().savePreferences(userPreferences);
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Reads this package's own version code from the package manager.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Sends the registration ID to the backend and stores it with the app
	 * versionCode in the user preferences.
	 */
	 private void registerInBackground(final Activity act, final NPGlobal cjGlobal) { 
	     // Registers with GCM on a worker thread, stores the ID, then sends it to the server back
	     // on the main thread.
	     new AsyncTask<Void, Void, String>() { 
	       @Override
	       protected String doInBackground(Void... params) {
	         String msg = "";
	         try {
	           // Created here when InitConnectedTask did not already set it.
	           if (gcm == null) {
	             gcm = GoogleCloudMessaging.getInstance(act.getApplicationContext());
	           }
	           // Blocking call that returns the registration ID for the sender; an IOException
	           // leaves regid as it was.
	           regid = gcm.register(SENDER_ID);
	           msg = "Device registered, registration ID=" + regid;

	           // Store the registration ID - no need to register again.
	           storeRegistrationId(act.getApplicationContext(), regid, cjGlobal);
	         } catch (IOException ex) {
		        msg = "Error :" + ex.getMessage();
	         }
	         return msg;
	       }

	      @Override
	      protected void onPostExecute(String msg) {               
	        // Nothing is sent when registration failed and regid is still empty.
	        if (regid != null && !regid.equals("")) {
	          sendRegistrationIdToBackend(cjGlobal);
	        }
	      }
	    
	     }.execute(null, null, null);
	 } 
	
	/**
	 * Sends the registration ID to the backend as the device push token.
	 */
	private void sendRegistrationIdToBackend(final NPGlobal cjGlobal) {
		// Sends the current regid field as the Android device token on a worker thread.
		ComPushToken datas = new ComPushToken(cjGlobal);
		datas.getComBasicParameters().setDevice_type("android");
		datas.getComBasicParameters().setDevice_token(regid);
		new SendPushTokenTask().execute(datas);
	}
	
	private class SendPushTokenTask extends
			AsyncTask<ComPushToken, Void, ComPushToken> {

		/**
		 * Captures the host activity when the task is created so its response handling does not
		 * depend on the fragment later.
		 */
		private final Activity act = activity;

		@Override
		protected ComPushToken doInBackground(ComPushToken... params) {
			params[0].sendRequest(act);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComPushToken params) {
			try {
				// Failures are reported through the captured activity; a success needs no further
				// action.
				params.readResponse();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(act, ConnectionProblemTablet.class);
				act.startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				// The captured activity must be a TabletActivity for these dialogs.
				TabletActivity activity = (TabletActivity) act;
				TabletActivity.displayDialogWithConfirm(act,
						R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				TabletActivity activity = (TabletActivity) act;
				activity.displayDialog(act,
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				TabletActivity activity = (TabletActivity) act;
				activity.displayDialog(act,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Opens the app's store page through the market URI when an upgrade dialog is confirmed.
	 */
	protected DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.w(TAG, "GO TO ANDROID MARKET");
			Uri marketUri = Uri
					.parse("market://details?id=com.jalvelia.android.view");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			getActivity().startActivity(marketIntent);
		}
	};

}
