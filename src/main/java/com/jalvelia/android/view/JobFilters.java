/*
 * Builds a job search filter screen with keyword and location fields, contract period and contract
 * type pickers, a locate-me button and a short list of recent searches, all feeding the shared
 * current search held by the application's SearchManager. Almost every user action calls
 * prepareSearchManager to rebuild that search from the widgets, sets suggestionsType and starts a
 * SearchSuggestionsTask. When the task finishes it reads that field to decide whether to refresh
 * the result count in the title, open Suggestions or open JobResults. onCreate binds the views and
 * starts network location updates, and onResume, which depends on those bound views, reloads
 * preferences, field text, filters and recent searches. Background tasks load recent searches and
 * turn coordinates into a place name, then write the results back to the screen on the UI thread.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.global.CJGlobal.TrackerName;
import com.jalvelia.android.newproducts.common.comobjects.ComGetNearestLocation;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JobFilters extends MenuActivity {

    private static final String TAG = "JobFilters";

    /**
     * Each of these labels shows either the generic heading in the default typeface, when nothing
     * is chosen, or the translated label of the chosen code in bold.
     */
    private TextView contract_period_display;
    private TextView contract_type_display;

    /**
     * Each holds a contract code such as "P" or "F", the localized ANY text set by initFilters and
     * the reset dialog, or an empty string after the dialog's first entry is picked.
     * prepareSearchManager skips only the ANY text.
     */
    private String contractPeriod = "";
    private String contractType = "";

    /**
     * These flags absorb the afterTextChanged call caused by onResume's own setText, so the done
     * button appears only after a later change to the field.
     */
    private boolean firstChangeWhat;
    private boolean firstChangeWhere;
    private EditText what_view;
    private EditText where_view;
    private RelativeLayout what_remove;
    private RelativeLayout where_remove;

    private LinearLayout searchContainer;
    private Button doneButton;

    /**
     * Set when leaving for the Suggestions screen. onResume reads it once to show the done button
     * on return, then clears it.
     */
    private boolean fromSuggestions = false;

    /**
     * Values for suggestionsType. Callers use -1 when the search should only refresh the result
     * count in the title.
     */
    private static final int SUGGESTIONS_WHAT = 0;
    private static final int SUGGESTIONS_WHERE = 1;
    private static final int SUGGESTIONS_SEARCH = 2;

    private UserPreferences userPreferences;
    private SearchManager searchManager;

    /**
     * Static maps from contract codes to localized labels. getAndDisplayViews refills them on
     * every creation, so they hold the strings of the most recent creation and are shared by all
     * instances.
     */
    private static final Map<String, String> codeToContractType;
    static {
        codeToContractType = new HashMap<String, String>();
    }
    private static final Map<String, String> codeToContractPeriod;
    static {
        codeToContractPeriod = new HashMap<String, String>();
    }


    /**
     * The latest fix, from the listener or from the last known network location. The locate button
     * sends the latitude and longitude copies.
     */
    private Location currentLocation;
    private double currentLatitude;
    private double currentLongitude;
    private RelativeLayout locate_button;
    private LocationManager mlocManager;
    private LocationListener mlocListener;

    /**
     * The background GetRecentAdsTask assigns this list. The row click listener later reads it on
     * the UI thread, using the index stored in each row's tag.
     */
    private RecentsAdapter recentsAdapter;
    private List<RecentSearch> recents;

    private CJGlobal cjGlobal;
    private RelativeLayout what_suggestions;
    private RelativeLayout where_suggestions;

    /**
     * SearchSuggestionsTask reads this when it finishes, not when it starts, so the value must be
     * set before each execute call.
     */
    private int suggestionsType;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.job_filters);
        cjGlobal = (CJGlobal)getApplication();
        // When the integrity check fails, views and location updates are never set up. onResume
        // repeats the same check and also returns early, so neither method touches the unbound
        // fields.
        if (!IntegrityChecker.checkSystem(this,this)) {
            return;
        }
        searchManager = cjGlobal.getSearchManager();
        userPreferences = cjGlobal.getDataManager().getPreferences();
        // With no stored preferences, defaults are built from the device locale and saved, so
        // later reads find them.
        if (userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            // Upper-casing with Locale.US keeps the country code independent of the device
            // language's case rules.
            userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        // This must run before onResume, which writes into what_view and where_view and hides the
        // remove buttons bound here.
        getAndDisplayViews();

        mlocManager =
                (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The listener only records each new fix. Provider status and enable or disable callbacks
        // are ignored.
        mlocListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateLocation(location);
            }

            @Override
            public void onStatusChanged(String provider,
                    int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // A minimum time and distance of zero deliver every network update. onDestroy removes the
        // listener again.
        mlocManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (!IntegrityChecker.checkSystem(this,this)) {
            return;
        }
        // Preferences are re-read on every resume, so changes made on other screens are picked up.
        // A missing record gets the same defaults as in onCreate.
        userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
        if (userPreferences == null) {
            userPreferences = new UserPreferences();
            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        // Both flags are reset before the setText calls below, so the text set here does not count
        // as a user edit.
        firstChangeWhat = true;
        firstChangeWhere = true;
        // setText fires the watcher, which makes the remove button visible. The next check hides
        // it again when the keywords are empty, so the two steps must stay in this order.
        what_view.setText(searchManager.getCurrent_search().getKeywords());
        if (searchManager.getCurrent_search().getKeywords() == null || searchManager.getCurrent_search().getKeywords().equals("")) {
            what_remove.setVisibility(View.GONE);
        }
        // The location field is only filled when the search has a location. Otherwise its remove
        // button is hidden and firstChangeWhere stays set.
        if (searchManager.getCurrent_search().getLocation_string() != null && !searchManager.getCurrent_search().getLocation_string().equals("")) {
            where_view.setText(searchManager.getCurrent_search().getLocation_string());
        } else {
            where_remove.setVisibility(View.GONE);
        }

        // Coming back from the Suggestions screen shows the done button, so the user can run the
        // full search on the chosen value.
        if (fromSuggestions) {
            doneButton.setVisibility(View.VISIBLE);
            fromSuggestions = false;
        }

        // Restores both pickers from the current search, which the Suggestions screen or a recent
        // search may have changed.
        initFilters();

        // Rebuilds the search from the widgets and runs it with type -1, so only the title's
        // result count is updated. Facets are requested as well.
        prepareSearchManager();
        searchManager.getCurrent_search().setNeed_facets(true);
        suggestionsType = -1;
        new SearchSuggestionsTask().execute();

        // DISPLAY RECENT SEARCHES
        new GetRecentAdsTask().execute();
    }

    @Override
    public void onDestroy() {
        // Both may still be null when onCreate returned early after a failed integrity check.
        if (mlocManager != null && mlocListener != null) {
            mlocManager.removeUpdates(mlocListener);
        }
        super.onDestroy();
    }

    private void getAndDisplayViews() {

        // These keys are the codes used by the picker dialogs, by initFilters when it restores a
        // label, and by the search itself.
        codeToContractPeriod.put("F", getString(R.string.CONTRACT_PERIOD_F));
        codeToContractPeriod.put("P", getString(R.string.CONTRACT_PERIOD_P));
        codeToContractType.put("C", getString(R.string.CONTRACT_TYPE_C));
        codeToContractType.put("I", getString(R.string.CONTRACT_TYPE_I));
        codeToContractType.put("P", getString(R.string.CONTRACT_TYPE_P));
        codeToContractType.put("T", getString(R.string.CONTRACT_TYPE_T));
        codeToContractType.put("V", getString(R.string.CONTRACT_TYPE_V));

        searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
        // Tapping outside the fields hides the keyboard
        searchContainer.setOnClickListener(hideKeyboard);

        // Sets the title from the current results. For example, a found total of 1 shows the
        // singular string, and 12 formats the plural string with 12. The current results must
        // already exist in SearchManager.
        if (searchManager.getCurrent_results().getFound_total().intValue() == 1) {
            ((TextView)findViewById(android.R.id.title)).setText(getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR));
        } else {
            ((TextView)findViewById(android.R.id.title)).setText(String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()));
        }
        ((TextView)findViewById(android.R.id.title)).setTextSize(20);
        ((TextView)findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);

        ((RelativeLayout)findViewById(R.id.notif)).setVisibility(View.GONE);
        
        // The left header button acts as back and closes this screen.
        RelativeLayout menuBtn = (RelativeLayout)findViewById(R.id.leftButton);
        menuBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
        ((RelativeLayout)findViewById(R.id.rightButton)).setOnClickListener(null);

        ((TextView)findViewById(R.id.locate_button)).setTypeface(iconfont);
        ((TextView)findViewById(R.id.arrow_down)).setTypeface(iconfont);
        ((TextView)findViewById(R.id.remove_what_font)).setTypeface(iconfont);
        ((TextView)findViewById(R.id.remove_where_font)).setTypeface(iconfont);   
        ((TextView)findViewById(R.id.recent_title)).setTypeface(iconfont);
        ((TextView)findViewById(R.id.arrow_period)).setTypeface(iconfont);
        ((TextView)findViewById(R.id.arrow_type)).setTypeface(iconfont);
        

        // The done button runs a full search with SUGGESTIONS_SEARCH. A successful result opens
        // JobResults, and no results opens the reset or edit dialog.
        doneButton = (Button) findViewById(R.id.button_view);
        doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    prepareSearchManager();
                    searchManager.getCurrent_search().setNeed_facets(true);
                    suggestionsType = SUGGESTIONS_SEARCH;
                    new SearchSuggestionsTask().execute();
                }
        });

        ((TextView)findViewById(R.id.filters_what)).setText(getString(R.string.BROWSE).toUpperCase(Locale.getDefault()));
        ((TextView)findViewById(R.id.filters_where)).setText(getString(R.string.BROWSE).toUpperCase(Locale.getDefault()));

        what_view = (EditText) findViewById(R.id.what);
        // Every change shows the remove button. The first change after a resume is the
        // programmatic one and does not show the done button.
        what_view.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                what_remove.setVisibility(View.VISIBLE);
                if (firstChangeWhat) {
                    firstChangeWhat = false;
                } else {
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Only events carrying the ENTER key code are handled. Soft keyboard actions that arrive
        // with a null event return false, so the default editor handling still applies.
        what_view.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) JobFilters.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(JobFilters.this.getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        what_remove = (RelativeLayout) findViewById(R.id.remove_what);
        what_remove.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Clearing the text fires the watcher, which shows the remove button, so hiding it
                // must come after. The done button is shown because the search has changed.
                what_view.setText(null);
                what_remove.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                prepareSearchManager();
                searchManager.getCurrent_search().setNeed_facets(true);
                suggestionsType = -1;
                new SearchSuggestionsTask().execute();
            }
        });

        // Browsing keywords clears the keywords after rebuilding, so the search runs on location
        // and filters alone. A successful result with SUGGESTIONS_WHAT opens the Suggestions
        // screen.
        what_suggestions = (RelativeLayout) findViewById(R.id.suggestions_what);
        what_suggestions.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Set before the search so that onResume, on return from Suggestions, shows the
                // done button.
                fromSuggestions = true;
                prepareSearchManager();
                suggestionsType = SUGGESTIONS_WHAT;
                searchManager.getCurrent_search().setKeywords(null);
                new SearchSuggestionsTask().execute();
            }
        });

        where_view = (EditText) findViewById(R.id.where);
        where_view.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                where_remove.setVisibility(View.VISIBLE);
                if (firstChangeWhere) {
                    firstChangeWhere = false;
                } else {
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        where_view.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) JobFilters.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(JobFilters.this.getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        where_remove = (RelativeLayout) findViewById(R.id.remove_where);
        where_remove.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                where_view.setText(null);
                where_remove.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                prepareSearchManager();
                searchManager.getCurrent_search().setNeed_facets(true);
                suggestionsType = -1;
                new SearchSuggestionsTask().execute();
            }
        });

        where_suggestions = (RelativeLayout) findViewById(R.id.suggestions_where);
        where_suggestions.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // An analytics event is sent before the search starts.
                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                .setCategory("SearchAdvancedUI")
                .setAction("browse_locations")
                .setLabel("browse_locations")
                .build());

                fromSuggestions = true;
                prepareSearchManager();
                suggestionsType = SUGGESTIONS_WHERE;
                // Mirrors the keyword browse: the location is cleared after rebuilding, and a
                // successful result with SUGGESTIONS_WHERE opens Suggestions.
                searchManager.getCurrent_search().setLocation_string(null);
                new SearchSuggestionsTask().execute();
            }
        });

        locate_button = (RelativeLayout) findViewById(R.id.locate_layout);
        locate_button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                .setCategory("SearchAdvancedUI")
                .setAction("automatic_location")
                .setLabel("automatic_location")
                .build());

                LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // When GPS is disabled, only the settings prompt is shown. Otherwise coordinates
                // come from the network fix held by this screen.
                if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    buildAlertMessageNoGps();
                } else {
                    // If the listener has not delivered a fix yet, the last known network location
                    // is used. If that is also missing, the click ends with no message.
                    if (currentLocation == null) {
                        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (last == null) {
                            return;
                        }
                        updateLocation(last);
                    }
                    // The request carries the coordinates plus the device language and locale.
                    // GetLocationFromCoordinatesTask sends it and puts the resulting place name
                    // into the location field.
                    ComGetNearestLocation datas = new ComGetNearestLocation(cjGlobal);
                    // Sends the last coordinates received.
                    datas.getComBasicParameters().setLatitude(String.valueOf(currentLatitude));
                    datas.getComBasicParameters().setLongitude(String.valueOf(currentLongitude));
                    datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
                    datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
                    new GetLocationFromCoordinatesTask().execute(datas);
                }
            }
        });

        // onResume calls initFilters again, so the picker click listeners are attached afresh each
        // time and the labels reflect the current search.
        initFilters();
    }

    /**
     * Binds the contract period and contract type pickers and restores their selection from the
     * current search. Each picker opens a single-choice dialog whose choice updates the label,
     * stores the code and reruns the count search.
     */
    public void initFilters() {
        final String anyString = getResources().getString(R.string.ANY);
        
        contract_period_display = (TextView) findViewById(R.id.filters_contract_period);
        RelativeLayout property_type_layout = (RelativeLayout) findViewById(R.id.filters_contract_period_layout);
        property_type_layout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                .setCategory("SearchAdvancedUI")
                .setAction("contract_period")
                .setLabel("contract_period")
                .build());

                // Maps the stored code to the dialog's preselected index: "P" gives 1, "F" gives
                // 2, and anything else, including "" and the ANY text, gives 0.
                int which = 0;
                if (contractPeriod.equals("P")) {
                    which = 1;
                } else if (contractPeriod.equals("F")) {
                    which = 2;
                }
                // Codes and labels are parallel arrays with the same index. Index 0 is the ANY
                // entry in both.
                final String[] contractPeriods = new String[] {getString(R.string.ANY), "P", "F"};
                final String[] contractPeriodsTranslated = new String[] {getString(R.string.ANY), codeToContractPeriod.get("P"), codeToContractPeriod.get("F")};
                Builder builder = new Builder(JobFilters.this);
                builder.setTitle(R.string.CONTRACT_PERIOD).setSingleChoiceItems(contractPeriodsTranslated, which, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 resets the label and stores an empty string. Any other index
                        // stores the code at that index, for example index 2 stores "F".
                        if (which == 0) {
                            contract_period_display.setText(R.string.CONTRACT_PERIOD);
                            contract_period_display.setTypeface(Typeface.DEFAULT);
                            contractPeriod = "";
                        } else {
                            contract_period_display.setText(contractPeriodsTranslated[which]);
                            // Bold is applied on top of the label's current typeface.
                            contract_period_display.setTypeface(contract_period_display.getTypeface(), Typeface.BOLD);
                            contractPeriod = contractPeriods[which];
                        }
                        prepareSearchManager();
                        searchManager.getCurrent_search().setNeed_facets(true);
                        suggestionsType = -1;
                        new SearchSuggestionsTask().execute();
                        dialog.dismiss();
                    }
                });
                // Cancel closes the dialog and keeps the previous choice and search.
                builder.setNegativeButton(R.string.CANCEL, null);
                builder.show();
            }
        });

        contract_type_display = (TextView) findViewById(R.id.filters_contract_type);
        RelativeLayout contract_type_layout = (RelativeLayout) findViewById(R.id.filters_contract_type_layout);
        contract_type_layout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                Tracker t = cjGlobal.getTracker(TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                .setCategory("SearchAdvancedUI")
                .setAction("contract_type")
                .setLabel("contract_type")
                .build());

                // Preselection for contract type: "P" gives 1, "C" gives 2, "T" gives 3, "I" gives
                // 4, "V" gives 5, and anything else gives 0, matching the order of the arrays
                // below.
                int which = 0;
                if (contractType.equals("P")) {
                    which = 1;
                } else if (contractType.equals("C")) {
                    which = 2;
                } else if (contractType.equals("T")) {
                    which = 3;
                } else if (contractType.equals("I")) {
                    which = 4;
                } else if (contractType.equals("V")) {
                    which = 5;
                }
                final String[] contractTypes = new String[] {getString(R.string.ANY), "P", "C", "T", "I", "V"};
                final String[] contractTypesTranslated = new String[] {getString(R.string.ANY), codeToContractType.get("P"), codeToContractType.get("C"), codeToContractType.get("T"), codeToContractType.get("I"), codeToContractType.get("V")};
                Builder builder = new Builder(JobFilters.this);
                builder.setTitle(R.string.CONTRACT_TYPE).setSingleChoiceItems(contractTypesTranslated, which, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            contract_type_display.setText(R.string.CONTRACT_TYPE);
                            contract_type_display.setTypeface(Typeface.DEFAULT);
                            contractType = "";
                        } else {
                            contract_type_display.setText(contractTypesTranslated[which]);
                            contract_type_display.setTypeface(contract_type_display.getTypeface(), Typeface.BOLD);
                            contractType = contractTypes[which];
                        }
                        prepareSearchManager();
                        searchManager.getCurrent_search().setNeed_facets(true);
                        suggestionsType = -1;
                        new SearchSuggestionsTask().execute();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.CANCEL, null);
                builder.show();
            }
        });

        // Both values start as the ANY text, so a null or empty code in the current search shows
        // the generic heading. For example, a stored period code "F" instead shows the
        // CONTRACT_PERIOD_F label in bold.
        contractPeriod = anyString;
        contractType = anyString;
        
        if (searchManager.getCurrent_search().getContract_period_code() != null && !searchManager.getCurrent_search().getContract_period_code().equals("")) {
            contractPeriod = searchManager.getCurrent_search().getContract_period_code();
        }
        if (contractPeriod.equals(anyString)) {
            contract_period_display.setText(R.string.CONTRACT_PERIOD);
            contract_period_display.setTypeface(Typeface.DEFAULT);
        } else {
            contract_period_display.setText(codeToContractPeriod.get(contractPeriod));
            contract_period_display.setTypeface(contract_period_display.getTypeface(), Typeface.BOLD);
        }

        if (searchManager.getCurrent_search().getContract_type_code() != null && !searchManager.getCurrent_search().getContract_type_code().equals("")) {
            contractType = searchManager.getCurrent_search().getContract_type_code();
        }
        if (contractType.equals(anyString)) {
            contract_type_display.setText(R.string.CONTRACT_TYPE);
            contract_type_display.setTypeface(Typeface.DEFAULT);
        } else {
            contract_type_display.setText(codeToContractType.get(contractType));
            contract_type_display.setTypeface(contract_type_display.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Wipes the current search and rebuilds it from the fields, the preferences, the device locale
     * and the two pickers. Callers then set need_facets and suggestionsType and start
     * SearchSuggestionsTask. Some callers edit the search further in between, such as clearing
     * keywords or location for browsing.
     */
    public void prepareSearchManager() {

        searchManager.resetSearch();

        // WHAT
        searchManager.getCurrent_search().setKeywords(what_view.getText().toString());

        // WHERE
        if (where_view.getText().toString() != null && !where_view.getText().toString().equals("")) {
            searchManager.getCurrent_search().setLocation_string(where_view.getText().toString());
        } else {
            // An empty location field falls back to the name of the user's country, in the
            // device's language. For example, code "DE" gives "Germany" on an English device.
            String country_code = userPreferences.getUser_country_code();
            Locale l = new Locale("", country_code);
            String country = l.getDisplayCountry();
            searchManager.getCurrent_search().setLocation_string(country);
        }

        // Locale and user country come from the preferences, or from the device locale when there
        // are none.
        if (userPreferences == null) {
            searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
            searchManager.getCurrent_search().setUser_country_code(Locale.getDefault().getCountry());
        } else {
            searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
            searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
        }

        searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
        searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
        searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
        searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());

        // The ANY text means no filter, so only other values are written into the freshly reset
        // search.
        final String anyString = getString(R.string.ANY);
        if (!contractPeriod.equals(anyString)) {
            searchManager.getCurrent_search().setContract_period_code(contractPeriod);
        }
        if (!contractType.equals(anyString)) {
            searchManager.getCurrent_search().setContract_type_code(contractType);
        }
    }

    /**
     * Called by the location listener and by the locate button. The location must be non-null,
     * since its coordinates are read straight away.
     */
    void updateLocation(Location location){
        currentLocation=location;
        currentLatitude = currentLocation.getLatitude();
        currentLongitude = currentLocation.getLongitude();
    }

    /**
     * Shows a prompt that cannot be dismissed with the back key. Yes opens the system location
     * settings, and No just closes the prompt.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.GPS_INACTIVE))
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        })
        .setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Holds the two text views of a row in the row's tag, so a reused row skips the lookups.
     */
    static class ViewHolderRecent {
        TextView recent_display;
        TextView recent_location_display;
    }

    /**
     * Reads and writes the list passed in directly, so add, addAll, remove and clear change the
     * caller's list, here the activity's recents.
     */
    private class RecentsAdapter extends ArrayAdapter<RecentSearch> {
        private LayoutInflater mInflater;
        List<RecentSearch> recentSearch;

        public RecentsAdapter(Context context, int textViewResourceId,
                List<RecentSearch> objects) {
            super(context, textViewResourceId, objects);

            this.recentSearch = objects;
        }

        public RecentsAdapter(List<RecentSearch> objects) {
            super(JobFilters.this, R.layout.recents_content, objects);
            this.recentSearch = objects;
        }

        /**
         * Null is ignored. These overrides do not call the base class methods, so no data-change
         * notification is sent.
         */
        @Override
        public void add(RecentSearch object) {
            if (object != null) {
                recentSearch.add(object);
            }
        }

        @Override
        public void addAll(Collection<? extends RecentSearch> objects) {

            Log.d(TAG, "addAll before : "+recentSearch.size());
            if (objects != null) {
                recentSearch.addAll(objects);
            }
            Log.d(TAG, "addAll after : "+recentSearch.size());
        }

        @Override
        public void remove(RecentSearch object) {
            if (object != null) {
                recentSearch.remove(object);
            }
        }

        @Override
        public void clear() {
            this.recentSearch.clear();
        }

        /**
         * Builds one recent-search row. GetRecentAdsTask calls it with a null convertView and null
         * parent, so a new row is inflated each time.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolderRecent holder;

            if (convertView == null) {
                mInflater = getLayoutInflater();
                convertView = mInflater.inflate(R.layout.recents_content, parent, false);

                holder = new ViewHolderRecent();
                holder.recent_display = (TextView) convertView.findViewById(R.id.recent_display);
                holder.recent_location_display = (TextView) convertView.findViewById(R.id.recent_location_display);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRecent) convertView.getTag();
            }

            // Both lines are made visible first, because a reused row may still have the location
            // line hidden.
            holder.recent_display.setVisibility(View.VISIBLE);
            holder.recent_location_display.setVisibility(View.VISIBLE);
            // Builds a suffix of filter labels. For example, period "F" with an empty type gives
            // ", " followed by the period label, and with both set it gives two comma-led parts.
            String filters = "";
            if (recentSearch.get(position).getContract_period() != null && !recentSearch.get(position).getContract_period().equals("")) {
                filters += ", "+cjGlobal.getContractPeriodStr(recentSearch.get(position).getContract_period());
            }
            if (recentSearch.get(position).getContract_type() != null && !recentSearch.get(position).getContract_type().equals("")) {
                filters += ", "+cjGlobal.getContractTypeStr(recentSearch.get(position).getContract_type());
            }
            // Empty search text shows the "any jobs" heading with location and filters. An empty
            // location shows only the text and hides the second line, so the filters are not
            // shown. Otherwise both lines are shown.
            if (recentSearch.get(position).getSearch_text().equals("")) {
                holder.recent_display.setText(getString(R.string.RECENT_SEARCHES_ANY_JOBS));
                holder.recent_location_display.setText(recentSearch.get(position).getLocation_text()+filters);
            } else if (recentSearch.get(position).getLocation_text().equals("")) {
                holder.recent_display.setText(recentSearch.get(position).getSearch_text());
                holder.recent_location_display.setVisibility(View.GONE);
            } else {
                holder.recent_display.setText(recentSearch.get(position).getSearch_text());
                holder.recent_location_display.setText(recentSearch.get(position).getLocation_text()+filters);
            }

            ((TextView) convertView.findViewById(R.id.arrow_right)).setTypeface(iconfont);

            return convertView;
        }
    }

    /**
     * Loads the stored recent searches off the UI thread, then draws up to five of them as
     * clickable rows.
     */
    private class GetRecentAdsTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... v) {

            // The field is assigned on the background thread and only read in onPostExecute, which
            // runs after this method returns.
            recents = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
            if (recents != null) {
                Log.d(TAG, "[RECENTS] Loaded, count :"+recents.size());
            } else {
                Log.d(TAG, "[RECENTS] No Recent Search");
            }
            return null;
        }

        protected void onPostExecute(Void ret) {

            LinearLayout layout_recents = (LinearLayout) findViewById(R.id.recent_searches); 

            if (recents!=null) {

                // The adapter is used only to build row views here. It is never attached to a list
                // view.
                recentsAdapter = new RecentsAdapter(JobFilters.this, R.layout.recents_content, recents); 

                layout_recents.removeAllViews();

                View v;
                // Caps the rows at five. For example, 3 recents give 3 rows and 2 separators, and
                // an empty list shows the section with no rows.
                int limit =5;
                if (recentsAdapter.getCount()<5) {
                    limit = recentsAdapter.getCount();
                }
                for (int i = 0; i < limit; i++) {

                    v = recentsAdapter.getView(i, null, null);
                    // The row index is stored as the tag so that launchRecentSearch can find the
                    // matching entry in recents.
                    v.setTag(i);
                    v.setOnClickListener(launchRecentSearch);
                    layout_recents.addView(v);
                    if (i<limit-1) {
                        // A one-pixel separator is added between rows but not after the last one.
                        LinearLayout sep = new LinearLayout(JobFilters.this);
                        sep.setBackgroundColor(getResources().getColor(R.color.GRAY_SEPARATOR));
                        sep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        layout_recents.addView(sep);
                    }

                }

                ((LinearLayout) findViewById(R.id.layout_recent_searches)).setVisibility(View.VISIBLE);

            } else {
                ((LinearLayout) findViewById(R.id.layout_recent_searches)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get location from coordinates with the API
     */
    private class GetLocationFromCoordinatesTask extends AsyncTask<ComGetNearestLocation,Void,ComGetNearestLocation> {

        /**
         * Any exception from showing the waiting dialog is swallowed, so the request still goes
         * ahead.
         */
        @Override
        protected void onPreExecute() {

            try {
                waitingDialog.show();
            } catch(Exception e){
            }
        }

        @Override
        protected ComGetNearestLocation doInBackground(ComGetNearestLocation... params) {

            // The network request runs on the background thread. The response is parsed in
            // onPostExecute on the UI thread.
            params[0].sendRequest(JobFilters.this);
            return params[0];
        }

        @Override
        protected void onPostExecute(ComGetNearestLocation params) {

            try {
                waitingDialog.dismiss();
            } catch(Exception e){
            }

            try {
                // On success, the place name goes into the location field. This fires its watcher,
                // which shows the remove button.
                params.readResponse();
                where_view.setText(params.getComBasicResponse().getBasename());

            } catch(NetworkErrorException n) {
                // Each failure type gets its own handling: a network error opens the
                // ConnectionProblem screen, and the other two run the exception's own handling and
                // then show a message dialog.
                Intent i = new Intent(JobFilters.this,ConnectionProblem.class);
                startActivity(i);
            } catch(DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(JobFilters.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                e.execute();
                displayDialog(JobFilters.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }

    /**
     * Launch recent search
     */
    View.OnClickListener launchRecentSearch = new OnClickListener() {
        // Rebuilds the search straight from the saved entry without touching the text fields or
        // pickers, then runs a full search. Contract codes are set only when non-empty, and the
        // locale values match prepareSearchManager.
        public void onClick(View v) {

            final int position = (Integer) v.getTag();

            searchManager.resetSearch();
            searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
            searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());
            if (!recents.get(position).getContract_period().equals("")) {
                searchManager.getCurrent_search().setContract_period_code(recents.get(position).getContract_period());
            }
            if (!recents.get(position).getContract_type().equals("")) {
                searchManager.getCurrent_search().setContract_type_code(recents.get(position).getContract_type());
            }

            if (userPreferences == null) {
                searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
                searchManager.getCurrent_search().setUser_country_code(Locale.getDefault().getCountry());
            } else {
                searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
                searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
            }
            searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
            searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());

            searchManager.getCurrent_search().setNeed_facets(true);
            suggestionsType = SUGGESTIONS_SEARCH;
            new SearchSuggestionsTask().execute();
        }
    };

    /**
     * Run the current search and dispatch on its result
     */
    private class SearchSuggestionsTask extends AsyncTask<Void, Void, Void>{

        /**
         * Shows the waiting dialog while the search runs. Failures to show or dismiss it are
         * ignored.
         */
        @Override
        protected void onPreExecute() {

            try {
                waitingDialog.show();
            } catch(Exception e){
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            searchManager.startSearch();
            // Polls the loading flag every 150 ms until the search finishes. Interruptions are
            // ignored, so the task holds its thread for the whole search.
            while (searchManager.isIs_loading()) {
                try {
                    Thread.sleep(150);
                } catch (Exception e) {}
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {

            try {
                waitingDialog.dismiss();
            } catch(Exception e){
            }

            // A NO_INTERNET error opens the ConnectionProblem screen. Every other error field
            // shows the same service-unavailable dialog.
            if (searchManager.isErrorOccurred()) {
                Log.e(TAG, "[SEARCH] error occured : "+searchManager.getErrorField());
                if (searchManager.getErrorField().equals("INTERNAL_ERROR")) {
                    displayDialog(JobFilters.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                } else if (searchManager.getErrorField().equals("AMBIGUOUS_LOCATION")) {
                    displayDialog(JobFilters.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                } else if (searchManager.getErrorField().equals("NO_INTERNET")) {
                    Intent intent = new Intent(JobFilters.this, ConnectionProblem.class);
                    startActivity(intent);
                } else {
                    displayDialog(JobFilters.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                }
            } else {
                if (searchManager.getResult_status().equals("OK")) {
                    Log.d(TAG, searchManager.getCurrent_results().getFetched_total()+" FOUND TOTAL: "+searchManager.getCurrent_results().getFound_total());
                    // Dispatches on suggestionsType as read now. WHAT and WHERE open Suggestions
                    // with the type as an extra, SEARCH opens JobResults, and -1 only updates the
                    // title count.
                    if (suggestionsType == SUGGESTIONS_WHAT || suggestionsType == SUGGESTIONS_WHERE) {
                        Intent i = new Intent(JobFilters.this, Suggestions.class);
                        i.putExtra("suggestionsType", suggestionsType);
                        startActivity(i);
                    } else if (suggestionsType == SUGGESTIONS_SEARCH) {
                        Intent i = new Intent(JobFilters.this, JobResults.class);
                        i.putExtra("from_filters", true);
                        i.putExtra("search_done", true);
                        startActivity(i);
                    } else {
                        if (searchManager.getCurrent_results().getFound_total().intValue() == 1) {
                            ((TextView)findViewById(android.R.id.title)).setText(getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR));
                        } else {
                            ((TextView)findViewById(android.R.id.title)).setText(String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()));
                        }
                    }
                }
                else if (searchManager.getResult_status().equals("NO_RESULTS_FOUND")) {
                    // Error: no results
                    if (suggestionsType == SUGGESTIONS_SEARCH) {
                        // Only a full search asks the user to reset or edit. A count refresh just
                        // shows zero results in the title.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobFilters.this);
                        alertDialogBuilder.setTitle(getString(R.string.NO_RESULTS_LABEL));
                        alertDialogBuilder
                        .setMessage(getString(R.string.SEARCH_RESULTS_NO_RESULTS_EDIT_OR_RESET))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.RESET),new DialogInterface.OnClickListener() {
                            // Reset sets both pickers to ANY, clears both fields, scrolls to the
                            // top and reruns the count search. Clearing the fields fires their
                            // watchers, which show the remove and done buttons.
                            public void onClick(DialogInterface dialog,int id) {

                                // CASE: RESET
                                final String anyString = getString(R.string.ANY);
                                contractPeriod = anyString;
                                contract_period_display.setText(R.string.CONTRACT_PERIOD);
                                contract_period_display.setTypeface(Typeface.DEFAULT);
                                contractType = anyString;
                                contract_type_display.setText(R.string.CONTRACT_TYPE);
                                contract_type_display.setTypeface(Typeface.DEFAULT);
                                what_view.getText().clear();
                                where_view.getText().clear();
                                dialog.cancel();

                                ((ScrollView)findViewById(R.id.scrollView)).scrollTo(0, 0);
                                what_view.requestFocus();

                                prepareSearchManager();
                                searchManager.getCurrent_search().setNeed_facets(true);
                                suggestionsType = -1;
                                new SearchSuggestionsTask().execute();
                            }
                        })
                        .setNegativeButton(getString(R.string.EDIT),new DialogInterface.OnClickListener() {
                            // Edit only closes the dialog and puts the cursor back in the keyword
                            // field at the top, leaving every value as it was.
                            public void onClick(DialogInterface dialog,int id) {

                                // CASE: EDIT

                                // Hide the dialog
                                dialog.cancel();

                                // Go to top of the page
                                ((ScrollView)findViewById(R.id.scrollView)).scrollTo(0, 0);
                                what_view.requestFocus();
                            }
                        });

                        // Create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // Show alert dialog
                        alertDialog.show();
                    } else {
                        ((TextView)findViewById(android.R.id.title)).setText(String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), 0));
                    }
                }
                else if (searchManager.getResult_status().equals("AMBIGUOUS_LOCATION")) {
                    // An ambiguous location hands over to the SuggestedLocations screen.
                    Intent i = new Intent(JobFilters.this, SuggestedLocations.class);
                    startActivity(i);
                }
                else if (searchManager.getResult_status().equals("LOCATION_NOT_FOUND")) {
                    // A location that cannot be found shows a long toast in the center of the
                    // screen. The search values stay as they were.
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.PLEASE_SPECIFY_LOCATION),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    private View.OnClickListener hideKeyboard = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Focus goes to the keyword field first, so getCurrentFocus has a view whose
                // window token can be used. Any failure is only logged.
                what_view.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(JobFilters.this.getCurrentFocus().getWindowToken(), 0);    
            } catch (Exception e) {
                Log.w(TAG, "Couldn't hide keyboard");
            }
        }
    };

}
