/*
 * Drives the sign-up screen. onCreate makes sure stored preferences exist, getAndDisplayViews
 * wires each input field with a clear button and keyboard handling, and the register button calls
 * doRegister. doRegister checks the fields locally and, when they pass, starts RegisterAsyncTask,
 * which encrypts the password and sends the request off the UI thread. On the expected response
 * code, handleOKSignIn stores the returned user, token and login in the application object and
 * preferences, then doSignIn starts the connected initialization task. Other outcomes map to
 * dialogs or to the connection-problem screen.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.user.CommonUser;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.common.utils.KeyboardUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.global.CJGlobal.TrackerName;
import com.jalvelia.android.init.CJInit;
import com.jalvelia.android.newproducts.common.comobjects.ComRegister;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The Class Register.
 */
public class Register extends MenuActivity
{
	private static final String TAG = "Register";

	/**
	 * Set to this in onCreate; used as the context by listeners and task callbacks, where plain
	 * this would mean the anonymous class.
	 */
	private Activity activity;
	private LinearLayout registerContainer;
	/**
	 * Clear buttons, one per input field: each is made visible by its field's text watcher and
	 * hidden again when clicked.
	 */
	private RelativeLayout remove_firstname;
	private RelativeLayout remove_lastname;
	private RelativeLayout remove_email;
	private RelativeLayout remove_password;
	private RelativeLayout remove_password_confirm;

	private EditText v_first_name;
	private EditText v_last_name;
	private EditText v_email;
	private EditText v_password;
	private EditText v_password_confirm;
	/**
	 * Loaded or created in onCreate and updated after a successful sign-up; stays null if the
	 * integrity check fails, a case handleOKSignIn covers by creating it there.
	 */
	private UserPreferences userPreferences;
	/**
	 * Application object cast from getApplication(); it supplies the data manager, the tracker and
	 * the session state written on success.
	 */
	private CJGlobal cjGlobal;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.register);
		activity = this;
		this.cjGlobal = (CJGlobal) getApplication();

		// Views and listeners are only set up when the integrity check passes; otherwise no field
		// or button gets a listener.
		if (IntegrityChecker.checkSystem(activity, this))
		{
			userPreferences = this.cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
			// Nothing stored yet: default preferences are built from the device locale, e.g.
			// fr_FR, and saved at once so later reads find them.
			if (userPreferences == null)
			{
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				// Uppercasing with Locale.US keeps the country code the same on devices whose
				// language changes case rules, such as Turkish with its dotted i.
				userPreferences.setUser_country_code(this.getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}

			getAndDisplayViews();
		}

	}

	/**
	 * Sets the title and back button, then gives each of the five fields the same pattern:
	 * keyboard handling on its editor action, a watcher that reveals its clear button, and a clear
	 * button that empties the field.
	 */
	private void getAndDisplayViews()
	{
		((TextView) findViewById(android.R.id.title)).setText(R.string.SIGN_UP);
		RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);
		menuBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);

		// Iconfont
		((TextView) findViewById(R.id.remove_cross)).setTypeface(iconfont);
		((TextView) findViewById(R.id.remove_cross_2)).setTypeface(iconfont);
		((TextView) findViewById(R.id.remove_cross_3)).setTypeface(iconfont);
		((TextView) findViewById(R.id.remove_cross_4)).setTypeface(iconfont);
		((TextView) findViewById(R.id.remove_cross_5)).setTypeface(iconfont);

		registerContainer = (LinearLayout) findViewById(R.id.registerContainer);
		// Tapping empty space in the container moves focus to the first name field and hides the
		// soft keyboard.
		registerContainer.setOnClickListener(hideKeyboard);

		v_first_name = (EditText) findViewById(R.id.first_name);
		v_first_name.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Only events that carry a KeyEvent with the enter key are consumed; when event is
				// null the action is not consumed and default handling applies.
				if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					KeyboardUtils.hideKeyboard(activity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		// The watcher uses remove_firstname, which is only assigned a few lines below; this works
		// because the watcher runs on later text changes, after this method has finished.
		v_first_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				remove_firstname.setVisibility(View.VISIBLE);
			}
		});
		remove_firstname = (RelativeLayout) findViewById(R.id.remove_firstname);
		remove_firstname.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// setText(null) fires the watcher, which makes the button visible again, so hiding
				// it must come after the clear.
				v_first_name.setText(null);
				remove_firstname.setVisibility(View.GONE);
			}
		});

		v_last_name = (EditText) findViewById(R.id.last_name);
		v_last_name.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					KeyboardUtils.hideKeyboard(activity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		v_last_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				remove_lastname.setVisibility(View.VISIBLE);
			}
		});
		remove_lastname = (RelativeLayout) findViewById(R.id.remove_lastname);
		remove_lastname.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v_last_name.setText(null);
				remove_lastname.setVisibility(View.GONE);
			}
		});

		v_email = (EditText) findViewById(R.id.register_email);
		v_email.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					KeyboardUtils.hideKeyboard(activity, getWindow());
					handled = true;
				}
				return handled;
			}
		});
		v_email.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				remove_email.setVisibility(View.VISIBLE);
			}
		});
		remove_email = (RelativeLayout) findViewById(R.id.remove_email);
		remove_email.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v_email.setText(null);
				remove_email.setVisibility(View.GONE);
			}
		});

		v_password = (EditText) findViewById(R.id.register_password);
		v_password.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Password fields react to the IME done action rather than the enter key;
				// returning false still lets the system run its own handling for the action.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					KeyboardUtils.hideKeyboard(activity, getWindow());
				}

				return false;
			}
		});
		v_password.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				remove_password.setVisibility(View.VISIBLE);
			}
		});
		remove_password = (RelativeLayout) findViewById(R.id.remove_password);
		remove_password.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v_password.setText(null);
				remove_password.setVisibility(View.GONE);
			}
		});

		v_password_confirm = (EditText) findViewById(R.id.register_password_confirm);
		v_password_confirm.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					KeyboardUtils.hideKeyboard(activity, getWindow());
				}

				return false;
			}
		});
		v_password_confirm.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				remove_password_confirm.setVisibility(View.VISIBLE);
			}
		});
		remove_password_confirm = (RelativeLayout) findViewById(R.id.remove_password_confirm);
		remove_password_confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v_password_confirm.setText(null);
				remove_password_confirm.setVisibility(View.GONE);
			}
		});

		Button registerButton = (Button) findViewById(R.id.button_register);
		registerButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
				// The event is sent before any validation, so every tap is counted, including taps
				// that fail the checks in doRegister.
				t.send(new HitBuilders.EventBuilder().setCategory("LoginUI").setAction("sign_up").setLabel("sign_up").build());
				doRegister();
			}
		});
	}

	/**
	 * Check if the user can register.
	 */
	public void doRegister()
	{
		// Reads all five fields as strings at the moment of the tap.
		String firstname = v_first_name.getText().toString();
		String lastname = v_last_name.getText().toString();
		String email = v_email.getText().toString();
		String password = v_password.getText().toString();
		String passwordConfirm = v_password_confirm.getText().toString();

		// Checks run in order and stop at the first failure, each showing one dialog: missing
		// entry, name, email format, length, password rules, then mismatch with the confirmation.
		if (email.equals("") || password.equals("") || passwordConfirm.equals(""))
		{
			displayDialog(this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
		}
		else
		{
			if (!CredentialsUtils.validateName(firstname, lastname, getString(R.string.FIRSTNAME), getString(R.string.LASTNAME)))
			{
				displayDialog(this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
			}
			else if (!CredentialsUtils.validateEmail(email))
			{
				displayDialog(this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
			}
			else
			{
				// The length is checked before the shared password rules, e.g. a five-character
				// password such as abc12 gets the too-short dialog without reaching
				// validatePasswordNewProducts.
				if (password.length() < 6)
				{
					displayDialog(this, R.string.SIGN_UP_PASSWORD_TOO_SHORT, R.string.DONE);
				}
				else if (!CredentialsUtils.validatePasswordNewProducts(password, getString(R.string.PASSWORD)))
				{
					displayDialog(this, R.string.PASSWORD_TOO_SHORT, R.string.DONE);
				}
				else if (!password.equals(passwordConfirm))
				{
					displayDialog(this, R.string.USER_SIGNUP_PASSWORDS_DIFFER, R.string.DONE);
				}
				else
				{
					// Only after every check passes is the user built, with the device locale
					// string such as en_US, and handed to the background task.
					CommonUser user = new CommonUser();
					user.setFirstname(firstname);
					user.setLastname(lastname);
					user.setEmail(email);
					user.setPassword(password);
					user.setLocale_code(Locale.getDefault().toString());
					new RegisterAsyncTask(user).execute();
				}
			}
		}
	}

	/**
	 * When the registration is done, save information to the user
	 */
	private void handleOKSignIn(ComRegister signInDatas)
	{
		// The application object receives the returned user, the token, the user id as a decimal
		// string and the online flag.
		ClientUser clientUser = signInDatas.getComBasicResponse().getUser();
		cjGlobal.setUser(clientUser);
		cjGlobal.setAuthenticationToken(signInDatas.getComBasicResponse().getToken());
		cjGlobal.setAuthenticationUserCjid(Integer.toString(clientUser.getCjid()));
		cjGlobal.setOnline(true);

		// Covers the case where onCreate did not create preferences, using the same defaults as
		// there.
		if (userPreferences == null)
		{
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(this.getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}

		userPreferences.setUid(clientUser.getCjid());
		userPreferences.setApi_access_token(signInDatas.getComBasicResponse().getToken());
		userPreferences.setLogin(clientUser.getEmail());
		// The password saved here is the plain text still in the password field, not the encrypted
		// value sent to the server.
		userPreferences.setPassword(v_password.getText().toString());
		// The locale is rebuilt as language_country from the codes held in the response object's
		// parameters, e.g. fr and FR give fr_FR, replacing the default set earlier.
		String localeCode = signInDatas.getComBasicParameters().getLanguage_code() + "_" + signInDatas.getComBasicParameters().getCountry_code();
		userPreferences.setLocale_code(localeCode);
		// Saved again so that the uid, token, login and locale persist before initialization
		// starts.
		cjGlobal.getDataManager().savePreferences(userPreferences);

		doSignIn();
	}

	/**
	 * When you have the user, proceed with the initialization
	 */
	private void doSignIn()
	{
		// InitConnectedTask is an inner class, so a CJInit instance is needed to create it; it
		// gets the application object, the base context and this activity.
		CJInit init = new CJInit();
		CJInit.InitConnectedTask task = init.new InitConnectedTask(cjGlobal, getBaseContext(), this);
		task.execute();
	}

	/**
	 * Performs the register request to the server
	 */
	private class RegisterAsyncTask extends AsyncTask<Void, Void, ComRegister>
	{
		/**
		 * The password is copied out of user at construction and encrypted later in
		 * doInBackground.
		 */
		CommonUser user;
		String password;

		RegisterAsyncTask(CommonUser user)
		{
			this.user = user;
			this.password = user.getPassword();
		}

		/**
		 * Runs on the UI thread before the request; an error showing the waiting dialog is
		 * ignored, so the request still goes ahead.
		 */
		protected void onPreExecute()
		{
			try
			{
				waitingDialog.show();
			}
			catch (Exception e)
			{
			}
		}

		protected ComRegister doInBackground(Void... params)
		{
			// If encryption throws, the error is logged and the empty string is sent as the
			// password.
			String safePassword = "";
			try
			{
				safePassword = Encryptor.encryptPasswordWithAES128(this.password);
			}
			catch (Exception e)
			{
				Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
				e.printStackTrace();
			}

			// Country, language and locale come from the device default, e.g. FR, fr and fr_FR.
			// The request is sent here on the worker thread, and the response is parsed later in
			// onPostExecute.
			ComRegister datas = new ComRegister(cjGlobal);
			datas.getComBasicParameters().setEmail(user.getEmail());
			datas.getComBasicParameters().setPassword(safePassword);
			datas.getComBasicParameters().setFirstname(user.getFirstname());
			datas.getComBasicParameters().setLastname(user.getLastname());
			datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			datas.getComBasicParameters().setLanguage_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setLocale_code(Locale.getDefault().toString());
			datas.sendRequest(Register.this);

			return datas;
		}

		protected void onPostExecute(ComRegister datas)
		{
			try
			{
				// Dismissing first removes the waiting dialog whatever the outcome below; a
				// failure while dismissing is ignored.
				waitingDialog.dismiss();
			}
			catch (Exception e)
			{
			}

			try
			{
				datas.readResponse();
				// Success means the response code equals the one the request object expects; any
				// other code shows the same dialog as a taken email.
				if (datas.getResponseCode() == datas.getExpectedResponseCode())
				{
					handleOKSignIn(datas);
				}
				else
				{
					displayDialog(activity, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
				}
			}
			catch (UpgradeMandatoryException e)
			{
				Log.e(TAG, "Upgrade is mandatory");
				// Confirming this dialog runs goToAndroidMarket, which opens the store page.
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			}
			catch (NetworkErrorException e)
			{
				// A network failure opens ConnectionProblem on top of this screen.
				Intent i = new Intent(Register.this, ConnectionProblem.class);
				startActivity(i);
			}
			catch (InvalidEmailException e)
			{
				displayDialog(activity, R.string.EMAIL_NOT_VALID, R.string.DONE);
			}
			catch (EmailAlreadyTakenException e)
			{
				displayDialog(activity, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
			}
			catch (AndroidException e)
			{
				// Any remaining AndroidException shows the service-unavailable dialog.
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Simply hide the soft keyboard
	 */
	private OnClickListener hideKeyboard = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Focus moves to the first name field before the keyboard is hidden; any failure is
			// only logged.
			try
			{
				v_first_name.requestFocus();
				KeyboardUtils.hideKeyboard(activity, getWindow());
			}
			catch (Exception e)
			{
				Log.w(TAG, "Couldn't hide keyboard");
			}
		}
	};

	/**
	 * When you want to go to the android store
	 */
	private DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Log.w(TAG, "GO TO ANDROID MARKET");
			final String PNAME = "com.jalvelia.android.view";
			// Builds a market: details link for the fixed package name and opens it with
			// ACTION_VIEW, letting the system pick the store app.
			Uri marketUri = Uri.parse("market://details?id=" + PNAME);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			startActivity(marketIntent);
		}
	};
}
