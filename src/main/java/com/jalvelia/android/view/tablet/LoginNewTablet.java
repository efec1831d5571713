/*
 * Runs a tablet login screen with five entry points: email/password sign-in, registration,
 * Facebook sign-in, Google+ sign-in and a forgotten-password request. Each path checks its input
 * on the UI thread. An AsyncTask then builds a request object and sends it in doInBackground, and
 * reads the response in onPostExecute, turning typed exceptions into dialogs or a
 * connection-problem screen. On success a handleOK* method stores the user, token and online flag
 * in the shared application object, updates and saves UserPreferences, and calls doSignIn. Google
 * sign-in is driven by GoogleApiClient callbacks that share mSignInClicked, mIntentInProgress and
 * tokenCount, and Facebook sign-in is gated by isLoggingFacebook.
 */
package com.jalvelia.android.view.tablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalvelia.android.R;
import com.jalvelia.android.common.user.CommonUser;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.common.utils.KeyboardUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.global.CJGlobal.TrackerName;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComForgottenPassword;
import com.jalvelia.android.newproducts.common.comobjects.ComRegister;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInFacebook;
import com.jalvelia.android.newproducts.common.comobjects.ComSignInGooglePlus;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidTokenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.SignInFailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.LoginButton.OnErrorListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The activity is its own GoogleApiClient connection and failure listener, because onCreate
 * registers this for both when it builds the client.
 */
public class LoginNewTablet extends TabletActivity
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "LoginTablet";
	/**
	 * Application object cast in onCreate. It carries the signed-in user, auth token, online flag,
	 * analytics tracker, data manager and Facebook-login mode that the success handlers write.
	 */
	private CJGlobal cjGlobal;
	/**
	 * Set to this in onCreate so anonymous listeners and inner tasks can hand the activity to
	 * dialog and keyboard helpers without qualifying LoginNewTablet.this.
	 */
	private TabletActivity currentActivity;
	
	/**
	 * Facebook SDK lifecycle helper. Each lifecycle method below forwards to it, so the active
	 * session follows this activity's create, resume, pause, save and destroy steps and receives
	 * login results.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Loaded from the data manager in onCreate only when the integrity check passes, so it can be
	 * null. Each success handler then builds, seeds and saves a fresh one before filling in the
	 * user's data.
	 */
	private UserPreferences userPreferences;
	
	/**
	 * Form fields, assigned in getSignUpViews and getSignInViews. They stay null when the
	 * integrity check in onCreate fails, because that setup is skipped.
	 */
	private EditText signin_email, signin_password, forgot_email, register_firstname, register_lastname, register_email, register_password,
			register_password_confirm;
	
	/**
	 * Clear buttons, one per field. Each is shown by its field's TextWatcher after any edit and
	 * hidden when tapped. A watcher is attached before its remove_ view is looked up, which works
	 * because both happen in the same setup call, before any typing can fire afterTextChanged.
	 */
	private RelativeLayout remove_firstname, remove_lastname, remove_email, remove_password, remove_password_confirm,
			remove_signin_email, remove_signin_password, remove_forgot_email;
	
	/**
	 * True from the moment the Facebook button callback captures a token until the me-request
	 * returns no user, the FacebookSignInTask finishes or the Facebook success handler runs. While
	 * it is true, both session callbacks ignore state changes, so the same open session cannot
	 * start a second server sign-in.
	 */
	private boolean isLoggingFacebook;
	/**
	 * Given to UiLifecycleHelper. It only reaches onSessionStateChange, which only logs, and only
	 * when no Facebook sign-in is under way.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (!isLoggingFacebook) onSessionStateChange(session, state, exception);
		}
	};
	
	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;
	/* Client used to interact with Google APIs. */
	private GoogleApiClient mGoogleApiClient;
	/* A flag indicating that a PendingIntent is in progress and prevents us from starting further intents. */
	private boolean mIntentInProgress, mSignInClicked;
	/* Store the connection result from onConnectionFailed callbacks so that we can resolve them when the user clicks sign-in. */
	private ConnectionResult mConnectionResult;
	/**
	 * Facebook session token captured in the login button callback. FacebookSignInTask reads it in
	 * its background step rather than receiving it as an argument.
	 */
	private String access_token;
	/**
	 * Counts Google getToken attempts since the last reset; onCreate, onResume and a successful
	 * Google sign-in set it back to 0. At 0, onConnected clears the default account before
	 * reconnecting. Above 0, an accepted result in onActivityResult reconnects with mSignInClicked
	 * set. Above 1, a null token waits and re-runs the resolution.
	 */
	private int tokenCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.login_new);
		cjGlobal = (CJGlobal) getApplication();
		currentActivity = this;
		// The helper must exist and get onCreate before any lifecycle forwarding or session
		// callback below runs.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	    
		isLoggingFacebook = false;
		
		// The Google client is built only on API level 9 or higher, with the Plus API and its
		// login and profile scopes; this activity receives both its connection and failure
		// callbacks.
		if(Build.VERSION.SDK_INT >= 9){
			// New Google API Client
			mGoogleApiClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(Plus.API)
	        .addScope(Plus.SCOPE_PLUS_LOGIN)
	        .addScope(Plus.SCOPE_PLUS_PROFILE)
	        .build();
		}
		
		// All view wiring and the preference load run only when IntegrityChecker.checkSystem
		// returns true.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			//////////////////////////////////////// ACTION BAR /////////////////////////////////////////
			getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
			// The action bar shows the back icon and the search header and hides the activity
			// title.
			getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
			
			userPreferences = cjGlobal.getDataManager().getPreferences();
			
			((TextView) findViewById(R.id.login_title)).setTypeface(iconFont);
			((TextView) findViewById(R.id.signin_title)).setTypeface(iconFont);
			
			((RelativeLayout) findViewById(R.id.signin_layout)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((LinearLayout) findViewById(R.id.loginLayout)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.signinLayout)).setVisibility(View.VISIBLE);
				}
			});
			
			// The "toSignin" extra opens straight on the sign-in form, giving the same result as
			// tapping signin_layout on the choice screen.
			if (getIntent().getBooleanExtra("toSignin", false)) {
				((LinearLayout) findViewById(R.id.loginLayout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.signinLayout)).setVisibility(View.VISIBLE);
			}
			
			getGooglePlusView();
			// A fresh screen starts with no Google token attempts, so the first onConnected clears
			// the default account.
			this.tokenCount = 0;
			getFacebookView();
			getSignUpViews();
			getSignInViews();
			
			((RelativeLayout) findViewById(R.id.backgroundLayout)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap anywhere on the background dismisses the soft keyboard.
					currentActivity.hideKeyboard();
				}
			});
		}
	}

	@Override
	public void onResume() {
		// Android delivers onActivityResult before onResume. The tokenCount check in
		// onActivityResult therefore still sees the count from before this reset, and the next
		// connection cycle starts from zero.
		tokenCount = 0;
		super.onResume();
		final Session session = Session.getActiveSession();
		// Replays the state of an already opened or closed Facebook session. That path only logs
		// and leaves isLoggingFacebook alone.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
		// Marks the Facebook flow as a login, so the login button's status callback in
		// getFacebookView will act on an opened session.
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.LOGIN);
	}

	/**
	 * Wires the Google sign-in button. A click sets mSignInClicked and tries resolveSignInError.
	 * If no failure result has been stored yet, nothing happens at once: a later
	 * onConnectionFailed resolves it because the flag is set, or onConnected fetches a token.
	 */
	public void getGooglePlusView() {
		((TextView) findViewById(com.jalvelia.android.R.id.googleIcon)).setTypeface(iconFont);
		RelativeLayout googleButton = (RelativeLayout) findViewById(com.jalvelia.android.R.id.google_signin);
		googleButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (v.getId() == R.id.google_signin) {
					// Clicks are ignored while the client is connecting, so a resolution is not
					// started on top of a pending connect.
					if (!mGoogleApiClient.isConnecting()) {
			            mSignInClicked = true;
			            resolveSignInError();
			         }
				}
			}
		});
	}
	
	public void getFacebookView() {
		// When the application says to hide Facebook, the whole social layout is removed and the
		// login button is never wired.
		if (cjGlobal.isHideFacebook()) findViewById(com.jalvelia.android.R.id.social_layout).setVisibility(View.GONE);
		else {
			((TextView) findViewById(com.jalvelia.android.R.id.facebookIcon)).setTypeface(iconFont);
			LoginButton authButton = (LoginButton) findViewById(com.jalvelia.android.R.id.authButton);
			// Restyles the SDK login button to match the other buttons: custom background, no
			// icon, no padding, 19sp text.
			authButton.setBackgroundResource(R.drawable.button_pressed_selector);
			authButton.setCompoundDrawables(null, null, null, null);
			authButton.setPadding(0,0,0,0);
			authButton.setTextSize(19.0f);
			authButton.setOnErrorListener(new OnErrorListener() {
	            @Override
	            public void onError(FacebookException error) {
	                Log.i(TAG, "Error " + error.getMessage());
	            }
	        });
			// Asks for the public profile and email permissions; the email is logged from the
			// me-request below.
			authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
			authButton.setSessionStatusCallback(new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// Acts only when the session is open, the application is in LOGIN mode and no
					// Facebook sign-in is running. Without the last check, repeated callbacks for
					// the same open session would each start a FacebookSignInTask.
					if (session.isOpened() && cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.LOGIN && !isLoggingFacebook) {
						Log.i(TAG, "Access Token received");
						isLoggingFacebook = true;
						access_token = session.getAccessToken();
						// The me-request confirms that the token resolves to a Graph user before
						// it is sent to the server. A null user clears the flag, so a later
						// callback can try again.
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								if (user != null) {
									Log.i(TAG, "User ID " + user.getId());
									Log.i(TAG, "Email " + user.asMap().get("email"));
									
									// The task takes no arguments; it sends the access_token field
									// captured above.
									new FacebookSignInTask().execute();
								} else {
									isLoggingFacebook = false;
								}
							}
						});
						request.executeAsync();
					}
				}
			});
		}
	}
	
	/**
	 * Records a successful Facebook sign-in. It stores the user, API token and cjid in the
	 * application, marks it online, saves the server token and Facebook access token in
	 * preferences with a blank password, then starts connected initialisation.
	 */
	private void handleOKSignIn(ComSignInFacebook signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		// With no stored preferences, a new object is seeded from the device locale (e.g. en_US
		// gives locale code "en_US") and an upper-cased country code. It is saved once here and
		// again at the end with the user's data.
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(java.util.Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(java.util.Locale.getDefault()));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		
		userPreferences.setUid(clientUser.getCjid());
		
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// Social sign-ins keep no password; the provider token stored on the next line stands for
		// the credential.
		userPreferences.setPassword(""); 
		userPreferences.setAccess_token(signInDatas.getComBasicParameters().getAccess_token());
		
		// A locale from the server account overrides the device locale; a null one leaves the
		// existing value.
		if (clientUser.getLocale_code() != null) userPreferences.setLocale_code(clientUser.getLocale_code());
		
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		// The flag is cleared before initialisation starts, so a later Facebook session callback
		// is not blocked.
		isLoggingFacebook = false;
		doSignIn();
	}
	
	/**
	 * Same sequence as the Facebook handler, except that the Google OAuth token is stored as
	 * google_oAuth_token and isLoggingFacebook is not touched.
	 */
	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(java.util.Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(java.util.Locale.getDefault()));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		
		userPreferences.setUid(clientUser.getCjid());
		
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword(""); 
		userPreferences.setGoogle_oAuth_token(signInDatas.getComBasicParameters().getAccess_token());
		
		if (clientUser.getLocale_code() != null) userPreferences.setLocale_code(clientUser.getLocale_code());
		
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		doSignIn();
	}
	
	/**
	 * Wires the five registration fields. Each gets a keyboard handler, a watcher that shows its
	 * clear button after an edit, and a clear button that empties the field; the register button
	 * then runs doRegister.
	 */
	public void getSignUpViews() {
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross)).setTypeface(iconFont);
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_2)).setTypeface(iconFont);
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_3)).setTypeface(iconFont);
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_4)).setTypeface(iconFont);
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_5)).setTypeface(iconFont);
		
		register_firstname = (EditText) findViewById(com.jalvelia.android.R.id.first_name);
		register_firstname.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only a hardware or IME Enter key event is consumed here. Editor actions that
				// arrive without a KeyEvent (event is null) return false and fall through to
				// default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		register_firstname.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_firstname.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_firstname = (RelativeLayout) findViewById(R.id.remove_firstname);
		remove_firstname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText(null) fires the TextWatcher, which makes the cross visible again, so
				// hiding it has to come after clearing the text.
				register_firstname.setText(null);
				remove_firstname.setVisibility(View.GONE);
			}
		});

		register_lastname = (EditText) findViewById(com.jalvelia.android.R.id.last_name);
		register_lastname.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		register_lastname.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_lastname.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_lastname = (RelativeLayout) findViewById(R.id.remove_lastname);
		remove_lastname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_lastname.setText(null);
				remove_lastname.setVisibility(View.GONE);
			}
		});

		register_email = (EditText) findViewById(com.jalvelia.android.R.id.register_email);
		register_email.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		register_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_email.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_email = (RelativeLayout) findViewById(R.id.remove_email);
		remove_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_email.setText(null);
				remove_email.setVisibility(View.GONE);
			}
		});

		register_password = (EditText) findViewById(com.jalvelia.android.R.id.register_password);
		register_password.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME Done hides the keyboard but returns false, so the editor's default Done
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
				}
				return false;
			}
		});
		register_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_password.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_password = (RelativeLayout) findViewById(R.id.remove_password);
		remove_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_password.setText(null);
				remove_password.setVisibility(View.GONE);
			}
		});

		register_password_confirm = (EditText) findViewById(com.jalvelia.android.R.id.register_password_confirm);
		register_password_confirm.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
				}
				return false;
			}
		});
		register_password_confirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_password_confirm.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_password_confirm = (RelativeLayout) findViewById(R.id.remove_password_confirm);
		remove_password_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_password_confirm.setText(null);
				remove_password_confirm.setVisibility(View.GONE);
			}
		});

		Button registerButton = (Button) findViewById(R.id.button_register);
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doRegister();
			}

		});
	}

	public void doRegister() {
		String firstname = register_firstname.getText().toString();
		String lastname = register_lastname.getText().toString();
		String email = register_email.getText().toString();
		String password = register_password.getText().toString();
		String passwordConfirm = register_password_confirm.getText().toString();

		// Check if errors in fields
		if (email.equals("") || password.equals("") || passwordConfirm.equals("")) {
			displayDialog(this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
		} else if (!CredentialsUtils.validateName(firstname, lastname, getString(R.string.FIRSTNAME), getString(R.string.LASTNAME))) {
			displayDialog(this, R.string.PLEASE_COMPLETE_ALL_FIELDS, R.string.DONE);
		} else if (!CredentialsUtils.validateEmail(email)) {
				displayDialog(this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
		} else if (password.length() < 6) {
			displayDialog(this, R.string.SIGN_UP_PASSWORD_TOO_SHORT, R.string.DONE);
		} else if (!CredentialsUtils.validatePasswordNewProducts(password, getString(R.string.PASSWORD))) {
			displayDialog(this, R.string.USER_REENTER_PASSWORD_ERROR, R.string.DONE);
		} else if (!password.equals(passwordConfirm)) {
			displayDialog(this, R.string.USER_SIGNUP_PASSWORDS_DIFFER, R.string.DONE);
		} else {
			// Send Google Analytics tracking
			Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
			// The analytics event is sent only once every check has passed, just before the
			// request task starts.
			t.send(new HitBuilders.EventBuilder().setCategory("LoginUI").setAction("sign_up").setLabel("sign_up").build());

			CommonUser user = new CommonUser();
			user.setFirstname(firstname);
			user.setLastname(lastname);
			user.setEmail(email);
			user.setPassword(password);
			// The account's locale code comes from the device default, e.g. "fr_FR".
			user.setLocale_code(Locale.getDefault().toString());

			new RegisterAsyncTask(user).execute();
		}
	}

	/**
	 * Records a successful registration the same way as sign-in. It keeps the password typed into
	 * register_password and always overwrites the locale with language and country codes from the
	 * request, e.g. "fr" and "FR" give "fr_FR".
	 */
	private void handleOKRegister(ComRegister signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);

		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());

		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));

		cjGlobal.setOnline(true);

		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(java.util.Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(java.util.Locale.getDefault()));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());

		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword(register_password.getText().toString());

		String locale_code = signInDatas.getComBasicParameters().getLanguage_code() + "_"
				+ signInDatas.getComBasicParameters().getCountry_code();
		userPreferences.setLocale_code(locale_code);

		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}
	
	/**
	 * Wires the sign-in form and the forgotten-password form. Enter or IME Done hides the keyboard
	 * on both sign-in fields, and the handler returns false so default handling continues.
	 */
	public void getSignInViews() {
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_6)).setTypeface(iconFont);
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_7)).setTypeface(iconFont);
		((TextView) findViewById(com.jalvelia.android.R.id.remove_cross_8)).setTypeface(iconFont);
		signin_email = (EditText) findViewById(com.jalvelia.android.R.id.signin_email);
		signin_email.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
				}
				return false;
			}
		});
		signin_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_signin_email.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_signin_email = (RelativeLayout) findViewById(R.id.remove_signin_email);
		remove_signin_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signin_email.setText(null);
				remove_signin_email.setVisibility(View.GONE);
			}
		});
		
		signin_password = (EditText) findViewById(com.jalvelia.android.R.id.signin_password);
		signin_password.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
				}
				return false;
			}
		});
		signin_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_signin_password.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_signin_password = (RelativeLayout) findViewById(R.id.remove_signin_password);
		remove_signin_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signin_password.setText(null);
				remove_signin_password.setVisibility(View.GONE);
			}
		});
		
		Button login_button = (Button) findViewById(R.id.button_signin);
		// The sign-in button is made visible explicitly before it gets its listener.
		login_button.setVisibility(View.VISIBLE);
		login_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}

		});
		
		((RelativeLayout) findViewById(R.id.forgot_password_button)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RelativeLayout) findViewById(R.id.forgot_password_button)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.forgot_password_layout)).setVisibility(View.VISIBLE);
			}
		});
		forgot_email = (EditText) findViewById(com.jalvelia.android.R.id.forgot_email);
		forgot_email.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeyboardUtils.hideKeyboard(currentActivity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		forgot_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				remove_forgot_email.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		remove_forgot_email = (RelativeLayout) findViewById(R.id.remove_forgot_email);
		remove_forgot_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forgot_email.setText(null);
				remove_forgot_email.setVisibility(View.GONE);
			}
		});
		
		Button mForgotButton = (Button) findViewById(R.id.send_email_button);
		mForgotButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before validation, so taps with an invalid email are
				// counted too.
				Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("LoginUI").setAction("send_password").setLabel("send_password").build());
				String email = forgot_email.getText().toString();
				// Only a syntactically valid email starts ForgotPasswordAsyncTask; otherwise a
				// dialog is shown and no request is made.
				if (CredentialsUtils.validateEmail(email) == false) {
					displayDialog(currentActivity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.OK);
				} else {
					new ForgotPasswordAsyncTask(email).execute();
				}
			}
		});
	}
	
	/**
	 * Checks length first, then email format and password rules, and gives the same
	 * INVALID_EMAIL_OR_PASSWORD message for every failure. For example, the password "abc12" stops
	 * at the first branch without the email being looked at.
	 */
	public void doLogin() {
		String email = signin_email.getText().toString();
		String password = signin_password.getText().toString();
		// Check if errors in fields
		if (password.length() < 6) {
			displayDialog(this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
		} else if ((!CredentialsUtils.validateEmail(email)) || (!CredentialsUtils.validatePassword(password, "getString(R.string.PASSWORD_PLACEHOLDER)"))) {
			displayDialog(this, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
		} else {
			// Send Google Analytics tracking
			Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory("LoginUI").setAction("sign_in").setLabel("sign_in").build());

			new LoginAsyncTask(email, password).execute();
		}
	}
	
	/**
	 * Records a successful email sign-in. It keeps the password still shown in signin_password in
	 * preferences and prefers the server account's locale when one is present.
	 */
	private void handleOKSignIn(ComSignIn signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		
		cjGlobal.setOnline(true);
		
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(java.util.Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(java.util.Locale.getDefault()));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		
		userPreferences.setUid(clientUser.getCjid());
		
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword(signin_password.getText().toString()); 
		
		if (clientUser.getLocale_code() != null) userPreferences.setLocale_code(clientUser.getLocale_code());
		
		cjGlobal.getDataManager().savePreferences(userPreferences);
		
		doSignIn();
	}
	
	private void doSignIn() {
		CJInit init = new CJInit();
		// InitConnectedTask is an inner class of CJInit, so it needs an enclosing instance,
		// created here with init.new.
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		task.execute();
	}

	/**
	 * Only logs. The server sign-in for Facebook is started by the login button's own status
	 * callback, not here.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened() && !isLoggingFacebook) Log.i(TAG, "Logged in...");
		else if (state.isClosed()) Log.i(TAG, "Logged out...");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the helper lets Facebook login results reach the active session; Google
		// results are handled below.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		
		// RC_SIGN_IN results come from either a connection resolution or the recovery intent of a
		// UserRecoverableAuthException.
		if (requestCode == RC_SIGN_IN) {
			if (resultCode != RESULT_OK) {
				// A cancelled or failed result clears the click flag, so the next onConnected goes
				// through the disconnect-and-reconnect branch instead of fetching a token.
				mSignInClicked = false;
			}
			
			// The resolution intent has returned, so onConnectionFailed may store new failure
			// results again.
			mIntentInProgress = false;
			
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			
			// When a token fetch was already tried and the user accepted the recovery screen, the
			// flag is set again so the next onConnected fetches a fresh token.
			if (this.tokenCount > 0 && resultCode == RESULT_OK) {
				mSignInClicked = true;
				mGoogleApiClient.connect();
			}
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
    public void onStart() {
        super.onStart();
        // Connects on every start. The result arrives in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Dismissing may throw if the dialog is not showing or its window is gone; the
			// exception is ignored so the stop sequence carries on.
			waitingDialog.dismiss();
		} catch (Exception e) {
		}
		// Disconnects only an established connection; onStart reconnects.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	
	/* A helper method to resolve the current ConnectionResult error. */
	private void resolveSignInError() {
		// Acts only when a stored failure result can be resolved by user interaction.
		// mIntentInProgress is set before the resolution starts, so onConnectionFailed does not
		// replace the stored result while the resolution screen is up.
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				// The intent was never shown, so the flag is reset and a new connect produces a
				// fresh result to resolve.
				mGoogleApiClient.connect();
			}
		} 
	 }
	
	/* Called when the Google API client is connected. */
	@Override
	public void onConnected(Bundle connectionHint) {
		// Without a user click, the client disconnects and reconnects. While tokenCount is 0 the
		// default account is cleared first, so the reconnect needs an account choice again, and
		// its failure is kept by onConnectionFailed for the next button press.
		if (!mSignInClicked) {
			if (this.tokenCount == 0) Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
		} else {
			// Cleared before the fetch, so a later onConnected without a new click does not fetch
			// again.
			mSignInClicked = false;
			
			// GoogleAuthUtil.getToken blocks on the network, so it runs in doInBackground rather
			// than on the UI thread.
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String accessToken = null;
					try {
						// Counted before the call, so tokenCount is 1 after the first attempt and
						// 2 after the second, whether or not a token comes back.
						tokenCount++;
						accessToken = GoogleAuthUtil.getToken(LoginNewTablet.this, Plus.AccountApi.getAccountName(mGoogleApiClient),
								"oauth2:https://www.googleapis.com/auth/plus.login email");
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					} catch (UserRecoverableAuthException e) {
						Log.e(TAG, e.toString());
						// The recovery intent returns through onActivityResult with RC_SIGN_IN.
						// There tokenCount is above 0, so the client reconnects with the click
						// flag set and this fetch runs again.
						Intent recover = e.getIntent();
						startActivityForResult(recover, RC_SIGN_IN);
					} catch (GoogleAuthException e) {
						Log.e(TAG, e.toString());
	                }
					return accessToken;
				}
	
				@Override
				protected void onPostExecute(String token) {
					Log.i(TAG, "Access token retrieved:" + (token != null));
					
					// A token goes to the server with retry count 0. A null token waits on the
					// first attempt (tokenCount 1); from the second attempt on (tokenCount 2) it
					// waits one second and re-runs the resolution.
					if (token != null) {
						new GoogleSignInTask(token, 0).execute();
					} else if (tokenCount > 1) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Retry resolving the sign-in error unless a connection is in progress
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
	
	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is reconnected right away.
		mGoogleApiClient.connect();
	}
	
	/* Stores the failed connection result and resolves it if the user already clicked sign-in. */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Results arriving while a resolution intent is showing are ignored, so the stored result
		// stays the one being resolved.
		if (!mIntentInProgress) {
			mConnectionResult = result;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to resolve all errors until the user is signed in, or they cancel.
				resolveSignInError();
			} 
		}
	}
	
	/**
	 * Sends a forgotten-password request for the email typed in the forgot form and reports the
	 * outcome in a dialog.
	 */
	private class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, ComForgottenPassword> {

		String asyncEmail;

		ForgotPasswordAsyncTask(String email) {
			this.asyncEmail = email;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Showing the shared waiting dialog may throw; the exception is ignored so the
				// request still goes out.
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComForgottenPassword doInBackground(Void... v) {
			ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.sendRequest(LoginNewTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComForgottenPassword datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				// readResponse reports failure by throwing. Reaching the next line means the
				// password email was sent.
				datas.readResponse();
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginNewTablet.this);
				builder.setMessage(getString(R.string.FORGOTTEN_PASSWORD_PASSWORD_SENT_TO) + " " + asyncEmail)
								.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// On DONE the email is copied into the sign-in field and
										// the forgot form collapses back to its link, reversing
										// the toggle in getSignInViews.
										currentActivity.hideKeyboard();
										signin_email.setText(asyncEmail);
										((RelativeLayout) findViewById(R.id.forgot_password_button)).setVisibility(View.VISIBLE);
										((LinearLayout) findViewById(R.id.forgot_password_layout)).setVisibility(View.GONE);
										dialog.dismiss();
									}
								}).show();
			} catch (UpgradeMandatoryException umE) {
				Log.e(TAG, ("Upgrade is mandatory"));
				CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException neE) {
				Intent i = new Intent(LoginNewTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (NotFoundException nfE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND, R.string.DONE);
			} catch (InvalidEmailException ieE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
			} catch (AndroidException aE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Sends email and encrypted password to the server and, on success, hands the response to the
	 * ComSignIn success handler.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {
		String asyncEmail;
		String asyncPassword;

		LoginAsyncTask(String email, String password) {
			this.asyncEmail = email;
			this.asyncPassword = password;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignIn doInBackground(Void... v) {
			// If encryption throws, the error is logged and safePassword keeps its initial empty
			// value.
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(asyncPassword);
			} catch (Exception e) {
				Log.e("LoginTablet", "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}
			
			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			// Upper-casing and lower-casing with a fixed locale give the same result on every
			// device, whatever its default locale.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(java.util.Locale.UK));
			datas.sendRequest(LoginNewTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignIn datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException umE) {
				Log.e(TAG, ("Upgrade is mandatory"));
				CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException neE) {
				Intent i = new Intent(LoginNewTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (InvalidEmailException ieE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.DONE);
			} catch (AndroidException aE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.INTERNAL_ERROR, R.string.OK);
			}
		}
	}
	
	/**
	 * Registers a new account from the checked form data. The password is copied out of the user
	 * object at construction so the background step can encrypt it.
	 */
	private class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister> {
		CommonUser user;
		String password;

		RegisterAsyncTask(CommonUser user) {
			this.user = user;
			this.password = user.getPassword();
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComRegister doInBackground(Void... v) {
			String safePassword = "";
			try {
				safePassword = Encryptor.encryptPasswordWithAES128(password);
			} catch (Exception e) {
				Log.e("LoginTablet", "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}

			ComRegister datas = new ComRegister(cjGlobal);
			datas.getComBasicParameters().setEmail(user.getEmail());
			datas.getComBasicParameters().setPassword(safePassword);
			datas.getComBasicParameters().setFirstname(user.getFirstname());
			datas.getComBasicParameters().setLastname(user.getLastname());
			// Country, language and full locale are read from the device default when the request
			// is built, e.g. "FR", "fr" and "fr_FR".
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
			datas.sendRequest(LoginNewTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComRegister datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				handleOKRegister(datas);
			} catch (UpgradeMandatoryException umE) {
				Log.e(TAG, ("Upgrade is mandatory"));
				CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException neE) {
				Intent i = new Intent(LoginNewTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (EmailAlreadyTakenException eE) {
				// An email already in use is reported with the social-confirmation message rather
				// than the generic error.
				LoginNewTablet.this.displayDialog(currentActivity, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
			} catch (AndroidException e) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.INTERNAL_ERROR, R.string.OK);
			}
		}
	}
	
	/**
	 * Sends a Google OAuth token to the server. count is how many times the token has been
	 * replaced after an InvalidTokenException; onConnected starts it at 0.
	 */
	private class GoogleSignInTask extends AsyncTask<Void, Void, ComSignInGooglePlus> {
		String accessToken;
		int count;
		
		public GoogleSignInTask(String token, int count) {
			this.accessToken = token;
			this.count = count;
		}

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignInGooglePlus doInBackground(Void... v) {
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(this.accessToken);
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
			datas.sendRequest(LoginNewTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignInGooglePlus datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				datas.readResponse();
				// Only a response that reads back without an exception resets the Google attempt
				// counter.
				tokenCount = 0;
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException umE) {
				Log.e(TAG, ("Upgrade is mandatory"));
				CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException neE) {
				Intent i = new Intent(LoginNewTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (InvalidTokenException itE) {
				// Invalid tokens are retried with a new token until count reaches 2. Count 0 fails
				// and retries with 1, 1 fails and retries with 2, and 2 fails and shows the
				// dialog: at most three server attempts per chain.
				if (this.count >= 2) LoginNewTablet.this.displayDialog(LoginNewTablet.this, R.string.LOGIN_GOOGLE_INVALID_SESSION, R.string.OK);
				else {
					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPreExecute() {
							try {
                                waitingDialog.show();
							} catch (Exception e) {} 
						}
		
						@Override
						protected String doInBackground(Void... params) {
							String accessToken2 = null;
							try {
                                // The rejected token is cleared first; GoogleAuthUtil.getToken can
                                // otherwise return the same cached token.
                                GoogleAuthUtil.clearToken(LoginNewTablet.this, accessToken);
								accessToken2 = GoogleAuthUtil.getToken(LoginNewTablet.this, Plus.AccountApi.getAccountName(mGoogleApiClient),
										"oauth2:https://www.googleapis.com/auth/plus.login email");
							} catch (IOException e) {
								Log.e(TAG, e.toString());
							} catch (UserRecoverableAuthException e) {
								Log.e(TAG, e.toString());
								Intent recover = e.getIntent();
								startActivityForResult(recover, RC_SIGN_IN);
							} catch (GoogleAuthException e) {
								Log.e(TAG, e.toString());
			                }
							return accessToken2;
						}
		
						@Override
						protected void onPostExecute(String token) {
							Log.i(TAG, "Access token retrieved:" + (token != null));
							
							if (token != null) {
								// The retry task carries the parent's count plus one, which is
								// what bounds the chain above.
								new GoogleSignInTask(token, GoogleSignInTask.this.count + 1).execute();
							} else if (tokenCount > 1) {
				                try {
				                	Thread.sleep(1000);
				                } catch (InterruptedException e) {
				                	e.printStackTrace();
				                }
								// Retry resolving the sign-in error unless a connection is in progress
								if (!mGoogleApiClient.isConnecting()) {
					                mSignInClicked = true;
					                resolveSignInError();
				                }
							}
						}
		
					};
					task.execute();
				}
			} catch (SignInFailException sfE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException aE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
		
	}
	
	/**
	 * Sends the captured Facebook access token with device locale data and, on success, runs the
	 * Facebook success handler.
	 */
	private class FacebookSignInTask extends AsyncTask<Void, Void, ComSignInFacebook> {
		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignInFacebook doInBackground(Void... v) {
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			datas.getComBasicParameters().setAccess_token(access_token);
			datas.getComBasicParameters().setCountry_code(java.util.Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(java.util.Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(java.util.Locale.getDefault().toString());
			datas.sendRequest(LoginNewTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignInFacebook datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			// The flag is cleared before the response is read, so any outcome, including an
			// exception, lets the login button callback start a new attempt.
			isLoggingFacebook = false;
			try {
				datas.readResponse();
				// A recommended upgrade is only logged; sign-in continues.
				if (datas.isIs_upgrade_recommended()) {
					Log.w(TAG, ("Upgrade is recommended"));
				}
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException umE) {
				Log.e(TAG, ("Upgrade is mandatory"));
				CommonDialogActivityTablet.displayDialogWithConfirm(currentActivity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException neE) {
				Intent i = new Intent(LoginNewTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (SignInFailException sfE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (AndroidException aE) {
				LoginNewTablet.this.displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
}
