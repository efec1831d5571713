/*
 * Lets a user ask for a password reset email: the screen checks the typed address locally, sends
 * it to the server on a background task, and reports the outcome in dialogs. onCreate wires the
 * views only when IntegrityChecker.checkSystem passes, so every listener expects cjGlobal and the
 * view fields to be set. The send button logs an analytics event and calls sendForgottenPassword.
 * That method either shows an invalid-email dialog or starts ForgotPasswordAsyncTask. The task's
 * onPostExecute turns the server reply or its exception into a success dialog leading to SignIn, a
 * connection problem screen, an upgrade prompt or an error message.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.jalvelia.android.newproducts.common.comobjects.ComForgottenPassword;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ForgotPassword extends MenuActivity {

	private static final String TAG = "ForgotPassword";

	private Activity activity;

	private LinearLayout forgot_layout;
	private EditText v_forgot;
	private RelativeLayout forgot_remove;

	private CJGlobal cjGlobal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.forgot_password);

		activity = this;

		// When the check fails, no listener is attached and cjGlobal stays null.
		if( IntegrityChecker.checkSystem(activity, this) ) {
			cjGlobal = (CJGlobal) getApplication();

			getAndDisplayViews();
		}
	}

	private void getAndDisplayViews() {
		// Set title.
		((TextView) findViewById(android.R.id.title)).setText(getString(R.string.PASSWORD_PLACEHOLDER));
		// Back button.
		RelativeLayout menuBtn = (RelativeLayout) findViewById( R.id.leftButton);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
		// End button back.

		//find remove icon
		((TextView) findViewById(R.id.remove_cross)).setTypeface(iconfont);

		forgot_layout = (LinearLayout) findViewById(R.id.forgot_layout);
		forgot_layout.setOnClickListener( hideKeyboard );

		v_forgot = (EditText) findViewById(R.id.forgot_email);
		v_forgot.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Only an Enter key event is consumed here. Calls with no KeyEvent or with another
				// key return false, so the editor's default handling runs for them.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					KeyboardUtils.hideKeyboard(activity, getWindow());
					handled = true;
				}
				return handled; 
			}
		});

		// Any edit shows the clear icon again. forgot_remove is only assigned further down, which
		// works because the watcher first fires after getAndDisplayViews has returned.
		v_forgot.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				forgot_remove.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		forgot_remove = (RelativeLayout) findViewById(R.id.remove_email);
		forgot_remove.setOnClickListener( new View.OnClickListener () {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which makes the icon visible again.
				// Hiding it must therefore come after the clear, or the icon would stay shown on
				// an empty field.
				v_forgot.setText(null);
				forgot_remove.setVisibility(View.GONE);
			}
		});

		Button mForgotButton = (Button) findViewById(R.id.forgot_password_button);
		mForgotButton.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("LoginUI")
				.setAction("send_password")
				.setLabel("send_password")
				.build());
				sendForgottenPassword();
			}
		});

	}

	/** Hide keyboard onClickListener. */
	private View.OnClickListener hideKeyboard = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Focus moves to the email field before the keyboard is hidden. A failure is only
			// logged, so a tap on the background cannot crash the screen through this listener.
			try {
				v_forgot.requestFocus();
				KeyboardUtils.hideKeyboard(activity, getWindow());
			}
			catch (Exception e) {
				android.util.Log.w(TAG,"Couldn't hide keyboard");
			}
		}
	};

	/** Send forgotten password. */
	public void sendForgottenPassword() {
		String email = v_forgot.getText().toString();
		// The address is checked locally first. Only a valid one reaches the network; otherwise a
		// dialog reports the error and nothing is sent.
		if (!CredentialsUtils.validateEmail(email)) {
			displayDialog(this, R.string.USER_SIGNIN_ERROR_INVALID_EMAIL_OR_PASSWORD, R.string.OK);
		} else {
			new ForgotPasswordAsyncTask(email).execute();
		}
	}

	/**
	 * ForgotPasswordAsyncTask class
	 */
	private class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, ComForgottenPassword> {

		/**
		 * Captured when the button is pressed, so edits made while the request runs do not change
		 * the address sent.
		 */
		String asyncEmail;

		ForgotPasswordAsyncTask(String email) {
			super();

			asyncEmail = email;
		}

		@Override
		protected void onPreExecute() {
			try {
				// waitingDialog comes from the superclass. Errors showing or dismissing it are
				// swallowed so they cannot stop the request or its result handling.
				waitingDialog.show();
			} catch (Exception e) { }
		}

		@Override
		protected ComForgottenPassword doInBackground(Void... v) {
			// Runs off the UI thread and catches nothing here. The result is examined by
			// readResponse in onPostExecute, on the UI thread, where dialogs can be shown.
			ComForgottenPassword datas = new ComForgottenPassword(cjGlobal);
			datas.getComBasicParameters().setEmail(asyncEmail);
			datas.sendRequest(ForgotPassword.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComForgottenPassword datas) {

			try {
				waitingDialog.dismiss();
			} catch (Exception e) { }

			try {
				// readResponse either returns, meaning the mail was sent, or throws one of the
				// exceptions caught below. The success message echoes the address stored in the
				// request parameters.
				datas.readResponse();

				new AlertDialog.Builder(ForgotPassword.this)
				.setMessage(ForgotPassword.this.getString(R.string.FORGOTTEN_PASSWORD_PASSWORD_SENT_TO) + " " + datas.getComBasicParameters().getEmail())
				.setPositiveButton(ForgotPassword.this.getString(R.string.DONE),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens SignIn without finishing this activity, so this screen stays on
						// the back stack.
						startActivity(new Intent(ForgotPassword.this, SignIn.class));
					}
				}).show();

			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				// The confirm button runs goToAndroidMarket to open the store page.
				CommonDialogActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK,
						goToAndroidMarket);
			} catch (NetworkErrorException e) {
				Intent i = new Intent(ForgotPassword.this, ConnectionProblem.class);
				startActivity(i);
			} catch (NotFoundException e) {
				displayDialog(activity, R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND, R.string.DONE);
			} catch (InvalidEmailException e) {
				displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
			} catch (AndroidException e) {
				// Any other AndroidException falls through to a generic service-unavailable
				// message.
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}


	/** Upgrade process
	 * Opens the Android Market for the Jalvelia application */
	private DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.w(TAG,"GO TO ANDROID MARKET");
			// ACTION_VIEW on this market: URI is answered by an installed store app.
			Uri marketUri = Uri.parse("market://details?id=com.jalvelia.android.view");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			startActivity(marketIntent);
		}
	};

}
