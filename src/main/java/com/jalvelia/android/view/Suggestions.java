/*
 * Shows a drill-down list of narrower choices for the current search: either child job models
 * ("what") or child locations ("where"), chosen by the suggestionsType intent extra. onCreate
 * builds rows from the current results held by the shared SearchManager and copies them into
 * SuggestionsListAdaptor. Picking a row writes its value into the current search, then either
 * closes the screen or runs SearchSuggestionsTask. That task runs the search on a background
 * thread and polls until loading ends. Back on the UI thread, it rebuilds the rows and header from
 * the new results, or routes to an error or ambiguity screen.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.jalvelia.android.newproducts.common.models.Location;
import com.jalvelia.android.newproducts.common.models.Model;
import com.jalvelia.android.newproducts.common.models.Suggestion;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A simple activity that displays the current suggestions.
 * 
 */
public class Suggestions extends MenuActivity {
	
    private static final String TAG = "Suggestions";

	private ListView listview;
	/**
	 * Compared only against SUGGESTIONS_WHAT everywhere, so any non-zero extra selects location
	 * mode, not just SUGGESTIONS_WHERE.
	 */
	private int suggestionsType;
	private static final int SUGGESTIONS_WHAT = 0;
	private static final int SUGGESTIONS_WHERE = 1;
	private SuggestionsListAdaptor adaptorSuggestions;
	private Activity currentActivity;
    /**
     * The activity's rows, replaced by a new list on each rebuild. The item click handler reads it
     * by position, relying on it matching the adapter's own list entry for entry.
     */
    private ArrayList<Suggestion> suggestions;
	private SearchManager searchManager;
	private CJGlobal cjGlobal;
	private Typeface iconfont;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.suggestions);
        
        cjGlobal = ((CJGlobal) getApplication());
        
        currentActivity = this;
        
		// Obtain the shared Tracker instance.
		cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		
        // When the check fails the method returns before the search manager, listeners or adapter
        // are set up.
        if (!IntegrityChecker.checkSystem(currentActivity, this))
        {
            return;
        }
		
        searchManager = cjGlobal.getSearchManager();
		
		// The typeface loaded here is also applied by the adapter to each row's arrow text.
		iconfont = FontsLoader.getTypeface(this, 0);
		((TextView) findViewById(R.id.leftButton_back)).setTypeface(iconfont);

		((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
	    ((RelativeLayout)findViewById(R.id.notif)).setVisibility(View.GONE);

		
		// manage left button
		RelativeLayout menuBtn = (RelativeLayout)findViewById(R.id.leftButton);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    finish();
			}
		});				
		
		((TextView) findViewById(R.id.arrow_right)).setTypeface(iconfont);
		
		LayoutInflater li = LayoutInflater.from(getApplicationContext());
		View loadDialog = li.inflate(R.layout.loading, null); 		
		// Built once here; SearchSuggestionsTask shows it before each search and dismisses it
		// afterwards.
		waitingDialog = new AlertDialog.Builder(this).setView(loadDialog).create();		
		
		Intent i = getIntent();
		// A missing extra defaults to 0, which is SUGGESTIONS_WHAT.
		suggestionsType = i.getIntExtra("suggestionsType",0);
		// In location mode the header row shows the resolved location's basename now; in model
		// mode the header text is only filled after a search succeeds in onPostExecute.
		if ( suggestionsType != SUGGESTIONS_WHAT ) {
			((TextView) findViewById(android.R.id.title)).setText(getString(R.string.LOCATION_LABEL));	
			((TextView) findViewById(R.id.model_all)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
		}
		((RelativeLayout) findViewById(R.id.first_suggestion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header row stands for the parent itself: it writes the current model name or
                // resolved location name back into the search and closes without searching again.
                if (suggestionsType == SUGGESTIONS_WHAT) {
                    cjGlobal.getSearchManager().getCurrent_search().setKeywords(searchManager.getCurrent_results().getMeta().getModel().getName());
                } else {
                    cjGlobal.getSearchManager().getCurrent_search().setLocation_string(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());                  
                } 
                finish();
            }
        });		
		listview = (ListView) findViewById(R.id.list_locations);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Model rows set only the keywords, while location rows set both the location
				// string and the cjid forced for the next search.
				if ( suggestionsType == SUGGESTIONS_WHAT ) {
					cjGlobal.getSearchManager().getCurrent_search().setKeywords(suggestions.get(position).getName());
				} else {
					cjGlobal.getSearchManager().getCurrent_search().setLocation_string(suggestions.get(position).getName());
					cjGlobal.getSearchManager().getCurrent_search().setForced_location_cjid(suggestions.get(position).getCjid());
				}
				// When the title matches the engines header, the choice stays in the shared search
				// and the screen closes; otherwise a new search runs with the chosen value so the
				// list drills one level deeper.
				if ( ((TextView) findViewById(android.R.id.title)).getText().toString().equals(getString(R.string.BROWSE_PAGE_HEADER_ENGINES)) ) 
					finish();
				else {
					new SearchSuggestionsTask().execute();
				}
			}
        });
		
		// The adapter starts on its own empty list, which is filled by the clear and addAll calls
		// below rather than by this constructor argument.
		adaptorSuggestions = new SuggestionsListAdaptor(this,R.layout.suggestions_content, new ArrayList<Suggestion>());
		
		if ( suggestionsType == SUGGESTIONS_WHAT ) {
			listview.setAdapter(adaptorSuggestions);
			// Only the direct children of the resolved model become rows; a null or empty child
			// list leaves zero rows.
			List<Model> models = searchManager.getCurrent_results().getMeta().getModel().getChildren();
			suggestions = new ArrayList<Suggestion>();
			if ( models != null && models.size() > 0 ) {
			    for ( int it = 0 ; it < models.size() ; it++ ) {
			        Suggestion suggestion = new Suggestion();
			        suggestion.setName(models.get(it).getName());
	                suggestion.setCount(models.get(it).getCount());
	                suggestions.add(suggestion);
			    }
			}
		} else {
			listview.setAdapter(adaptorSuggestions);
			// Location rows carry an empty count, so the count column stays blank. They also keep
			// each child's cjid for the click handler.
			List<Location> models = searchManager.getCurrent_results().getMeta().getResolved_query_location().getChildren();
			suggestions = new ArrayList<Suggestion>();
            if (models != null && models.size() > 0) {
                for (int it = 0; it < models.size(); it++) {
                    Suggestion suggestion = new Suggestion();
                    suggestion.setName(models.get(it).getBasename());
                    suggestion.setCount("");
                    suggestion.setCjid(models.get(it).getCjid());
                    suggestions.add(suggestion);
                }
            }
		}
        // Clearing before adding keeps the adapter's list in the same order as the activity's
        // list; for example, children A and B become position 0 and 1 in both.
        adaptorSuggestions.clear();
        adaptorSuggestions.addAll(suggestions);
		
	}
	/**
	 * onStart
	 */
	@Override
    public void onStart() {
        super.onStart();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        
    }
    /**
     * onStop
     */
	@Override
    public void onStop() {
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	/**
	 * Class used in order to handle the async search tasks.
	 * 
	 */
	private class SearchSuggestionsTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The task brackets the search with the waiting dialog: shown before the background work
		 * and dismissed in onPostExecute.
		 */
		@Override
		protected void onPreExecute()
		{
			try {
				// Any exception from showing the dialog is ignored so the search still starts.
				waitingDialog.show();
			} catch (Exception e) {
			}
			
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// startSearch uses the current search the click handler just changed. The loop then
			// checks isIs_loading every 150 ms, holding this background thread until the manager
			// reports it is done.
			searchManager.startSearch();
			while ( searchManager.isIs_loading() ) {
				try {
                    // An interrupted or failed sleep is swallowed and polling simply continues.
                    Thread.sleep(150);
                } catch (Exception e) {
                }
	        }
			return null;
		}

		@Override
		protected void onPostExecute(Void ret)
		{
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			
			// On error, NO_INTERNET opens ConnectionProblem, and every other code, INTERNAL_ERROR
			// and AMBIGUOUS_LOCATION included, shows the same service-unavailable dialog. The rows
			// are left unchanged.
			if ( searchManager.isErrorOccurred() ) {
                Log.e(TAG,"[SEARCH] error occured : " + searchManager.getErrorField());
                if (searchManager.getErrorField().equals("INTERNAL_ERROR")) {
                    displayDialog(Suggestions.this,R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                } else if (searchManager.getErrorField().equals("AMBIGUOUS_LOCATION")) {
                    displayDialog(Suggestions.this,R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                } else if (searchManager.getErrorField().equals("NO_INTERNET")) {
                    Intent intent = new Intent(Suggestions.this, ConnectionProblem.class);
                    startActivity(intent);
                } else {
                    displayDialog(Suggestions.this,R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
                }
            }
            else {
                // Only an OK status rebuilds the rows; NO_RESULTS_FOUND and LOCATION_NOT_FOUND
                // leave the previous rows in place.
                if ( searchManager.getResult_status().equals("OK") ) {
                    Log.d(TAG, searchManager.getCurrent_results().getFetched_total() + " FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());
                    // build suggestions
                    if ( suggestionsType == SUGGESTIONS_WHAT ) {
                        // Repeats onCreate's mapping against the fresh results, so the list now
                        // holds the children of the newly chosen model or location.
                        listview.setAdapter(adaptorSuggestions);
                        List<Model> models = searchManager.getCurrent_results().getMeta().getModel().getChildren();
                        suggestions = new ArrayList<Suggestion>();
                        if ( models != null && models.size() > 0 ) {
                            for ( int it = 0 ; it < models.size() ; it++ ) {
                                Suggestion suggestion = new Suggestion();
                                suggestion.setName(models.get(it).getName());
                                suggestion.setCount(models.get(it).getCount());
                                suggestions.add(suggestion);
                            }
                        }
                    } else {
                        listview.setAdapter(adaptorSuggestions);                        
                        List<Location> models = searchManager.getCurrent_results().getMeta().getResolved_query_location().getChildren();
                        suggestions = new ArrayList<Suggestion>();
                        if (models != null && models.size() > 0) {
                            for (int it = 0; it < models.size(); it++) {
                                Suggestion suggestion = new Suggestion();
                                suggestion.setName(models.get(it).getBasename());
                                suggestion.setCount("");
                                suggestion.setCjid(models.get(it).getCjid());
                                suggestions.add(suggestion);
                            }
                        }
                    }
                    // end build suggestions

                    if (suggestionsType == SUGGESTIONS_WHAT) {
                    }
                    // clear & set new values
                    adaptorSuggestions.clear();
                    adaptorSuggestions.addAll(suggestions);
                    // With no children left to drill into, the parent's own name goes into the
                    // search and the screen closes. finish does not end this method, so the header
                    // update below still runs.
                    if (adaptorSuggestions.getCount()==0) {
                        if ( suggestionsType == SUGGESTIONS_WHAT ) {
                            cjGlobal.getSearchManager().getCurrent_search().setKeywords(searchManager.getCurrent_results().getMeta().getModel().getName()); 
                        } else {
                              cjGlobal.getSearchManager().getCurrent_search().setLocation_string(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());                  
                        } 
                        finish();
                    }
                    if ( suggestionsType == SUGGESTIONS_WHAT ) {
                        // workaround for top job & any
                        if ( searchManager.getCurrent_results().getMeta().getModel().getName().equals("Any") )
                            ((TextView) findViewById(R.id.model_all)).setText(getString(R.string.ANY));
                        else 
                            ((TextView) findViewById(R.id.model_all)).setText(searchManager.getCurrent_results().getMeta().getModel().getName());
                        ((TextView) findViewById(R.id.count_all)).setText(String.valueOf(searchManager.getCurrent_results().getFound_total()));
                    } else {
                        ((TextView) findViewById(R.id.model_all)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
                    }
                }
                else if ( searchManager.getResult_status().equals("NO_RESULTS_FOUND") ) {
                }
                else if ( searchManager.getResult_status().equals("AMBIGUOUS_LOCATION") ) {
                    // An ambiguous location hands off to SuggestedLocations and closes this
                    // screen.
                    Intent i = new Intent(Suggestions.this, SuggestedLocations.class);
                    startActivity(i);
                    finish();
                }
                else if ( searchManager.getResult_status().equals("LOCATION_NOT_FOUND") ) {
                }
        
                // Runs for every non-error status; the adaptor's clear and addAll overrides send
                // no change notice, so this call makes the ListView redraw from the updated list.
                adaptorSuggestions.notifyDataSetChanged();
            }
		}
	}
		
	/**
	 * Wrapper for row data.
	 * 
	 */
	static class ViewHolder {
		/**
		 * Keeps a row's two text views in the row's tag so recycled rows skip looking them up
		 * again.
		 */
		TextView model;
		TextView count;
	}
	
	/**
	 * Custom adaptor used in order to match data in list rows
	 *
	 */
	private class SuggestionsListAdaptor extends ArrayAdapter<Suggestion>
	{

		private LayoutInflater mInflater;
		/**
		 * The same list handed to ArrayAdapter, so its getCount and getItem see changes made here.
		 * Inside this class, suggestions means this field, not the activity's list.
		 */
		private List<Suggestion> suggestions;

		public SuggestionsListAdaptor(Context context, int textViewResourceId, List<Suggestion> items)
		{
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			suggestions = items;
		}

		@Override
		public void add(Suggestion object) {
			// Null items are ignored; the item goes straight into the shared list without a change
			// notice.
			if ((null != object))    {
				suggestions.add(object);
			}
		}
		
		@Override
		public void addAll(Collection<? extends Suggestion> objects) {
			Log.d(TAG, "addAll before : " + suggestions.size());
			// A null collection leaves the list as it was; the log lines show the size before and
			// after.
			if ((null != objects)) {
				suggestions.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + suggestions.size());
		}

		@Override
		public void remove(Suggestion object) {
			if ((null != object)) {
				suggestions.remove(object);
			}
		}

		@Override
		public void clear() {
			// Empties only the adapter's list; the activity's suggestions list is a separate
			// object and keeps its items.
			suggestions.clear();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// A new row is inflated only when no recycled view is offered; otherwise the
				// holder from the tag is reused.
				convertView = mInflater.inflate(R.layout.suggestions_content, null);
				holder = new ViewHolder();
				holder.model = (TextView) convertView.findViewById(R.id.model);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			((TextView) convertView.findViewById(R.id.arrow_right)).setTypeface(iconfont);

			// The arrow is looked up and given the icon font on every call because it is not kept
			// in the holder.
			Suggestion suggestion = suggestions.get(position);

			String model = suggestion.getName();
			String count = suggestion.getCount();

			holder.model.setText(model);
			// The count is whatever string the suggestion holds, empty for location rows.
			holder.count.setText(count);

			return convertView;
		}		
	}
	


}
