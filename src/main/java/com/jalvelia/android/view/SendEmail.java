/*
 * Runs the support message screen. getAndDisplayViews passes each of the three fields, with its
 * clear button, to initEditText, and the send button validates them before starting
 * SendSupportEmailTask. When the app is online, the email row is hidden and the field is filled
 * from the signed-in user, so it still passes validation. The task builds the request from the
 * field texts and a stored or device country on a worker thread. onPostExecute parses the result
 * and either shows a toast and closes the screen, or maps the error to a dialog or the
 * connection-problem screen.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.global.CJGlobal.TrackerName;
import com.jalvelia.android.newproducts.common.comobjects.ComSendSupportEmail;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidParamException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The Class SendEmail.
 */
public class SendEmail extends MenuActivity
{
	private static final String TAG = "SendEmail";

	/** The activity. */
	private Activity activity;

	/** The email. */
	private EditText email;

	/** The subject. */
	private EditText subject;

	/** The content. */
	private EditText content;

	/** The email_remove. */
	private RelativeLayout email_remove;

	/** The subject_remove. */
	private RelativeLayout subject_remove;

	/** The content_remove. */
	private RelativeLayout content_remove;
	/**
	 * Application object that supplies the online flag, the signed-in user, the data manager and
	 * the tracker.
	 */
	private CJGlobal cjGlobal;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.send_email);
		activity = this;
		this.cjGlobal = (CJGlobal) getApplication();

		// Views and listeners are only set up when the integrity check passes.
		if (IntegrityChecker.checkSystem(activity, this))
		{
			getAndDisplayViews();
		}
	}

	/**
	 * Reference fields and define optic of the page.
	 */
	private void getAndDisplayViews()
	{
		((TextView) findViewById(android.R.id.title)).setText(getString(R.string.ABOUT_APP_SUPPORT));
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

		((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);

		// When online, the user does not type an email: the row and its separator are hidden, and
		// the field is filled further down.
		if (cjGlobal.isOnline())
		{
			((RelativeLayout) findViewById(R.id.email_layout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.separator_email)).setVisibility(View.GONE);
		}

		((EditText) findViewById(R.id.textContent)).setHint(Html.fromHtml(getString(R.string.MESSAGES_START_TYPING) + "<br><br>"));
		email = (EditText) findViewById(R.id.email);
		email_remove = (RelativeLayout) findViewById(R.id.remove_email);
		((TextView) findViewById(R.id.remove_cross_email)).setTypeface(iconfont);
		initEditText(email, email_remove);
		subject = (EditText) findViewById(R.id.title);
		subject_remove = (RelativeLayout) findViewById(R.id.remove_title);
		((TextView) findViewById(R.id.remove_cross_title)).setTypeface(iconfont);
		initEditText(subject, subject_remove);
		content = (EditText) findViewById(R.id.textContent);
		content_remove = (RelativeLayout) findViewById(R.id.remove_content);
		((TextView) findViewById(R.id.remove_cross_content)).setTypeface(iconfont);
		initEditText(content, content_remove);

		// Returning false leaves every editor action on the message body to default handling.
		content.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				return false;
			}
		});

		if (cjGlobal.isOnline())
		{
			// Puts the signed-in user's address into the hidden email field so the send checks see
			// a value.
			email.setText(cjGlobal.getUser_2().getEmail());
		}

		Button sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("SupportUI").setAction("send_message").setLabel("send_message").build());

				// The format check runs before the emptiness check, so a bad email shows its own
				// dialog first; the task starts only when both pass.
				if (!CredentialsUtils.validateEmail(email.getText().toString()))
				{
					displayDialog(SendEmail.this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
				}
				else if (email.getText().toString().equals("") || subject.getText().toString().equals("") || content.getText().toString().equals(""))
				{
					displayDialog(activity, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
				}
				else
				{
					new SendSupportEmailTask().execute();
				}
			}
		});
	}

	/**
	 * AsyncTask that performs the request.
	 */
	protected class SendSupportEmailTask extends AsyncTask<Void, Void, ComSendSupportEmail>
	{
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected ComSendSupportEmail doInBackground(Void... params)
		{
			// Names the worker thread after the task class and TAG so it can be told apart from
			// other threads.
			Thread.currentThread().setName(this.getClass().getName().toString() + "-" + TAG);

			ComSendSupportEmail datas = new ComSendSupportEmail(cjGlobal);
			// Email, message and subject are read from the fields when the task runs.
			datas.getComBasicParameters().setEmail(email.getText().toString());
			datas.getComBasicParameters().setMessage(content.getText().toString());
			datas.getComBasicParameters().setSubject(subject.getText().toString());

			// The country comes from stored preferences when they exist, otherwise from the device
			// default, e.g. FR; language and locale always come from the device.
			if (cjGlobal.getDataManager().getPreferences() != null)
			{
				datas.getComBasicParameters().setCountry_code(cjGlobal.getDataManager().getPreferences().getUser_country_code());
			}
			else
			{
				datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());
			}

			datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());

			// The request is sent on the worker thread; its response is parsed in onPostExecute on
			// the UI thread.
			datas.sendRequest(SendEmail.this);
			return datas;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(ComSendSupportEmail datas)
		{
			try
			{
				// readResponse reports failure by throwing, so reaching the toast means the
				// message was accepted, and the screen then closes.
				datas.readResponse();
				Toast toast = Toast.makeText(getApplicationContext(), R.string.SUPPORT_MESSAGE_SENT, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			}
			catch (NetworkErrorException e)
			{
				Intent i = new Intent(SendEmail.this, ConnectionProblem.class);
				startActivity(i);
			}
			catch (InvalidParamException e)
			{
				// Invalid parameters are reported with the email-not-valid message.
				displayDialog(activity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.OK);
			}
			catch (DatabaseMaintenanceException e)
			{
				displayDialog(activity, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			}
			catch (AndroidException e)
			{
				// Any other AndroidException shows the service-unavailable dialog.
				displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
}
