/*
 * Signs a user in on a tablet through Facebook or Google+, exchanges the provider token for an
 * account session with the app's server, stores the reply in the application-wide CJGlobal and the
 * saved UserPreferences, then starts the connected initialisation task. Facebook session events
 * arrive through UiLifecycleHelper and StatusCallback objects, which request the Graph user and
 * start FacebookSignInTask. Google events arrive through the GoogleApiClient callbacks, which
 * fetch an OAuth token in a background task and hand it to GoogleSignInTask. The flags
 * isLoggingFacebook, mSignInClicked and mIntentInProgress and the counter tokenCount are shared
 * across these callbacks and tasks. They block duplicate attempts and choose between retrying, a
 * resolution screen or an error dialog.
 */
package com.jalvelia.android.view.tablet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jalvelia.android.R;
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

/**
 * The activity is its own GoogleApiClient listener, so onConnected, onConnectionSuspended and
 * onConnectionFailed below receive the events of mGoogleApiClient.
 */
public class LoginActivityTablet extends TabletActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private final static String TAG = "LoginTabletActivity";

	/*
	 * Google Plus
	 */
	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;
	/* Client used to interact with Google APIs. */
	protected GoogleApiClient mGoogleApiClient;
	/* A flag indicating that a PendingIntent is in progress and prevents us from starting further intents. */
	protected boolean mIntentInProgress;
	/* Store the connection result from onConnectionFailed callbacks so that we can resolve them when the user clicks sign-in. */
	protected ConnectionResult mConnectionResult;
	/* Whether the user asked to sign in with Google. */
	protected boolean mSignInClicked;
	/**
	 * Counts Google token fetches since the last reset in onCreate, onResume or a successful
	 * server sign-in. If the first fetch fails, the count is 1 and the failure dialog shows unless
	 * recovery started. If a second fetch fails, the count is 2, the task sleeps 1000 ms and the
	 * resolution flow reopens instead.
	 */
	private int tokenCount = 0;

	/*
	 * Variables
	 */
	private CJGlobal cjGlobal;
	private UserPreferences userPreferences;
	/**
	 * Holds this activity so inner tasks and listeners can pass it as the dialog owner.
	 */
	private TabletActivity activity;
	/**
	 * Facebook token copied from the session just before FacebookSignInTask starts; the task reads
	 * it on its background thread.
	 */
	private String access_token;
	/**
	 * Facebook SDK helper, built with `callback`, not callbackFacebook; every lifecycle override
	 * below forwards to it.
	 */
	private UiLifecycleHelper uiHelper;
	/* used to not start the facebook task if we already did*/
	private boolean isLoggingFacebook;

	@Override
	public void onCreate(Bundle savedInstanceState, int resource) {
		super.onCreate(savedInstanceState, resource);
		cjGlobal = ((CJGlobal)getApplication());
		activity = this;

		// The helper needs the saved state here to restore a pending Facebook session.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		isLoggingFacebook = false;
		
		// The Google client is only built on Gingerbread or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Initialize the Google sign in
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.addScope(Plus.SCOPE_PLUS_PROFILE).build();
		}
		
		// Check that the system is ok to run the application
		if (IntegrityChecker.checkSystem(this, this)) {
			// Retrieve User preferences
			userPreferences = cjGlobal.getDataManager().getPreferences();

			// If we did not have any data saved in the shared preferences, we
			// create a display a new preference object
			if (userPreferences == null) {
				userPreferences = new UserPreferences();
				// With a default locale of English (US), the stored locale code is "en_US".
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(
						userPreferences).toUpperCase());
				// Saved at once, so the next launch finds preferences in storage.
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}
			
			tokenCount = 0;
		}
	}

	@Override
	public void onResume() {
		// Each return to this screen restarts the Google attempt count, so the first failed fetch
		// after a resume shows the dialog instead of retrying.
		tokenCount = 0;
		super.onResume();
		Session session = Session.getActiveSession();
		// An already opened or closed Facebook session is only logged here; sign-in itself is
		// started elsewhere.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}
	
	/**
	 * Unlike the status callbacks, this skips the Graph user request and the isLoggingFacebook
	 * check, and it also starts the task for a closed session with that session's token.
	 */
	protected void launchFacebookSigninTask() {
		Session.getActiveSession();
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			access_token = session.getAccessToken();
			new FacebookSignInTask().execute();
		}
	}

	/**
	 * Update CJGlobal and the userPreferences objects and save the session
	 * @param signInDatas
	 */
	private void handleOKSignIn(ComSignInFacebook signInDatas) {
		// CJGlobal is filled first, so the user counts as online before preferences are written
		// and initialisation starts.
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse()
				.getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser
				.getCjid()));
		cjGlobal.setOnline(true);

		// userPreferences is null here when the integrity check failed in onCreate.
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(
					userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas
				.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// The account is reached through Facebook, so no password is kept; the Facebook token goes
		// into access_token, unlike the Google variant.
		userPreferences.setPassword("");
		userPreferences.setAccess_token(signInDatas
				.getComBasicParameters().getAccess_token());
		
		// The server's locale replaces the device locale only when the server sends one.
		if (clientUser.getLocale_code() != null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);

		// The guard is cleared again before initialisation, so a later Facebook open event may
		// start a new sign-in.
		isLoggingFacebook = false;
		doSignIn();
	}

	/**
	 * Launch the Login task
	 */
	protected void lauchGoogleSigninTask(String access_token) {
		// Count 0 starts the invalid-token retry chain of GoogleSignInTask.
		new GoogleSignInTask(access_token, 0).execute();
	}

	/**
	 * Update CJGlobal and the userPreferences objects and save the session
	 * @param signInDatas
	 */
	private void handleOKSignIn(ComSignInGooglePlus signInDatas) {
		// Same steps as the Facebook variant, except that the Google token is stored through
		// setGoogle_oAuth_token and isLoggingFacebook is left unchanged.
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
			userPreferences.setUser_country_code(getUserCountryCode(
					userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas
				.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword("");
		userPreferences.setGoogle_oAuth_token(signInDatas
				.getComBasicParameters().getAccess_token());
		if (clientUser.getLocale_code() != null) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	private void doSignIn() {
		
		// When login was opened from search results or an ad detail, this activity's intent gets
		// an action plus the current search keywords and location. InitConnectedTask receives this
		// activity, so the pending save can follow the sign-in.
		if(cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.RESULTS)
		{
			getIntent().putExtra("action", "save-alert");
			getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
			getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		}
		else if(cjGlobal.getFacebookLoginActivity() == NPGlobal.FacebookLogin.DETAIL)
		{
			getIntent().putExtra("action", "save-ad");
			getIntent().putExtra("data", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
			getIntent().putExtra("data-extend", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		}
		
		CJInit init = new CJInit();
		CJInit.InitConnectedTask task;
		// An inner class instance needs an enclosing CJInit, hence the init.new syntax.
		task = init.new InitConnectedTask(cjGlobal, getBaseContext(),this);
		task.execute();
	}
	
	// Facebook

	protected Session.StatusCallback callbackFacebook = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// we don't call the on sessionstatechange method like base but just
			// the needed code

			if (session.isOpened() && !isLoggingFacebook) {
				Log.i(TAG, "Access Token received");
				
				// The flag is set before the Graph request so repeated open-session callbacks
				// start only one FacebookSignInTask. It is cleared again when the attempt ends,
				// whether or not the sign-in succeeds.
				isLoggingFacebook = true;
				try {
					// A failure to show the dialog is ignored, so sign-in goes on without it.
					waitingDialog.show();
				} catch (Exception e) {
				}
				setEventTracker("login_facebook");

				access_token = session.getAccessToken();
				// The Graph request runs asynchronously. Only a non-null user starts the server
				// task; a null user clears the guard so a later open event can try again.
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {

							Log.i(TAG, "User ID " + user.getId());
							Log.i(TAG, "Email " + user.asMap().get("email"));

							new FacebookSignInTask().execute();
						} else {
							isLoggingFacebook = false;
						}
					}
				}).executeAsync();
			}
		}
	};
	
	/**
	 * Runs on every opened-session event whatever isLoggingFacebook holds; when the Graph user is
	 * null, the flag is not reset here.
	 */
	protected Session.StatusCallback callbackFacebookAlert = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// we don't call the on sessionstatechange method like base but just
			// the needed code

			if (session.isOpened()) {
				Log.i(TAG, "Access Token received");
				
				isLoggingFacebook = true;
				
				try {
					waitingDialog.show();
				} catch (Exception e) {
				}
				setEventTracker("login_facebook");

				access_token = session.getAccessToken();
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {

							Log.i(TAG, "User ID " + user.getId());
							Log.i(TAG, "Email " + user.asMap().get("email"));

							new FacebookSignInTask().execute();
						}
					}
				}).executeAsync();
			}
		}
	};

	/* Brings the user back to the job search screen */
	private DialogInterface.OnClickListener goToHome = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent i = new Intent(LoginActivityTablet.this, JobSearchTablet.class);
			// CLEAR_TOP removes the activities above an existing JobSearchTablet in the task, so
			// the user lands back on that screen.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};
	
	/**
	 * The request is built and sent on a background thread; the reply is parsed on the UI thread
	 * in onPostExecute.
	 */
	private class FacebookSignInTask extends
	AsyncTask<Void, Void, ComSignInFacebook> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ComSignInFacebook doInBackground(Void... v) {
			// With default locale en_US, the request gets country "US", language "en" and device
			// locale "en_US".
			ComSignInFacebook datas = new ComSignInFacebook(cjGlobal);
			datas.getComBasicParameters().setAccess_token(access_token);
			datas.getComBasicParameters().setCountry_code(
					Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(
					Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());
			// doInBackground cannot throw the checked sign-in exceptions; they surface from
			// readResponse in onPostExecute.
			datas.sendRequest(LoginActivityTablet.this);

			return datas;
		}

		@Override
		protected void onPostExecute(ComSignInFacebook datas) {
			// The guard is cleared before parsing, so success and every error both allow a new
			// Facebook attempt.
			isLoggingFacebook = false;
			try {
				// readResponse throws for a failed sign-in; each exception below maps to its own
				// screen or dialog, and AndroidException, caught last, shows the generic
				// unavailable message.
				datas.readResponse();
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivityTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						goToAndroidMarket);
			} catch (NetworkErrorException e) {
				// Network failures open a separate connection-problem screen instead of a dialog.
				Intent i = new Intent(LoginActivityTablet.this,
						ConnectionProblemTablet.class);
				startActivity(i);
			} catch (SignInFailException e) {
				displayDialog(activity,
						R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);
			} catch (DatabaseMaintenanceException e) {
				displayDialog(activity,
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {

				displayDialog(activity,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Logs changes of the Facebook session state
	 * @param session
	 * @param state
	 * @param exception
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only logs; sign-in for an opened session is left to the status callbacks.
		if (state.isOpened() && !isLoggingFacebook) {
			Log.i(TAG, "Logged in...");

			// The Facebook callback will handle that

		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}
	

	/**
	 * Each lifecycle override below calls the superclass first, then forwards the same event to
	 * uiHelper so the Facebook SDK can track the session.
	 */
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
	
	/**
	 * Registered with uiHelper in onCreate; while a Facebook sign-in runs, state changes are not
	 * forwarded to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if(!isLoggingFacebook)
				onSessionStateChange(session, state, exception);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Facebook login results reach uiHelper whatever the request code; only RC_SIGN_IN results
		// then drive the Google client.
		uiHelper.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == RC_SIGN_IN) {
			// A cancelled resolution or recovery drops the click, so the next onConnected will not
			// fetch a token.
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			// connect is only called if the client is not already connecting.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}

			// Example: the first fetch throws UserRecoverableAuthException with tokenCount 1, and
			// the user approves. The RESULT_OK result sets the click flag and reconnects, so
			// onConnected fetches a fresh token.
			if (tokenCount > 0 && responseCode == RESULT_OK) {
				mSignInClicked = true;
				mGoogleApiClient.connect();
			}
		}
	}

	// GOOGLE
	
	@Override
	public void onStart() {
		super.onStart();
		// Connected on each start and disconnected in onStop, so a connection lasts only while the
		// activity is visible.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Errors from a dialog that is not showing are ignored.
			waitingDialog.dismiss();
		} catch (Exception e) {
		}
		
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// We've resolved any connection errors. mGoogleApiClient can be used to
		// access Google APIs on behalf of the user.

		if (!mSignInClicked) {
			// Without a click, the connection is not used for sign-in. Before any token fetch, the
			// default account is cleared, and the client reconnects so onConnectionFailed can
			// store a fresh result for resolveSignInError.
			if (tokenCount == 0) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			}
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		} else {

			// The click is consumed here, so a later connection without a new click does not fetch
			// again.
			mSignInClicked = false;

			// An already signed-in user is not signed in a second time.
			if (!cjGlobal.isOnline()) {

				setEventTracker("login_google");

				// The token is retrieved off the main thread
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					private boolean recoveryStarted;

					protected void onPreExecute() {

						try {
							waitingDialog.show();
						} catch (Exception e) {
						}
					}

					protected String doInBackground(Void... params) {
						String token = null;
						try {

							// The count rises before the fetch, so it includes the current
							// attempt.
							tokenCount++;
							token = GoogleAuthUtil.getToken(LoginActivityTablet.this,
									Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:https://www.googleapis.com/auth/plus.login email");

						} catch (IOException e) {
							Log.e(TAG, e.toString());
						} catch (UserRecoverableAuthException e) {
							Log.e(TAG, e.toString());
							// The recovery screen reports back to onActivityResult under
							// RC_SIGN_IN; recoveryStarted stops onPostExecute from also showing
							// the failure dialog.
							Intent recover = e.getIntent();
							recoveryStarted = true;
							startActivityForResult(recover, RC_SIGN_IN);
						} catch (GoogleAuthException authEx) {
							// This is may be unrecoverable
							Log.e(TAG, authEx.toString());
						}

						// From the second attempt on, a failed fetch waits one second before
						// onPostExecute reopens the resolution flow.
						if (token == null && tokenCount > 1) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						return token;
					}

					protected void onPostExecute(String accessToken) {

						Log.i(TAG, "Access token retrieved:" + (accessToken != null));
						if (accessToken != null) {
							new GoogleSignInTask(accessToken, 0).execute();
						} else {

							// With tokenCount 2 and the client idle, the stored ConnectionResult
							// is resolved again; with tokenCount 1 and no recovery screen, the
							// failure dialog shows.
							if (tokenCount > 1) {
								if (!mGoogleApiClient.isConnecting()) {
									mSignInClicked = true;
									resolveSignInError();
								}
							} else if (!recoveryStarted) {
								showTokenFailure();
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
		// The client reconnects at once after a suspension.
		mGoogleApiClient.connect();
	}

	/**
	 * A token fetch failed with no recovery screen to wait for: the waiting dialog closes and the
	 * user is told the service is unavailable.
	 */
	private void showTokenFailure() {
		try {
			waitingDialog.dismiss();
		} catch (Exception e) {
		}
		displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
	}

	/**
	 * Needs mConnectionResult from onConnectionFailed. It starts that result's resolution screen,
	 * and mIntentInProgress keeps onConnectionFailed from replacing the result meanwhile. Without
	 * a resolution nothing happens.
	 */
	protected void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {

				// The intent was canceled before it was sent.
				// Return to the default state and attempt to connect to get an
				// updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// if we're not already resolving a connection failure, store the result
		// and resolve the error
		if (!mIntentInProgress) {
			// A new result is kept only while no resolution is in flight; it is resolved at once
			// only after a sign-in click.
			mConnectionResult = result;

			if (mSignInClicked) {
				resolveSignInError();
			}
		}
	}

	/**
	 * count is the number of invalid-token retries already made in this chain, starting at 0.
	 */
	private class GoogleSignInTask extends
	AsyncTask<Void, Void, ComSignInGooglePlus> {
		String accessToken;
		int count;

		public GoogleSignInTask(String accessToken, int count) {
			this.accessToken = accessToken;
			this.count = count;
		}

		protected void onPreExecute() {
		}

		@Override
		protected ComSignInGooglePlus doInBackground(Void... v) {
			ComSignInGooglePlus datas = new ComSignInGooglePlus(cjGlobal);
			datas.getComBasicParameters().setAccess_token(accessToken);
			datas.getComBasicParameters().setCountry_code(
					Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(
					Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(
					Locale.getDefault().toString());
			datas.sendRequest(LoginActivityTablet.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSignInGooglePlus datas) {
			try {
				// The wait ends with any server reply, so the dialog is dismissed before the
				// result is examined.
				waitingDialog.dismiss();
			} catch (Exception e) {
			}

			try {
				datas.readResponse();
				// The attempt counter resets only on a successful server sign-in.
				tokenCount = 0;
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivityTablet.displayDialogWithConfirm(activity,
						R.string.UPGRADE_MANDATORY, R.string.OK,
						goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(LoginActivityTablet.this,
						ConnectionProblemTablet.class);
				startActivity(i);
			} catch (InvalidTokenException e) {

				// Example: a rejected token with count 0 retries with count 1, then count 2. A
				// third rejection with count 2 shows the invalid-session dialog, so at most three
				// server requests are made.
				if (count >= 2) {
					// to prevent an infinite loop
					CommonDialogActivityTablet.displayDialogWithConfirm(
							activity, R.string.LOGIN_GOOGLE_INVALID_SESSION,
							R.string.OK, goToHome);
				} else {

					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
						private boolean recoveryStarted;

						protected void onPreExecute() {

							try {
								waitingDialog.show();
							} catch (Exception e) {
							}
						}

						protected String doInBackground(Void... params) {
							String token = null;
							try {

								// The rejected token is cleared from the Google cache so that
								// getToken returns a new token instead of the same cached one.
								GoogleAuthUtil.clearToken(LoginActivityTablet.this,
										accessToken);
								token = GoogleAuthUtil.getToken(LoginActivityTablet.this,
										Plus.AccountApi
										.getAccountName(mGoogleApiClient),
										"oauth2:https://www.googleapis.com/auth/plus.login email");

							} catch (IOException e) {
								Log.e(TAG, e.toString());
							} catch (UserRecoverableAuthException e) {
								Log.e(TAG, e.toString());
								Intent recover = e.getIntent();
								recoveryStarted = true;
								startActivityForResult(recover, RC_SIGN_IN);
							} catch (GoogleAuthException authEx) {
								// This is may be unrecoverable
								Log.e(TAG, authEx.toString());
							}

							// tokenCount is not raised in this task; it keeps the value from the
							// onConnected fetch.
							if (token == null && tokenCount > 1) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							return token;
						}

						protected void onPostExecute(String accessToken) {

							Log.i(TAG, "Access token retrieved:" + (accessToken != null));
							if (accessToken != null) {
								// Each server retry increments count, and the check above ends the
								// chain at 2.
								new GoogleSignInTask(accessToken, count + 1)
								.execute();
							} else {
								if (tokenCount > 1) {
									if (!mGoogleApiClient.isConnecting()) {
										mSignInClicked = true;
										resolveSignInError();
									}
								} else if (!recoveryStarted) {
									showTokenFailure();
								}
							}
						}
					};
					task.execute();
				}
			} catch (SignInFailException e) {
				displayDialog(activity,
						R.string.INVALID_EMAIL_OR_PASSWORD, R.string.OK);

			} catch (DatabaseMaintenanceException e) {
				displayDialog(activity,
						R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {

				displayDialog(activity,
						R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
	}
	
	/**
	 * Discriminate the event tracker here for all Login
	 * 
	 * @param label
	 *            for discrimination based on way of login
	 */
	private void setEventTracker(String label) {
		if(cjGlobal.getFacebookLoginActivity() ==  NPGlobal.FacebookLogin.RESULTS)
		{
			// Get tracker.
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder()
			.setCategory("SearchResultsUI")
			.setAction("save_alert")
			.setLabel(label)
			.build());
		}
		else
			if(cjGlobal.getFacebookLoginActivity() ==  NPGlobal.FacebookLogin.DETAIL)
			{
				// Get tracker.
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				// Build and send an Event.
				t.send(new HitBuilders.EventBuilder()
				.setCategory("AdViewUI")
				.setAction("save_ad")
				.setLabel(label)
				.build());
			}
			else
			{
				// Get tracker.
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				// Build and send an Event.
				t.send(new HitBuilders.EventBuilder()
				.setCategory("LoginUI")
				.setAction(label)
				.setLabel(label)
				.build());

			}
	}

}
