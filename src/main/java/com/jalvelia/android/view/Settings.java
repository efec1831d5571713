/*
 * Builds the settings screen: country choice, alert frequency and alert type pickers, editable
 * account fields, a three-page tutorial gallery, logout and account deletion. onCreate and
 * onResume both run IntegrityChecker.checkSystem, then getAndDisplayBasicViews looks up views and
 * attaches listeners, and getAndDisplayLoggedViews hides or fills sections depending on the online
 * flag of the CJGlobal application object. Changes go to the server through AsyncTask subclasses
 * that send a request object in doInBackground and read its response in onPostExecute, turning
 * each exception type into a dialog or a screen. The in-memory user in CJGlobal and the
 * userPreferences field carry state between listeners and tasks, and the preferences are saved to
 * local storage after changes.
 */
package com.jalvelia.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComChangeEmail;
import com.jalvelia.android.newproducts.common.comobjects.ComChangeName;
import com.jalvelia.android.newproducts.common.comobjects.ComChangePassword;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteToken;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteUser;
import com.jalvelia.android.newproducts.common.comobjects.ComSetAlertsActive;
import com.jalvelia.android.newproducts.common.comobjects.ComSetAlertsFrequency;
import com.jalvelia.android.newproducts.common.comobjects.ComSetEmailAlertsActive;
import com.jalvelia.android.newproducts.common.comobjects.ComSetPushAlertsActive;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.newproducts.common.views.CustomGallery;
import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;

import java.util.Locale;

/**
 * Relies on members it does not declare, such as iconfont, mGoogleApiClient, waitingDialog,
 * displayDialog, getUserCountryCode, goToAndroidMarket and selectRowMenu, so they come from
 * LoginActivity or its superclasses.
 */
public class Settings extends LoginActivity {

	/**
	 * Cast from getApplication() in onCreate. It must be set before getAndDisplayBasicViews runs,
	 * because nearly every listener and task reads the user, data manager or tracker through it.
	 */
	private CJGlobal cjGlobal;
	/**
	 * alerts shows the current frequency label, and SetAlertsActiveTask compares this label's text
	 * to decide whether alerts are sent as active or inactive.
	 */
	private TextView alerts, alertsType;
	/**
	 * Clear buttons for the edit fields. Each one is made visible by its field's TextWatcher and
	 * hidden again when tapped.
	 */
	private RelativeLayout remove_firstname, remove_lastname, remove_password, remove_password_old, remove_password_confirm, remove_email;
	/**
	 * accountLayout is hidden when the user is offline, and galleryLayout is hidden when online.
	 */
	private LinearLayout accountLayout, galleryLayout;
	private LinearLayout alertsLayout, alertsTypeLayout;
	private TextView account_firstname, account_lastname, account_email;
	private EditText account_edit_firstname, account_edit_lastname, account_edit_password, account_edit_password_confirm, account_edit_password_old, account_edit_email;
	private Button logoutButton;
	private ImageView page1, page2, page3;
	/**
	 * Loaded from local storage in getAndDisplayBasicViews, or built with defaults when none is
	 * stored. The alert tasks, the password and email tasks and logout all read or change this
	 * same object.
	 */
	private UserPreferences userPreferences;
	private static final String	TAG = "Settings";
	private AlertDialog alertDialog;
	/**
	 * getAndDisplayBasicViews runs from both onCreate and onResume, so a first launch runs it
	 * twice. setOnClickListener replaces the previous listener, but addTextChangedListener adds
	 * another one, so this flag keeps each EditText to a single watcher.
	 */
	private boolean textWatchersAdded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the settings layout resource to the superclass overload, whose views every
		// findViewById call in this class looks up.
		super.onCreate(savedInstanceState, R.layout.settings); 
		selectRowMenu(R.id.menuSettings);
		cjGlobal = (CJGlobal) getApplication();
		
		// Views are built only when the integrity check passes. Otherwise none of the listeners
		// below are attached.
		if(IntegrityChecker.checkSystem(this, this)){
			getAndDisplayBasicViews();
			getAndDisplayLoggedViews();
		}
	}
	
	@Override
	public void onResume() {
		// On a fresh start Android calls onResume right after onCreate, so the views are rebuilt a
		// second time here and loadFlag fills the country label.
		super.onResume();
		selectRowMenu(R.id.menuSettings);
		if(IntegrityChecker.checkSystem(this, this)){
			getAndDisplayBasicViews();
			getAndDisplayLoggedViews();
			loadFlag();
		}
	}
	
	
	/**
	 * Each lookup is used without a null check, so the settings layout must contain every one of
	 * these ids or this method throws.
	 */
	public void initFontIcon() {
		TextView image_not_logged = (TextView)findViewById(R.id.image_not_logged);
		image_not_logged.setTypeface(iconfont);
		
		TextView alerts_not_logged = (TextView)findViewById(R.id.alerts_not_logged);
		alerts_not_logged.setTypeface(iconfont);
		
		TextView favorites_not_logged = (TextView)findViewById(R.id.favorites_not_logged);
		favorites_not_logged.setTypeface(iconfont);
		
		TextView arrow_country = (TextView)findViewById(R.id.arrow_country);
		arrow_country.setTypeface(iconfont);
		
		TextView arrow_alerts_frequency = (TextView)findViewById(R.id.arrow_alerts_frequency);
		arrow_alerts_frequency.setTypeface(iconfont);
		
		TextView arrow_alerts_type = (TextView)findViewById(R.id.arrow_alerts_type);
		arrow_alerts_type.setTypeface(iconfont);
		
		TextView editIcon_firstname = (TextView)findViewById(R.id.editIcon_firstname);
		editIcon_firstname.setTypeface(iconfont);
		
		TextView editIcon_lastname = (TextView)findViewById(R.id.editIcon_lastname);
		editIcon_lastname.setTypeface(iconfont);
		
		TextView editIcon_email = (TextView)findViewById(R.id.editIcon_email);
		editIcon_email.setTypeface(iconfont);
		
		TextView editIcon_password = (TextView)findViewById(R.id.editIcon_password);
		editIcon_password.setTypeface(iconfont);
		
		TextView remove_cross_firstname = (TextView)findViewById(R.id.remove_cross_firstname);
		remove_cross_firstname.setTypeface(iconfont);
		
		TextView remove_cross_lastname = (TextView)findViewById(R.id.remove_cross_lastname);
		remove_cross_lastname.setTypeface(iconfont);
		
		TextView remove_cross_email = (TextView)findViewById(R.id.remove_cross_email);
		remove_cross_email.setTypeface(iconfont);
		
		TextView remove_cross_password_old = (TextView)findViewById(R.id.remove_cross_password_old);
		remove_cross_password_old.setTypeface(iconfont);
		
		TextView remove_cross_password = (TextView)findViewById(R.id.remove_cross_password);
		remove_cross_password.setTypeface(iconfont);
		
		TextView remove_cross_password_confirm = (TextView)findViewById(R.id.remove_cross_password_confirm);
		remove_cross_password_confirm.setTypeface(iconfont);
		
		
	}

	/**
	 * Sets the title, the icon fonts and the preferences, then attaches a listener to each
	 * control. It leaves the visibility of the sections alone; getAndDisplayLoggedViews sets that
	 * afterwards.
	 */
	private void getAndDisplayBasicViews() {
		
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setText(R.string.SETTINGS);
		initFontIcon();
		// When nothing is stored yet, the defaults come from the device locale, and the country
		// code is upper-cased with Locale.US so the result does not depend on the device language.
		// The defaults are saved at once, so a later call finds stored preferences.
		userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
		if(userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
		
		// Country
		RelativeLayout mCountryButton = (RelativeLayout) findViewById(R.id.country_button);
		
		mCountryButton.setOnClickListener(new View.OnClickListener(){

			  @Override
			  public void onClick(View v) {
			  	
				  // The activity finishes as it opens Countries, so coming back to settings
				  // creates a new instance that runs onCreate again.
				  Intent intent = new Intent(Settings.this, Countries.class);
				  startActivity(intent); 
				  finish();
			  }
		  });
		
		// Alerts frequency
		alertsLayout = (LinearLayout) findViewById(R.id.alerts_group);
		alerts = (TextView) findViewById(R.id.alerts);
		
		RelativeLayout alertsButton = (RelativeLayout) findViewById(R.id.alerts_button);
		alertsButton.setOnClickListener(new View.OnClickListener(){

			  @Override
			  public void onClick(View v) {
			  	
				  Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("change_alerts_frequency")
				      .setLabel("change_alerts_frequency")
				      .build());
				  
				  // The preselected row must follow the order of alertsFrequency below. Inactive
				  // alerts ("0") select 2 (deactivated), frequency 'd' selects 0 (daily), and any
				  // other frequency selects 1 (weekly).
				  int which;
					if (cjGlobal.getUser_2().isAre_alerts_active().equals("0")){
						which = 2;
					} else if(Character.toString(cjGlobal.getUser_2().getAlerts_frequency()).equals("d")){
						which = 0;
					} else {
						which = 1;
					}
				  // The index of each label here is the value of which in the click listener, so
				  // reordering this array changes what each choice stores.
				  final String[] alertsFrequency = {
								getString(R.string.DAILY),
								getString(R.string.WEEKLY),
								getString(R.string.SETTINGS_ALERTS_DEACTIVATED)
						};
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						
						builder.setTitle(R.string.SETTINGS_ALERTS_FREQUENCY)
						 .setSingleChoiceItems(alertsFrequency, which, new DialogInterface.OnClickListener() {
						           // Choosing weekly stores active=true and frequency "w", and
						           // sets the user to "1" and 'w'. Choosing deactivated only
						           // clears the active flag and keeps the previous frequency,
						           // which is then copied to the user unchanged.
						           public void onClick(DialogInterface dialog, int which) {
						        	   alerts.setText(alertsFrequency[which]);
						        	   if(which == 0) {
						        		   userPreferences.setAlerts_active(true);
						        		   userPreferences.setAlerts_frequency("d");
						        	   } else if(which == 1) {
						        		   userPreferences.setAlerts_active(true);
						        		   userPreferences.setAlerts_frequency("w");
						        	   } else {
						        		   userPreferences.setAlerts_active(false);
						        	   }
						        	   // The in-memory user shows the choice when the screen is built again, as for the alert type.
						        	   cjGlobal.getUser_2().setAre_alerts_active(userPreferences.isAlerts_active() ? "1" : "0");
						        	   cjGlobal.getUser_2().setAlerts_frequency(userPreferences.getAlerts_frequency().charAt(0));
						        	   cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
						        	   // SetAlertsActiveTask reads the label set above, so the
						        	   // setText must come first. That task then starts
						        	   // SetAlertsFrequencyTask, which reads the frequency back
						        	   // from local storage, so the save just above must also
						        	   // happen before it.
						        	   new SetAlertsActiveTask().execute();
						               dialog.dismiss();
						           }
						    });
						// Cancel has no listener, so it only closes the dialog and nothing is
						// saved or sent.
						builder.setNegativeButton(R.string.CANCEL, null);
						builder.show();
					}
			  });
		
		// An intent with a MIME type set must also carry extras, because getExtras is used without
		// a null check. When the user is online, getAndDisplayLoggedViews runs right after this
		// and overwrites the label from the in-memory user.
		if(getIntent().getType() != null) {
			Bundle extras = getIntent().getExtras();
			if(extras.getBoolean("frequency_daily")) {
				alerts.setText(getString(R.string.DAILY));
			} else if (extras.getBoolean("frequency_weekly")){
				alerts.setText(getString(R.string.WEEKLY));
			} else {
				alerts.setText(getString(R.string.SETTINGS_ALERTS_DEACTIVATED));
			}
		}

		// Alerts type
		alertsTypeLayout = (LinearLayout) findViewById(R.id.alerts_type_group);
		alertsType = (TextView) findViewById(R.id.alerts_type);
		
		RelativeLayout alertsTypeButton = (RelativeLayout) findViewById(R.id.alerts_type_button);
		alertsTypeButton.setOnClickListener(new View.OnClickListener(){

			  @Override
			  public void onClick(View v) {
			  	
				  Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("change_alerts_type")
				      .setLabel("change_alerts_type")
				      .build());
				  
				  // Push alerts active ("1") preselects the email-and-notification row (index 1);
				  // any other value selects email only (index 0).
				  int which = 0;
					if (cjGlobal.getUser_2().getAre_push_alerts_active().equals("1")){
						which = 1;
					}
					final String[] alertsTypes = {
								getString(R.string.EMAIL),
								getString(R.string.SETTINGS_ALERTS_TYPE_EMAIL_AND_NOTIFICATION)
					};
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						
						builder.setTitle(R.string.SETTINGS_ALERTS_TYPE)
						 .setSingleChoiceItems(alertsTypes, which, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   alertsType.setText(alertsTypes[which]);
						        	   // Mode 1 means email only and mode 2 means email plus
						        	   // notification. SetPushAlertsActiveTask reads the mode from
						        	   // this same userPreferences object and sends push active
						        	   // "0" only for mode 1.
						        	   if(which == 0) {
						        		   userPreferences.setAlerts_mode(1);
						        		   cjGlobal.getUser_2().setAre_push_alerts_active("0");
						        	   } else {
						        		   userPreferences.setAlerts_mode(2);
						        		   cjGlobal.getUser_2().setAre_push_alerts_active("1");
						        	   } 
						        	   cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
						        	   new SetPushAlertsActiveTask().execute();
						               dialog.dismiss();
						           }
						    });
						builder.setNegativeButton(R.string.CANCEL, null);
						builder.show();
					}
			  });
		
		// Account
		accountLayout = (LinearLayout) findViewById(R.id.account_group);
		
		account_firstname = (TextView) findViewById(R.id.account_firstname);
		// A stored first name is shown in black. With none, the label keeps its layout text and is
		// drawn in gray as a hint.
		if(cjGlobal.getUser_2().getFirstname() != null && !cjGlobal.getUser_2().getFirstname().equals("")){
			account_firstname.setText(cjGlobal.getUser_2().getFirstname());
			account_firstname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
		} else {
			account_firstname.setTextColor(getResources().getColor(R.color.GRAY_BG_BUTTON));
		}
		
		account_edit_firstname = (EditText) findViewById(R.id.edit_firstname);
		// On the first run the text is set before the watcher is added, so it does not show the
		// clear button. On later runs the watcher is already attached, and this setText fires it.
		account_edit_firstname.setText(cjGlobal.getUser_2().getFirstname());
		if(!textWatchersAdded) account_edit_firstname.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// remove_firstname is assigned further down in this method, which works because
				// the watcher only runs after the method has finished.
				remove_firstname.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			});
		
		// Remove firstname
		remove_firstname = (RelativeLayout) findViewById(R.id.remove_firstname);
		remove_firstname.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				// Clearing the text fires the watcher, which makes the button visible again, so
				// hiding it must come after setText.
				account_edit_firstname.setText(null);
				account_edit_firstname.requestFocus();
				remove_firstname.setVisibility(View.GONE);
		    }
		});

		RelativeLayout firstname_layout = (RelativeLayout)findViewById(R.id.account_firstname_layout);
		// Tapping the display row swaps it for the edit row. Cancel swaps them back without
		// resetting the typed text, so it reappears the next time the row is opened.
		firstname_layout.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_firstname_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.account_firstname_layout)).setVisibility(View.GONE);
		    }
		});
		
		Button cancel_button_firstname = (Button)findViewById(R.id.cancel_firstname_button);
		cancel_button_firstname.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_firstname_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_firstname_layout)).setVisibility(View.VISIBLE);
		    }
		});
		
		Button save_button_firstname = (Button)findViewById(R.id.save_firstname_button);
		save_button_firstname.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {

				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("change_fst_name")
				      .setLabel("change_fst_name")
				      .build());
				// Only an empty string is refused; whitespace passes. The request carries both
				// names, so the stored last name is sent alongside the new first name.
				String firstname = account_edit_firstname.getText().toString();
				
				if(firstname.equals("")){
					displayDialog(Settings.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
				} else {
					ComChangeName datas = new ComChangeName(cjGlobal);
					datas.getComBasicParameters().setFirstname(firstname);
					datas.getComBasicParameters().setLastname(cjGlobal.getUser_2().getLastname());
					new ChangeNameTask().execute(datas);
				}
		    }
		});
		
		account_lastname = (TextView) findViewById(R.id.account_lastname);
		if(cjGlobal.getUser_2().getLastname() != null && !cjGlobal.getUser_2().getLastname().equals("")){
			account_lastname.setText(cjGlobal.getUser_2().getLastname());
			account_lastname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
		} else {
			account_lastname.setTextColor(getResources().getColor(R.color.GRAY_BG_BUTTON));
		}
		account_edit_lastname = (EditText) findViewById(R.id.edit_lastname);
		account_edit_lastname.setText(cjGlobal.getUser_2().getLastname());
		if(!textWatchersAdded) account_edit_lastname.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				remove_lastname.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			});
		
		// Remove lastname
		remove_lastname = (RelativeLayout) findViewById(R.id.remove_lastname);
		remove_lastname.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				account_edit_lastname.setText(null);
				account_edit_lastname.requestFocus();
				remove_lastname.setVisibility(View.GONE);
		    }
		});
		
		RelativeLayout lastname_layout = (RelativeLayout)findViewById(R.id.account_lastname_layout);
		lastname_layout.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_lastname_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.account_lastname_layout)).setVisibility(View.GONE);
		    }
		});
		
		Button cancel_button_lastname = (Button)findViewById(R.id.cancel_lastname_button);
		cancel_button_lastname.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_lastname_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_lastname_layout)).setVisibility(View.VISIBLE);
		    }
		});
		
		Button save_button_lastname = (Button)findViewById(R.id.save_lastname_button);
		save_button_lastname.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {

				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("change_lst_name")
				      .setLabel("change_lst_name")
				      .build());
				// Mirrors the first name save: the stored first name is sent with the new last
				// name, because ComChangeName takes both.
				String lastname = account_edit_lastname.getText().toString();
				
				if(lastname.equals("")){
					displayDialog(Settings.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
				} else {
					ComChangeName datas = new ComChangeName(cjGlobal);
					datas.getComBasicParameters().setFirstname(cjGlobal.getUser_2().getFirstname());
					datas.getComBasicParameters().setLastname(lastname);
					new ChangeNameTask().execute(datas);
				}
		    }
		});
		
		account_email = (TextView) findViewById(R.id.account_email);
		// Both the label and the edit field start from the in-memory user's email, and
		// ChangeEmailTask updates the label after a successful change.
		account_email.setText(cjGlobal.getUser_2().getEmail());
		account_edit_email = (EditText) findViewById(R.id.edit_email);
		account_edit_email.setText(cjGlobal.getUser_2().getEmail());
		if(!textWatchersAdded) account_edit_email.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				remove_email.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			});
		
		// Remove email
		remove_email = (RelativeLayout) findViewById(R.id.remove_email);
		remove_email.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				account_edit_email.setText(null);
				account_edit_email.requestFocus();
				remove_email.setVisibility(View.GONE);
		    }
		});
		
		RelativeLayout email_layout = (RelativeLayout)findViewById(R.id.account_email_layout);
		email_layout.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_email_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.account_email_layout)).setVisibility(View.GONE);
		    }
		});
		
		Button cancel_button_email = (Button)findViewById(R.id.cancel_email_button);
		cancel_button_email.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_email_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_email_layout)).setVisibility(View.VISIBLE);
		    }
		});
		
		Button save_button_email = (Button)findViewById(R.id.save_email_button);
		save_button_email.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {

				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("change_email")
				      .setLabel("change_email")
				      .build());
				// The branches are checked in order. An email equal to the current one only closes
				// the editor and sends nothing. Otherwise CredentialsUtils.validateEmail has to
				// accept it before ComChangeEmail is sent.
				String email = account_edit_email.getText().toString();

				if(email.equals(cjGlobal.getUser_2().getEmail())){
					((LinearLayout) findViewById(R.id.edit_email_layout)).setVisibility(View.GONE);
					((RelativeLayout) findViewById(R.id.account_email_layout)).setVisibility(View.VISIBLE);
				} else if(!CredentialsUtils.validateEmail(email)) {
					displayDialog(Settings.this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID, R.string.DONE);
				} else if(email.equals("")){
					displayDialog(Settings.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
				} else {
					ComChangeEmail datas = new ComChangeEmail(cjGlobal);
					datas.getComBasicParameters().setEmail(email);
					new ChangeEmailTask().execute(datas);
				}
		    }
		});

		account_edit_password = (EditText) findViewById(R.id.edit_password);
		// Same pattern as the name fields: the watcher shows this field's clear button after any
		// change. The three password fields start empty because nothing is copied into them.
		if(!textWatchersAdded) account_edit_password.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				remove_password.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			});
		
		// Remove password
		remove_password = (RelativeLayout) findViewById(R.id.remove_password);
		remove_password.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				account_edit_password.setText(null);
				account_edit_password.requestFocus();
				remove_password.setVisibility(View.GONE);
		    }
		});
		
		account_edit_password_old = (EditText) findViewById(R.id.edit_password_old);
		if(!textWatchersAdded) account_edit_password_old.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				remove_password_old.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			});
		
		// Clear button for the current-password field. It is looked up after that field's watcher
		// is attached, which works because the watcher only runs later.
		remove_password_old = (RelativeLayout) findViewById(R.id.remove_password_old);
		remove_password_old.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				account_edit_password_old.setText(null);
				account_edit_password_old.requestFocus();
				remove_password_old.setVisibility(View.GONE);
		    }
		});
		
		account_edit_password_confirm = (EditText) findViewById(R.id.edit_password_confirm);
		if(!textWatchersAdded) account_edit_password_confirm.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				remove_password_confirm.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			});
		
		// Must stay after the last addTextChangedListener above, or a later run would skip or
		// duplicate some watchers.
		textWatchersAdded = true;
		
		// Remove password confirmation
		remove_password_confirm = (RelativeLayout) findViewById(R.id.remove_password_confirm);
		remove_password_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				account_edit_password_confirm.setText(null);
				account_edit_password_confirm.requestFocus();
				remove_password_confirm.setVisibility(View.GONE);
		    }
		});
		
		RelativeLayout password_layout = (RelativeLayout)findViewById(R.id.account_password_layout);
		password_layout.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_password_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.account_password_layout)).setVisibility(View.GONE);
		    }
		});
		
		Button cancel_button_password = (Button)findViewById(R.id.cancel_password_button);
		cancel_button_password.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				((LinearLayout) findViewById(R.id.edit_password_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_password_layout)).setVisibility(View.VISIBLE);
		    }
		});
		
		Button save_button_password = (Button)findViewById(R.id.save_password_button);
		save_button_password.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {

				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("change_password")
				      .setLabel("change_password")
				      .build());
				String password = account_edit_password.getText().toString();
				String passwordConfirm = account_edit_password_confirm.getText().toString();
				String passwordOld = account_edit_password_old.getText().toString();
				// Both values are encrypted before any check. If Encryptor throws, the error is
				// only logged, and the empty defaults are what would be sent.
				String safeNewPassword = "", safeCurrentPassword = "";
				
				// Encrypt password
		    	try {
		    		safeNewPassword = Encryptor.encryptPasswordWithAES128(password);
		    		safeCurrentPassword = Encryptor.encryptPasswordWithAES128(passwordOld);
		    	} catch(Exception e){
					Log.e(TAG, "ERROR ENCRYPTING PASSWORD WITH AES128");
					e.printStackTrace();
				}

				
				// Any empty field fails first. Then only the new password's length is checked:
				// "abc12" (5 characters) is refused and "abc123" (6) passes. Last, the new
				// password must equal the confirmation exactly.
				if(password.equals("") || passwordConfirm.equals("") || passwordOld.equals("")){
					displayDialog(Settings.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.DONE);
				} else if(password.length() < 6) {
					displayDialog(Settings.this, R.string.PASSWORD_TOO_SHORT, R.string.DONE);
				} else if(!password.equals(passwordConfirm)){
					displayDialog(Settings.this, R.string.PASSWORDS_DIFFER, R.string.DONE);
				} else {
					// Only the encrypted forms go into the request. The plain confirmation text is
					// read again by ChangePasswordTask after success.
					ComChangePassword datas = new ComChangePassword(cjGlobal);
					datas.getComBasicParameters().setNew_password_enc(safeNewPassword);
					datas.getComBasicParameters().setCurrent_password_enc(safeCurrentPassword);
					new ChangePasswordTask().execute(datas);
				}
		    }
		});
		
		galleryLayout = (LinearLayout) findViewById(R.id.gallery_group);

		CustomGallery gallery = (CustomGallery) findViewById(R.id.gallery);
		// The adapter always reports three pages, matching the three dot images below.
		gallery.setAdapter(new NewGalleryAdapter(this));
		page1 = (ImageView) findViewById(R.id.page1);
		page2 = (ImageView) findViewById(R.id.page2);
		page3 = (ImageView) findViewById(R.id.page3);
		
		//The gallery view OnItemSelected listener 
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Highlights the dot for the selected page. Position 0 or 1 picks the first or second
			// dot, and any other position picks the third, which is page 2 with this adapter.
			public void onItemSelected(AdapterView adapterView, View view, int pos, long l) {
				if(pos==0){
					page1.setImageResource(R.drawable.page_selected);
					page2.setImageResource(R.drawable.page);
					page3.setImageResource(R.drawable.page);
				} else if (pos==1){
					page1.setImageResource(R.drawable.page);
					page2.setImageResource(R.drawable.page_selected);
					page3.setImageResource(R.drawable.page);
				} else {
					page1.setImageResource(R.drawable.page);
					page2.setImageResource(R.drawable.page);
					page3.setImageResource(R.drawable.page_selected);
				}
			}

			public void onNothingSelected(AdapterView adapterView) {
			}
		});
		
		// Login button
		Button loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				// Opens Login on top of settings without finishing this activity.
				Intent i = new Intent(Settings.this, Login.class);
				startActivity(i);
		    }
		});
		
		// Logout
		logoutButton = (Button)findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {				

				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				  t.send(new HitBuilders.EventBuilder()
				      .setCategory("SettingsUI")
				      .setAction("logout")
				      .setLabel("logout")
				      .build());
				
				// The local session is reset first: a fresh ClientUser, the online flag cleared,
				// and the saved-ads and alerts managers reset.
				Log.d(TAG, "[LOGOUT]");
				cjGlobal.setUser(new ClientUser());
				cjGlobal.setOnline(false);
				cjGlobal.getSavedAdsManager().reset();
				cjGlobal.getAlertsManager().reset();
				
				// Delete Push Token
				if(userPreferences.getRegistrationId() != null && !userPreferences.getRegistrationId().equals("")) {
					
					ComDeleteToken datas = new ComDeleteToken(cjGlobal);
					datas.getComBasicParameters().setDevice_type("android");
					datas.getComBasicParameters().setDevice_token(userPreferences.getRegistrationId());
					new DeletePushTokenTask().execute(datas);
					
				}
				
				// Logout from facebook
				userPreferences.eraseAll();
				// Saving right after eraseAll writes the erased preferences to local storage.
				cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
				Session session = Session.getActiveSession();
				// getActiveSession may return null when no Facebook session exists, so the session
				// is closed only if there is one.
				if (session != null) session.closeAndClearTokenInformation();
				
				// Logout from google if connected
				if (mGoogleApiClient.isConnected()) {
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
							.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
								@Override
								public void onResult(com.google.android.gms.common.api.Status result) {
									// mGoogleApiClient is now disconnected
						        }
							});
					mGoogleApiClient.connect();
				}
				
				// Settings is not finished here, so it stays in the back stack below SplashScreen.
				Intent i = new Intent(Settings.this, SplashScreen.class);
				startActivity(i);
		    }
		});
		
		Button deleteButton = (Button)findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
				// The confirmation cannot be dismissed by tapping outside it. Only OK starts
				// DeleteUserTask, with a ComDeleteUser that gets no extra parameters, and both
				// buttons close the dialog.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);

				// set dialog message
				alertDialogBuilder
					.setMessage(getString(R.string.SETTINGS_ACCOUNT_DELETE))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							ComDeleteUser datas = new ComDeleteUser(cjGlobal);
							new DeleteUserTask().execute(datas);
							dialog.cancel();
						}
					  })
					.setNegativeButton(getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
				 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
 
					// show it
					alertDialog.show();
		    }
		});
	}
	
	/**
	 * Uses the layouts and labels assigned in getAndDisplayBasicViews, so it must run after that
	 * method.
	 */
	private void getAndDisplayLoggedViews() {

		// When offline, the alerts, alert type, account and logout sections are hidden, and the
		// tutorial gallery and the signed-out layout stay visible.
		if(!cjGlobal.isOnline()){
			alertsLayout.setVisibility(View.GONE);
			alertsTypeLayout.setVisibility(View.GONE);
			accountLayout.setVisibility(View.GONE);
			
			RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logout_layout);
			logoutLayout.setVisibility(View.GONE);
		} else {
			
			// Same mapping as the frequency dialog's preselection: inactive "0" shows deactivated,
			// frequency 'd' shows daily, and anything else shows weekly.
			if(cjGlobal.getUser_2().isAre_alerts_active().equals("0")){
				alerts.setText(getString(R.string.SETTINGS_ALERTS_DEACTIVATED));
			} else if (Character.toString(cjGlobal.getUser_2().getAlerts_frequency()).equals("d")) {
				alerts.setText(getString(R.string.DAILY));
			} else {
				alerts.setText(getString(R.string.WEEKLY));
			}
			
			// Push active "1" shows email-and-notification; any other value shows email only.
			if (cjGlobal.getUser_2().getAre_push_alerts_active().equals("1")){
				alertsType.setText(R.string.SETTINGS_ALERTS_TYPE_EMAIL_AND_NOTIFICATION);
			} else {
				alertsType.setText(R.string.EMAIL);
			}
						
			// When online, the tutorial gallery and the signed-out prompt are hidden, which leaves
			// only the account and alert sections.
			galleryLayout.setVisibility(View.GONE);

			RelativeLayout notLoggedLayout = (RelativeLayout) findViewById(R.id.notLoggedLayout);
			notLoggedLayout.setVisibility(View.GONE);
			
		}
	}
	

	/*
	 * 
	 * Display country name
	 * 
	 */
	private void loadFlag(){
		getAssets();
		
		// Initialize preferences
		if(userPreferences == null) {
			userPreferences = new UserPreferences();
			userPreferences.setLocale_code(Locale.getDefault().toString());
			// Same defaults as in getAndDisplayBasicViews: the device locale string plus the
			// country code from getUserCountryCode, upper-cased.
			userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
			cjGlobal.getDataManager().savePreferences(userPreferences);
		}
				
		// User country
		String country = userPreferences.getUser_country_code();
		
		// With no stored country, the label is left as it is and only a debug message is logged.
		if(country != null) {
			
			TextView text = (TextView) findViewById(R.id.country);
			// The Locale pairs the device language's three-letter code with the stored country,
			// and getDisplayCountry names the country in the default locale. For example, "ES" on
			// an English device shows "Spain".
			Locale l = new Locale(Locale.getDefault().getISO3Language(), country);
			text.setText(l.getDisplayCountry());
		} else {
			Log.d(TAG, "[LOAD FLAG] error country null");
		}
	}
	
	/**
	 * Fixed three-page adapter for the tutorial gallery. Items and ids are just the position.
	 */
	private class NewGalleryAdapter extends BaseAdapter {
	    private Context context;

	    public NewGalleryAdapter(Context c) {
	    	context = c;
	    }

	    public int getCount() {
	        return 3;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Reuses convertView when one is given and inflates gallery_settings otherwise. Each of
	     * positions 0 to 2 sets its own tip, image and bubble background, and any other position
	     * would keep what the recycled view already showed.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = null;
	        if(convertView == null) {
	        	LayoutInflater vi = LayoutInflater.from(context);
	            v = vi.inflate(R.layout.gallery_settings, parent, false);
	        } else {
	        	v = convertView;
	        }
	        
	        TextView tip = (TextView) v.findViewById(R.id.tip_text);
	        ImageView image = (ImageView) v.findViewById(R.id.image);
	        RelativeLayout bubble = (RelativeLayout) v.findViewById(R.id.bubble);
	        
	        if(position==0){
	        	tip.setText(getString(R.string.SETTINGS_TUTORIAL_SAVE_SEARCHES));
	        	image.setImageDrawable(getResources().getDrawable(R.drawable.settings_save_alert));
	        	bubble.setBackgroundResource(R.drawable.settings_bubble_center);
	        } else if (position==1){
	        	tip.setText(getString(R.string.SETTINGS_TUTORIAL_SAVE_ADS));
	        	image.setImageDrawable(getResources().getDrawable(R.drawable.settings_save_ad));
	        	bubble.setBackgroundResource(R.drawable.settings_bubble_right);
	        } else if (position==2){
	        	tip.setText(getString(R.string.SETTINGS_TUTORIAL_SHARE));
	        	image.setImageDrawable(getResources().getDrawable(R.drawable.settings_share));
	        	bubble.setBackgroundResource(R.drawable.settings_bubble_left);
	        }

	        return v;
	    }
	}
	
	/**
	 * Unlike the change tasks, this one shows no waiting dialog while the request runs.
	 */
	private class DeleteUserTask extends AsyncTask<ComDeleteUser, Void, ComDeleteUser> {

		@Override
		protected ComDeleteUser doInBackground(ComDeleteUser... params) {
			// The network call runs off the main thread. The same request object is handed to
			// onPostExecute, where readResponse turns the server reply into a result or a typed
			// exception.
			params[0].sendRequest(Settings.this);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(ComDeleteUser params) {

			try {
				// Only when readResponse returns normally is the local session cleared, the same
				// way the logout button does it, except that Google is simply disconnected and
				// reconnected and no push token request is sent.
				params.readResponse();
				Log.d(TAG, "[LOGOUT]");
				cjGlobal.setUser(new ClientUser());
				cjGlobal.setOnline(false);
				cjGlobal.getSavedAdsManager().reset();
				cjGlobal.getAlertsManager().reset();
				
				// Logout from facebook
				userPreferences.eraseAll();
				cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
				Session session = Session.getActiveSession();
				if (session != null) session.closeAndClearTokenInformation();
				
				// Logout from google if connected
				if (mGoogleApiClient.isConnected()) {
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					mGoogleApiClient.connect();
				}
				
				Intent i = new Intent(Settings.this, SplashScreen.class);
				startActivity(i);
				
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Started from the logout listener. On success it changes nothing in the UI, and only failures
	 * are shown.
	 */
	private class DeletePushTokenTask extends AsyncTask<ComDeleteToken, Void, ComDeleteToken> { 

		@Override
		protected ComDeleteToken doInBackground(ComDeleteToken... params) {
			params[0].sendRequest(Settings.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteToken params) {
			try{
				params.readResponse();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
		
	}
	
	private class ChangePasswordTask extends AsyncTask<ComChangePassword, Void, ComChangePassword> {
		
		@Override
		protected void onPreExecute(){
			// Any exception from showing the waiting dialog is ignored, so it can never stop the
			// request. The same guard is used to dismiss it in onPostExecute.
			try{waitingDialog.show();}catch(Exception e){}
		}

		@Override
		protected ComChangePassword doInBackground(ComChangePassword... params) {
				params[0].sendRequest(Settings.this);
				return params[0];
		}

		@Override
		protected void onPostExecute(ComChangePassword params) {

			try{waitingDialog.dismiss();} catch(Exception e){}
			
			try {
				// On success the editor closes and the confirmation text is saved into the
				// preferences. It is read before the three fields are cleared below, so that order
				// has to stay.
				params.readResponse();
				((LinearLayout) findViewById(R.id.edit_password_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_password_layout)).setVisibility(View.VISIBLE);
				userPreferences.setPassword(account_edit_password_confirm.getText().toString()); 
				cjGlobal.getDataManager().savePreferences(userPreferences);
				account_edit_password.setText(null);
				account_edit_password_confirm.setText(null);
				account_edit_password_old.setText(null);
				account_edit_password.requestFocus();
				
				try{
					// getCurrentFocus can return null. Any exception here is caught and logged, so
					// a keyboard that cannot be hidden does not undo the successful change.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					Log.w(TAG, "Couldn't hide keyboard");
				}
				
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (InvalidCredentialsException e) {
				displayDialog(Settings.this, R.string.USER_REENTER_PASSWORD_ERROR, R.string.DONE);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (InvalidEmailException e) {
				e.execute();
				displayDialog(Settings.this, R.string.USER_REENTER_PASSWORD_ERROR, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	private class ChangeEmailTask extends AsyncTask<ComChangeEmail, Void, ComChangeEmail> {
		
		@Override
		protected void onPreExecute(){
			try{waitingDialog.show();}catch(Exception e){}
		}

		@Override
		protected ComChangeEmail doInBackground(ComChangeEmail... params) {
				params[0].sendRequest(Settings.this);
				return params[0];
		}

		@Override
		protected void onPostExecute(ComChangeEmail params) {

			try{waitingDialog.dismiss();} catch(Exception e){}

			try {
				params.readResponse();
				
				// The new email is taken from the request that was sent, not from the edit field,
				// and it becomes the displayed email and the stored login.
				cjGlobal.getUser_2().setEmail(params.getComBasicParameters().getEmail());
				((LinearLayout) findViewById(R.id.edit_email_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_email_layout)).setVisibility(View.VISIBLE);
				account_email.setText(cjGlobal.getUser_2().getEmail());
				userPreferences.setLogin(cjGlobal.getUser_2().getEmail()); 
				cjGlobal.getDataManager().savePreferences(userPreferences);
				account_email.requestFocus();
				try{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					Log.w(TAG, "Couldn't hide keyboard");
				}
				
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (EmailAlreadyTakenException e) {
				e.execute();
				displayDialog(Settings.this, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION, R.string.DONE);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	private class ChangeNameTask extends AsyncTask<ComChangeName, Void, ComChangeName> {
		
		@Override
		protected void onPreExecute(){
			try{waitingDialog.show();}catch(Exception e){}
		}

		@Override
		protected ComChangeName doInBackground(ComChangeName... params) {
				params[0].sendRequest(Settings.this);
				return params[0];
		}

		@Override
		protected void onPostExecute(ComChangeName params) {
			
			try{waitingDialog.dismiss();} catch(Exception e){}
			
			try {
				params.readResponse();
				
				// Both names are copied from the request, since either save button sends both, and
				// both editors are closed whichever one was open.
				cjGlobal.getUser_2().setFirstname(params.getComBasicParameters().getFirstname());
				cjGlobal.getUser_2().setLastname(params.getComBasicParameters().getLastname());
				((LinearLayout) findViewById(R.id.edit_firstname_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_firstname_layout)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.edit_lastname_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.account_lastname_layout)).setVisibility(View.VISIBLE);
				// The first name label always turns black after success, because empty first names
				// are refused before sending. The last name label is updated only when the stored
				// last name is non-empty.
				account_firstname.setText(cjGlobal.getUser_2().getFirstname());
				account_firstname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
				if(cjGlobal.getUser_2().getLastname() != null && !cjGlobal.getUser_2().getLastname().equals("")){
					account_lastname.setText(cjGlobal.getUser_2().getLastname());
					account_lastname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
				}

			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}

	/**
	 * Maps alert mode to the email flag: mode 0 sends "0", and mode 1 or any other mode sends "1".
	 * After a successful response it starts SetPushAlertsActiveTask.
	 */
	private class SetEmailAlertsActiveTask extends AsyncTask<Void, Void, ComSetEmailAlertsActive> {

		@Override
		protected void onPreExecute(){
			try{waitingDialog.show();}catch(Exception e){}
		}
		
		@Override
		protected ComSetEmailAlertsActive doInBackground(Void... params) {
			ComSetEmailAlertsActive datas = new ComSetEmailAlertsActive(cjGlobal);
			// The mode is read in doInBackground from the shared userPreferences object, so a
			// change made while the request is being built could be picked up.
			if(userPreferences.getAlerts_mode() == 0){
				datas.getComBasicParameters().setAre_email_alerts_active("0");
			}
			else if (userPreferences.getAlerts_mode() == 1){
				datas.getComBasicParameters().setAre_email_alerts_active("1");
			} else {
				datas.getComBasicParameters().setAre_email_alerts_active("1");
			}
			datas.sendRequest(Settings.this);
			return datas;
		}
		
		@Override
		protected void onPostExecute(ComSetEmailAlertsActive datas) {
			
			try{waitingDialog.dismiss();} catch(Exception e){}
			
			try {
				datas.readResponse();
				new SetPushAlertsActiveTask().execute();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
		
		
	}
	
	/**
	 * Started from the alert type dialog or after SetEmailAlertsActiveTask. Mode 1 (email only)
	 * sends push "0", and every other mode, including 0, sends "1".
	 */
	private class SetPushAlertsActiveTask extends AsyncTask<Void, Void, ComSetPushAlertsActive> {
		
		@Override
		protected void onPreExecute(){
			try{waitingDialog.show();}catch(Exception e){}
		}

		@Override
		protected ComSetPushAlertsActive doInBackground(Void... params) {
			ComSetPushAlertsActive datas = new ComSetPushAlertsActive(cjGlobal);
			if(userPreferences.getAlerts_mode() == 1){
				datas.getComBasicParameters().setAre_push_alerts_active("0");
			}
			else {
				datas.getComBasicParameters().setAre_push_alerts_active("1");
			} 
			datas.sendRequest(Settings.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSetPushAlertsActive datas) {

			try{waitingDialog.dismiss();} catch(Exception e){}
			
			try {
				datas.readResponse();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
		
		
	}

	/**
	 * First step of the frequency change. Only after its response reads without an exception does
	 * it start SetAlertsFrequencyTask, so a failure here means no frequency is sent.
	 */
	private class SetAlertsActiveTask extends AsyncTask<Void, Void, ComSetAlertsActive> {
		
		@Override
		protected void onPreExecute(){
			try{waitingDialog.show();}catch(Exception e){}
		}

		@Override
		protected ComSetAlertsActive doInBackground(Void... params) {
			ComSetAlertsActive datas = new ComSetAlertsActive(cjGlobal);
			// The active flag comes from the label text rather than the preferences: a label equal
			// to the deactivated string sends "0", and any other text sends "1".
			if(alerts.getText().equals(getResources().getString(R.string.SETTINGS_ALERTS_DEACTIVATED))){
				datas.getComBasicParameters().setAre_alerts_active("0");
			}
			else {
				datas.getComBasicParameters().setAre_alerts_active("1");
			}
			datas.sendRequest(Settings.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSetAlertsActive datas) {

			try{waitingDialog.dismiss();} catch(Exception e){}
			
			try {
				datas.readResponse();
				new SetAlertsFrequencyTask().execute();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
		
		
	}
	
	private class SetAlertsFrequencyTask extends AsyncTask<Void, Void, ComSetAlertsFrequency> {
		
		@Override
		protected void onPreExecute(){
			try{waitingDialog.show();}catch(Exception e){}
		}

		@Override
		protected ComSetAlertsFrequency doInBackground(Void... params) {
			// Reads the frequency from preferences loaded again from local storage, not from the
			// userPreferences field, so it sends the value the dialog saved. Weekly sends "w", and
			// after a deactivation the previous frequency is sent again.
			ComSetAlertsFrequency datas = new ComSetAlertsFrequency(cjGlobal);
			datas.getComBasicParameters().setFrequency_code(cjGlobal.getDataManager().getLocalStorageManager().getPreferences().getAlerts_frequency());
			datas.sendRequest(Settings.this);
			return datas;
		}

		@Override
		protected void onPostExecute(ComSetAlertsFrequency datas) {

			try{waitingDialog.dismiss();} catch(Exception e){}
			
			try {
				datas.readResponse();
			} catch (NetworkErrorException e) {
				Intent i = new Intent(Settings.this, ConnectionProblem.class);
				startActivity(i);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(Settings.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(Settings.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}

		}
		
		
	}

	
	
}
