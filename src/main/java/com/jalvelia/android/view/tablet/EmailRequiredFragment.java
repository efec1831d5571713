/*
 * Shows a dialog that asks the user for an email address and changes the account email on the
 * server. The button listener checks the typed text and packs it into a ComChangeEmail, which
 * ChangeEmailTask sends on a background thread. Back on the UI thread, the task reads the response
 * and stores the new email in both the user object and the saved preferences. The fields set in
 * onCreateView (activity, cjGlobal, userPreferences, email_edit) are shared with the task, so the
 * task must only start after the view is built.
 */
package com.jalvelia.android.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComChangeEmail;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;

public class EmailRequiredFragment extends DialogFragment {
	private static final String TAG = "EmailRequiredFragment";
	private EditText email_edit;
	private TabletActivity activity;
	private RelativeLayout email_remove;
	private Typeface iconFont;
	private UserPreferences userPreferences;
	private CJGlobal cjGlobal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These references are captured once here and read later by ChangeEmailTask, so the
		// activity must be a TabletActivity hosted by a CJGlobal application, or the casts throw.
		cjGlobal = (CJGlobal)getActivity().getApplication();
		activity = (TabletActivity)getActivity();
		userPreferences = cjGlobal.getDataManager().getPreferences();
		View view = inflater.inflate(R.layout.email_required_fragment,
				container);

		iconFont = FontsLoader.getTypeface(getActivity(), 0);
		((TextView) view.findViewById(R.id.icon_title))
				.setTypeface(iconFont);
		((TextView) view.findViewById(R.id.remove_cross_email))
				.setTypeface(iconFont);

		email_edit = (EditText) view.findViewById(R.id.email);
		email_remove = (RelativeLayout) view.findViewById(R.id.remove_email);
		activity.initEditText(email_edit, email_remove);

		view.findViewById(R.id.button_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String email = email_edit.getText().toString();
						if (!CredentialsUtils.validateEmail(email)) {
							activity.displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
						} else if (email.equals("")) {
							activity.displayDialog(activity, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
						} else {
							// The email goes into the request's basic parameters, and
							// onPostExecute reads it back from there to update the user, so the
							// stored value is exactly the one sent.
							ComChangeEmail datas = new ComChangeEmail(cjGlobal);
							datas.getComBasicParameters().setEmail(email);
							new ChangeEmailTask().execute(datas);
						}
					}
				});
		return view;
	}

	private class ChangeEmailTask extends AsyncTask<ComChangeEmail, Void, ComChangeEmail> {
		@Override
		protected void onPreExecute() {
			try {
				// A failure to show the waiting dialog is swallowed so that the request still
				// runs.
				activity.waitingDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected ComChangeEmail doInBackground(ComChangeEmail... params) {
			// Only the network send happens off the UI thread, and the same object is passed on to
			// onPostExecute for parsing.
			params[0].sendRequest(activity);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComChangeEmail params) {
			try {
				activity.waitingDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				// The failures caught below come out of this step, so the user, preferences and
				// dialog are changed only after a successful response.
				params.readResponse();
				cjGlobal.getUser_2().setEmail(params.getComBasicParameters().getEmail());
				userPreferences.setLogin(cjGlobal.getUser_2().getEmail());
				cjGlobal.getDataManager().savePreferences(userPreferences);
				// The field gets focus so that getCurrentFocus has a window token for hiding the
				// keyboard; if there is still no focus, the resulting exception is only logged.
				email_edit.requestFocus();
				try {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					Log.w(TAG, "Couldn't hide keyboard");
				}
				// The dialog is dismissed only on success; on any caught error it stays open so
				// the user can try again.
				dismiss();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(activity, ConnectionProblemTablet.class);
				startActivity(i);
			} catch (EmailAlreadyTakenException e) {
				e.execute();
				activity.displayDialog(activity, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				// Confirming this dialog runs the activity's goToAndroidMarket action.
				TabletActivity.displayDialogWithConfirm(activity, R.string.UPGRADE_MANDATORY, R.string.OK, activity.goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				activity.displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				activity.displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
}
