/*
 * Sign-in screen: it collects an email and password, checks them locally, then sends them from a
 * background task. On success it stores the returned user and token in the application object and
 * in saved preferences, then runs the connected initialisation. The screen is built only when
 * IntegrityChecker.checkSystem returns true, and default preferences are created from the device
 * locale if none are saved yet. A tap on the login button records an analytics event and calls
 * doLogin, which starts LoginAsyncTask. Its onPostExecute turns each exception from readResponse
 * into a dialog or screen, or else calls handleOKSignIn, which ends in doSignIn.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class SignIn extends MenuActivity {

	private static final String TAG = "SignIn";
	/**
	 * Set in getAndDisplayViews and read by the listeners, doLogin and handleOKSignIn; they stay
	 * null when the integrity check in onCreate fails.
	 */
	private EditText edit_email, edit_password;
	private RelativeLayout remove_email, remove_password;
	private LinearLayout loginContainer;
	/**
	 * Loaded or created in onCreate, then filled with the login result and saved again in
	 * handleOKSignIn.
	 */
	private UserPreferences userPreferences;

	/**
	 * Kept so the anonymous listeners and the inner task can pass the screen where `this` would
	 * mean the listener or task itself.
	 */
	private Activity activity;
	private CJGlobal cjGlobal;

	/**
	 * Shared by the background container: focus moves to the email field before the keyboard is
	 * hidden, so the tapped field loses it, and any exception is only logged as a warning so a
	 * background tap cannot crash the screen.
	 */
	private View.OnClickListener hideKeyboard = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				edit_email.requestFocus();

				KeyboardUtils.hideKeyboard(activity, getWindow());

			} catch (Exception e) {
				Log.w("SignIn", "Couldn't hide keyboard");
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.signin);
		this.selectRowMenu(R.id.menuSignIn);
		activity = this;

		cjGlobal = (CJGlobal) getApplication();
		// All views, listeners and preference defaults below are set up only when this check
		// passes.
		if (IntegrityChecker.checkSystem(this, this)) {

			/* Title */
			TextView title = (TextView) findViewById(android.R.id.title);

			title.setText(R.string.SIGNIN);
			RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);

			// the left button closes this screen
			menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.remove_cross)).setTypeface(iconfont);
			((TextView) findViewById(R.id.remove_cross_2)).setTypeface(iconfont);

			/* Preferences management */
			userPreferences = cjGlobal.getDataManager().getPreferences();
			// On a first run with no saved preferences, a new record gets the default locale
			// string and an upper-cased country code, and is saved at once; Locale.US keeps the
			// upper-casing free of locale-specific case rules.
			if (userPreferences == null) {
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}

			getAndDisplayViews();
		}
	}

	/**
	 * Finds the form views and attaches their listeners; called only from onCreate after the
	 * integrity check.
	 */
	private void getAndDisplayViews() {

		loginContainer = (LinearLayout) findViewById(R.id.loginContainer);
		loginContainer.setOnClickListener(hideKeyboard);

		edit_email = (EditText) findViewById(R.id.login_email);
		edit_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME Done action or a hardware Enter key hides the keyboard; the event
				// can be null for IME actions, so it is checked before use.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					KeyboardUtils.hideKeyboard(activity, getWindow());
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		edit_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including one that empties the field, shows the clear button; only a
				// tap on that button hides it again.
				remove_email.setVisibility(View.VISIBLE);
			}
		});

		remove_email = (RelativeLayout) findViewById(R.id.remove_email);
		remove_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText fires afterTextChanged, which makes the button visible, so hiding it
				// must come after this call.
				edit_email.setText(null);
				remove_email.setVisibility(View.GONE);
			}
		});

		edit_password = (EditText) findViewById(R.id.login_password);
		edit_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					KeyboardUtils.hideKeyboard(activity, getWindow());
				}
				return false;
			}
		});

		edit_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				remove_password.setVisibility(View.VISIBLE);
			}
		});

		remove_password = (RelativeLayout) findViewById(R.id.remove_password);
		remove_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As for the email field, the hide must follow setText or the watcher would show
				// the button again.
				edit_password.setText(null);
				remove_password.setVisibility(View.GONE);
			}
		});

		RelativeLayout forgot_password_button = (RelativeLayout) findViewById(R.id.forgot_password_button);
		forgot_password_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SignIn.this, ForgotPassword.class);
				startActivity(i);
			}
		});

		// Each tap sends the analytics event before validation, so rejected attempts are counted
		// too.
		Button login_button = (Button) findViewById(R.id.button_login);
		login_button.setVisibility(View.VISIBLE);
		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);

				t.send(new HitBuilders.EventBuilder().setCategory("LoginUI").setAction("sign_in").setLabel("sign_in").build());
				doLogin();
			}
		});
	}

	/**
	 * Both checks must pass, and the password check also gets the localized PASSWORD label; if
	 * either fails, the same invalid-email dialog is shown and no task starts.
	 */
	public void doLogin() {
		String email = edit_email.getText().toString();
		String password = edit_password.getText().toString();
		if (CredentialsUtils.validateEmail(email) && CredentialsUtils.validatePassword(password, getString(R.string.PASSWORD))) {
			new LoginAsyncTask(email, password).execute();
		} else {
			displayDialog(this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.OK);
		}
	}

	/**
	 * Handle a successful answer to the ComSignIn: store the user and token
	 * globally, save the user id, token, login and password in the
	 * preferences, then start the connected initialisation.
	 * 
	 * @param signInDatas
	 *            instance of ComSignIn
	 */
	private void handleOKSignIn(ComSignIn signInDatas) {
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();

		// The user, token, numeric id (as a decimal string) and online flag go into the
		// application object before anything is saved.
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);

		// Same fallback as in onCreate, for when preferences are still null at this point.
		if (userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		// The user id, token and login from the response overwrite the saved values; the server's
		// locale replaces the stored one only when the response has one.
		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		userPreferences.setPassword(edit_password.getText().toString());

		if (null != clientUser.getLocale_code()) {
			userPreferences.setLocale_code(clientUser.getLocale_code());
		}

		// A single save after all fields are set, before doSignIn starts initialisation.
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	/**
	 * Run the initialisation task for a connected user.
	 */
	private void doSignIn() {

		CJInit init = new CJInit();

		// InitConnectedTask is an inner class of CJInit, so it is built from an instance with the
		// `init.new` form.
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);

		task.execute();

	}

	/**
	 * Encrypts the password and sends the request off the UI thread, showing the waiting dialog
	 * around the work, then handles the response on the UI thread.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, ComSignIn> {

		String asyncEmail = "";
		String asyncPassword = "";

		LoginAsyncTask(String emailDatas, String passDatas) {
			this.asyncEmail = emailDatas;
			this.asyncPassword = passDatas;
		};

		@Override
		protected void onPreExecute() {
			try {
				// Errors from showing or dismissing the dialog are swallowed so the login itself
				// still goes ahead.
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComSignIn doInBackground(Void... v) {

			String safePassword = "";

			try {
				// If encryption throws, the error is logged and safePassword keeps its initial
				// value, which is still sent below.
				safePassword = Encryptor.encryptPasswordWithAES128(this.asyncPassword);
			} catch (Exception e) {
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}

			ComSignIn datas = new ComSignIn(cjGlobal);
			datas.getComBasicParameters().setEmail(this.asyncEmail);
			// The encrypted text is lower-cased with a fixed locale, so the device locale cannot
			// change what is sent.
			datas.getComBasicParameters().setPassword(safePassword.toLowerCase(Locale.UK));

			// Only sends; the response is read and checked in onPostExecute.
			datas.sendRequest(SignIn.this);

			return datas;
		}

		@Override
		protected void onPostExecute(ComSignIn datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}

			try {
				// readResponse throws for each error case, so handleOKSignIn runs only when it
				// returns normally.
				datas.readResponse();
				handleOKSignIn(datas);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e) {
				// Show connection problem screen
				Intent i = new Intent(SignIn.this, ConnectionProblem.class);
				startActivity(i);
			} catch (InvalidEmailException e) {
				displayDialog(activity, R.string.USER_SIGNIN_ERROR_INVALID_EMAIL_OR_PASSWORD, R.string.DONE);
			} catch (DatabaseMaintenanceException e) {
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}

	}
}
