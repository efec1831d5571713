/*
 * Implements the tablet advanced-search screen, where the user edits keyword and location text,
 * picks contract period and type filters, fills the location from device coordinates, or
 * relaunches one of the recent searches. Each change rebuilds the shared SearchManager's current
 * search from the widgets through prepareSearchManager and then runs SearchSuggestionsTask, which
 * waits for the search to finish. That task reads the suggestionsType field when the search
 * completes to decide whether to refresh the result count in the title, open the results screen,
 * or open a suggestions screen. onResume loads the preferences, refills the fields and starts
 * network location updates; onPause stops those updates. The recent searches are loaded in the
 * background and built as at most five clickable rows.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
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

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class JobFiltersTablet extends TabletActivity {
	private static final String TAG="JobFiltersTablet";
	
	/**
	 * Values for suggestionsType, which SearchSuggestionsTask reads when a search completes. The
	 * code also uses -1, which only refreshes the result count in the title.
	 */
	private static final int SUGGESTIONS_WHAT = 0;
	private static final int SUGGESTIONS_WHERE = 1;
	private static final int SUGGESTIONS_SEARCH = 2;
	
	private LinearLayout searchContainer;
	private TextView activityTitle;
	private Activity currentActivity = null;
	private boolean fromSuggestions = false;
	private UserPreferences userPreferences;
	private EditText what_view;
	private RelativeLayout what_suggestions;
	private RelativeLayout what_remove;
	private EditText where_view;
	private RelativeLayout where_suggestions;
	private RelativeLayout where_remove;
	private RelativeLayout locate_button;
	private Button doneButton;
	
	/**
	 * When true, the next afterTextChanged on the matching field is treated as the programmatic
	 * refill from onResume and does not reveal the search button; the first later edit does.
	 */
	private boolean firstChangeWhat;
	private boolean firstChangeWhere;
	
	private CJGlobal cjGlobal;
	/**
	 * Latest fix delivered by updateLocation; it stays null until the network provider reports,
	 * and until then the locate button does nothing.
	 */
	private Location currentLocation;
	private double currentLatitude;
	private double currentLongitude;
	private LocationListener locationListener;
	private Geocoder geoCoder;
	private List<RecentSearch> recents;
	private RecentsAdapter recentsAdapter;
	
	private TextView contract_period_display;
	/**
	 * Selected contract period code. initFilters sets it to the localized ANY string or to the
	 * stored code, and the picker dialog stores an empty string when its first row is chosen;
	 * prepareSearchManager sends any value other than ANY.
	 */
	private String contractPeriod = "";
	private TextView contract_type_display;
	private String contractType = "";
	
	private SearchManager searchManager;
	/**
	 * Shared by every handler that starts SearchSuggestionsTask and read only in onPostExecute, so
	 * the value set by the most recent click decides the outcome.
	 */
	private int suggestionsType;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Passes the layout to the TabletActivity overload of onCreate, which sets the content
		// view before any findViewById below.
		super.onCreate(savedInstanceState, R.layout.job_filters);

		cjGlobal = (CJGlobal) getApplication();
		currentActivity = this;
		// All setup is skipped when the integrity check fails, so every view field stays null in
		// that case.
		if(IntegrityChecker.checkSystem(currentActivity, this)){
			searchManager = cjGlobal.getSearchManager();

			getActionBar().getCustomView().findViewById(R.id.backIcon).setVisibility(View.VISIBLE);

			this.activityTitle = (TextView)getActionBar().getCustomView().findViewById(R.id.activityTitle);
			this.activityTitle.setText("Advanced search (H)");

			// Must run after searchManager and activityTitle are assigned, because it reads the
			// current results and writes the title. It replaces the placeholder title set above
			// with the localized text and the result count.
			getAndDisplayViews();

			((TextView)findViewById(R.id.arrow_down)).setTypeface(iconFont);
			((TextView)findViewById(R.id.remove_what_font)).setTypeface(iconFont);
			((TextView)findViewById(R.id.remove_where_font)).setTypeface(iconFont);
			((TextView)findViewById(R.id.locate_button)).setTypeface(iconFont);
			((TextView)findViewById(R.id.arrow_period)).setTypeface(iconFont);
			((TextView)findViewById(R.id.arrow_type)).setTypeface(iconFont);			

			((TextView)findViewById(R.id.recent_title)).setTypeface(iconFont);			
		}

	}

	@Override
	public void onResume(){
		super.onResume();

		// onResume repeats the integrity check; when it fails, no preferences, field refill or
		// location listener are set up.
		if(IntegrityChecker.checkSystem(this, this)){
			this.userPreferences = this.cjGlobal.getDataManager().getPreferences();
			// With no stored preferences, defaults are built from the device locale, and the user
			// country is upper-cased before being saved, so the next resume reads the saved copy.
			if(this.userPreferences == null){
				this.userPreferences = new UserPreferences();
				this.userPreferences.setLocale_code(Locale.getDefault().toString());
				this.userPreferences.setUser_country_code(getUserCountryCode(this.userPreferences).toUpperCase());

				this.cjGlobal.getDataManager().savePreferences(this.userPreferences);
			}

			// Both flags start true because setText below fires each field's TextWatcher once, and
			// that first call must not reveal the search button. The branches that skip setText
			// reset the flag to false.
			this.firstChangeWhat = true;
			this.firstChangeWhere = true;
			//Reinit search
			if(searchManager.getCurrent_search().getKeywords() != null && !searchManager.getCurrent_search().getKeywords().equals("") && !searchManager.getCurrent_search().getKeywords().equals(getString(R.string.ANY))){
				// Real keywords are shown. A keyword equal to the localized ANY string is shown as
				// an empty field, and in that case the remove icon is hidden after setText because
				// the watcher has just made it visible.
				what_view.setText(this.searchManager.getCurrent_search().getKeywords());		
			}else if(searchManager.getCurrent_search().getKeywords() != null && searchManager.getCurrent_search().getKeywords().equals(getString(R.string.ANY))){
				what_view.setText("");
				what_remove.setVisibility(View.GONE);
			}else{
				this.firstChangeWhat = false;
				what_remove.setVisibility(View.GONE);
			}
			// Same refill for the location text. An empty location leaves the field untouched and
			// the remove icon hidden.
			if(searchManager.getCurrent_search().getLocation_string() != null && !searchManager.getCurrent_search().getLocation_string().equals("")){
				where_view.setText(this.searchManager.getCurrent_search().getLocation_string());		
			}else{
				this.firstChangeWhere = false;
				where_remove.setVisibility(View.GONE);
			}	
			
			// Rebuilds the search from the refilled fields and runs it with suggestionsType -1, so
			// the only visible effect on success is the updated result count in the title.
			prepareSearchManager();
			searchManager.getCurrent_search().setNeed_facets(true);
			this.suggestionsType = -1; //No display
			new SearchSuggestionsTask().execute();
			
			// Runs alongside the count search and fills the recent-searches section when the local
			// storage read returns.
			new ListRecentAdsTask().execute();
			
			// Updates come from the network provider with zero minimum time and zero minimum
			// distance, so every reported fix reaches updateLocation. The listener is kept in a
			// field so onPause can unregister it.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Define a listener that responds to location updates
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					updateLocation(location);
				}
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				public void onProviderEnabled(String provider) {}
				public void onProviderDisabled(String provider) {}
			};

			// Register the listener with the Location Manager to receive location updates
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
	}	

	@Override
	public void onPause(){
		// The listener is set to null after removal, so a pause that follows a resume which failed
		// the integrity check removes nothing.
		if(locationListener != null){
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
			locationListener = null;
		}
		super.onPause();
	}

	/**
	 * Finds the widgets and attaches their listeners. This must happen before onResume, whose
	 * refill code uses what_view, where_view and the remove icons.
	 */
	private void getAndDisplayViews() {
		this.searchContainer = (LinearLayout)this.findViewById(R.id.searchContainer);
		searchContainer.setOnClickListener(hideKeyboard);

		String searchStr = getResources().getString(R.string.ADVANCED_SEARCH);
		// The singular string is used only when exactly one result was found. For example, a total
		// of 0 or 12 is passed to the plural format string.
		if(this.searchManager.getCurrent_results().getFound_total().intValue() == 1){
			this.activityTitle.setText(searchStr+" | "+getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR));
		}else{
			this.activityTitle.setText(searchStr+" | "+String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()));
		}
		
		
		// The search button runs a full search with SUGGESTIONS_SEARCH, and a successful result
		// opens JobResultsTablet. The text watchers and remove icons make the button visible.
		doneButton = (Button)findViewById(R.id.button_search);
		doneButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				prepareSearchManager();
				searchManager.getCurrent_search().setNeed_facets(true);
				suggestionsType = SUGGESTIONS_SEARCH;
				new SearchSuggestionsTask().execute();							
			}
		});

		what_view = (EditText)findViewById(R.id.what);
		what_view.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s){
				// The remove icon is shown on every change, even one that empties the field. The
				// click handlers hide it again after clearing the text.
				what_remove.setVisibility(View.VISIBLE);
				
				if(firstChangeWhat){
					firstChangeWhat = false;
				}else{
					doneButton.setVisibility(View.VISIBLE);
				}	        
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		what_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a real Enter key event hides the keyboard. IME actions that arrive with a
				// null event return false and fall through to the default handling.
				boolean handled = false;
				if(event != null){
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
						handled = true;
					}
				}
				return handled;
			}
		});
		what_remove = (RelativeLayout)findViewById(R.id.remove_what);
		what_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// setText(null) fires the watcher, which shows the remove icon again, so the icon
				// is hidden after the call.
				what_view.setText(null);
				what_remove.setVisibility(View.GONE);
				doneButton.setVisibility(View.VISIBLE);

				// The search is rebuilt with the emptied keyword and the type reset to -1.
				prepareSearchManager();
				searchManager.getCurrent_search().setNeed_facets(true);
				suggestionsType = -1;
			}
		});	

		where_view = (EditText)findViewById(R.id.where);        
		where_view.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s){
				where_remove.setVisibility(View.VISIBLE);
				
				if(firstChangeWhere){
					firstChangeWhere = false;
				}else{
					doneButton.setVisibility(View.VISIBLE);
				}				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		where_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(event != null){
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
						handled = true;
					}
				}
				return handled;
			}
		});
		where_remove = (RelativeLayout)findViewById(R.id.remove_where);
		where_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clears the location, after which prepareSearchManager falls back to the user's
				// country name, then reruns the count search.
				where_view.setText(null);
				where_remove.setVisibility(View.GONE);
				doneButton.setVisibility(View.VISIBLE);

				prepareSearchManager();
				searchManager.getCurrent_search().setNeed_facets(true);
				suggestionsType = -1;
				new SearchSuggestionsTask().execute();
			}
		});	

		where_suggestions = (RelativeLayout)findViewById(R.id.suggestions_where);
		where_suggestions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
	        	t.send(new HitBuilders.EventBuilder()
	        	.setCategory("SearchAdvancedUI")
	        	.setAction("browse_locations")
	        	.setLabel("browse_locations")
	        	.build());				
				
				// The location string is cleared after prepareSearchManager so that the search
				// returns location suggestions, and the type WHERE then opens SuggestionsTablet
				// when the result is OK.
				fromSuggestions = true;

				prepareSearchManager();
				suggestionsType = SUGGESTIONS_WHERE;
				searchManager.getCurrent_search().setLocation_string(null);
				new SearchSuggestionsTask().execute();
			}
		});
		locate_button = (RelativeLayout)findViewById(R.id.locate_layout);
		locate_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
	        	t.send(new HitBuilders.EventBuilder()
	        	.setCategory("SearchAdvancedUI")
	        	.setAction("automatic_location")
	        	.setLabel("automatic_location")
	        	.build());				
				
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// The GPS provider state is checked here, although updates come from the network
				// provider. When GPS is enabled but no fix has arrived, the click does nothing.
				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					buildAlertMessageNoGps();
				} else if(currentLocation != null) {
					// Sends the cached coordinates together with the device language and locale,
					// and the task writes the returned place name into the location field.
					ComGetNearestLocation datas = new ComGetNearestLocation(cjGlobal);
					datas.getComBasicParameters().setLatitude(String.valueOf(currentLatitude));
					datas.getComBasicParameters().setLongitude(String.valueOf(currentLongitude));
					datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
					datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
					new GetLocationFromCoordinatesTask().execute(datas);
				}					
			}
		});
		
		initFilters();
	}

	
	/**
	 * Builds the two filter pickers and then restores the displayed filters from the current
	 * search. It is public and is called once from getAndDisplayViews.
	 */
	public void initFilters()
	{
		// Get filters
		final String anyString = getResources().getString(R.string.ANY);
		
		contract_period_display = (TextView)findViewById(R.id.filters_contract_period);
		RelativeLayout property_type_layout = (RelativeLayout)findViewById(R.id.filters_contract_period_layout);
		property_type_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
	        	t.send(new HitBuilders.EventBuilder()
	        	.setCategory("SearchAdvancedUI")
	        	.setAction("contract_period")
	        	.setLabel("contract_period")
	        	.build());				
				// Maps the stored code to the row to preselect: "P" gives 1, "F" gives 2, and the
				// ANY string or an empty string gives 0.
				int which=0;
				if(contractPeriod.equals("P"))
			        which = 1;
				else if(contractPeriod.equals("F"))
			        which = 2;

				// The two arrays share indexes, so a row number picked in the translated list
				// gives the code at the same index. For example, row 2 shows the translated label
				// for "F" and stores "F".
				final String[] contractPeriods = new String[]{getString(R.string.ANY),"P","F"};
		    	final String[] contractPeriodsTranslated = new String[]{getString(R.string.ANY),cjGlobal.getContractPeriodStr("P"),cjGlobal.getContractPeriodStr("F")};

				AlertDialog.Builder builder = new AlertDialog.Builder(JobFiltersTablet.this);
			    builder.setTitle(R.string.CONTRACT_PERIOD)
			           .setSingleChoiceItems(contractPeriodsTranslated, which, new DialogInterface.OnClickListener() {
			    		   public void onClick(DialogInterface dialog, int which) {
				        		// Row 0 restores the plain heading and the default typeface; any
				        		// other row shows the translated label in bold.
				        		if(which==0){
									contract_period_display.setText(R.string.CONTRACT_PERIOD);
									contract_period_display.setTypeface(Typeface.DEFAULT);
									contractPeriod = "";
								}
								else{
									contract_period_display.setText(contractPeriodsTranslated[which]);
									contract_period_display.setTypeface(contract_period_display.getTypeface(), Typeface.BOLD);
									contractPeriod = contractPeriods[which];
								}
								// Every selection reruns the count search right away, so the title
								// reflects the new filter before the user presses search.
								prepareSearchManager();
								searchManager.getCurrent_search().setNeed_facets(true);
								suggestionsType = -1;
								new SearchSuggestionsTask().execute();
								dialog.dismiss();
			           }
			    });

			    // Cancel has no listener, so it closes the dialog and leaves the filter unchanged.
			    builder.setNegativeButton(R.string.CANCEL, null);
			    builder.show();        
			}
		});
		
		contract_type_display = (TextView)findViewById(R.id.filters_contract_type);
		RelativeLayout contract_type_layout = (RelativeLayout)findViewById(R.id.filters_contract_type_layout);
		contract_type_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
	        	t.send(new HitBuilders.EventBuilder()
	        	.setCategory("SearchAdvancedUI")
	        	.setAction("contract_type")
	        	.setLabel("contract_type")
	        	.build());				

	        	int which = 0;
	        	if(contractType.equals("P")) which = 1;
	        	else if(contractType.equals("C")) which = 2;
	        	else if(contractType.equals("T")) which = 3;
	        	else if(contractType.equals("I")) which = 4;
	        	else if(contractType.equals("V")) which = 5;

				// Indexes match the translated array, the same pairing the period dialog uses.
				final String[] contractTypes = new String[]{getString(R.string.ANY),"P","C","T","I","V"};
				final String[] contractTypesTranslated = new String[]{getString(R.string.ANY),cjGlobal.getContractTypeStr("P"),cjGlobal.getContractTypeStr("C"),cjGlobal.getContractTypeStr("T"),cjGlobal.getContractTypeStr("I"),cjGlobal.getContractTypeStr("V")};

				AlertDialog.Builder builder = new AlertDialog.Builder(JobFiltersTablet.this);
			    builder.setTitle(R.string.CONTRACT_TYPE)
			           .setSingleChoiceItems(contractTypesTranslated, which, new DialogInterface.OnClickListener() {
			    		   public void onClick(DialogInterface dialog, int which) {
							   if(which==0){
								   contract_type_display.setText(R.string.CONTRACT_TYPE);
								   contract_type_display.setTypeface(Typeface.DEFAULT);
								   contractType = "";
							   }else{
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
		
		// Starts both filters at the localized ANY value, then overrides each one with the code
		// from the current search when that code is non-null.
		contractPeriod = anyString;
		contractType = anyString;
		
		if(searchManager.getCurrent_search().getContract_period_code() != null)
			contractPeriod = searchManager.getCurrent_search().getContract_period_code();
		// ANY shows the plain heading. Any other code is translated through CJGlobal and shown in
		// bold.
		if(contractPeriod.equals(anyString)){
			contract_period_display.setText(R.string.CONTRACT_PERIOD);
			contract_period_display.setTypeface(Typeface.DEFAULT);
		}else{
			contract_period_display.setText(cjGlobal.getContractPeriodStr(contractPeriod));
			contract_period_display.setTypeface(contract_period_display.getTypeface(), Typeface.BOLD);
		}
		
		if(searchManager.getCurrent_search().getContract_type_code() != null)
			contractType = searchManager.getCurrent_search().getContract_type_code();
		if(contractType.equals(anyString)){
			contract_type_display.setText(R.string.CONTRACT_TYPE);
			contract_type_display.setTypeface(Typeface.DEFAULT);
		}else{
			contract_type_display.setText(cjGlobal.getContractTypeStr(contractType));
			contract_type_display.setTypeface(contract_type_display.getTypeface(), Typeface.BOLD);
		}
	}
	
	@Override
	public void prepareSearchManager() {
		// resetSearch runs first, so each call rebuilds the current search from the widgets and
		// clears anything set earlier, such as a location that was nulled for suggestions.
		searchManager.resetSearch();
		
		searchManager.getCurrent_search().setKeywords(what_view.getText().toString());
		
		// A search needs a location. When the field is empty, the display name of the user's
		// country is used instead.
		if(where_view.getText().toString() != null && !where_view.getText().toString().equals(""))
			searchManager.getCurrent_search().setLocation_string(where_view.getText().toString());
		else{
			//We need to assign a location to be able to search
			String country_code = this.userPreferences.getUser_country_code();
			Locale l = new Locale("", country_code) ;      
			String country = l.getDisplayCountry();
			searchManager.getCurrent_search().setLocation_string(country);			
		}

		// The locale and user country come from the preferences when they exist, and from the
		// device default locale otherwise.
		if(this.userPreferences == null){
			searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
			searchManager.getCurrent_search().setUser_country_code(Locale.getDefault().getCountry());
		}else{
			searchManager.getCurrent_search().setLocale_code(this.userPreferences.getLocale_code());
			searchManager.getCurrent_search().setUser_country_code(this.userPreferences.getUser_country_code());			
		}

		// Country, language, language boost and device locale are always taken from the device
		// default locale, whatever the preferences say.
		searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
		searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
		searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
		searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());
		
		final String anyString = getString(R.string.ANY);
		// Filters equal to the ANY string are left off, so the reset search keeps no code for
		// them.
		if(!contractPeriod.equals(anyString))
			searchManager.getCurrent_search().setContract_period_code(contractPeriod);
		if(!contractType.equals(anyString))
			searchManager.getCurrent_search().setContract_type_code(contractType);
	}	
	

	@Override
	void updateLocation(Location location) {
		// Caches the coordinates as plain doubles, which the locate button sends as strings.
		currentLocation = location;
		currentLatitude = currentLocation.getLatitude();
		currentLongitude = currentLocation.getLongitude();
	}

	private class GetLocationFromCoordinatesTask extends AsyncTask<ComGetNearestLocation, Void, ComGetNearestLocation>{
		/**
		 * Show and dismiss are wrapped so that a dialog failure, for example after the window has
		 * gone, is silently ignored.
		 */
		protected void onPreExecute(){
			try{
				waitingDialog.show();
			}catch(Exception e){
			}
		}
		/**
		 * Only the network request runs off the UI thread. The same request object is returned, so
		 * onPostExecute can parse its response.
		 */
		@Override
		protected ComGetNearestLocation doInBackground(ComGetNearestLocation... params){
			params[0].sendRequest(JobFiltersTablet.this);
			return params[0];
		}
		protected void onPostExecute(final ComGetNearestLocation params) {
			try{
				waitingDialog.dismiss();
			}catch(Exception e){

			}
			try {
				// Parsing happens on the UI thread. On success the base name is written into the
				// location field, which fires its watcher and can reveal the search button.
				params.readResponse();
				where_view.setText(params.getComBasicResponse().getBasename());
			} catch (NetworkErrorException e) {
				// A network failure opens the connection problem screen.
				Intent i = new Intent(JobFiltersTablet.this, ConnectionProblemTablet.class);
				startActivity(i);
			} catch(AndroidException e){
				// Other app errors run their own handling and then show the service-unavailable
				// dialog.
				e.execute();
				displayDialog(JobFiltersTablet.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}	
		}
	}
	
	/**
	 * The dialog is not cancelable, so the user must choose. YES opens the system location source
	 * settings, and NO closes the dialog.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.GPS_INACTIVE))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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
	 * Holds the row's text view; getView attaches it as the row tag.
	 */
	static class ViewHolderRecents {
		TextView recent_display;
	}	
	/**
	 * Works directly on the list it was given by reference, so add, addAll, remove and clear
	 * change the caller's list itself, and none of them calls notifyDataSetChanged.
	 */
	public class RecentsAdapter extends ArrayAdapter<RecentSearch> {
		private LayoutInflater mInflater;
		List<RecentSearch> recentSearch;
		boolean fullList;

		/**
		 * fullList true shows every entry; false caps the count at five.
		 */
		public RecentsAdapter(Context context, int textViewResourceId, List<RecentSearch> objects, boolean fullListb) {
			super(context, textViewResourceId, objects);
			recentSearch = objects;
			fullList = fullListb;
		}
		/**
		 * Leaves fullList at its default of false, so the count is capped at five.
		 */
		public RecentsAdapter(List<RecentSearch> objects) {
			super(JobFiltersTablet.this, R.layout.recents_content, objects);
			recentSearch = objects;
		}
		@Override
		public int getCount() {
			// For example, 8 entries give 5 unless fullList is set, and 3 entries give 3 either
			// way.
			return (recentSearch.size() < 5 || fullList) ? recentSearch.size() : 5;
		}
		@Override
		public void add(final RecentSearch object) {
			// Null items are ignored.
			if(object != null)
				recentSearch.add(object);
		}
		@Override
		public void addAll(final Collection<? extends RecentSearch> objects) {
			if(objects != null)
				recentSearch.addAll(objects);
		}
		@Override
		public void remove(final RecentSearch object) {
			if(object != null)
				recentSearch.remove(object);
		}
		@Override
		public void clear() {
			recentSearch.clear();
		}   	

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, which lets
			// ListRecentAdsTask call getView with null arguments.
			mInflater = getLayoutInflater();
			final View contentSavedJobsView = mInflater.inflate(R.layout.recents_content, parent, false);

			final ViewHolderRecents holder = new ViewHolderRecents();
			holder.recent_display = (TextView) contentSavedJobsView.findViewById(R.id.recent_display);
			contentSavedJobsView.setTag(holder);

			((TextView) contentSavedJobsView.findViewById(R.id.arrow_right)).setTypeface(iconFont);

			// Builds the filter suffix. For example, period "F" and type "P" give ", <period
			// label>, <type label>", while empty or null codes add nothing.
			String filters = "";
			if(recentSearch.get(position).getContract_period() != null && !recentSearch.get(position).getContract_period().equals("")){
				filters += ", " + cjGlobal.getContractPeriodStr(recentSearch.get(position).getContract_period());
			}

			if(recentSearch.get(position).getContract_type() != null && !recentSearch.get(position).getContract_type().equals("")){
				filters += ", " + cjGlobal.getContractTypeStr(recentSearch.get(position).getContract_type());
			}

			// Empty search text shows the bold any-jobs label with the location and filters. Empty
			// location text shows only the search text, without filters. Otherwise the keywords
			// are bold, followed by the location and filters.
			if(recentSearch.get(position).getSearch_text().equals(""))
				holder.recent_display.setText(Html.fromHtml("<b>" + getString(R.string.RECENT_SEARCHES_ANY_JOBS) + "</b>, " + recentSearch.get(position).getLocation_text()+filters));
			else if(recentSearch.get(position).getLocation_text().equals(""))
				holder.recent_display.setText(recentSearch.get(position).getSearch_text());
			else
				holder.recent_display.setText(Html.fromHtml("<b>" + recentSearch.get(position).getSearch_text() + "</b>, " + recentSearch.get(position).getLocation_text()+filters));

			return contentSavedJobsView;
		}
	}
	/**
	 * Rows built by ListRecentAdsTask carry their index as an Integer tag, and that index is
	 * looked up in recents.
	 */
	View.OnClickListener launchRecentSearch = new View.OnClickListener() {
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			// Rebuilds the search from the stored recent search instead of the widgets, so the
			// visible fields and filter labels are not updated.
			searchManager.resetSearch();

			searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
			searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());		

			// Empty codes are skipped, so after resetSearch that filter holds no code.
			if(!recents.get(position).getContract_period().equals("")){
				searchManager.getCurrent_search().setContract_period_code(recents.get(position).getContract_period());
			}
			if(!recents.get(position).getContract_type().equals("")){
				searchManager.getCurrent_search().setContract_type_code(recents.get(position).getContract_type());
			}
			
			// Locale and country handling are the same as in prepareSearchManager.
			if(userPreferences == null){
				searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
				searchManager.getCurrent_search().setUser_country_code(Locale.getDefault().getCountry());
			}else{
				searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
				searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());			
			}

			searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
			searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
			searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
			searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());	

			searchManager.getCurrent_search().setNeed_facets(true);
			// A recent search always opens the results screen when its status is OK.
			suggestionsType = SUGGESTIONS_SEARCH;
			new SearchSuggestionsTask().execute();
		}
	};	

	/**
	 * Does the same as launchRecentSearch but takes the index from the adapter position and
	 * fetches SearchManager again from CJGlobal.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SearchManager searchManager = cjGlobal.getSearchManager();
			searchManager.resetSearch();

			searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
			searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());

			if(!recents.get(position).getContract_period().equals("")){
				searchManager.getCurrent_search().setContract_period_code(recents.get(position).getContract_period());
			}
			if(!recents.get(position).getContract_type().equals("")){
				searchManager.getCurrent_search().setContract_type_code(recents.get(position).getContract_type());
			}

			if(userPreferences == null){
				searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
				searchManager.getCurrent_search().setUser_country_code(Locale.getDefault().getCountry());
			}else{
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
	 * Reads the recent searches off the UI thread into the recents field, then builds the rows on
	 * the UI thread.
	 */
	private class ListRecentAdsTask extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute(){
		}
		@Override
		protected Void doInBackground(Void... v){
			recents = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();	
			return null;
		}
		protected void onPostExecute(final Void ret) {
			LinearLayout layout_recents = (LinearLayout)findViewById(R.id.recent_searches);

			// A null list hides the whole recents section. An empty list gives zero rows but
			// leaves the section visible.
			if(recents != null){	    		
				recentsAdapter = new RecentsAdapter(JobFiltersTablet.this, R.layout.recents_content, recents, false);
				layout_recents.removeAllViews();

				// The limit repeats the adapter's five-row cap, because the rows are built by hand
				// instead of through a list view.
				final int limit = (recentsAdapter.getCount() < 5) ? recentsAdapter.getCount() : 5;
				for(int i=0;i<limit;i++){	    			
					// Rows are built without a parent, so their layout params are set explicitly
					// below.
					final View item = recentsAdapter.getView(i, null, null);
					item.setTag(i);
					// The row height of 46 is in raw pixels, as LayoutParams takes it.
					item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 46));
					item.setOnClickListener(launchRecentSearch);
					layout_recents.addView(item);
					// Separators go only between rows. For example, three recents add row,
					// separator, row, separator, row, which makes five children.
					if(i<limit-1){
						LinearLayout sep = new LinearLayout(JobFiltersTablet.this);
						sep.setBackgroundColor(getResources().getColor(R.color.GRAY_SEPARATOR));
						sep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
						layout_recents.addView(sep);
					}
				}		 

				((LinearLayout)findViewById(R.id.recentsLayout)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout)findViewById(R.id.recentsLayout)).setVisibility(View.GONE);
			}        		   
		}
	}  
	
	/**
	 * Runs the current search and acts on the result according to its status and to
	 * suggestionsType as read at completion.
	 */
	private class SearchSuggestionsTask extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute(){
			try{
				waitingDialog.show();
			}catch(Exception e){}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// startSearch does not block here, so the background thread polls isIs_loading every
			// 150 ms until the search finishes. Interruptions are ignored.
			searchManager.startSearch();	
			while(searchManager.isIs_loading()){
				try {
					Thread.sleep(150);
				} catch (Exception e) {
				}
			}
			return null;
		}
		
		protected void onPostExecute(final Void ret) {
			try{
				waitingDialog.dismiss();
			}catch(Exception e){}
			// Errors are logged. Only NO_INTERNET changes screen; other errors leave the user
			// where they are.
			if(searchManager.isErrorOccurred()){
				Log.e(TAG, "[SEARCH] error occured : " + searchManager.getErrorField());
				if(searchManager.getErrorField().equals("NO_INTERNET")){
					Intent intent = new Intent(JobFiltersTablet.this, ConnectionProblemTablet.class);
					startActivity(intent);
				}
			}else if (searchManager.getResult_status().equals("OK")){
				Log.d(TAG, searchManager.getCurrent_results().getFetched_total() + " FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());
				// WHAT and WHERE open SuggestionsTablet and pass the type as an int extra.
				if(suggestionsType == SUGGESTIONS_WHAT || suggestionsType == SUGGESTIONS_WHERE){
					final Intent i = new Intent(JobFiltersTablet.this, SuggestionsTablet.class);
					i.putExtra("suggestionsType", suggestionsType);
					startActivity(i);
				}else{
					if(suggestionsType == SUGGESTIONS_SEARCH){
						// Launch a search on the list of results
						Intent i = new Intent(JobFiltersTablet.this, JobResultsTablet.class);
						// The extra tells JobResultsTablet that the search has already run.
						i.putExtra("search_done", true);
						startActivity(i);
					}else{ // suggestionsType == -1
						String searchStr = getResources().getString(R.string.ADVANCED_SEARCH);
						// Type -1 only refreshes the count in the title, using the same
						// singular-or-plural rule as getAndDisplayViews.
						if(searchManager.getCurrent_results().getFound_total().intValue() == 1){
							activityTitle.setText(searchStr+" | "+getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR));
						}else{
							activityTitle.setText(searchStr+" | "+String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()));
						}
					}
				}
			} else if(searchManager.getResult_status().equals("NO_RESULTS_FOUND")){
				// With no results, only an explicit search shows the reset-or-edit dialog. Count
				// refreshes just show zero in the title.
				if(suggestionsType == SUGGESTIONS_SEARCH){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobFiltersTablet.this);
					alertDialogBuilder.setTitle(getString(R.string.NO_RESULTS_LABEL));
					alertDialogBuilder
					.setMessage(getString(R.string.SEARCH_RESULTS_NO_RESULTS_EDIT_OR_RESET))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.RESET),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							final String anyString = getString(R.string.ANY);
							// Reset clears both filters back to ANY and empties both fields, then
							// reruns the count search with the cleared state.
							contractPeriod = anyString;
							contract_period_display.setText(R.string.CONTRACT_PERIOD);
							contract_period_display.setTypeface(Typeface.DEFAULT);
							contractType = anyString;
							contract_type_display.setText(R.string.CONTRACT_TYPE);
							contract_type_display.setTypeface(Typeface.DEFAULT);
				
							// Clearing the Editable fires the watchers, which show the remove
							// icons and the search button again.
							what_view.getText().clear();
							where_view.getText().clear();
							dialog.cancel();
							((ScrollView)findViewById(R.id.scrollView)).scrollTo(0, 0);
							what_view.requestFocus();
				
							prepareSearchManager();
							searchManager.getCurrent_search().setNeed_facets(true);
							suggestionsType = -1;
							new SearchSuggestionsTask().execute();
						}})
						.setNegativeButton(getString(R.string.EDIT),new DialogInterface.OnClickListener() {
							// Edit only closes the dialog, scrolls to the top and focuses the
							// keyword field, keeping the current input.
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								((ScrollView)findViewById(R.id.scrollView)).scrollTo(0, 0);
								what_view.requestFocus();
							}
						});	                    
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}else{ // suggestionsType = -1
					String searchStr = getResources().getString(R.string.ADVANCED_SEARCH);
					// Shows zero in the title through the plural format string.
					activityTitle.setText(searchStr+" | "+String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), 0));
				}
			}else if (searchManager.getResult_status().equals("AMBIGUOUS_LOCATION")){
				// An ambiguous location opens the location chooser whatever suggestionsType is.
				final Intent i = new Intent(JobFiltersTablet.this, SuggestedLocationsTablet.class);
				startActivity(i);
			}else if (searchManager.getResult_status().equals("LOCATION_NOT_FOUND")) {
				// A missing location shows a long toast centered on the screen and leaves the user
				// on this screen.
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.PLEASE_SPECIFY_LOCATION), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}	      
}
