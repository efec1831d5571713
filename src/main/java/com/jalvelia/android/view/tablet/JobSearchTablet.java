/*
 * Runs the tablet search screen, which builds a job search from a keyword field and a location
 * field, runs it through the shared search manager, and opens results, location suggestions or
 * error feedback depending on the returned status. onCreate binds views and listeners once.
 * onResume refills the location field from the manager's current search on later resumes, loads
 * recent searches on a background task and starts network location updates, which onPause stops.
 * Each search path resets the manager's current search, fills it from the form or from a stored
 * recent search plus locale and preference codes, then runs SearchSuggestionsTask, which waits for
 * loading to end and acts on the result status. The locate button turns the latest coordinates
 * into a place name through a nearest-location request on a second background task.
 */
package com.jalvelia.android.view.tablet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.common.activities.utils.OnTouchButtonHighlight;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComGetNearestLocation;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * iconFont, waitingDialog, setIsHome, resetActionBar and getUserCountryCode are not declared here,
 * so they come from TabletActivity or its ancestors.
 */
public class JobSearchTablet extends TabletActivity {

    private final static String TAG = "JobSearchTablet";
    private static final int SUGGESTIONS_WHAT = 0;
    /**
     * A successful search opens the suggestions screen only when suggestionsType equals
     * SUGGESTIONS_WHERE; the plain search paths set it to -1, which opens the results screen.
     */
    private static final int SUGGESTIONS_WHERE = 1;
    private CJGlobal cjGlobal;
    private SearchManager searchManager;
    private UserPreferences userPreferences;
    /**
     * Set true in onCreate and false at the end of every onResume, so only the first resume after
     * creation skips copying the manager's stored location into the field.
     */
    private boolean createView = false;
    private LinearLayout searchContainer;
    private List<RecentSearch> recents;
    private ListView listView;
    private LocationManager locationManager;
    private EditText where_view;
    private Location currentLocation;
    /**
     * The locate button reads a latitude and longitude of both 0.0 as having no fix yet;
     * updateLocation or the last known GPS location fill these in.
     */
    double currentLatitude;
    double currentLongitude;
    private RelativeLayout locate_button;
    private LocationListener locationListener;
    private ImageButton button_select_country;
    /**
     * Starts as the device's default country and is replaced only when loadFlag runs.
     */
    private String country = Locale.getDefault().getCountry().toString();
    /**
     * Forced location id that prepareSearchManager copies into the next search and then clears;
     * any edit to the location text, and its clear button, also drop it.
     */
    private String locationCjid = null;
    private RecentsAdapter recentsAdapter;
    private RelativeLayout relativeLayout;
    private RelativeLayout where_remove;
    private EditText what_view;
    private RelativeLayout what_remove;
    private RelativeLayout where_suggestions;
    /**
     * Written just before each SearchSuggestionsTask starts and read in that task's onPostExecute
     * to choose the next screen.
     */
    private int suggestionsType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.job_search);

        cjGlobal = (CJGlobal) getApplication();

        // VERIFICATION OF THE SYSTEM
        if (IntegrityChecker.checkSystem(this, this)) {

            // Disable the back button
            getActionBar().getCustomView().findViewById(R.id.layout_back)
                    .setOnClickListener(null);

            // Skipped when the integrity check fails, which leaves the manager, preferences, views
            // and location listener unset; onPause null-checks the listener for this reason.
            searchManager = cjGlobal.getSearchManager();
            userPreferences = cjGlobal.getDataManager().getPreferences();

            // Views must be bound here, before onResume, because onResume writes to where_view and
            // where_remove.
            getAndDisplayViews();
            createView = true;
            setIsHome(true);

            locationCjid = null;

            // Only the manager and listener are created here; the listener is registered in
            // onResume and unregistered in onPause, so updates arrive only while the screen is in
            // the foreground.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each fix overwrites the stored coordinates, so the locate button always uses
                    // the newest one received.
                    updateLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            ((TextView) findViewById(R.id.arrow_down)).setTypeface(iconFont);
            ((TextView) findViewById(R.id.remove_what_font))
                    .setTypeface(iconFont);
            ((TextView) findViewById(R.id.remove_where_font))
                    .setTypeface(iconFont);
            ((TextView) findViewById(R.id.locate_button)).setTypeface(iconFont);
            ((TextView) findViewById(R.id.recent_title)).setTypeface(iconFont);

            // We check if the emailRequired extra is set in the intent
            if (getIntent().getBooleanExtra("emailRequired", false)) {
                // We open the fragment to input the user's email address
                FragmentManager fm = getSupportFragmentManager();
                // setCancelable(false) stops the back key and outside taps from dismissing the
                // dialog, so it stays until the fragment closes itself.
                EmailRequiredFragment emailRequiredFragment = new EmailRequiredFragment();

                emailRequiredFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                emailRequiredFragment.setCancelable(false);

                emailRequiredFragment.show(fm, "email_required_fragment");
            }
        }
    }

    @Override
    public void onResume() {
        cjGlobal = (CJGlobal) getApplication();

        // VERIFICATION OF THE SYSTEM
        if (IntegrityChecker.checkSystem(this, this)) {
            // Preferences are read again on every resume; when none are stored, defaults come from
            // the device locale and are saved, so later searches have a locale and an upper-case
            // user country code.
            userPreferences = cjGlobal.getDataManager().getPreferences();
            if (userPreferences == null) {
                userPreferences = new UserPreferences();

                userPreferences.setLocale_code(Locale.getDefault().toString());
                userPreferences.setUser_country_code(getUserCountryCode(
                        userPreferences).toUpperCase());

                cjGlobal.getDataManager().savePreferences(userPreferences);
            }

            // The first time onResume is called, we do not fill
            // the search location from the search manager
            if (!createView || getIntent().getBooleanExtra("fromSuggestions", false)) {
                // Runs on every resume after the first, or when the intent carries
                // fromSuggestions; an empty or null stored location leaves the field as it is and
                // hides its clear button.
                if (searchManager.getCurrent_search().getLocation_string() != null
                        && !searchManager.getCurrent_search()
                        .getLocation_string().equals("")) {
                    where_view.setText(searchManager.getCurrent_search()
                            .getLocation_string());
                } else {
                    where_remove.setVisibility(View.GONE);
                }
                // The forced id is restored after setText because that setText fires the location
                // watcher, which sets locationCjid to null.
                if (searchManager.getCurrent_search().getForced_location_cjid() != null) {
                    locationCjid = searchManager.getCurrent_search()
                            .getForced_location_cjid();
                }
            }

            // From here on every resume refills the location field, until onCreate runs again.
            createView = false;

            // The ListView is looked up, but the recent rows are added to the recent_searches
            // layout by ListRecentAdsTask.
            listView = (ListView) findViewById(android.R.id.list);

            // AsyncTask to get the recent searches and display them
            new ListRecentAdsTask().execute();

            if (locationManager == null)
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // A minimum time and distance of zero pass every network fix to updateLocation;
            // removeUpdates in onPause is the matching call.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

            ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);

            // Each resume scrolls the form back to the top, and the soft input mode below keeps
            // the keyboard hidden when the screen appears.
            scroll.fullScroll(ScrollView.FOCUS_UP);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
        }

        // Android requires super.onResume to be called, so it runs even when the integrity check
        // fails.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both fields can be null when the integrity check failed in onCreate, because the
        // listener is created only inside that branch.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Converts dp to pixels and adds 0.5 to round; for example 200 dp at density 2.0 gives
        // 400.5, which casts to 400 px of side padding. Other orientations leave the padding
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float scale = getResources().getDisplayMetrics().density;
            int px = (int) (200 * scale + 0.5f);

            findViewById(R.id.searchContainer).setPadding(px, 0, px, 0);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float scale = getResources().getDisplayMetrics().density;
            int px = (int) (100 * scale + 0.5f);

            findViewById(R.id.searchContainer).setPadding(px, 0, px, 0);
        }

        resetActionBar();

        // Disable the back button
        getActionBar().getCustomView().findViewById(R.id.layout_back)
                .setOnClickListener(null);
    }

    /**
     * Looks up the form views and wires every handler. The enter key in the location field and the
     * search button both go through prepareSearchManager and then SearchSuggestionsTask with
     * suggestionsType -1, while the browse button uses SUGGESTIONS_WHERE.
     */
    private void getAndDisplayViews() {
        searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
        // A tap on the empty area of the form hides the keyboard.
        searchContainer.setOnClickListener(hideKeyboard);

        what_view = (EditText) findViewById(R.id.what);
        what_view.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, including one that leaves the field empty, shows the clear button;
                // only the clear button hides it again.
                what_remove.setVisibility(View.VISIBLE);
            }

        });
        what_view.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Enter in the keyword field only hides the keyboard and does not start a search;
                // IME action buttons pass a null event, so they return false and get default
                // handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        what_remove = (RelativeLayout) findViewById(R.id.remove_what);
        what_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher, which shows the clear button again, so it has to be
                // hidden after the text is cleared.
                what_view.setText(null);
                what_remove.setVisibility(View.GONE);
            }
        });

        where_view = (EditText) findViewById(R.id.where);
        where_view.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typed text no longer matches the forced location id, so the id is dropped on
                // every change.
                locationCjid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                where_remove.setVisibility(View.VISIBLE);
            }
        });
        where_view.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the key-down event starts a search, so one press of enter runs one search
                // instead of one for down and one for up.
                if (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // AsyncTask to launch the search
                    prepareSearchManager();
                    // Set after prepareSearchManager because that method resets the current
                    // search, which would otherwise drop the flag.
                    searchManager.getCurrent_search().setNeed_facets(true);

                    suggestionsType = -1;

                    new SearchSuggestionsTask().execute();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        where_remove = (RelativeLayout) findViewById(R.id.remove_where);
        where_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                where_view.setText(null);
                // Hidden after setText for the same reason as the keyword clear button, because
                // the watcher shows it again.
                where_remove.setVisibility(View.GONE);
                locationCjid = null;
            }
        });

        where_suggestions = (RelativeLayout) findViewById(R.id.suggestions_where);
        where_suggestions.setOnTouchListener(new OnTouchButtonHighlight(
                R.color.WHITE, R.color.BLUE_LIGHT));
        where_suggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Analytics Tracking
                // Get tracker.
                Tracker t = cjGlobal.getTracker(
                        CJGlobal.TrackerName.APP_TRACKER);

                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder().setCategory("SearchUI").setAction("browse_locations")
                        .setLabel("browse_locations").build());

                prepareSearchManager();
                // Makes the task open SuggestionsTablet instead of the results screen once the
                // search succeeds.
                suggestionsType = SUGGESTIONS_WHERE;

                // Replaces whatever location prepareSearchManager copied from the field with the
                // display name of the user's country; for example a code of FR gives France under
                // an English default locale. Facets are not requested on this path.
                String country_code = userPreferences.getUser_country_code();
                Locale l = new Locale("", country_code);
                String country = l.getDisplayCountry();

                searchManager.getCurrent_search().setLocation_string(country);

                new SearchSuggestionsTask().execute();
            }
        });

        locate_button = (RelativeLayout) findViewById(R.id.locate_layout);
        locate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Google Analytics Tracking
                // Get tracker.
                Tracker t = cjGlobal.getTracker(
                        CJGlobal.TrackerName.APP_TRACKER);

                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder().setCategory("SearchUI").setAction("automatic_location")
                        .setLabel("automatic_location").build());

                LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Stored coordinates mostly come from network updates, but the button still needs
                // the GPS provider enabled; if it is disabled, a dialog offers the location
                // settings.
                if (!lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps();
                } else {
                    // Falls back to the last known GPS location only while no fix has been stored;
                    // if there is still none, both values stay 0.0 and a toast is shown.
                    if (currentLatitude == 0.0 && currentLongitude == 0.0) {
                        if (locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                            currentLatitude = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                    .getLatitude();
                            currentLongitude = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                    .getLongitude();
                        }
                    }
                    if (currentLatitude == 0.0 && currentLongitude == 0.0) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.GEOLOCATION_GPS_NOT_FOUND),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Coordinates are sent as strings together with the device language and
                        // locale; GetLocationFromCoordinatesTask sends the request and writes the
                        // returned place name into the location field.
                        ComGetNearestLocation datas = new ComGetNearestLocation(
                                cjGlobal);
                        datas.getComBasicParameters().setLatitude(
                                String.valueOf(currentLatitude));
                        datas.getComBasicParameters().setLongitude(
                                String.valueOf(currentLongitude));
                        datas.getComBasicParameters().setDevice_language_code(
                                Locale.getDefault().getLanguage());
                        datas.getComBasicParameters().setDevice_locale_code(
                                Locale.getDefault().toString());

                        new GetLocationFromCoordinatesTask().execute(datas);
                    }
                }
            }
        });

        Button button_search = (Button) findViewById(R.id.button_search);
        button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the enter key in the location field: rebuild the search from the
                // form, request facets after the reset, then open results on success.
                prepareSearchManager();
                    searchManager.getCurrent_search().setNeed_facets(true);

                    suggestionsType = -1;

                    new SearchSuggestionsTask().execute();
            }
        });
    }

    /**
     * Every form search starts here. It resets the manager's current search and fills it from the
     * two fields, the forced location id, the stored preferences and the device's default locale.
     */
    @Override
    public void prepareSearchManager() {
        // Preferences are reloaded and created with defaults when absent, the same way as in
        // onResume, because the user country code below is needed.
        userPreferences = cjGlobal.getDataManager().getPreferences();

        if (userPreferences == null) {
            userPreferences = new UserPreferences();

            userPreferences.setLocale_code(Locale.getDefault().toString());
            userPreferences.setUser_country_code(getUserCountryCode(
                    userPreferences).toUpperCase());

            cjGlobal.getDataManager().savePreferences(userPreferences);
        }

        // The reset comes first so that filters and codes from the previous search don't carry
        // over; values set after it stay until the search runs.
        searchManager.resetSearch();
        searchManager.getCurrent_search().setKeywords(
                what_view.getText().toString());

        // An empty location field falls back to the display name of the user's country; for
        // example DE under an English default locale gives Germany.
        if (where_view.getText().toString() != null
                && !where_view.getText().toString().equals("")) {
            searchManager.getCurrent_search().setLocation_string(
                    where_view.getText().toString());
        } else {
            String country_code = userPreferences.getUser_country_code();
            Locale l = new Locale("", country_code);
            String country = l.getDisplayCountry();

            searchManager.getCurrent_search().setLocation_string(country);
        }

        // The forced id is used once: it is copied into the search and then cleared, so a later
        // search needs a new one.
        if (locationCjid != null && !locationCjid.equals("")) {
            searchManager.getCurrent_search().setForced_location_cjid(
                    locationCjid);
            locationCjid = null;
        }

        // Locale and user country come from the stored preferences. Country, language, language
        // boost and device locale come from the device default; for example en_GB gives GB, en, en
        // and en_GB.
        searchManager.getCurrent_search().setLocale_code(
                userPreferences.getLocale_code());
        searchManager.getCurrent_search().setUser_country_code(
                userPreferences.getUser_country_code());
        searchManager.getCurrent_search().setCountry_code(
                Locale.getDefault().getCountry());
        searchManager.getCurrent_search().setLanguage_code(
                Locale.getDefault().getLanguage());
        searchManager.getCurrent_search().setLanguage_boost(
                Locale.getDefault().getLanguage());
        searchManager.getCurrent_search().setDevice_locale_code(
                Locale.getDefault().toString());
    }

    /**
     * Reads the country from characters 3 to 5 of the stored locale code, which expects a
     * language_COUNTRY shape; for example fr_FR gives FR and loads images/flags/FR.png.
     */
    private void loadFlag() {
        AssetManager assetManager = getAssets();
        if (userPreferences != null
                && !userPreferences.getLocale_code().equals(""))
            country = userPreferences.getLocale_code().substring(3, 5);
        else
            country = Locale.getDefault().getCountry().toString();

        // If the asset for that country can't be opened, the US flag is tried; if that fails too
        // the drawable stays null and the image is cleared.
        if (country != null) {
            String flag_path = "images/flags/" + country + ".png";
            Drawable drawable = null;
            ImageView image = (ImageView) findViewById(R.id.flag);
            try {
                drawable = Drawable.createFromStream(assetManager
                                .open(flag_path),
                        null);
            } catch (IOException e) {
                e.printStackTrace();

                country = "US";
                flag_path = "images/flags/" + country + ".png";

                drawable = null;
                image = (ImageView) findViewById(R.id.flag);
                try {
                    drawable = Drawable.createFromStream(assetManager
                                    .open(flag_path),
                            null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            image.setImageDrawable(drawable);

        } else {
            Log.e(TAG, "[LOAD FLAG] error country null");
        }
    }

    @Override
    void updateLocation(Location location) {
        // Called by the network listener; each fix replaces the coordinates that the locate button
        // reads.
        currentLocation = location;
        currentLatitude = currentLocation.getLatitude();
        currentLongitude = currentLocation.getLongitude();
    }

    /**
     * The dialog can't be dismissed without a choice: Yes opens the system location settings and
     * No closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                        getResources().getString(R.string.GPS_INACTIVE))
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.YES),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.NO),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clicks on the recent-search rows built by ListRecentAdsTask land here. The search is rebuilt
     * from the stored entry, not from the form, so the fields and any forced location id are not
     * used.
     */
    View.OnClickListener launchRecentSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the Integer row index that ListRecentAdsTask sets on each row, so it
            // matches the index into recents.
            int position = (Integer) v.getTag();

            searchManager.resetSearch();

            searchManager.getCurrent_search().setKeywords(
                    recents.get(position).getSearch_text());

            searchManager.getCurrent_search().setLocation_string(
                    recents.get(position).getLocation_text());

            // An empty contract period or type means no filter, so the search keeps the value set
            // by resetSearch.
            if (!recents.get(position).getContract_period().equals("")) {
                searchManager.getCurrent_search().setContract_period_code(
                        recents.get(position).getContract_period());
            }

            if (!recents.get(position).getContract_type().equals("")) {
                searchManager.getCurrent_search().setContract_type_code(
                        recents.get(position).getContract_type());
            }

            // Uses the preferences held by the activity, falling back to the device locale and
            // country when none have been loaded.
            if (userPreferences == null) {
                searchManager.getCurrent_search().setLocale_code(
                        Locale.getDefault().toString());
                searchManager.getCurrent_search().setUser_country_code(
                        Locale.getDefault().getCountry());
            } else {
                searchManager.getCurrent_search().setLocale_code(
                        userPreferences.getLocale_code());
                searchManager.getCurrent_search().setUser_country_code(
                        userPreferences.getUser_country_code());
            }

            searchManager.getCurrent_search().setCountry_code(
                    Locale.getDefault().getCountry());
            searchManager.getCurrent_search().setLanguage_code(
                    Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setLanguage_boost(
                    Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setDevice_locale_code(
                    Locale.getDefault().toString());
            searchManager.getCurrent_search().setNeed_facets(true);

            suggestionsType = -1;

            new SearchSuggestionsTask().execute();
        }
    };

    /**
     * Same rebuild as launchRecentSearch, but for an adapter item position, and it fetches the
     * search manager from the application again instead of using the field.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            SearchManager searchManager = cjGlobal.getSearchManager();

            searchManager.resetSearch();

            searchManager.getCurrent_search().setKeywords(
                    recents.get(position).getSearch_text());

            searchManager.getCurrent_search().setLocation_string(
                    recents.get(position).getLocation_text());

            if (!recents.get(position).getContract_period().equals("")) {
                searchManager.getCurrent_search().setContract_period_code(
                        recents.get(position).getContract_period());
            }

            if (!recents.get(position).getContract_type().equals("")) {
                searchManager.getCurrent_search().setContract_type_code(
                        recents.get(position).getContract_type());
            }

            if (userPreferences == null) {
                searchManager.getCurrent_search().setLocale_code(
                        Locale.getDefault().toString());
                searchManager.getCurrent_search().setUser_country_code(
                        Locale.getDefault().getCountry());
            } else {
                searchManager.getCurrent_search().setLocale_code(
                        userPreferences.getLocale_code());
                searchManager.getCurrent_search().setUser_country_code(
                        userPreferences.getUser_country_code());
            }

            searchManager.getCurrent_search().setCountry_code(
                    Locale.getDefault().getCountry());
            searchManager.getCurrent_search().setLanguage_code(
                    Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setLanguage_boost(
                    Locale.getDefault().getLanguage());
            searchManager.getCurrent_search().setDevice_locale_code(
                    Locale.getDefault().toString());
            searchManager.getCurrent_search().setNeed_facets(true);

            suggestionsType = -1;

            new SearchSuggestionsTask().execute();
        }
    };

    /**
     * Holds the row's text view; getView stores it as the row tag.
     */
    static class ViewHolderRecents {
        TextView recent_display;
    }

    /**
     * Keeps its own reference to the list passed in and applies add, addAll, remove and clear to
     * that list directly, ignoring null arguments; getCount shows at most five rows unless
     * fullList is set.
     */
    public class RecentsAdapter extends ArrayAdapter<RecentSearch> {

        private LayoutInflater mInflater;
        List<RecentSearch> recentSearch;
        boolean fullList;


        public RecentsAdapter(Context context, int textViewResourceId,
                              List<RecentSearch> objects, boolean showFullList) {
            super(context, textViewResourceId, objects);
            recentSearch = objects;
            fullList = showFullList;
        }

        /**
         * This constructor leaves fullList false, so the count stays capped at five.
         */
        public RecentsAdapter(List<RecentSearch> objects) {
            super(JobSearchTablet.this, R.layout.recents_content, objects);
            recentSearch = objects;
        }

        @Override
        public int getCount() {
            // For example 8 stored searches with fullList false give 5, and 3 give 3.
            if (recentSearch.size() < 5 || fullList) {
                return recentSearch.size();
            } else {
                return 5;
            }
        }

        @Override
        public void add(RecentSearch object) {
            if (object != null) {
                recentSearch.add(object);
            }
        }

        @Override
        public void addAll(Collection<? extends RecentSearch> objects) {
            if (objects != null) {
                recentSearch.addAll(objects);
            }
        }

        @Override
        public void remove(RecentSearch object) {
            if (object != null) {
                recentSearch.remove(object);
            }
        }

        @Override
        public void clear() {
            recentSearch.clear();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflate the view
            mInflater = JobSearchTablet.this.getLayoutInflater();
            View contentSavedJobsView = mInflater.inflate(
                    R.layout.recents_content, parent, false);

            // Cache the Textview references
            final ViewHolderRecents holder = new ViewHolderRecents();
            holder.recent_display = (TextView) contentSavedJobsView
                    .findViewById(R.id.recent_display);

            contentSavedJobsView.setTag(holder);

            ((TextView) contentSavedJobsView
                    .findViewById(R.id.arrow_right)).setTypeface(iconFont);

            // Each filter present adds a comma and its readable label, for example a period and a
            // type give ", <period label>, <type label>".
            String filters = "";
            if (recentSearch.get(position).getContract_period() != null && !recentSearch.get(position).getContract_period().equals("")) {
                filters += ", " + cjGlobal.getContractPeriodStr(recentSearch.get(position).getContract_period());
            }
            if (recentSearch.get(position).getContract_type() != null && !recentSearch.get(position).getContract_type().equals("")) {
                filters += ", " + cjGlobal.getContractTypeStr(recentSearch.get(position).getContract_type());
            }

            // set view with datas
            if (recentSearch.get(position).getSearch_text().equals("")) {
                // Empty keywords show the any-jobs label in bold followed by the location and
                // filters; keywords without a location show the keywords alone, without filters;
                // keywords with a location show the keywords in bold, then the location and
                // filters.
                holder.recent_display.setText(Html.fromHtml("<b>" + getString(R.string.RECENT_SEARCHES_ANY_JOBS) + "</b>, " + recentSearch.get(position).getLocation_text() + filters));
            } else {
                if (recentSearch.get(position).getLocation_text().equals("")) {
                    holder.recent_display.setText(recentSearch.get(position).getSearch_text());
                } else {
                    holder.recent_display.setText(Html.fromHtml("<b>" + recentSearch.get(position).getSearch_text() + "</b>, " + recentSearch.get(position).getLocation_text() + filters));
                }
            }

            return contentSavedJobsView;
        }
    }

    /**
     * Reads the recent searches off the UI thread into the recents field, then on the UI thread
     * builds the rows by hand inside the recent_searches layout.
     */
    private class ListRecentAdsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... v) {
            recents = cjGlobal.getDataManager().getLocalStorageManager()
                    .getRecentSearches();
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            LinearLayout layout_recents = (LinearLayout) findViewById(R.id.recent_searches);
            // A null result hides the whole recent section; an empty list shows the section with
            // no rows.
            if (recents != null) {
                recentsAdapter = new RecentsAdapter(JobSearchTablet.this,
                        R.layout.recents_content, recents, false);

                layout_recents.removeAllViews();

                // Recent Searches
                int limit = 5;
                // limit is the smaller of five and the adapter count, for example 2 for two stored
                // searches.
                if (recentsAdapter.getCount() < 5) {
                    limit = recentsAdapter.getCount();
                }
                for (int i = 0; i < limit; i++) {
                    // With a null parent the inflated row gets no layout params from a root, so
                    // the full width and fixed 46 pixel height are set explicitly.
                    View item = recentsAdapter.getView(i, null, null);
                    item.setTag(i);
                    item.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, 46));
                    item.setOnClickListener(launchRecentSearch);
                    layout_recents.addView(item);

                    // A one pixel separator goes between rows but not after the last one, so 3
                    // rows get 2 separators.
                    if (i < limit - 1) {
                        LinearLayout sep = new LinearLayout(JobSearchTablet.this);
                        sep.setBackgroundColor(getResources().getColor(
                                R.color.GRAY_SEPARATOR));
                        sep.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, 1));
                        layout_recents.addView(sep);
                    }
                }

                ((LinearLayout) findViewById(R.id.recentsLayout))
                        .setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) findViewById(R.id.recentsLayout))
                        .setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows the waiting dialog, starts the search and waits on a background thread, then acts on
     * the manager's error flag and result status on the UI thread.
     */
    private class SearchSuggestionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Any failure to show or dismiss the dialog is swallowed so that the search still goes
            // ahead.
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            searchManager.startSearch();

            // Checks the loading flag every 150 ms; interrupted sleeps are ignored, so the loop
            // ends only when the manager stops loading.
            while (searchManager.isIs_loading()) {
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }

            if (searchManager.isErrorOccurred()) {
                Log.e(TAG, "[SEARCH] error occured : "
                        + searchManager.getErrorField());

                // Only the NO_INTERNET error opens the connection problem screen; any other error
                // is only logged.
                if (!searchManager.getErrorField().equals("INTERNAL_ERROR")
                        && searchManager.getErrorField().equals("NO_INTERNET")) {
                    Intent intent = new Intent(JobSearchTablet.this,
                            ConnectionProblemTablet.class);
                    startActivity(intent);
                }
            } else {
                // OK opens suggestions or results depending on suggestionsType, NO_RESULTS_FOUND
                // shows a reset or edit dialog, AMBIGUOUS_LOCATION opens the suggested locations
                // screen and LOCATION_NOT_FOUND shows a toast; any other status does nothing.
                if (searchManager.getResult_status().equals("OK")) {
                    Log.d(TAG,
                            searchManager.getCurrent_results().getFetched_total()
                                    + " FOUND TOTAL: "
                                    + searchManager.getCurrent_results()
                                    .getFound_total());

                    if (suggestionsType == SUGGESTIONS_WHERE) {
                        Intent i = new Intent(JobSearchTablet.this, SuggestionsTablet.class);
                        i.putExtra("suggestionsType", suggestionsType);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(JobSearchTablet.this, JobResultsTablet.class);
                        i.putExtra("search_done", true);
                        startActivity(i);
                    }
                } else if (searchManager.getResult_status().equals(
                        "NO_RESULTS_FOUND")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            JobSearchTablet.this);

                    alertDialogBuilder.setTitle(getString(R.string.NO_RESULTS_LABEL));

                    alertDialogBuilder
                            .setMessage(
                                    getString(R.string.SEARCH_RESULTS_NO_RESULTS_EDIT_OR_RESET))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.RESET),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // Reset clears both fields and the forced id; each
                                            // clear button is hidden after its setText because the
                                            // watchers show it again.
                                            what_view.setText(null);
											what_remove.setVisibility(View.GONE);
                                            where_view.setText(null);
                                            where_remove.setVisibility(View.GONE);
                                            locationCjid = null;

                                        ((ScrollView) findViewById(R.id.scrollView))
                                                .scrollTo(0, 0);
                                        what_view.requestFocus();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.EDIT),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // Edit keeps the typed text and only returns to the
                                            // top of the form with focus in the keyword field.
                                            dialog.cancel();
                                        ((ScrollView) findViewById(R.id.scrollView))
                                                .scrollTo(0, 0);
                                        what_view.requestFocus();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (searchManager.getResult_status().equals(
                        "AMBIGUOUS_LOCATION")) {
                    Intent i = new Intent(JobSearchTablet.this,
                            SuggestedLocationsTablet.class);
                    startActivity(i);
                } else if (searchManager.getResult_status().equals(
                        "LOCATION_NOT_FOUND")) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.PLEASE_SPECIFY_LOCATION),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * Sends the nearest-location request on a background thread and reads the response on the UI
     * thread.
     */
    private class GetLocationFromCoordinatesTask extends
            AsyncTask<ComGetNearestLocation, Void, ComGetNearestLocation> {
        @Override
        protected void onPreExecute() {
            try {
                waitingDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected ComGetNearestLocation doInBackground(
                ComGetNearestLocation... params) {
            params[0].sendRequest(JobSearchTablet.this);

            return params[0];
        }

        @Override
        protected void onPostExecute(ComGetNearestLocation params) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                // Setting the returned place name fires the location watcher, so the clear button
                // appears and any forced location id is dropped.
                params.readResponse();

                where_view.setText(params.getComBasicResponse().getBasename());
            } catch (NetworkErrorException e) {
                // A network error opens the connection problem screen, an AndroidException runs
                // its own execute handling, and any other exception is swallowed, leaving the
                // field unchanged.
                Intent i = new Intent(JobSearchTablet.this, ConnectionProblemTablet.class);

                startActivity(i);
            } catch (AndroidException e) {
                e.execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Focus moves to the keyword field first so that there is a focused view whose window token
     * the keyboard can be hidden from; any failure is only logged as a warning.
     */
    private View.OnClickListener hideKeyboard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                what_view.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                Log.w(TAG, "Couldn't hide keyboard");
            }
        }
    };
}
