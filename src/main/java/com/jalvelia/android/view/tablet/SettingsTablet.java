/*
 * A tablet settings screen for editing first name, last name, email and password, choosing alert
 * frequency and channel, picking a country, and logging out or deleting the account. When the
 * application's online flag is false, a login prompt replaces the account controls. onCreate runs
 * the integrity check, then initCountries, initAccountViews and getAndDisplayLoggedViews, which
 * attach listeners that start the AsyncTask subclasses below. Each task sends its request object
 * in doInBackground and calls readResponse on the UI thread, turning each exception into the
 * connection-problem screen or a dialog. State is shared through the application object cjGlobal,
 * which holds the in-memory user, and through the userPreferences field, which is edited in place
 * and saved.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.CredentialsUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.global.CJGlobal.TrackerName;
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
import com.jalvelia.android.view.SplashScreen;
import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Uses several members this class does not declare: iconFont, waitingDialog, mGoogleApiClient,
 * goToAndroidMarket, displayDialog and getUserCountryCode. They are inherited through
 * LoginActivityTablet, and a change to them there affects every screen below.
 */
public class SettingsTablet extends LoginActivityTablet {

    /**
     * Holds this same activity. It is passed as the first argument of
     * IntegrityChecker.checkSystem.
     */
    private Activity currentActivity;
    /**
     * Set from getApplication() in onCreate. It supplies the in-memory user (getUser_2), the
     * online flag, the data and storage managers, the saved-ads and alerts managers, and analytics
     * trackers.
     */
    private CJGlobal cjGlobal;

    /**
     * Read-only labels showing the current first name, last name and email. The change tasks
     * rewrite them after the server accepts a new value.
     */
    private TextView account_firstname;
    private TextView account_lastname;
    private TextView account_email;
    /**
     * The name and email editors are prefilled from the user in initAccountViews. The three
     * password editors below are never prefilled.
     */
    private EditText account_edit_firstname;
    private EditText account_edit_lastname;
    private EditText account_edit_email;
    private EditText account_edit_password_old;
    private EditText account_edit_password;
    private EditText account_edit_password_confirm;
    /**
     * Clear buttons, one per editor. Each is made visible by its editor's TextWatcher on any
     * change and hidden again when pressed.
     */
    private RelativeLayout remove_firstname;
    private RelativeLayout remove_lastname;
    private RelativeLayout remove_email;
    private RelativeLayout remove_password_old;
    private RelativeLayout remove_password;
    private RelativeLayout remove_password_confirm;

    /**
     * Loaded in onCreate from the data manager. The country list may replace it with a fresh
     * object. The alert type tasks read alerts_mode from this field on their background threads.
     */
    private UserPreferences userPreferences;

    private static final String TAG = "SettingsTablet";

    /**
     * The selected region code. It is compared with entries of R.array.country, used as the
     * country part of a Locale, and used in flag asset paths.
     */
    private String user_country;
    /**
     * Bound to the country list. It draws a check mark on the row whose Country object is
     * selected_country.
     */
    private CountriesListAdaptor countriesListAdaptor;
    private ListView listView;
    /**
     * Compared by reference in the adapter, so it must be one of the Country objects in the
     * adapter's list.
     */
    private Country selected_country;
    /**
     * Set to the default locale in initCountries. Its language is combined with the chosen country
     * to build the saved locale_code.
     */
    Locale user_locale;

    /**
     * When IntegrityChecker.checkSystem returns false, nothing after the layout call runs. Then
     * userPreferences stays null and no listeners are attached. The three init calls at the end
     * need cjGlobal and userPreferences set first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two-argument superclass overload receives R.layout.settings. Every findViewById call
        // in this class looks up views from that layout.
        super.onCreate(savedInstanceState, R.layout.settings);

        currentActivity = this;
        cjGlobal = (CJGlobal) getApplication();

        if (IntegrityChecker.checkSystem(currentActivity, this)) {

            // Taken once here. Logout, delete and the alert handlers later change and save this
            // same object.
            userPreferences = cjGlobal.getDataManager().getPreferences();

            // Requires the action bar to have a custom view. It shows the back icon and the search
            // header, and hides the title text.
            getActionBar().getCustomView().findViewById(R.id.backIcon)
                    .setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.headerSearchLayout)
                    .setVisibility(View.VISIBLE);
            getActionBar().getCustomView().findViewById(R.id.activityTitle).setVisibility(View.GONE);

            // The TextViews given iconFont here and below show glyphs from that typeface rather
            // than plain text, so their layout text must match that font.
            TextView settings_title = (TextView) findViewById(R.id.settings_title);
            settings_title.setTypeface(iconFont);

            TextView country_icon = (TextView) findViewById(R.id.country_icon);
            country_icon.setTypeface(iconFont);

            TextView arrow_country = (TextView) findViewById(R.id.arrow_country);
            arrow_country.setTypeface(iconFont);

            TextView editIcon_firstname = (TextView) findViewById(R.id.editIcon_firstname);
            editIcon_firstname.setTypeface(iconFont);

            TextView editIcon_lastname = (TextView) findViewById(R.id.editIcon_lastname);
            editIcon_lastname.setTypeface(iconFont);

            TextView editIcon_email = (TextView) findViewById(R.id.editIcon_email);
            editIcon_email.setTypeface(iconFont);

            TextView editIcon_password = (TextView) findViewById(R.id.editIcon_password);
            editIcon_password.setTypeface(iconFont);

            TextView picture_icon = (TextView) findViewById(R.id.image_not_logged);
            picture_icon.setTypeface(iconFont);

            TextView alerts_icon = (TextView) findViewById(R.id.alerts_not_logged);
            alerts_icon.setTypeface(iconFont);

            TextView favorites_not_logged = (TextView) findViewById(R.id.favorites_not_logged);
            favorites_not_logged.setTypeface(iconFont);

            TextView countries_title = (TextView) findViewById(R.id.countries_title);
            countries_title.setTypeface(iconFont);

            initCountries();
            initAccountViews();
            getAndDisplayLoggedViews();
        }

    }

    /**
     * Picks one of two layouts from cjGlobal.isOnline(). When logged in, it also sets the alert
     * radio buttons from the in-memory user and wires the logout and delete buttons. No request is
     * sent until the user acts.
     */
    private void getAndDisplayLoggedViews() {
        if (!cjGlobal.isOnline()) {
            (findViewById(R.id.loggedLayout)).setVisibility(View.GONE);
            (findViewById(R.id.notLoggedLayout)).setVisibility(View.VISIBLE);

            // Opens LoginNewTablet on top of this activity, which is not finished. This screen
            // therefore stays in the back stack with its logged-out layout.
            Button button_login = (Button) findViewById(R.id.button_login);
            button_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SettingsTablet.this, LoginNewTablet.class);
                    startActivity(i);
                }
            });
        } else {
            (findViewById(R.id.loggedLayout)).setVisibility(View.VISIBLE);
            (findViewById(R.id.notLoggedLayout)).setVisibility(View.GONE);

            //Alerts:
            if (cjGlobal.getUser_2().isAre_alerts_active().equals("0")) {
                ((RadioButton) findViewById(R.id.radio_deactivate)).setChecked(true);
            } else {
                // Reached for any are_alerts_active value other than "0". A frequency char of 'd'
                // checks daily and any other char checks weekly. For example, "1" with 'w' checks
                // radio_weekly, and "1" with 'x' also checks radio_weekly.
                if (Character.toString(cjGlobal.getUser_2().getAlerts_frequency()).equals("d")) {
                    ((RadioButton) findViewById(R.id.radio_daily)).setChecked(true);
                } else {
                    ((RadioButton) findViewById(R.id.radio_weekly)).setChecked(true);
                }
            }

            // Only the exact string "1" selects push plus email. Every other value, including "0"
            // or an empty string, selects email only.
            if (cjGlobal.getUser_2().getAre_push_alerts_active().equals("1")) {
                ((RadioButton) findViewById(R.id.radio_push_email)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radio_email)).setChecked(true);
            }

            // Logout clears the user, the managers and the preferences, closes the Facebook and
            // Google sessions, then opens SplashScreen. Only the push token deletion involves the
            // server, and the code does not wait for it.
            Button logoutButton = (Button) findViewById(R.id.logout_button);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is sent before any state changes, so it is recorded even
                    // if a later step fails.
                    Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("SettingsUI")
                            .setAction("logout")
                            .setLabel("logout")
                            .build());

                    Log.d(TAG, "[LOGOUT]");
                    // A new ClientUser replaces the current one, so every getUser_2 read after
                    // this sees an empty user rather than null.
                    cjGlobal.setUser(new ClientUser());
                    cjGlobal.setOnline(false);

                    // Saved ads and alerts are reset in memory. Their persisted state is whatever
                    // each manager's reset does.
                    cjGlobal.getSavedAdsManager().reset();
                    cjGlobal.getAlertsManager().reset();

                    // The registration id is read and copied into the request here, before
                    // eraseAll below runs on the same preferences. A null or empty id skips the
                    // server call.
                    if ((userPreferences.getRegistrationId() != null) && (!userPreferences.getRegistrationId().equals(""))) {
                        ComDeleteToken datas = new ComDeleteToken(cjGlobal);
                        datas.getComBasicParameters().setDevice_type("android");
                        datas.getComBasicParameters().setDevice_token(userPreferences.getRegistrationId());
                        // Runs asynchronously. Its onPostExecute may arrive after SplashScreen has
                        // started, and its error dialogs still target this activity.
                        new DeletePushTokenTask().execute(datas);
                    }

                    // Erased in place and then persisted. Other references to this same object see
                    // the erased values.
                    userPreferences.eraseAll();
                    cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);

                    //FACEBOOK logout
                    Session session = Session.getActiveSession();
                    // getActiveSession may return null when no Facebook login took place, so the
                    // close is guarded.
                    if (session != null) {
                        session.closeAndClearTokenInformation();
                    }

                    //GOOGLE logout
                    if (mGoogleApiClient.isConnected()) {
                        // The default account is cleared and the revoke is requested. The callback
                        // ignores the Status, and connect is called straight away without waiting
                        // for the revoke to finish.
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                                .setResultCallback(new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status result) {
                                    }
                                });
                        mGoogleApiClient.connect();
                    }

                    // Starts SplashScreen without finishing this activity and without clearing the
                    // task.
                    Intent i = new Intent(SettingsTablet.this, SplashScreen.class);
                    startActivity(i);

                }
            });

            // Deletion requires confirmation, and the dialog cannot be dismissed with Back. All
            // local cleanup waits for the server's answer in DeleteUserTask.onPostExecute.
            Button deleteButton = (Button) findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsTablet.this);
                    alertDialogBuilder.setMessage(getString(R.string.SETTINGS_ACCOUNT_DELETE))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    ComDeleteUser datas = new ComDeleteUser(cjGlobal);
                                    // The request is started before the dialog is cancelled.
                                    // Cancelling only closes the dialog and does not affect the
                                    // running task.
                                    new DeleteUserTask().execute(datas);

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }

    }

    /**
     * Every field follows the same pattern. Tapping the label layout swaps it for an edit layout.
     * The editor's watcher reveals a clear cross. Cancel swaps back. Save validates the input and
     * starts a change task whose success closes the editor.
     */
    public void initAccountViews() {

        TextView remove_cross_firstname = (TextView) findViewById(R.id.remove_cross_firstname);
        remove_cross_firstname.setTypeface(iconFont);

        TextView remove_cross_lastname = (TextView) findViewById(R.id.remove_cross_lastname);
        remove_cross_lastname.setTypeface(iconFont);

        TextView remove_cross_email = (TextView) findViewById(R.id.remove_cross_email);
        remove_cross_email.setTypeface(iconFont);

        TextView remove_cross_password_old = (TextView) findViewById(R.id.remove_cross_password_old);
        remove_cross_password_old.setTypeface(iconFont);

        TextView remove_cross_password = (TextView) findViewById(R.id.remove_cross_password);
        remove_cross_password.setTypeface(iconFont);

        TextView remove_cross_password_confirm = (TextView) findViewById(R.id.remove_cross_password_confirm);
        remove_cross_password_confirm.setTypeface(iconFont);

        //FIRSTNAME:
        account_firstname = (TextView) findViewById(R.id.account_firstname);
        // A non-null, non-empty name is shown in black. Otherwise the label keeps its layout text
        // and is drawn in the gray color.
        if ((cjGlobal.getUser_2().getFirstname() != null) && !(cjGlobal.getUser_2().getFirstname().equals(""))) {
            account_firstname.setText(cjGlobal.getUser_2().getFirstname());
            account_firstname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
        } else {
            account_firstname.setTextColor(getResources().getColor(R.color.GRAY_BG_BUTTON));
        }

        account_edit_firstname = (EditText) findViewById(R.id.edit_firstname);
        // The text is set before the watcher is attached, so this prefill does not reveal the
        // clear cross.
        account_edit_firstname.setText(cjGlobal.getUser_2().getFirstname());
        account_edit_firstname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // remove_firstname is assigned a few lines below. This callback only runs on later
                // edits, after that assignment.
                remove_firstname.setVisibility(View.VISIBLE);
            }
        });

        remove_firstname = (RelativeLayout) findViewById(R.id.remove_firstname);
        remove_firstname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which makes the cross visible. Hiding it on
                // the line after the clear is what leaves it gone.
                account_edit_firstname.setText(null);
                account_edit_firstname.requestFocus();
                remove_firstname.setVisibility(View.GONE);
            }
        });

        RelativeLayout account_firstname_layout = (RelativeLayout) findViewById(R.id.account_firstname_layout);
        account_firstname_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus is requested before the edit layout becomes visible. The label layout is
                // hidden by its own id.
                account_edit_firstname.requestFocus();
                (findViewById(R.id.edit_firstname_layout)).setVisibility(View.VISIBLE);
                (findViewById(R.id.account_firstname_layout)).setVisibility(View.GONE);
            }
        });

        // Cancel only swaps the layouts back. Typed text stays in the editor and is shown again
        // the next time it opens.
        Button cancel_firstname_button = (Button) findViewById(R.id.cancel_firstname_button);
        cancel_firstname_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                (findViewById(R.id.edit_firstname_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_firstname_layout)).setVisibility(View.VISIBLE);
            }
        });

        Button save_firstname_button = (Button) findViewById(R.id.save_firstname_button);
        save_firstname_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is sent before validation, so rejected attempts are counted too.
                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SettingsUI")
                        .setAction("change_fst_name")
                        .setLabel("change_fst_name")
                        .build());

                String firstname = account_edit_firstname.getText().toString();

                // Only the exact empty string is rejected. A value of spaces passes and is sent.
                if (firstname.equals("")) {
                    displayDialog(SettingsTablet.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY,
                            R.string.OK);
                } else {
                    // The request always carries both names. Here the last name comes from the
                    // current user, so for example saving "Ana" over "Ann Lee" sends "Ana" and
                    // "Lee".
                    ComChangeName datas = new ComChangeName(cjGlobal);
                    datas.getComBasicParameters().setFirstname(firstname);
                    datas.getComBasicParameters().setLastname(cjGlobal.getUser_2().getLastname());
                    new ChangeNameTask().execute(datas);
                }
            }
        });

        //LASTNAME:
        account_lastname = (TextView) findViewById(R.id.account_lastname);
        // Same display rule as the first name: black when non-empty, gray otherwise.
        if ((cjGlobal.getUser_2().getLastname() != null) && !(cjGlobal.getUser_2().getLastname().equals(""))) {
            account_lastname.setText(cjGlobal.getUser_2().getLastname());
            account_lastname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
        } else {
            account_lastname.setTextColor(getResources().getColor(R.color.GRAY_BG_BUTTON));
        }

        account_edit_lastname = (EditText) findViewById(R.id.edit_lastname);
        // Prefilled before the watcher is attached, as with the first name.
        account_edit_lastname.setText(cjGlobal.getUser_2().getLastname());
        account_edit_lastname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                remove_lastname.setVisibility(View.VISIBLE);
            }
        });

        remove_lastname = (RelativeLayout) findViewById(R.id.remove_lastname);
        remove_lastname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order matters: the clear makes the cross visible through the watcher, and
                // the hide after it wins.
                account_edit_lastname.setText(null);
                account_edit_lastname.requestFocus();
                remove_lastname.setVisibility(View.GONE);
            }
        });

        RelativeLayout account_lastname_layout = (RelativeLayout) findViewById(R.id.account_lastname_layout);
        account_lastname_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                account_edit_lastname.requestFocus();
                (findViewById(R.id.edit_lastname_layout)).setVisibility(View.VISIBLE);
                (findViewById(R.id.account_lastname_layout)).setVisibility(View.GONE);
            }
        });

        // Only swaps layouts. The edited last name stays in the editor.
        Button cancel_lastname_button = (Button) findViewById(R.id.cancel_lastname_button);
        cancel_lastname_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                (findViewById(R.id.edit_lastname_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_lastname_layout)).setVisibility(View.VISIBLE);
            }
        });

        Button save_lastname_button = (Button) findViewById(R.id.save_lastname_button);
        save_lastname_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SettingsUI")
                        .setAction("change_lst_name")
                        .setLabel("change_lst_name")
                        .build());

                // Empty input shows the missing-entry dialog and sends nothing.
                String lastname = account_edit_lastname.getText().toString();

                if (lastname.equals("")) {
                    displayDialog(SettingsTablet.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.OK);
                } else {
                    // The first name is copied from the current user, so only the last name
                    // changes on the server.
                    ComChangeName datas = new ComChangeName(cjGlobal);
                    datas.getComBasicParameters().setFirstname(cjGlobal.getUser_2().getFirstname());
                    datas.getComBasicParameters().setLastname(lastname);
                    new ChangeNameTask().execute(datas);
                }
            }
        });

        //EMAIL:
        account_email = (TextView) findViewById(R.id.account_email);
        // Unlike the names, the email label has no gray fallback and shows whatever getEmail
        // returns.
        account_email.setText(cjGlobal.getUser_2().getEmail());

        account_edit_email = (EditText) findViewById(R.id.edit_email);
        // Prefilled before the watcher is attached, so the cross stays hidden until the user
        // edits.
        account_edit_email.setText(cjGlobal.getUser_2().getEmail());
        account_edit_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on any change, including the clear done by remove_email, which then
                // hides the cross again.
                remove_email.setVisibility(View.VISIBLE);
            }
        });

        remove_email = (RelativeLayout) findViewById(R.id.remove_email);
        remove_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                account_edit_email.setText(null);
                account_edit_email.requestFocus();
                remove_email.setVisibility(View.GONE);
            }
        });

        // Opening the email editor focuses the field before making its layout visible.
        RelativeLayout account_email_layout = (RelativeLayout) findViewById(R.id.account_email_layout);
        account_email_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                account_edit_email.requestFocus();
                (findViewById(R.id.edit_email_layout)).setVisibility(View.VISIBLE);
                (findViewById(R.id.account_email_layout)).setVisibility(View.GONE);
            }
        });

        // Closes the editor without resetting its text to the stored email.
        Button cancel_email_button = (Button) findViewById(R.id.cancel_email_button);
        cancel_email_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                (findViewById(R.id.edit_email_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_email_layout)).setVisibility(View.VISIBLE);
            }
        });

        Button save_email_button = (Button) findViewById(R.id.save_email_button);
        save_email_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SettingsUI")
                        .setAction("change_email")
                        .setLabel("change_email")
                        .build());

                String email = account_edit_email.getText().toString();

                // An unchanged address closes the editor without any request. For example,
                // re-saving the current email only swaps the layouts back.
                if (email.equals(cjGlobal.getUser_2().getEmail())) {
                    (findViewById(R.id.edit_email_layout)).setVisibility(View.GONE);
                    (findViewById(R.id.account_email_layout)).setVisibility(View.VISIBLE);
                } else {

                    // CredentialsUtils.validateEmail decides the format. A rejected address shows
                    // the not-valid dialog and sends nothing.
                    boolean emailValid = CredentialsUtils.validateEmail(email);
                    if (!emailValid) {
                        displayDialog(SettingsTablet.this, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID,
                                R.string.OK);
                    } else if (email.equals("")) {
                        displayDialog(SettingsTablet.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY,
                                R.string.OK);
                    } else {
                        // Only the new email is sent. The in-memory user, the label and the login
                        // preference change once ChangeEmailTask's readResponse succeeds.
                        ComChangeEmail datas = new ComChangeEmail(cjGlobal);
                        datas.getComBasicParameters().setEmail(email);
                        new ChangeEmailTask().execute(datas);
                    }
                }
            }
        });

        //PASSWORD:
        account_edit_password = (EditText) findViewById(R.id.edit_password);
        // The password editors start empty. The watcher reveals the cross on the first keystroke.
        account_edit_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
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
                // The clear fires the watcher, and the cross is hidden afterwards, as with the
                // name fields.
                account_edit_password.setText(null);
                account_edit_password.requestFocus();
                remove_password.setVisibility(View.GONE);
            }
        });

        // The current password field. Its value is encrypted and sent as current_password_enc.
        account_edit_password_old = (EditText) findViewById(R.id.edit_password_old);
        account_edit_password_old.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                remove_password_old.setVisibility(View.VISIBLE);
            }
        });

        remove_password_old = (RelativeLayout) findViewById(R.id.remove_password_old);
        remove_password_old.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order is kept so the watcher's reveal is undone by the hide that follows.
                account_edit_password_old.setText(null);
                account_edit_password_old.requestFocus();
                remove_password_old.setVisibility(View.GONE);
            }
        });

        // The confirmation field is only compared with the new password and is never sent.
        account_edit_password_confirm = (EditText) findViewById(R.id.edit_password_confirm);
        account_edit_password_confirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                remove_password_confirm.setVisibility(View.VISIBLE);
            }
        });

        remove_password_confirm = (RelativeLayout) findViewById(R.id.remove_password_confirm);
        remove_password_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cross is hidden after the clear, because the clear itself triggers the
                // watcher.
                account_edit_password_confirm.setText(null);
                account_edit_password_confirm.requestFocus();
                remove_password_confirm.setVisibility(View.GONE);
            }
        });

        // Opening the password editor focuses the current-password field first.
        RelativeLayout account_password_layout = (RelativeLayout) findViewById(R.id.account_password_layout);
        account_password_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                account_edit_password_old.requestFocus();
                (findViewById(R.id.edit_password_layout)).setVisibility(View.VISIBLE);
                (findViewById(R.id.account_password_layout)).setVisibility(View.GONE);
            }
        });

        // Closes the editor but leaves any typed passwords in the three fields.
        Button cancel_password_button = (Button) findViewById(R.id.cancel_password_button);
        cancel_password_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                (findViewById(R.id.edit_password_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_password_layout)).setVisibility(View.VISIBLE);
            }
        });

        Button save_password_button = (Button) findViewById(R.id.save_password_button);
        save_password_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SettingsUI")
                        .setAction("change_password")
                        .setLabel("change_password")
                        .build());

                // The raw values are read once. Encryption and validation below both use these
                // copies.
                String password = account_edit_password.getText().toString();
                String password_confirm = account_edit_password_confirm.getText().toString();
                String password_old = account_edit_password_old.getText().toString();

                // The encrypted values start as empty strings and keep those values if
                // encryptPasswordWithAES128 throws. Encryption runs before the validation checks.
                String safePassword = "";
                String safeOldPassword = "";
                try {
                    safePassword = Encryptor.encryptPasswordWithAES128(password);
                    safeOldPassword = Encryptor.encryptPasswordWithAES128(password_old);
                } catch (Exception e) {
                    Log.e("SettingsTablet", "ERROR ENCRYPTING PASSWORD WITH AES128");
                    e.printStackTrace();
                }

                // Checks run in order: any empty field, then a new password shorter than 6
                // characters, then a mismatch. For example, "abc12" gives PASSWORD_TOO_SHORT, and
                // "abcdef" with "abcdeg" gives PASSWORDS_DIFFER. The current password's length is
                // not checked.
                if (password.equals("") || password_confirm.equals("") || password_old.equals("")) {
                    displayDialog(SettingsTablet.this, R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.OK);
                } else {
                    if (password.length() < 6) {
                        displayDialog(SettingsTablet.this, R.string.PASSWORD_TOO_SHORT, R.string.OK);
                    } else if (!password.equals(password_confirm)) {
                        displayDialog(SettingsTablet.this, R.string.PASSWORDS_DIFFER, R.string.OK);
                    } else {
                        // Only the two encrypted values are placed in the request. The plain new
                        // password is saved later by ChangePasswordTask.
                        ComChangePassword datas = new ComChangePassword(cjGlobal);
                        datas.getComBasicParameters().setNew_password_enc(safePassword);
                        datas.getComBasicParameters().setCurrent_password_enc(safeOldPassword);
                        new ChangePasswordTask().execute(datas);
                    }
                }
            }
        });

    }

    public void initAlertsViews() {

    }

    /**
     * Handles the frequency radio buttons. It updates and persists the preferences, mirrors them
     * into the in-memory user, then starts the server chain. It runs even when a button reports
     * unchecked; the preferences stay unchanged, but they are still saved and sent.
     */
    public void onRadioButtonClicked(View view) {
        Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("SettingsUI")
                .setAction("change_alerts_frequency")
                .setLabel("change_alerts_frequency")
                .build());

        // Only a checked button changes the preferences. The save and the task further down run in
        // either case.
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_daily:
                if (checked) {
                    // Daily and weekly both turn alerts on and store "d" or "w". Deactivate leaves
                    // the frequency untouched, so weekly then deactivate keeps "w" with alerts
                    // off.
                    userPreferences.setAlerts_active(true);
                    userPreferences.setAlerts_frequency("d");
                }
                break;
            case R.id.radio_weekly:
                if (checked) {
                    userPreferences.setAlerts_active(true);
                    userPreferences.setAlerts_frequency("w");
                }
                break;
            case R.id.radio_deactivate:
                if (checked) {
                    userPreferences.setAlerts_active(false);
                }
                break;
            default:
                break;
        }
        // The in-memory user shows the choice when the screen is built again, as for the alert type.
        cjGlobal.getUser_2().setAre_alerts_active(userPreferences.isAlerts_active() ? "1" : "0");
        // The first character of the stored frequency string becomes the user's char. For example,
        // "d" gives 'd', which getAndDisplayLoggedViews later reads as daily.
        cjGlobal.getUser_2().setAlerts_frequency(userPreferences.getAlerts_frequency().charAt(0));

        // Saved before the task starts, because SetAlertsActiveTask and SetAlertsFrequencyTask
        // read their values through getLocalStorageManager().getPreferences(), not through this
        // field.
        cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
        // Starts a two-step chain: active flag first, then frequency. The first task shows
        // waitingDialog and the second dismisses it.
        new SetAlertsActiveTask().execute();
    }

    /**
     * Maps radio_email to alerts mode 1 and radio_push_email to mode 2. The in-memory push flag is
     * updated at once, so the layout rebuilds with the same choice.
     */
    public void onAlertsTypeRadioButtonClicked(View view) {
        Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("SettingsUI")
                .setAction("change_alerts_type")
                .setLabel("change_alerts_type")
                .build());

        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_email:
                if (checked) {
                    userPreferences.setAlerts_mode(1);
                    cjGlobal.getUser_2().setAre_push_alerts_active("0");
                }
                break;
            case R.id.radio_push_email:
                if (checked) {
                    userPreferences.setAlerts_mode(2);
                    cjGlobal.getUser_2().setAre_push_alerts_active("1");
                }
                break;
            default:
                break;
        }

        // Persisted before the chain starts. The chain itself reads alerts_mode from the
        // userPreferences field on background threads.
        cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);
        // Runs email first and then push. SetEmailAlertsActiveTask shows the waiting dialog and
        // SetPushAlertsActiveTask dismisses it.
        new SetEmailAlertsActiveTask().execute();
    }

    /**
     * Builds the country picker. It shows the current country name, loads one flagged entry per
     * resource code, sorts the entries by display name, and saves a new country and locale when a
     * row is tapped.
     */
    public void initCountries() {

        // Opening the picker hides the whole main layout. Only a row selection brings it back.
        RelativeLayout country_button = (RelativeLayout) findViewById(R.id.country_button);
        country_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                (findViewById(R.id.mainLayout)).setVisibility(View.GONE);
                (findViewById(R.id.countriesLayout)).setVisibility(View.VISIBLE);
            }
        });

        // With preferences present, the saved country code is used as stored, and it may be null.
        // Otherwise the inherited getUserCountryCode supplies a code, which is upper-cased.
        if (userPreferences != null) {
            user_country = userPreferences.getUser_country_code();
        } else {
            user_country = getUserCountryCode(userPreferences).toUpperCase();
        }

        // Show the selected country name
        if (user_country != null) {
            // getDisplayCountry() names the region in the device's default display language. The
            // ISO3 language given here does not change that text; for example, "FR" shows as
            // "France" on an English device.
            Locale l = new Locale(Locale.getDefault().getISO3Language(), user_country);
            TextView country = (TextView) findViewById(R.id.country);
            country.setText(l.getDisplayCountry());
        }

        user_locale = Locale.getDefault();

        AssetManager assetManager = getAssets();
        // Each string in R.array.country serves as a Locale country code, as the Country id, and
        // as the flag file name.
        String country_names[] = getResources().getStringArray(R.array.country);

        ArrayList<Country> countries = new ArrayList<Country>();

        // Each code needs images/flags/<code>.png. When open fails, the IOException skips the add,
        // so a code without a flag never appears in the list.
        for (String country_name : country_names) {
            Country country = new Country();
            Locale locale = new Locale(user_locale.getISO3Language(), country_name);
            InputStream flagStream = null;
            try {
                flagStream = assetManager.open("images/flags/" + country_name
                        + ".png");
                // createFromStream reads the whole stream here, which is why the finally block can
                // close it right after.
                country.flag = Drawable.createFromStream(flagStream, null);
                country.name = locale.getDisplayCountry();
                country.id = country_name;

                // The comparison is exact and case-sensitive, so a stored "fr" would not mark the
                // "FR" row.
                if (country_name.equals(user_country)) {
                    selected_country = country;
                }

                countries.add(country);
            } catch (IOException e1) {
                Log.e("flag load", "Unable to createFromStream" + "images/flags/" + country_name + ".png");
            } finally {
                // Closes the flag stream even after a failed decode. A failure to close is
                // ignored.
                if (flagStream != null) {
                    try {
                        flagStream.close();
                    } catch (IOException e2) {
                    }
                }
            }

        }

        // Sorts by localized display name with a PRIMARY-strength Collator for the default locale.
        // Case and accent differences are ignored, so an accented initial sorts among its base
        // letter. A new Collator is created on every comparison.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country c1, Country c2) {
                Collator coll = Collator.getInstance(Locale.getDefault());
                coll.setStrength(Collator.PRIMARY); // Case-insensitive compare
                return coll.compare(c1.name, c2.name);
            }
        });

        listView = (ListView) findViewById(R.id.listCountries);

        // The adapter keeps the same sorted list object it renders, which the comparator reordered
        // just before.
        countriesListAdaptor = new CountriesListAdaptor(SettingsTablet.this, R.layout.countries, countries);
        listView.setAdapter(countriesListAdaptor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition returns the adapter's Country at that position. The null guard
                // skips the update when none is returned.
                Country c = (Country) listView.getItemAtPosition(position);

                if (c != null) {

                    user_country = c.id;
                    selected_country = c;
                    // Redraws the rows so the check mark and highlight move to the new
                    // selected_country.
                    countriesListAdaptor.notifyDataSetChanged();

                    // Re-reads the preferences from the data manager, replacing the field. When
                    // none exist, defaults are built from the default locale and saved before the
                    // country is applied.
                    userPreferences = cjGlobal.getDataManager().getPreferences();
                    if (userPreferences == null) {
                        userPreferences = new UserPreferences();
                        userPreferences.setLocale_code(Locale.getDefault().toString());
                        userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase());
                        cjGlobal.getDataManager().savePreferences(userPreferences);
                    }

                    // locale_code joins the language and the country with an underscore. For
                    // example, language "en" with "DE" gives "en_DE".
                    userPreferences.setLocale_code(user_locale.getLanguage() + "_" + user_country);
                    userPreferences.setUser_country_code(user_country);
                    // Persisted through the local storage manager. The null case above saved
                    // through the data manager itself.
                    cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);

                    (findViewById(R.id.mainLayout)).setVisibility(View.VISIBLE);
                    (findViewById(R.id.countriesLayout)).setVisibility(View.GONE);

                    // Show the selected country name
                    if (user_country != null) {
                        // Refreshes the label the same way initCountries does, in the device's
                        // display language.
                        Locale l = new Locale(Locale.getDefault().getISO3Language(), user_country);
                        TextView country = (TextView) findViewById(R.id.country);
                        country.setText(l.getDisplayCountry());
                    }

                }
            }
        });

    }

    /**
     * Caches the three subviews of one row in that row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView country_name;
        ImageView country_flag;
        TextView check_icon;
    }

    /**
     * An ArrayAdapter whose own locs reference points to the same list passed to super. getView
     * reads rows from locs by position.
     */
    private class CountriesListAdaptor extends ArrayAdapter<Country> {
        private ArrayList<Country> locs;
        private LayoutInflater mInflater;

        public CountriesListAdaptor(Context context, int textViewResourceId, ArrayList<Country> items) {
            super(context, textViewResourceId, items);
            this.mInflater = LayoutInflater.from(context);
            this.locs = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                // Inflated without a parent when no recycled view is passed in. The holder is
                // attached as the tag for later reuse.
                convertView = mInflater.inflate(R.layout.countries_content, null);

                holder = new ViewHolder();

                holder.country_name = (TextView) convertView.findViewById(R.id.country_name);
                holder.country_flag = (ImageView) convertView.findViewById(R.id.country_flag);
                holder.check_icon = (TextView) convertView.findViewById(R.id.check_icon);

                convertView.setTag(holder);

            } else {
                // A recycled row already carries its holder in the tag set above.
                holder = (ViewHolder) convertView.getTag();
            }

            Country o = locs.get(position);

            holder.country_name.setText(o.name);
            holder.country_flag.setImageDrawable(o.flag);
            // The typeface is set on each bind, so the check glyph renders on rows reused from any
            // position.
            holder.check_icon.setTypeface(iconFont);

            // Reference comparison: the highlight and check appear only on the exact Country
            // object stored in selected_country.
            if (o == selected_country) {
                convertView.setBackgroundColor(getResources().getColor(R.color.COLOR_BACKGROUND_APP));
                holder.check_icon.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.COLOR_WHITE));
                holder.check_icon.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * One picker row: flag is the decoded asset, name is the localized display name, and id is the
     * resource code. toString returns the name.
     */
    private class Country {
        Drawable flag;
        String name;
        String id;

        public String toString() {
            return name;
        }
    }

    /**
     * The second step of the alert type chain, started only after SetEmailAlertsActiveTask
     * succeeds. It shows no dialog itself and dismisses the one the email task showed.
     */
    private class SetPushAlertsActiveTask extends AsyncTask<Void, Void, ComSetPushAlertsActive> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ComSetPushAlertsActive doInBackground(Void... params) {

            ComSetPushAlertsActive datas = new ComSetPushAlertsActive(cjGlobal);

            // Mode 0 and any mode other than 1 send "1". Mode 1 sends "0". For example, mode 2
            // sends "1".
            if (userPreferences.getAlerts_mode() == 0) {
                datas.getComBasicParameters().setAre_push_alerts_active("1");

            } else if (userPreferences.getAlerts_mode() == 1) {
                // disable push alerts and enable email alerts
                datas.getComBasicParameters().setAre_push_alerts_active("0");

            } else {
                // default: enable server alerts and push alerts
                datas.getComBasicParameters().setAre_push_alerts_active("1");
            }

            // The request runs on the background thread. Its outcome is only inspected by
            // readResponse in onPostExecute.
            datas.sendRequest(SettingsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComSetPushAlertsActive datas) {
            try {
                // Exceptions from dismiss are swallowed, so error handling below still runs.
                waitingDialog.dismiss();
            } catch (Exception e2) {
            }

            try {

                // Exceptions are handled in order: NetworkErrorException opens the connection
                // screen, UpgradeMandatoryException shows a confirm dialog, and
                // DatabaseMaintenanceException shows the maintenance message. Any other
                // AndroidException shows service unavailable.
                datas.readResponse();

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                // The exception's own execute() runs before the maintenance dialog is shown.
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }

    }

    /**
     * The first step of the alert type chain. It shows the waiting dialog, sends the email flag,
     * and on success starts SetPushAlertsActiveTask.
     */
    private class SetEmailAlertsActiveTask extends AsyncTask<Void, Void, ComSetEmailAlertsActive> {

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComSetEmailAlertsActive doInBackground(Void... params) {

            ComSetEmailAlertsActive datas = new ComSetEmailAlertsActive(cjGlobal);

            // Mode 0 sends "0", and mode 1 or any other mode sends "1". Combined with the push
            // task: mode 1 gives email on and push off, mode 2 gives both on, and mode 0 gives
            // email off and push on.
            if (userPreferences.getAlerts_mode() == 0) {
                datas.getComBasicParameters().setAre_email_alerts_active("0");

            } else if (userPreferences.getAlerts_mode() == 1) {
                // enable email alerts
                datas.getComBasicParameters().setAre_email_alerts_active("1");

            } else {
                // default: enable server alerts and push alerts
                datas.getComBasicParameters().setAre_email_alerts_active("1");
            }

            datas.sendRequest(SettingsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComSetEmailAlertsActive datas) {
            // This handler has no dismiss. The waiting dialog stays up until the push task
            // finishes.
            try {

                datas.readResponse();

                // Starts only after readResponse returns normally. Any exception above stops the
                // chain before the push flag is sent.
                new SetPushAlertsActiveTask().execute();

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * The second step of the frequency chain. It shows no dialog and dismisses the one
     * SetAlertsActiveTask showed.
     */
    private class SetAlertsFrequencyTask extends AsyncTask<Void, Void, ComSetAlertsFrequency> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ComSetAlertsFrequency doInBackground(Void... params) {

            ComSetAlertsFrequency datas = new ComSetAlertsFrequency(cjGlobal);

            // The frequency code is read from the persisted preferences, which
            // onRadioButtonClicked saved before starting the chain.
            datas.getComBasicParameters().setFrequency_code(
                    cjGlobal.getDataManager().getLocalStorageManager().getPreferences().getAlerts_frequency());

            datas.sendRequest(SettingsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComSetAlertsFrequency datas) {

            try {
                waitingDialog.dismiss();
            } catch (Exception e2) {
            }

            try {

                datas.readResponse();

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * The first step of the frequency chain. It shows the waiting dialog and, on success, starts
     * SetAlertsFrequencyTask.
     */
    private class SetAlertsActiveTask extends AsyncTask<Void, Void, ComSetAlertsActive> {

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComSetAlertsActive doInBackground(Void... params) {

            ComSetAlertsActive datas = new ComSetAlertsActive(cjGlobal);

            // Reads the persisted active flag and sends "1" for true and "0" for false.
            if (cjGlobal.getDataManager().getLocalStorageManager().getPreferences().isAlerts_active()) {
                datas.getComBasicParameters().setAre_alerts_active("1");
            } else {
                datas.getComBasicParameters().setAre_alerts_active("0");
            }

            datas.sendRequest(SettingsTablet.this);

            return datas;
        }

        @Override
        protected void onPostExecute(ComSetAlertsActive datas) {
            try {

                datas.readResponse();

                // Runs only after a successful response, so the frequency is never sent if setting
                // the active flag failed.
                new SetAlertsFrequencyTask().execute();

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Runs the account deletion request without a waiting dialog. Local state is wiped only after
     * readResponse succeeds. It clears the same state as logout, but it does not delete a push
     * token, and it disconnects the Google client instead of revoking access.
     */
    private class DeleteUserTask extends AsyncTask<ComDeleteUser, Void, ComDeleteUser> {

        @Override
        protected ComDeleteUser doInBackground(ComDeleteUser... params) {

            // The request object built on the UI thread is sent here and returned to
            // onPostExecute.
            params[0].sendRequest(SettingsTablet.this);

            return params[0];
        }

        @Override
        protected void onPostExecute(ComDeleteUser params) {

            try {

                params.readResponse();

                Log.d(TAG, "[LOGOUT]");
                // An empty ClientUser and a false online flag make later screens treat the user as
                // logged out.
                cjGlobal.setUser(new ClientUser());
                cjGlobal.setOnline(false);

                cjGlobal.getSavedAdsManager().reset();
                cjGlobal.getAlertsManager().reset();

                // The erased preferences are saved right away, so the cleared state persists.
                userPreferences.eraseAll();
                cjGlobal.getDataManager().getLocalStorageManager().savePreferences(userPreferences);

                //FACEBOOK logout
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.closeAndClearTokenInformation();
                }

                //GOOGLE logout
                if (mGoogleApiClient.isConnected()) {
                    // Clears the default account, then disconnects and reconnects the client.
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                }

                // SplashScreen opens only after a successful deletion. Errors leave this screen in
                // place with a dialog.
                Intent i = new Intent(SettingsTablet.this, SplashScreen.class);
                startActivity(i);

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }

        }
    }

    /**
     * Sends the push token deletion started during logout. Any error still starts the connection
     * screen or shows a dialog from this activity, even after SplashScreen has opened.
     */
    private class DeletePushTokenTask extends AsyncTask<ComDeleteToken, Void, ComDeleteToken> {

        @Override
        protected ComDeleteToken doInBackground(ComDeleteToken... params) {

            // Sent off the UI thread. The result is read in onPostExecute.
            params[0].sendRequest(SettingsTablet.this);

            return params[0];
        }

        @Override
        protected void onPostExecute(ComDeleteToken params) {

            try {

                params.readResponse();

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }

        }
    }

    /**
     * Sends the encrypted password change with a waiting dialog. On success it closes the editor,
     * saves the new password in the preferences, and empties the three fields.
     */
    private class ChangePasswordTask extends AsyncTask<ComChangePassword, Void, ComChangePassword> {

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComChangePassword doInBackground(ComChangePassword... params) {

            params[0].sendRequest(SettingsTablet.this);

            return params[0];
        }

        @Override
        protected void onPostExecute(ComChangePassword params) {

            try {
                waitingDialog.dismiss();
            } catch (Exception e2) {
            }

            try {

                // Everything from here to the keyboard handling runs only if readResponse does not
                // throw.
                params.readResponse();

                (findViewById(R.id.edit_password_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_password_layout)).setVisibility(View.VISIBLE);

                // The new password is stored as typed, as at sign-in: the start encrypts it again.
                userPreferences.setPassword(account_edit_password.getText().toString());
                // Saved through the data manager rather than the local storage manager used
                // elsewhere in this class.
                cjGlobal.getDataManager().savePreferences(userPreferences);

                //CLEAN PASSWORD FIELDS
                account_edit_password.setText(null);
                // Each clear fires its field's watcher, so the clear crosses become visible after
                // a successful change.
                account_edit_password_confirm.setText(null);
                account_edit_password_old.setText(null);
                // Focus is moved to the new-password field so getCurrentFocus below usually has a
                // window token. The try block covers a null focus.
                account_edit_password.requestFocus();

                //CLOSE KEYBOARD
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    Log.w(TAG, "Couldn't hide keyboard");
                }

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (InvalidCredentialsException e) {
                // An InvalidCredentialsException shows the re-enter-password message with a DONE
                // button. An InvalidEmailException below shows the same text with OK.
                displayDialog(SettingsTablet.this, R.string.USER_REENTER_PASSWORD_ERROR, R.string.DONE);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (InvalidEmailException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.USER_REENTER_PASSWORD_ERROR, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Sends the new email with a waiting dialog. On success it copies the email into the user, the
     * label and the login preference.
     */
    private class ChangeEmailTask extends AsyncTask<ComChangeEmail, Void, ComChangeEmail> {

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComChangeEmail doInBackground(ComChangeEmail... params) {

            params[0].sendRequest(SettingsTablet.this);

            return params[0];
        }

        @Override
        protected void onPostExecute(ComChangeEmail params) {

            try {
                waitingDialog.dismiss();
            } catch (Exception e2) {
            }

            try {

                params.readResponse();

                // The email is taken from the request parameters, not from the editor, so later
                // typing in the field does not affect it.
                cjGlobal.getUser_2().setEmail(params.getComBasicParameters().getEmail());

                (findViewById(R.id.edit_email_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_email_layout)).setVisibility(View.VISIBLE);

                account_email.setText(cjGlobal.getUser_2().getEmail());

                // The login preference follows the new email and is saved through the data
                // manager.
                userPreferences.setLogin(cjGlobal.getUser_2().getEmail());
                cjGlobal.getDataManager().savePreferences(userPreferences);

                // Focus moves to the label so the keyboard can be hidden from the current window.
                account_email.requestFocus();

                //CLOSE KEYBOARD
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    Log.w(TAG, "Couldn't hide keyboard");
                }

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (EmailAlreadyTakenException e) {
                // The exception's execute() runs before a dialog explains that the address is
                // already used.
                e.execute();
                displayDialog(SettingsTablet.this, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION,
                        R.string.DONE);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Sends a name change with a waiting dialog. On success it copies both names from the request
     * into the user and closes both name editors, whichever one was open.
     */
    private class ChangeNameTask extends AsyncTask<ComChangeName, Void, ComChangeName> {

        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComChangeName doInBackground(ComChangeName... params) {

            params[0].sendRequest(SettingsTablet.this);

            return params[0];
        }

        @Override
        protected void onPostExecute(ComChangeName params) {

            try {
                waitingDialog.dismiss();
            } catch (Exception e2) {
            }

            try {

                params.readResponse();

                // Both names come back from the request, which always holds one edited value and
                // one copied from the user.
                cjGlobal.getUser_2().setFirstname(params.getComBasicParameters().getFirstname());
                cjGlobal.getUser_2().setLastname(params.getComBasicParameters().getLastname());

                (findViewById(R.id.edit_firstname_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_firstname_layout)).setVisibility(View.VISIBLE);

                (findViewById(R.id.edit_lastname_layout)).setVisibility(View.GONE);
                (findViewById(R.id.account_lastname_layout)).setVisibility(View.VISIBLE);

                // The first name label is always set and turned black. The last name label is
                // updated only when the name is non-empty; otherwise it keeps its earlier text and
                // color.
                account_firstname.setText(cjGlobal.getUser_2().getFirstname());
                account_firstname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
                if ((cjGlobal.getUser_2().getLastname() != null) && !(cjGlobal.getUser_2().getLastname()
                        .equals(""))) {
                    account_lastname.setText(cjGlobal.getUser_2().getLastname());
                    account_lastname.setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
                }

            } catch (NetworkErrorException e) {
                Intent i = new Intent(SettingsTablet.this, ConnectionProblemTablet.class);
                startActivity(i);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                CommonDialogActivityTablet.displayDialogWithConfirm(SettingsTablet.this,
                        R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(SettingsTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

}
