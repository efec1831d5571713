/*
 * Drives the job search form: a what field, a where field, browse buttons, a locate button and a
 * list of recent searches, all feeding one shared SearchManager held by the application object.
 * Each entry point (search button, Enter in where, the browse buttons, a tapped recent search)
 * first fills the manager's current search, mostly through prepareSearchManager, then runs
 * SearchSuggestionsTask. That task starts the search, polls until it stops loading and routes to
 * results, suggestions, a location choice or an error screen. Network location updates are
 * requested in onResume and removed in onPause; the latest fix feeds the locate button, whose
 * coordinates a background request turns into a place name. Recent searches are reloaded from
 * local storage on each resume that passes the integrity check and drawn as at most five rows.
 */
package com.jalvelia.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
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
import java.util.List;
import java.util.Locale;

public class JobSearch extends MenuActivity {

	private CJGlobal cjGlobal;
	private static final String TAG = "JobSearch";
	private EditText what_view, where_view ;
	private RelativeLayout what_remove, where_remove, where_suggestions, what_suggestions, locate_button;
	private LinearLayout searchContainer;
	private SearchManager searchManager;
	private UserPreferences userPreferences;
	/**
	 * Values of suggestionsType. On an OK result SearchSuggestionsTask opens Suggestions only for
	 * SUGGESTIONS_WHERE, while SUGGESTIONS_WHAT and the -1 used by plain searches both lead to
	 * JobResults.
	 */
	private static final int SUGGESTIONS_WHAT = 0;
	private static final int SUGGESTIONS_WHERE = 1;
	private int suggestionsType;
	private List<RecentSearch> recents;
	private RecentsAdapter recentsAdapter;
	private Location currentLocation;
	private LocationManager locationManager;
	/**
	 * Latest coordinates from the location listener. The locate button reads both still being 0 as
	 * no fix yet, since the fields start at 0.0.
	 */
	double currentLatitude, currentLongitude;
	private LocationListener locationListener;
	/**
	 * Set at the end of onCreate so that the first onResume after creation skips restoring the
	 * where field from the current search. onResume clears it, so later resumes do restore it.
	 */
	private boolean createView = false;
	/**
	 * A location id forced by an earlier selection, read back from the current search in onResume.
	 * Any edit of the where text, its remove button or a reset clears it, and prepareSearchManager
	 * hands it to the search once and then clears it.
	 */
	private String locationCjid=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_search);
		selectRowMenu(R.id.menuSearch);
		
		cjGlobal = (CJGlobal) getApplication();
		
		// When the integrity check fails none of the fields below are set, so onResume repeats the
		// check and onPause tests for null before using them.
		if (IntegrityChecker.checkSystem(this, this)) {
			searchManager = cjGlobal.getSearchManager();
			userPreferences = cjGlobal.getDataManager().getPreferences();
			
			getAndDisplayViews();
			
			createView=true;
			
			locationCjid=null;
			
			//location
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only position changes matter; each fix overwrites currentLatitude and
			// currentLongitude through updateLocation.
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					updateLocation(location);
				}
				
				public void onProviderDisabled(String provider) {
				}
				
				public void onProviderEnabled(String provider) {
				}
				
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(R.id.menuSearch);
		if (IntegrityChecker.checkSystem(this, this)) {
			
			userPreferences = getUserPreferences();
			
			// On a resume after leaving for results or suggestions, the where field shows the
			// location the last search used; an empty location hides the remove button instead.
			if(!createView){
				if (this.searchManager.getCurrent_search().getLocation_string()!=null && !this.searchManager.getCurrent_search().getLocation_string().equals("")){
					this.where_view.setText(this.searchManager.getCurrent_search().getLocation_string());
				}else{
					this.where_remove.setVisibility(View.GONE);
				}
				
				// Read after the setText above, because setting the text fires the where
				// TextWatcher, which clears locationCjid; reading it first would lose the forced
				// id.
				if (this.searchManager.getCurrent_search().getForced_location_cjid()!=null){
					locationCjid=this.searchManager.getCurrent_search().getForced_location_cjid();
				}
			}
			createView=false;
			
			// Reloads recent searches each time the screen comes back; the list is rebuilt in
			// GetRecentAdsTask.onPostExecute.
			new GetRecentAdsTask().execute();
			
			//location
			if (locationManager==null){
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			// A minimum time and distance of 0 ask for every update the network provider delivers.
			// onPause removes the listener, so updates stop while the screen is hidden.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);   		
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Covers the case where onCreate's integrity check failed and neither object was created.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Binds the views, sets icon font typefaces and installs the click, text and editor listeners.
	 * It is called once from onCreate, and those listeners later read the fields assigned here.
	 */
	private void getAndDisplayViews()	{
		this.searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
		// A tap on the empty form area moves focus to the what field and hides the soft keyboard.
		searchContainer.setOnClickListener(this.hideKeyboard);
		
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setText("Jalvelia");
		
		TextView filter_what = (TextView) findViewById(R.id.filters_what);
		filter_what.setText(getString(R.string.BROWSE).toUpperCase());
		
		TextView filter_where = (TextView) findViewById(R.id.filters_where);
		filter_where.setText(getString(R.string.BROWSE).toUpperCase());
		
		TextView locate_button = (TextView) findViewById(R.id.locate_button);
		locate_button.setTypeface(this.iconfont);
		
		TextView arrow_down_what = (TextView) findViewById(R.id.arrow_down_what);
		arrow_down_what.setTypeface(this.iconfont);
		
		TextView arrow_down_where = (TextView) findViewById(R.id.arrow_down_where);
		arrow_down_where.setTypeface(this.iconfont);
		
		TextView recent_title = (TextView) findViewById(R.id.recent_title);
		recent_title.setTypeface(iconfont);
		
		this.what_view = (EditText) findViewById(R.id.what);
		this.what_remove = (RelativeLayout) findViewById(R.id.remove_what);
		TextView what_remove_font = (TextView) findViewById(R.id.remove_what_font);
		what_remove_font.setTypeface(iconfont);
		initEditText(this.what_view, this.what_remove);

		this.what_suggestions = (RelativeLayout) findViewById(R.id.suggestions_what);
		this.what_suggestions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Google analytics
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("SearchUI")
				.setAction("browse_what")
				.setLabel("browse_what")
				.build());

				// Browsing by what builds the search, then drops the keywords so the request
				// carries only location and locale data. suggestionsType 0 means an OK result
				// opens JobResults.
				prepareSearchManager();
				suggestionsType = SUGGESTIONS_WHAT;
				searchManager.getCurrent_search().setKeywords(null);
				new SearchSuggestionsTask().execute();
			}
		});

		this.where_view = (EditText) findViewById(R.id.where);
		this.where_remove = (RelativeLayout) findViewById(R.id.remove_where);
		TextView where_remove_font = (TextView) findViewById(R.id.remove_where_font);
		where_remove_font.setTypeface(iconfont);
		initEditText(this.where_view, this.where_remove);
		
		// Show the remove button once the where text changes; a typed location drops the forced location id
		this.where_view.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				where_remove.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				locationCjid=null;
			}
		});
		
		this.where_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter key-down event triggers the search. An IME action sent with a null
				// event returns false, which leaves its handling to the system.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					
					prepareSearchManager();
					// Facets are requested for searches started from the form and from recent
					// searches; the browse buttons do not set this flag.
					searchManager.getCurrent_search().setNeed_facets(true);
					suggestionsType = -1;
					new SearchSuggestionsTask().execute();
					return true;
				}
				return false;
			}

		});

		this.where_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher, which shows the remove button again, so
				// hiding it has to come after setText.
				where_view.setText(null);
				where_view.requestFocus();
				where_remove.setVisibility(View.GONE);
				locationCjid=null;
			}
		});

		this.where_suggestions = (RelativeLayout) findViewById(R.id.suggestions_where);
		this.where_suggestions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Google analytics
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("SearchUI")
				.setAction("browse_locations")
				.setLabel("browse_locations")
				.build());

				prepareSearchManager();
				suggestionsType = SUGGESTIONS_WHERE;
				
				// The location is replaced by the display name of the user's country, overriding
				// what prepareSearchManager took from the where field. For example, country code
				// FR gives France in an English locale.
				String country_code = userPreferences.getUser_country_code();
				Locale l = new Locale("", country_code);
				String country = l.getDisplayCountry();
				searchManager.getCurrent_search().setLocation_string(country);
				new SearchSuggestionsTask().execute();
			}
		});
		
		this.locate_button = (RelativeLayout) findViewById(R.id.locate_layout);
		this.locate_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Google analytics
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("SearchUI")
				.setAction("automatic_location")
				.setLabel("automatic_location")
				.build());
				
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Only GPS being enabled is checked, although the coordinates come first from the
				// network listener and then from the last known GPS fix as a fallback. A disabled
				// GPS opens a dialog pointing to the location settings.
				boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				if (!gps_enabled) {
					buildAlertMessageNoGps();
				} else {
					
					// No listener fix yet, so the last known GPS fix is used, if there is one.
					if (currentLatitude==0 && currentLongitude==0){
						if(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)!=null){
							currentLatitude = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
							currentLongitude = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
						}
					}
					
					// A position that is still 0,0 means none was found, so a centered toast is
					// shown and no request is sent.
					if (currentLatitude==0 && currentLongitude==0){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.GEOLOCATION_GPS_NOT_FOUND), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						// The coordinates are sent as strings along with the device language and
						// locale; the base name in the reply is written into the where field.
						ComGetNearestLocation datas = new ComGetNearestLocation(cjGlobal);
						datas.getComBasicParameters().setLatitude(String.valueOf(currentLatitude));
						datas.getComBasicParameters().setLongitude(String.valueOf(currentLongitude));
						datas.getComBasicParameters().setDevice_language_code(Locale.getDefault().getLanguage());
						datas.getComBasicParameters().setDevice_locale_code(Locale.getDefault().toString());
								
						new GetLocationFromCoordinatesTask().execute(datas);
					}
				}
			}
		});
		
	    Button button_search = (Button) findViewById(R.id.button_search);
	    button_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prepareSearchManager();
				searchManager.getCurrent_search().setNeed_facets(true);
				suggestionsType = -1;
				new SearchSuggestionsTask().execute();
			}
		});

	}

	/**
	 * Rebuilds the shared current search from the form. It resets the search, copies the what and
	 * where text and adds locale data. An empty where falls back to the user's country display
	 * name. A forced location id is passed once and then cleared, so a later search uses only the
	 * typed text.
	 */
	public void prepareSearchManager(){
		// Read before resetSearch and set again after it, so the flag survives the reset whatever
		// resetSearch does to it.
		boolean isAmbiguousSearch = this.searchManager.isAmbigousSearch();
		this.getUserPreferences();
		this.searchManager.resetSearch();
		this.searchManager.setAmbigousSearch(isAmbiguousSearch);
		this.searchManager.getCurrent_search().setKeywords(what_view.getText().toString());
		if (this.where_view.getText().toString()!=null && !this.where_view.getText().toString().equals("")){
			this.searchManager.getCurrent_search().setLocation_string(where_view.getText().toString());
		}else{
			String country_code = userPreferences.getUser_country_code();
			Locale l = new Locale("", country_code);
			String country = l.getDisplayCountry();
			this.searchManager.getCurrent_search().setLocation_string(country);
		}
		if(locationCjid!=null && !locationCjid.equals("")){
			this.searchManager.getCurrent_search().setForced_location_cjid(locationCjid);
			locationCjid = null;
		}
		// Locale and user country come from the stored preferences. Country, language, language
		// boost and device locale come from the device default Locale; for example, fr_FR gives
		// country FR and language fr.
		this.searchManager.getCurrent_search().setLocale_code(this.userPreferences.getLocale_code());
		this.searchManager.getCurrent_search().setUser_country_code(this.userPreferences.getUser_country_code());
		this.searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
	    this.searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
	    this.searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
	    this.searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());
	}
	
	//LOCATION
	void updateLocation(Location location) {
		currentLocation = location;
		
		currentLatitude = currentLocation.getLatitude();
		currentLongitude = currentLocation.getLongitude();
	}
	
	/**
	 * The dialog can't be cancelled: the user must pick YES, which opens the system location
	 * settings, or NO.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.GPS_INACTIVE)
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
	 * Offers the app's store page. The setCancelable(true) at the end overrides the earlier false,
	 * so back also dismisses the dialog.
	 */
	private void showUpgradePopup()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getString(R.string.APP_UPGRADE))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.DOWNLOAD), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent intentJobs = new Intent(Intent.ACTION_VIEW);
					intentJobs.setData(Uri.parse("market://details?id=com.jalvelia.android"));
					intentJobs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intentJobs);
				}
			  })
			.setNegativeButton(getString(R.string.SKIP),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});

		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	/**
	 * Sends the nearest-location request off the main thread and reads its reply on the main
	 * thread, where read failures become screens or dialogs.
	 */
	private class GetLocationFromCoordinatesTask extends AsyncTask<ComGetNearestLocation, Void, ComGetNearestLocation> {
		
		@Override
		protected void onPreExecute() {
			try {
				// A failure to show or dismiss the dialog is swallowed, so the request still runs.
				waitingDialog.show();
			} catch (Exception ex) {
				
			}
		}

		@Override
		protected ComGetNearestLocation doInBackground(ComGetNearestLocation... params) {
			params[0].sendRequest(JobSearch.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComGetNearestLocation params) {
			try { 
				waitingDialog.dismiss();
			} catch (Exception e) {
				
			}
			
			try {
				// readResponse throws on failure. A network error opens ConnectionProblem;
				// maintenance and other AndroidException failures run the exception's execute and
				// then show a dialog.
				params.readResponse();
				// Setting the text fires the where watcher, which shows the remove button and
				// clears any forced location id.
				where_view.setText(params.getComBasicResponse().getBasename());
			
			}  catch (NetworkErrorException e) {
				Intent i = new Intent(JobSearch.this, ConnectionProblem.class);
				startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				e.execute();
				displayDialog(JobSearch.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				e.execute();
				displayDialog(JobSearch.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	
	/**
	 * Cached child views of one recent-search row, stored as the row's tag so that a recycled row
	 * skips findViewById.
	 */
	static class ViewHolderRecent {
		TextView recent_display;
		TextView recent_location_display;
	}
	
	/**
	 * Adapter over a list of RecentSearch. Its mutators change the list passed to the constructor
	 * directly, and ArrayAdapter holds that same list, so getCount follows them.
	 */
	private class RecentsAdapter extends ArrayAdapter<RecentSearch> {
		List<RecentSearch> recentSearch;
		private LayoutInflater mInflater;
		
		public RecentsAdapter(Context context, int textViewResourceId, List<RecentSearch> objects) {
	        super(context, textViewResourceId, objects);
	        this.recentSearch = objects;
	    }
		
		public RecentsAdapter(List<RecentSearch> objects) {
			super(JobSearch.this, R.layout.recents_content, objects);
			this.recentSearch = objects;
		}
		
		@Override
		public void add(RecentSearch object) {
	        // Null items are ignored rather than stored.
	        if (object != null) {
	            this.recentSearch.add(object);
	        }
	    }
		
		@Override
		public void addAll(Collection<? extends RecentSearch> objects) {
	        Log.d(TAG, "addAll before : " + this.recentSearch.size());
	        if (objects != null) {
	            this.recentSearch.addAll(objects);
	        }
	        Log.d(TAG, "addAll after : " + this.recentSearch.size());
	    }
		
		@Override
		public void remove(RecentSearch object) {
	        if (object != null) {
	            this.recentSearch.remove(object);
	        }
	    }
		
		@Override
		public void clear() {
	        this.recentSearch.clear();
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = (LayoutInflater) getLayoutInflater();
			ViewHolderRecent holder;

			// A fresh row is inflated and its holder attached; a recycled row reuses its holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recents_content, parent, false);

				holder = new ViewHolderRecent();

				holder.recent_display = (TextView) convertView.findViewById(R.id.recent_display);
				holder.recent_location_display = (TextView) convertView
						.findViewById(R.id.recent_location_display);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolderRecent) convertView.getTag();
			}

			// Both lines are made visible again because a recycled row may have had its location
			// line hidden below.
			holder.recent_display.setVisibility(View.VISIBLE);
			holder.recent_location_display.setVisibility(View.VISIBLE);

			// Each filter starts with a separator so that it can be appended after the location,
			// giving location, period, type.
			String filters = "";
			if ((recentSearch.get(position).getContract_period() != null)
					&& !recentSearch.get(position).getContract_period().equals("")) {
				filters += ", "
						+ cjGlobal.getContractPeriodStr(recentSearch.get(position)
								.getContract_period());
			}
			if ((recentSearch.get(position).getContract_type() != null)
					&& !recentSearch.get(position).getContract_type().equals("")) {
				filters += ", "
						+ cjGlobal.getContractTypeStr(recentSearch.get(position)
								.getContract_type());
			}

			// Three display cases. No keywords shows a generic any-jobs label with the location
			// and filters. Keywords without a location hide the location line, so filters are not
			// shown. Otherwise keywords appear above the location and filters.
			if (recentSearch.get(position).getSearch_text().equals("")) {
				holder.recent_display.setText(getString(R.string.RECENT_SEARCHES_ANY_JOBS));
				holder.recent_location_display
						.setText(recentSearch.get(position).getLocation_text() + filters);
			} else if (recentSearch.get(position).getLocation_text().equals("")) {
				holder.recent_display.setText(recentSearch.get(position).getSearch_text());
				holder.recent_location_display.setVisibility(View.GONE);
			} else {
				holder.recent_display.setText(recentSearch.get(position).getSearch_text());
				holder.recent_location_display
						.setText(recentSearch.get(position).getLocation_text() + filters);
			}
			
			TextView arrow_right = (TextView) convertView.findViewById(R.id.arrow_right);
			arrow_right.setTypeface(iconfont);
			
			return convertView;
		}
	}
	
	/**
	 * Loads recent searches from local storage on a background thread into the shared recents
	 * field, which onPostExecute and launchRecentSearch both read.
	 */
	private class GetRecentAdsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... v) {
			recents = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
			if (recents != null) {
				Log.d(TAG, "[RECENTS] Loaded, count :" + recents.size());
			} else {
				Log.d(TAG, "[RECENTS] No Recent Search");
			}
			return null;
		}

		protected void onPostExecute(Void ret) {
			// Recent searches display
			LinearLayout layout_recents = (LinearLayout) findViewById(R.id.recent_searches);
			// A null list hides the recent searches block; an empty list still shows the block,
			// with no rows.
			if (recents != null) {
				recentsAdapter = new RecentsAdapter(JobSearch.this, R.layout.recents_content,
						recents);
				layout_recents.removeAllViews();

				// Shows at most five rows. For 3 recents the limit is 3, giving rows 0, 1 and 2,
				// with separators after rows 0 and 1 only.
				int limit = 5;
				if(recentsAdapter.getCount() < 5){
					limit = recentsAdapter.getCount();
				}
				
				for (int i = 0; i < limit; i++) {
					// Rows are built with no parent and added straight to a LinearLayout. Each
					// row's tag holds its index into recents for launchRecentSearch.
					View item = recentsAdapter.getView(i, null, null);
					item.setTag(Integer.valueOf(i));
					item.setOnClickListener(launchRecentSearch);
					layout_recents.addView(item);
					if (i < limit - 1) {
						LinearLayout sep = new LinearLayout(JobSearch.this);
						sep.setBackgroundColor(getResources().getColor(R.color.COLOR_GRAY_SEPARATOR));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 2);
						// Draws a 2-pixel gray line inset 10 pixels on each side.
						lp.setMargins(10, 0, 10, 0);
						sep.setLayoutParams(lp);
						layout_recents.addView(sep);
					}
				}
				LinearLayout layout_recent_searches = (LinearLayout) findViewById(R.id.layout_recent_searches);
				layout_recent_searches.setVisibility(View.VISIBLE);
			} else {
				LinearLayout layout_recent_searches = (LinearLayout) findViewById(R.id.layout_recent_searches);
				layout_recent_searches.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs the search held in the shared SearchManager and routes the user by its outcome. Each
	 * entry point fills the current search and sets suggestionsType before executing it.
	 */
	private class SearchSuggestionsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			try {
				waitingDialog.show();
			} catch (Exception ex) {
				
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// After startSearch, this thread polls isIs_loading every 150 ms and returns only once
			// it is false. An interrupted sleep is ignored and the loop goes on.
			searchManager.startSearch();
			while (searchManager.isIs_loading()) {
				try {
					Thread.sleep(150);
				} catch (Exception ex) {
					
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
			// Errors are checked before the result status. NO_INTERNET opens ConnectionProblem;
			// DATABASE_MAINTENANCE shows its own dialog; INTERNAL_ERROR and any other value show
			// the service-unavailable dialog.
			if (searchManager.isErrorOccurred()) {
				Log.e(TAG, "[SEARCH] error occured : " + searchManager.getErrorField());
				if (searchManager.getErrorField().equals("INTERNAL_ERROR")) {
					displayDialog(JobSearch.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				} else if (searchManager.getErrorField().equals("NO_INTERNET")) {
					Intent intent = new Intent(JobSearch.this, ConnectionProblem.class);
					startActivity(intent);
				} else if (searchManager.getErrorField().equals("DATABASE_MAINTENANCE")) {
					displayDialog(JobSearch.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
				} else {
					displayDialog(JobSearch.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				}
			} else if (searchManager.getResult_status().equals("OK")) {
				Log.d(TAG, searchManager.getCurrent_results().getFetched_total()
						+ " FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());
				if(suggestionsType==SUGGESTIONS_WHERE){
					Intent i = new Intent(JobSearch.this, Suggestions.class);
					i.putExtra("suggestionsType", suggestionsType);
					startActivity(i);
				}else{
					Intent i = new Intent(JobSearch.this, JobResults.class);
					i.putExtra("search_done", true);
					startActivity(i);
				}
			} else if (searchManager.getResult_status().equals(
					"NO_RESULTS_FOUND")) {
				
				// RESET clears both fields, their remove buttons and any forced location id, then
				// scrolls to the top and focuses the what field. EDIT keeps the text and only
				// scrolls and focuses.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobSearch.this);
 			        alertDialogBuilder.setTitle(getString(R.string.NO_RESULTS_LABEL));
					alertDialogBuilder.setMessage(
							getString(R.string.SEARCH_RESULTS_NO_RESULTS_EDIT_OR_RESET)
							).setCancelable(false)
							.setPositiveButton(getString(R.string.RESET),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											
											what_view.setText(null);       
											what_remove.setVisibility(View.GONE);
											where_view.setText(null);
											where_remove.setVisibility(View.GONE);
											locationCjid=null;
											findViewById(R.id.scrollView).scrollTo(0, 0);
											what_view.requestFocus();
										}
									})
							.setNegativeButton(getString(R.string.EDIT),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.cancel();
											findViewById(R.id.scrollView).scrollTo(0, 0);
											what_view.requestFocus();
										}
									});

			 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
			 
					// show it
					alertDialog.show();
				
			} else if (searchManager.getResult_status().equals("AMBIGUOUS_LOCATION")) {
				// AMBIGUOUS_LOCATION opens SuggestedLocations. A status other than those tested
				// here leaves the screen as it is.
				Intent i = new Intent(JobSearch.this, SuggestedLocations.class);
				startActivity(i);
			} else if (searchManager.getResult_status().equals("LOCATION_NOT_FOUND")) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.PLEASE_SPECIFY_LOCATION), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * Re-runs a recent search. The row's tag is its index into recents, and that entry's keywords,
	 * location and non-empty contract filters are copied into a reset current search. Locale and
	 * user country come from the preferences when they are loaded, and from the device default
	 * Locale otherwise.
	 */
	View.OnClickListener launchRecentSearch = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			searchManager.resetSearch();
			searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
			searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());
			// An empty period or type means no filter, so it is not copied.
			if(!recents.get(position).getContract_period().equals("")){
				searchManager.getCurrent_search().setContract_period_code(recents.get(position).getContract_period());	
			}
			if(!recents.get(position).getContract_type().equals("")){
				searchManager.getCurrent_search().setContract_type_code(recents.get(position).getContract_type());	
			}
			
			// Without preferences the device default Locale supplies both values; for example,
			// en_US gives locale en_US and country US.
			if(userPreferences==null){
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

			// -1 makes an OK result open JobResults.
			suggestionsType = -1;
			new SearchSuggestionsTask().execute();
		}
	};

	/**
	 * Focuses the what field first so that getCurrentFocus returns a view whose window token can
	 * close the keyboard; any failure only logs a warning.
	 */
	private View.OnClickListener hideKeyboard = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				what_view.requestFocus();
				InputMethodManager imm = (InputMethodManager) JobSearch.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(JobSearch.this.getCurrentFocus()
						.getWindowToken(), 0);
			} catch (Exception ex) {
				Log.w(TAG, "Couldn't hide keyboard");
			}
		}
	};
}
