/*
 * Shows the user's saved recent searches in a list and lets them rerun one or clear them all.
 * onCreate sets the title and wires a hidden clear button to a confirmation dialog. onResume,
 * after an integrity check, starts a background task that reads recents from local storage. Back
 * on the UI thread, the task either binds them to an adapter and shows the clear button, or shows
 * the empty-state layout. Tapping a row copies that entry's text, location and contract filters
 * into the shared search manager's current search, fills in locale fields, then opens the results
 * screen; the recents field is shared by the loader task, the adapter and the click handler.
 */
package com.jalvelia.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.R;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class Recents extends MenuActivity {
	private static final String TAG = "Recents";
	private CJGlobal cjGlobal;
	private ListView listView;
	private List<RecentSearch> recents;
	private RecentsAdapter recentsAdapter;
	private RelativeLayout noRecentsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This super.onCreate overload takes a layout id, so the parent sets the content view
		// before the findViewById calls below.
		super.onCreate(savedInstanceState, R.layout.recents);
		selectRowMenu(R.id.menuRecentSearch);
		cjGlobal = (CJGlobal) getApplication();
		// Title and clear-button setup only happen when the integrity check passes; otherwise they
		// stay unconfigured.
		if (IntegrityChecker.checkSystem(this, this)) {
			TextView title = (TextView) findViewById(android.R.id.title);
			title.setText(R.string.RECENT_SEARCHES);
			TextView iTrashButton = (TextView) findViewById(R.id.rightButton_delete_font);
			iTrashButton.setTypeface(iconfont);
			RelativeLayout clear_button = (RelativeLayout) findViewById(R.id.rightButton_delete);
			// The load task shows this button once recents load as non-null, and confirming the
			// dialog hides it again.
			clear_button.setVisibility(View.GONE); //display only if recents
			clear_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Clear history");
					// The analytics event is sent before the dialog appears, so it is recorded
					// even when the user then cancels.
					Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory("RecentSearchesUI")
							.setAction("clear_recent_searches").setLabel("clear_recent_searches").build());
					clearHistory();
				}
			});
		}
	}
	@Override
	public void onResume() {
		selectRowMenu(R.id.menuRecentSearch);
		if (IntegrityChecker.checkSystem(this, this)) {
			// listView is looked up on every resume; both clearHistory and the load task's
			// onPostExecute use it, so it must be set before the task starts.
			listView = (ListView)findViewById(android.R.id.list);
			// Reloading on each resume lets the list pick up searches saved while this screen was
			// in the background.
			new ListRecentAdsTask().execute();
		}
		super.onResume();
	}
	/**
	 * The position indexes recents, the same list the adapter displays, so it matches the tapped
	 * row.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	SearchManager searchManager = cjGlobal.getSearchManager();
	    	// Resetting first stops filters from an earlier search carrying over; contract period
	    	// and type are then set only when the entry has a non-empty value.
	    	searchManager.resetSearch();
	    	searchManager.getCurrent_search().setKeywords(recents.get(position).getSearch_text());
	    	searchManager.getCurrent_search().setLocation_string(recents.get(position).getLocation_text());
	    	if (recents.get(position).getContract_period() != null && !recents.get(position).getContract_period().equals(""))
	    		searchManager.getCurrent_search().setContract_period_code(recents.get(position).getContract_period());
	    	if (recents.get(position).getContract_type() != null && !recents.get(position).getContract_type().equals(""))
	    		searchManager.getCurrent_search().setContract_type_code(recents.get(position).getContract_type());
	    	
	    	UserPreferences userPreferences = cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
	    	// With no stored preferences, new ones are built from the device default locale and
	    	// saved so later taps reuse them; uppercasing with Locale.US keeps the country code
	    	// independent of the device's casing rules.
	    	if (userPreferences==null) {
	    		userPreferences = new UserPreferences();
	    		userPreferences.setLocale_code(Locale.getDefault().toString());
	    		userPreferences.setUser_country_code(getUserCountryCode(userPreferences)
	    				.toUpperCase(Locale.US));
	    		cjGlobal.getDataManager().savePreferences(userPreferences);
	    	}
	    	searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
	    	searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
	    	// These four fields come from the current default locale on each tap, not from
	    	// preferences; with default fr_CA they become "CA", "fr", "fr" and "fr_CA".
	    	searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
	    	searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
	    	searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
	    	searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());
		    // The intent carries no extras; the search parameters are held in the shared search
		    // manager.
		    Intent intent = new Intent(Recents.this, JobResults.class);
			startActivity(intent);
	    }
    };
    
    // Clear History DIALOG
  	private void clearHistory() {
  		// The dialog is not cancelable, so it closes only through one of its two buttons.
  		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
  		alertDialogBuilder.setTitle(getString(R.string.CLEAR_HISTORY));
  		// set dialog message
  		alertDialogBuilder
  				.setCancelable(false)
  				.setPositiveButton(getString(R.string.DONE),
  								new DialogInterface.OnClickListener() {
  									public void onClick(DialogInterface dialog,
  											int id) {
  										Log.d(TAG, "[CLEAR HISTORY]");
  										// Stored recents are deleted and the UI switches to the
  										// empty state directly, without reloading from storage.
  										cjGlobal.getDataManager().getLocalStorageManager().deleteRecents();
  										listView.setVisibility(View.GONE);
  										((RelativeLayout) findViewById(R.id.noRecentsLayout)).setVisibility(View.VISIBLE);
  										((RelativeLayout) findViewById(R.id.rightButton_delete)).setVisibility(View.GONE);
  										dialog.cancel();
  									}
  								})
  				.setNegativeButton(getString(R.string.CANCEL),
  						new DialogInterface.OnClickListener() {
  							public void onClick(DialogInterface dialog, int id) {
  								dialog.cancel();
  							}
  						});

  		// create alert dialog
  		AlertDialog alertDialog = alertDialogBuilder.create();
  		// show it
  		alertDialog.show();
  	}
  	/*
  	 * ListView Adapter
  	 */
  	static class ViewHolder {
		/**
		 * ViewHolder caches a row's two text views so recycled rows skip the findViewById lookups.
		 */
		TextView recent_display;
		TextView recent_display_location;
	}
	/**
	 * The adapter keeps its own reference to the backing list, and its add, addAll and remove
	 * change that list directly, ignoring null arguments.
	 */
	private class RecentsAdapter extends ArrayAdapter<RecentSearch>  {
		List<RecentSearch> recentSearch;
		private LayoutInflater mInflater;
	    public RecentsAdapter(Context context, int textViewResourceId, List<RecentSearch> objects) {
	    	super(context, textViewResourceId, objects);
	    	this.recentSearch = objects;
	    }
	    public RecentsAdapter(List<RecentSearch> objects) {
	    	super(Recents.this, R.layout.recents_content, objects);
	    	this.recentSearch = objects;
	    }
	    public void add(RecentSearch object) {
	    	if (object != null) {
	    		recentSearch.add(object);
	    	}
	    }
	    @Override
	    public void addAll(Collection<? extends RecentSearch> objects) {
			// Sizes are logged before and after so the effect of addAll shows in the log.
			Log.d(TAG, "addAll before : " + recentSearch.size());
	    	if (objects != null) {
	    		recentSearch.addAll(objects);
	    	}
			Log.d(TAG, "addAll after : " + recentSearch.size());
	    }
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
	    	// The inflater is taken from the activity on each call.
	    	mInflater = getLayoutInflater();
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recents_content, parent, false);
				holder = new ViewHolder();
				holder.recent_display = (TextView) convertView.findViewById(R.id.recent_display);
				holder.recent_display_location = (TextView) convertView.findViewById(R.id.recent_location_display);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both views are made visible again because a recycled row may have had its location
			// view hidden by an earlier bind.
			holder.recent_display.setVisibility(View.VISIBLE);
			holder.recent_display_location.setVisibility(View.VISIBLE);
			TextView rightArrow = (TextView)convertView.findViewById(R.id.arrow_right);
			rightArrow.setTypeface(iconfont);
			// filters collects an optional suffix, each part prefixed with ", "; with location
			// "Paris" and only a contract type set, the second line reads "Paris, " followed by
			// the type name.
			String filters ="";
			if (recentSearch.get(position).getContract_period()!=null && !recentSearch.get(position).getContract_period().equals(""))
				filters = filters + ", " + cjGlobal.getContractPeriodStr(recentSearch.get(position).getContract_period());
			if (recentSearch.get(position).getContract_type()!=null && !recentSearch.get(position).getContract_type().equals(""))
				filters = filters + ", " + cjGlobal.getContractTypeStr(recentSearch.get(position).getContract_type());
			// Empty search text shows a generic label above location plus filters; non-empty text
			// with an empty location hides the second line, so filters are not shown at all in
			// that case.
			if (recentSearch.get(position).getSearch_text().equals("")) {
				holder.recent_display.setText(getString(R.string.RECENT_SEARCHES_ANY_JOBS));
				holder.recent_display_location.setText(recentSearch.get(position).getLocation_text()+filters);
			} else {
				if (recentSearch.get(position).getLocation_text().equals("")) {
					holder.recent_display.setText(recentSearch.get(position).getSearch_text());
					holder.recent_display_location.setVisibility(View.GONE);
				} else {
					holder.recent_display.setText(recentSearch.get(position).getSearch_text());
					holder.recent_display_location.setText(recentSearch.get(position).getLocation_text()+filters);
				}
			}


			return convertView;
		}
	}
		    

	/*
	 * List recent searches from local storage
	 */
	private class ListRecentAdsTask  extends AsyncTask<Void, Void, Void> {
		/**
		 * loaded is written on the background thread and read in onPostExecute on the UI thread;
		 * AsyncTask runs these in that order.
		 */
		private List<RecentSearch> loaded;
		@Override
	    protected Void doInBackground(Void... v) {
	    	// The storage read runs off the main thread.
	    	loaded = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
	    	if (loaded!=null)
	    		Log.d(TAG, "[RECENTS] Loaded, count :" + loaded.size());
	    	else
	    		Log.d(TAG, "[RECENTS] No Recent Search");
	    	return null;
	    }
		
		@Override
		protected void onPostExecute(Void ret) {
			// recents is assigned only here, so item clicks use the list from the most recent
			// load.
			recents = loaded;
			// Only null counts as "no recents"; an empty non-null list still takes this branch and
			// shows the clear button.
			if (recents!= null){
				listView.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.noRecentsLayout)).setVisibility(View.GONE);
				// A new adapter is built on each load because the task runs on every resume.
				recentsAdapter = new RecentsAdapter(Recents.this, R.layout.recents_content, recents);
				listView.setOnItemClickListener(itemClickListener);
				listView.setAdapter(recentsAdapter);
				RelativeLayout deleteButton = (RelativeLayout) findViewById(R.id.rightButton_delete);
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				// noRecentsLayout is assigned only in this branch; the other code paths look the
				// layout up again.
				noRecentsLayout = (RelativeLayout) findViewById(R.id.noRecentsLayout);
				noRecentsLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
