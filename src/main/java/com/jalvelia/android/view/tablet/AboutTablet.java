/*
 * Builds a tablet About screen of collapsible sections: help tips that only expand, and six
 * contact forms, each with email, subject and message fields and a clear button per field.
 * onCreate wires everything, but only after the system integrity check passes. initEditText gives
 * each field its clear button and Enter handling. Each form's send button is an
 * EnhancedClickListener, which reads its three fields on click, logs an analytics event and starts
 * a SendSupportEmailTask. That task builds and sends a ComSendSupportEmail in the background, then
 * reads the response on the UI thread and either restarts this screen or shows an error.
 * onConfigurationChanged re-pads the root layout by orientation and screen size and restores the
 * action bar icons.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComSendSupportEmail;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidParamException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * Activity behind the About layout. Every form field below is assigned in onCreate, and only when
 * IntegrityChecker.checkSystem returns true. The listeners that use those fields are attached in
 * that same branch, so a send can only happen once they are set.
 */
public class AboutTablet extends TabletActivity {

	/**
	 * Appended after the task's class name when SendSupportEmailTask names its worker thread.
	 */
	private static final String TAG = "AboutTablet";

	/**
	 * Application object cast in onCreate. Its isOnline() decides whether the "not logged" hints
	 * get hidden and which email address a support request carries.
	 */
	private CJGlobal cjGlobal;

	// Activity
	private Activity currentActivity;

	// Carreers : Recruiter
	private EditText email_recruiter;
	/**
	 * Each remove_* layout is the clear button for the EditText declared just before it.
	 * initEditText shows it once the text changes and hides it after a tap clears the field.
	 */
	private RelativeLayout remove_email_recruiter;
	private EditText subject_recruiter;
	private RelativeLayout remove_subject_recruiter;
	private EditText message_recruiter;
	private RelativeLayout remove_message_recruiter;

	// Advertise : Media Buyer
	private EditText email_media_buyer;
	/**
	 * Same email, subject, message and clear-button triple as the recruiter form, sent through its
	 * own EnhancedClickListener.
	 */
	private RelativeLayout remove_email_media_buyer;
	private EditText subject_media_buyer;
	private RelativeLayout remove_subject_media_buyer;
	private EditText message_media_buyer;
	private RelativeLayout remove_message_media_buyer;

	// About Jalvelia : Business Developer
	private EditText email_business_developer;
	private RelativeLayout remove_email_business_developer;
	private EditText subject_business_developer;
	private RelativeLayout remove_subject_business_developer;
	private EditText message_business_developer;
	private RelativeLayout remove_message_business_developer;

	// About Mobile : Mobile without registration
	private EditText email_none;
	private RelativeLayout remove_email_none;
	private EditText subject_none;
	private RelativeLayout remove_subject_none;
	private EditText message_none;
	private RelativeLayout remove_message_none;

	// About Mobile : Report a problem
	private EditText email_report_problem;
	private RelativeLayout remove_email_report_problem;
	private EditText subject_report_problem;
	private RelativeLayout remove_subject_report_problem;
	private EditText message_report_problem;
	private RelativeLayout remove_message_report_problem;

	// About Mobile : Other
	private EditText email_other;
	private RelativeLayout remove_email_other;
	private EditText subject_other;
	private RelativeLayout remove_subject_other;
	private EditText message_other;
	private RelativeLayout remove_message_other;

	/**
	 * Sets up the about layout (static strings, helps, contact forms).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout id goes to TabletActivity's two-argument onCreate; no setContentView call
		// appears in this class before the findViewById calls below.
		super.onCreate(savedInstanceState, R.layout.about);

		// The cast requires the running Application to be a CJGlobal; any other class would throw
		// ClassCastException here.
		cjGlobal = (CJGlobal) this.getApplication();
		
		// Used to reference current context in AsyncTask
		currentActivity = this;

		// Check the system before setting up the layout
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			// Setup the layout : ActionBar

			getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
			// Reached only when checkSystem returned true; otherwise no listener below is set and
			// every header and send button stays inert. The bar shows back and search but hides
			// the title, the same state onConfigurationChanged puts back after resetActionBar.
			getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);

			// Setup the layout : Hide keyboard on layout touch
			LinearLayout globalLayout = (LinearLayout) findViewById(R.id.globalLayout);
			// Taps on empty parts of the root layout go to hideKeyboard, which this class uses but
			// does not declare.
			globalLayout.setOnClickListener(hideKeyboard);

			((TextView) findViewById(R.id.about_title)).setTypeface(iconFont);
			((TextView) findViewById(R.id.version)).setText(getString(R.string.ABOUT_APP_VERSION).replace("%1$s", "5.1.1"));

			((TextView) findViewById(R.id.arrow_right)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_2)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_3)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_4)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_5)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_6)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_7)).setTypeface(iconFont);

			((TextView) findViewById(R.id.arrow_right_8)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_9)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_10)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_11)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_12)).setTypeface(iconFont);
			((TextView) findViewById(R.id.arrow_right_13)).setTypeface(iconFont);

			((RelativeLayout) findViewById(R.id.job_seeker)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout job_seeker_layout = (LinearLayout) findViewById(R.id.job_seeker_layout);

					// The section's visibility is the toggle state. GONE opens it, with a down
					// arrow and the app background on the header. VISIBLE or INVISIBLE closes it,
					// with a right arrow and a white background.
					if (job_seeker_layout.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.job_seeker)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						job_seeker_layout.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.job_seeker)).setBackgroundResource(R.color.COLOR_WHITE);

						job_seeker_layout.setVisibility(View.GONE);
					}
				}
			});

			((RelativeLayout) findViewById(R.id.recruiter)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same toggle pattern as the job seeker header, but for a contact form, plus
					// the online check below.
					LinearLayout recruiter_contact = (LinearLayout) findViewById(R.id.recruiter_contact);

					if (recruiter_contact.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_2)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.recruiter)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						recruiter_contact.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_2)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.recruiter)).setBackgroundResource(R.color.COLOR_WHITE);

						recruiter_contact.setVisibility(View.GONE);
					}

					// Runs on every header click while the application reports online, whether the
					// section is opening or closing. Nothing in this class makes the hint visible
					// again, so it stays hidden for the rest of the activity's life.
					if (cjGlobal.isOnline()) {
						((LinearLayout) findViewById(R.id.recruiter_contact_not_logged)).setVisibility(View.GONE);
					}
				}
			});

			// Recruiter email contact
			
			this.email_recruiter = (EditText) findViewById(R.id.email_recruiter);
			this.remove_email_recruiter = (RelativeLayout) findViewById(R.id.remove_email_recruiter);
			((TextView) findViewById(R.id.remove_cross_email_recruiter)).setTypeface(iconFont);
			// The EditText and its clear button must both be looked up before this call, because
			// initEditText attaches listeners to both.
			initEditText(this.email_recruiter, this.remove_email_recruiter);
			
			this.subject_recruiter = (EditText) findViewById(R.id.subject_recruiter);
			this.remove_subject_recruiter = (RelativeLayout) findViewById(R.id.remove_subject_recruiter);
			((TextView) findViewById(R.id.remove_cross_subject_recruiter)).setTypeface(iconFont);
			initEditText(this.subject_recruiter, this.remove_subject_recruiter);
			
			this.message_recruiter = (EditText) findViewById(R.id.message_recruiter);
			this.remove_message_recruiter = (RelativeLayout) findViewById(R.id.remove_message_recruiter);
			((TextView) findViewById(R.id.remove_cross_message_recruiter)).setTypeface(iconFont);
			initEditText(this.message_recruiter, this.remove_message_recruiter);

			Button send_recruiter = (Button) findViewById(R.id.send_recruiter);
			// The listener keeps the EditText objects, not their text, so the values are read at
			// click time. Every form in this method passes 0 as the first argument.
			send_recruiter.setOnClickListener(new EnhancedClickListener(0, this.email_recruiter, this.subject_recruiter, this.message_recruiter));

			((RelativeLayout) findViewById(R.id.media_buyer)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout media_buyer_contact = (LinearLayout) findViewById(R.id.media_buyer_contact);

					// Opens or closes the media buyer form, using arrow_right_3 as its header
					// icon.
					if (media_buyer_contact.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_3)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.media_buyer)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						media_buyer_contact.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_3)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.media_buyer)).setBackgroundResource(R.color.COLOR_WHITE);

						media_buyer_contact.setVisibility(View.GONE);
					}

					if (cjGlobal.isOnline()) {
						((LinearLayout) findViewById(R.id.media_buyer_contact_not_logged)).setVisibility(View.GONE);
					}
				}
			});

			// Media Buyer contact
			
			this.email_media_buyer = (EditText) findViewById(R.id.email_media_buyer);
			this.remove_email_media_buyer = (RelativeLayout) findViewById(R.id.remove_email_media_buyer);
			((TextView) findViewById(R.id.remove_cross_email_media_buyer)).setTypeface(iconFont);
			initEditText(this.email_media_buyer, this.remove_email_media_buyer);
			
			this.subject_media_buyer = (EditText) findViewById(R.id.subject_media_buyer);
			this.remove_subject_media_buyer = (RelativeLayout) findViewById(R.id.remove_subject_media_buyer);
			((TextView) findViewById(R.id.remove_cross_subject_media_buyer)).setTypeface(iconFont);
			initEditText(this.subject_media_buyer, this.remove_subject_media_buyer);

			this.message_media_buyer = (EditText) findViewById(R.id.message_media_buyer);
			this.remove_message_media_buyer = (RelativeLayout) findViewById(R.id.remove_message_media_buyer);
			((TextView) findViewById(R.id.remove_cross_message_media_buyer)).setTypeface(iconFont);
			initEditText(this.message_media_buyer, this.remove_message_media_buyer);

			Button send_media_buyer = (Button) findViewById(R.id.send_media_buyer);
			send_media_buyer.setOnClickListener(new EnhancedClickListener(0, this.email_media_buyer, this.subject_media_buyer, this.message_media_buyer));

			((RelativeLayout) findViewById(R.id.business_developer)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout business_developer_contact = (LinearLayout) findViewById(R.id.business_developer_contact);

					// This header uses arrow_right_6; arrow_right_4, _5 and _9 get the icon font
					// above but no toggle in this method, so the ids do not follow section order.
					if (business_developer_contact.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_6)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.business_developer)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						business_developer_contact.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_6)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.business_developer)).setBackgroundResource(R.color.COLOR_WHITE);

						business_developer_contact.setVisibility(View.GONE);
					}

					if (cjGlobal.isOnline()) {
						((LinearLayout) findViewById(R.id.business_developer_contact_not_logged)).setVisibility(View.GONE);
					}
				}
			});

			// Business Developer contact
			
			this.email_business_developer = (EditText) findViewById(R.id.email_business_developer);
			this.remove_email_business_developer = (RelativeLayout) findViewById(R.id.remove_email_business_developer);
			((TextView) findViewById(R.id.remove_cross_email_business_developer)).setTypeface(iconFont);
			initEditText(this.email_business_developer, this.remove_email_business_developer);
			
			this.subject_business_developer = (EditText) findViewById(R.id.subject_business_developer);
			this.remove_subject_business_developer = (RelativeLayout) findViewById(R.id.remove_subject_business_developer);
			((TextView) findViewById(R.id.remove_cross_subject_business_developer)).setTypeface(iconFont);
			initEditText(this.subject_business_developer, this.remove_subject_business_developer);

			this.message_business_developer = (EditText) findViewById(R.id.message_business_developer);
			this.remove_message_business_developer = (RelativeLayout) findViewById(R.id.remove_message_business_developer);
			((TextView) findViewById(R.id.remove_cross_message_business_developer)).setTypeface(iconFont);
			initEditText(this.message_business_developer, this.remove_message_business_developer);
			
			Button send_business_developer = (Button) findViewById(R.id.send_business_developer);
			send_business_developer.setOnClickListener(new EnhancedClickListener(0, this.email_business_developer, this.subject_business_developer, this.message_business_developer));

			((RelativeLayout) findViewById(R.id.none)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						
					// Form headed "none". In doInBackground, its typed email is used only when the
					// application does not report online.
					LinearLayout none_contact = (LinearLayout) findViewById(R.id.none_contact);

					if (none_contact.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_7)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.none)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						none_contact.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_7)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.none)).setBackgroundResource(R.color.COLOR_WHITE);

						none_contact.setVisibility(View.GONE);
					}

					if (cjGlobal.isOnline()) {
						((LinearLayout) findViewById(R.id.none_contact_not_logged)).setVisibility(View.GONE);
					}
				}
			});

			// Anonymous user contact

			this.email_none = (EditText) findViewById(R.id.email_none);
			this.remove_email_none = (RelativeLayout) findViewById(R.id.remove_email_none);
			((TextView) findViewById(R.id.remove_cross_email_none)).setTypeface(iconFont);
			initEditText(this.email_none, this.remove_email_none);
			
			this.subject_none = (EditText) findViewById(R.id.subject_none);
			this.remove_subject_none = (RelativeLayout) findViewById(R.id.remove_subject_none);
			((TextView) findViewById(R.id.remove_cross_subject_none)).setTypeface(iconFont);
			initEditText(this.subject_none, this.remove_subject_none);
			
			this.message_none = (EditText) findViewById(R.id.message_none);
			this.remove_message_none = (RelativeLayout) findViewById(R.id.remove_message_none);
			((TextView) findViewById(R.id.remove_cross_message_none)).setTypeface(iconFont);
			initEditText(this.message_none, this.remove_message_none);
			
			Button send_none = (Button) findViewById(R.id.send_none);
			// Same send wiring as the other forms; only the three EditTexts differ.
			send_none.setOnClickListener(new EnhancedClickListener(0, this.email_none, this.subject_none, this.message_none));

			((RelativeLayout) findViewById(R.id.report_problem)).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					LinearLayout report_problem_contact = (LinearLayout) findViewById(R.id.report_problem_contact);

					// Report-a-problem toggle, driving arrow_right_12 and the same background swap
					// as the other contact headers.
					if (report_problem_contact.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_12)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.report_problem)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						report_problem_contact.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_12)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.report_problem)).setBackgroundResource(R.color.COLOR_WHITE);

						report_problem_contact.setVisibility(View.GONE);
					}

					if (cjGlobal.isOnline()) {
						((LinearLayout) findViewById(R.id.report_problem_contact_not_logged)).setVisibility(View.GONE);
					}
				}
			});

			// Mobile app problem

			this.email_report_problem = (EditText) findViewById(R.id.email_report_problem);
			this.remove_email_report_problem = (RelativeLayout) findViewById(R.id.remove_email_report_problem);
			((TextView) findViewById(R.id.remove_cross_email_report_problem)).setTypeface(iconFont);
			initEditText(this.email_report_problem, this.remove_email_report_problem);
			
			this.subject_report_problem = (EditText) findViewById(R.id.subject_report_problem);
			this.remove_subject_report_problem = (RelativeLayout) findViewById(R.id.remove_subject_report_problem);
			((TextView) findViewById(R.id.remove_cross_subject_report_problem)).setTypeface(iconFont);
			initEditText(this.subject_report_problem, this.remove_subject_report_problem);
			
			this.message_report_problem = (EditText) findViewById(R.id.message_report_problem);
			this.remove_message_report_problem = (RelativeLayout) findViewById(R.id.remove_message_report_problem);
			((TextView) findViewById(R.id.remove_cross_message_report_problem)).setTypeface(iconFont);
			initEditText(this.message_report_problem, this.remove_message_report_problem);

			Button send_report_problem = (Button) findViewById(R.id.send_report_problem);
			send_report_problem.setOnClickListener(new EnhancedClickListener(0, this.email_report_problem, this.subject_report_problem, this.message_report_problem));

			((RelativeLayout) findViewById(R.id.other)).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					LinearLayout other_contact = (LinearLayout) findViewById(R.id.other_contact);

					// Last contact section; arrow_right_13 is its header icon.
					if (other_contact.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_13)).setText(R.string.ic_arrow_down);
						((RelativeLayout) findViewById(R.id.other)).setBackgroundResource(R.color.COLOR_BACKGROUND_APP);

						other_contact.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_13)).setText(R.string.ic_arrow_right);
						((RelativeLayout) findViewById(R.id.other)).setBackgroundResource(R.color.COLOR_WHITE);

						other_contact.setVisibility(View.GONE);
					}

					if (cjGlobal.isOnline()) {
						((LinearLayout) findViewById(R.id.other_contact_not_logged)).setVisibility(View.GONE);
					}
				}
			});

			// Other contact

			this.email_other = (EditText) findViewById(R.id.email_other);
			this.remove_email_other = (RelativeLayout) findViewById(R.id.remove_email_other);
			((TextView) findViewById(R.id.remove_cross_email_other)).setTypeface(iconFont);
			initEditText(this.email_other, this.remove_email_other);
			
			this.subject_other = (EditText) findViewById(R.id.subject_other);
			this.remove_subject_other = (RelativeLayout) findViewById(R.id.remove_subject_other);
			((TextView) findViewById(R.id.remove_cross_subject_other)).setTypeface(iconFont);
			initEditText(this.subject_other, this.remove_subject_other);
			
			this.message_other = (EditText) findViewById(R.id.message_other);
			this.remove_message_other = (RelativeLayout) findViewById(R.id.remove_message_other);
			((TextView) findViewById(R.id.remove_cross_message_other)).setTypeface(iconFont);
			initEditText(this.message_other, this.remove_message_other);

			Button send_other = (Button) findViewById(R.id.send_other);
			send_other.setOnClickListener(new EnhancedClickListener(0, this.email_other, this.subject_other, this.message_other));

			((RelativeLayout) findViewById(R.id.help_find)).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					RelativeLayout help_find_tip = (RelativeLayout) findViewById(R.id.help_find_tip);

					// Help tips toggle only visibility and the arrow glyph. Unlike the contact
					// headers, their background is never changed.
					if (help_find_tip.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_8)).setText(R.string.ic_arrow_down);
						help_find_tip.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_8)).setText(R.string.ic_arrow_right);
						help_find_tip.setVisibility(View.GONE);
					}
				}
			});

			((RelativeLayout) findViewById(R.id.forgot_password)).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					RelativeLayout forgot_password_tip = (RelativeLayout) findViewById(R.id.forgot_password_tip);

					// Same tip toggle as help_find, with arrow_right_10.
					if (forgot_password_tip.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_10)).setText(R.string.ic_arrow_down);
						forgot_password_tip.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_10)).setText(R.string.ic_arrow_right);
						forgot_password_tip.setVisibility(View.GONE);
					}
				}
			});

			((RelativeLayout) findViewById(R.id.stop_alerts)).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					RelativeLayout stop_alerts_tip = (RelativeLayout) findViewById(R.id.stop_alerts_tip);

					// Same tip toggle as help_find, with arrow_right_11.
					if (stop_alerts_tip.getVisibility() == View.GONE) {
						((TextView) findViewById(R.id.arrow_right_11)).setText(R.string.ic_arrow_down);
						stop_alerts_tip.setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.arrow_right_11)).setText(R.string.ic_arrow_right);
						stop_alerts_tip.setVisibility(View.GONE);
					}
				}
			});

		}
	}

	// Generic method to initialize EditText
	@Override
	public void initEditText(final EditText editText, final RelativeLayout remove) {
		// The watcher shows the clear button after any change, including one that empties the
		// field, so the cross can sit over an empty field until tapped.
		editText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				remove.setVisibility(View.VISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes only a KeyEvent carrying KEYCODE_ENTER, so both its down and up events
				// hide the keyboard. An IME action sent with a null event falls through to return
				// false, leaving it to the default editor handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					// Hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The window token comes from whichever view currently holds focus, which is
					// expected to be this EditText.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// setText(null) fires afterTextChanged, which shows the cross again, so hiding it
				// must come after this line or the button would stay visible.
				editText.setText(null);
				remove.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		int paddingLandScape = 300;
		// Horizontal padding in dp: 300 for landscape and 100 for portrait by default, halved to
		// 150 and 50 below.
		int paddingPortrait = 100;

		// The size bucket is read from the current resources rather than newConfig. Only an exact
		// LARGE match takes the smaller values, so XLARGE screens keep 300 and 100.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			paddingLandScape = 150;
			paddingPortrait = 50;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels, with +0.5 to round before the int cast truncates. At density
			// 2.0, 300 dp gives 600.5, so 600 px on the left and on the right.
			int paddingDp = (int) (paddingLandScape * scale + 0.5f);

			((LinearLayout) findViewById(R.id.globalLayout)).setPadding(paddingDp, 0, paddingDp, 0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// A LARGE screen in portrait at density 1.5 gives 50*1.5+0.5 = 75.5, so 75 px.
			// Orientations other than landscape or portrait leave the padding as it was.
			final float scale = getResources().getDisplayMetrics().density;
			int paddingDp = (int) (paddingPortrait * scale + 0.5f);

			((LinearLayout) findViewById(R.id.globalLayout)).setPadding(paddingDp, 0, paddingDp, 0);
		}

		// Actionbar
		resetActionBar();
		// Setup the layout : ActionBar

		getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
		// These visibility changes come after resetActionBar, so they are not overwritten by it,
		// and they bring back the same bar that onCreate set up.
		getActionBar().getCustomView().findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
		getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);
	}

	/**
	 * Call for support
	 */
	protected class SendSupportEmailTask extends AsyncTask<Void, Void, ComSendSupportEmail> {
		
		/**
		 * Snapshot of the form text taken at click time. The email is sent only when the
		 * application does not report online.
		 */
		private String email;
		private String subject;
		private String message;
		
		public SendSupportEmailTask(String email, String subject, String message) {
			this.email = email;
			this.subject = subject;
			this.message = message;
		}
		
		protected void onPreExecute() {
			try {
				// A failure to show the dialog is swallowed, so the request still goes ahead
				// without it.
				waitingDialog.show();
			} catch (Exception e) {
			}
		}

		protected ComSendSupportEmail doInBackground(Void... supportTypes) {
			// Names the worker thread with the binary class name plus "-" and TAG, for example
			// com.jalvelia.android.view.tablet.AboutTablet$SendSupportEmailTask-AboutTablet.
			Thread.currentThread().setName(getClass().getName().toString() + "-" + TAG);

			ComSendSupportEmail datas = new ComSendSupportEmail(cjGlobal);

			if (cjGlobal.isOnline()) {
				// When online, the signed-in user's email replaces whatever was typed, so the
				// email field only matters for users who are not online.
				datas.getComBasicParameters().setEmail(cjGlobal.getUser_2().getEmail());
			} else {
				datas.getComBasicParameters().setEmail(email);
			}

			datas.getComBasicParameters().setMessage(message);
			datas.getComBasicParameters().setSubject(subject);

			// Country comes from the stored preferences when they exist, else from the device
			// locale. Language and locale always come from the device: a French device in France
			// gives country FR, language fr and locale fr_FR.
			if (cjGlobal.getDataManager().getPreferences() != null)
				datas.getComBasicParameters().setCountry_code(cjGlobal.getDataManager().getPreferences().getUser_country_code());
			else
				datas.getComBasicParameters().setCountry_code(Locale.getDefault().getCountry());

			datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
			datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());

			// send request
			datas.sendRequest(AboutTablet.this);

			// The request above is sent on this background thread. The response is not parsed
			// until onPostExecute, where readResponse may throw.
			return datas;
		}

		protected void onPostExecute(ComSendSupportEmail datas) {

			try {
				// The dialog is dismissed before the response is read, so it closes on success and
				// on every error path.
				waitingDialog.dismiss();
			} catch (Exception e) {
			}

			try {
				// read response
				datas.readResponse();

				// display success toast
				Toast toast = Toast.makeText(getApplicationContext(), R.string.SUPPORT_MESSAGE_SENT, Toast.LENGTH_LONG);
				// Centered long toast confirming the send; it uses the application context, so it
				// survives the finish() below.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				// Refresh Activity
				Intent i = new Intent(AboutTablet.this, AboutTablet.class);
				// Starting a fresh AboutTablet and finishing this one rebuilds the screen, which
				// empties every form and collapses every section after a successful send.
				startActivity(i);

				finish();

			} catch (NetworkErrorException e) {
				// On a network error the connection-problem screen opens over this one. This
				// activity is not finished, so it stays in the back stack.
				Intent i = new Intent(AboutTablet.this, ConnectionProblemTablet.class);
				startActivity(i);

			} catch (InvalidParamException e) {
				// An invalid parameter is reported with the invalid-email message and an OK
				// button, shown on currentActivity.
				displayDialog(currentActivity, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.OK);
			} catch (AndroidException e) {
				// Catches any AndroidException not already handled above. Exception types outside
				// these three clauses are not caught here.
				displayDialog(currentActivity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * EnhancedClickListener sends the support message typed in its fields.
	 */
	public class EnhancedClickListener implements View.OnClickListener {
		
		int supportType;
		/**
		 * The EditTexts are kept by reference and read only inside onClick, so any text typed
		 * after construction is included.
		 */
		EditText email;
		EditText subject;
		EditText message;

		public EnhancedClickListener(int supportType, EditText email, EditText subject, EditText message) {
			this.supportType = supportType;
			this.email = email;
			this.subject = subject;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			
			// Get tracker.
			Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
			// The analytics event goes out before the task starts, so it is logged even when the
			// request later fails or is rejected.
			t.send(new HitBuilders.EventBuilder().setCategory("SupportUI").setAction("send_message").setLabel("send_message").build());

			// getText().toString() turns an empty field into an empty string, which is passed on
			// as is. Each click starts its own task with its own waiting dialog call.
			new SendSupportEmailTask(this.email.getText().toString(), this.subject.getText().toString(), this.message.getText().toString()).execute();
			
		}
	}
}
