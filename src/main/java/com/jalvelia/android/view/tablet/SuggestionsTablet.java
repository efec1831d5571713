/*
 * Shows narrower refinements of the current search and lets the user drill into them. In one mode
 * these are the child models of the current model, and in the other the child locations of the
 * resolved location, both read from the search manager's current results meta. Tapping a row
 * writes that choice into the shared current search and runs SearchSuggestionsTask, which polls
 * the manager until loading ends. It then rebuilds the list from the new results. If the new
 * results have no children, or the user taps the fixed first row, the current model or location
 * name is written into the search and the screen closes.
 */
package com.jalvelia.android.view.tablet;

import android.app.Activity;
import android.content.Context;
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
import com.jalvelia.android.newproducts.common.models.Location;
import com.jalvelia.android.newproducts.common.models.Model;
import com.jalvelia.android.newproducts.common.models.Suggestion;
import com.jalvelia.android.newproducts.common.search.SearchManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SuggestionsTablet extends TabletActivity{
	
	
	
	private static final String TAG = "SuggestionsTablet";
	
	
	private CJGlobal cjGlobal;
	private Activity currentActivity;

	private SuggestionsListAdaptor adaptorSuggestions;
	/**
	 * Rebuilt from the current results on create and after each search; item clicks index into it
	 * by position, so it must keep the same order as the adaptor's contents, which are filled from
	 * it.
	 */
	private ArrayList<Suggestion> suggestions;
	private static final int SUGGESTIONS_WHAT = 0;
	private static final int SUGGESTIONS_WHERE = 1;
	/**
	 * Read from the intent; only 0 selects model mode, and every other value is handled as
	 * location mode because all checks compare against SUGGESTIONS_WHAT.
	 */
	private int suggestionsType;
	
	/**
	 * App-wide manager taken from CJGlobal; both the search being edited (getCurrent_search) and
	 * the last results (getCurrent_results) are reached through it.
	 */
	private SearchManager searchManager;
	
	private ListView listview;
	
		
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState, R.layout.suggestions);
        
        
        cjGlobal = (CJGlobal)getApplication();
        currentActivity = this;
        
        
        // All view wiring and list filling below happens only when the integrity check returns
        // true; otherwise the activity shows just what the base class set up.
        if(IntegrityChecker.checkSystem(currentActivity, this)){
        	
        	
        	View view = this.getActionBar().getCustomView();
        	View ivBackBtn = view.findViewById(R.id.backIcon);
        	ivBackBtn.setVisibility(View.VISIBLE);
        	
        	TextView tv_title = (TextView)findViewById(R.id.suggestions_title);
        	tv_title.setTypeface(iconFont);
        	
        	searchManager = cjGlobal.getSearchManager();
            // A missing extra defaults to 0, so the screen opens in model mode.
            suggestionsType = getIntent().getIntExtra("suggestionsType", 0);
           
            
            
            // In location mode the header row shows the resolved location name at once; in model
            // mode the header text is only set after a search completes in onPostExecute.
            if(suggestionsType != SUGGESTIONS_WHAT){
            	TextView tv_model_all = (TextView)findViewById(R.id.model_all);
    			tv_model_all.setText((searchManager.getCurrent_results().getMeta().getResolved_query_location().getName()));
            }
    			
            // Choosing the first entry keeps the current model/location and closes the screen
            RelativeLayout first_suggestions = (RelativeLayout)findViewById(R.id.first_suggestion);
            first_suggestions.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// Model mode stores the model name as keywords, while location mode stores the
					// location name as the location string without a forced cjid; neither starts a
					// new search before finishing.
					if(suggestionsType == SUGGESTIONS_WHAT){
						cjGlobal.getSearchManager().getCurrent_search().setKeywords(searchManager.getCurrent_results().getMeta().getModel().getName());
					}else{
						cjGlobal.getSearchManager().getCurrent_search().setLocation_string(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
					}
					finish();
				}
			});
            
            listview = (ListView) findViewById(R.id.list_locations);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        @Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	        	// The tapped row's name (and, for locations, its cjid as a forced location)
    	        	// goes into the current search, then a new search runs while the screen stays
    	        	// open so the user can drill down again.
    	        	if(suggestionsType == SUGGESTIONS_WHAT){
						cjGlobal.getSearchManager().getCurrent_search().setKeywords(suggestions.get(position).getName());
					}else{
						cjGlobal.getSearchManager().getCurrent_search().setLocation_string(suggestions.get(position).getName());
						cjGlobal.getSearchManager().getCurrent_search().setForced_location_cjid(suggestions.get(position).getCjid());
					}
    	        	
    	        	new SearchSuggestionsTask().execute();
    	        }
    	    });
    
    	    // The adaptor gets its own empty list here and is filled from suggestions afterwards
    	    // by clear and addAll.
    	    adaptorSuggestions = new SuggestionsListAdaptor(currentActivity, R.layout.suggestions_content, new ArrayList<Suggestion>());
    	    if(suggestionsType == SUGGESTIONS_WHAT){
                listview.setAdapter(adaptorSuggestions);
            	List<Model> models = searchManager.getCurrent_results().getMeta().getModel().getChildren();
            	suggestions = new ArrayList<Suggestion>();
            	// Null or empty children leave suggestions empty; in onCreate that just shows an
            	// empty list under the first row, unlike onPostExecute, which closes the screen in
            	// that case.
            	if(models != null && models.size() > 0){
            		for(int i = 0; i < models.size(); i++)
                    {
                        Suggestion sg = new Suggestion();
                        sg.setName(models.get(i).getName());
                        sg.setCount(models.get(i).getCount());
                        suggestions.add(sg);
                    }
            	}
            }else{
            	listview.setAdapter(adaptorSuggestions);
            	List<Location> models = searchManager.getCurrent_results().getMeta().getResolved_query_location().getChildren();
            	suggestions = new ArrayList<Suggestion>();
            	if(models != null && models.size() > 0){
            		for(int i = 0; i < models.size(); i++)
                    {
                        Suggestion sg = new Suggestion();
                        sg.setName(models.get(i).getBasename());
                        // Location children carry no count, so the count column is blank; the cjid
                        // is kept so a tap can force that exact location.
                        sg.setCount("");
                        sg.setCjid(models.get(i).getCjid());
                        suggestions.add(sg);
                    }
            	}
            }
    	    
    	    
    	    // Replaces the adaptor's contents through the overridden clear and addAll, which
    	    // change its list directly without calling notifyDataSetChanged.
    	    adaptorSuggestions.clear();
    	    adaptorSuggestions.addAll(suggestions);
    	   
    	    
    	    if(adaptorSuggestions.getCount() == 0){
    	    }
    	    
    	    
    	    
        }
       
    }
    
    
    /**
     * Runs the search for the chosen suggestion off the main thread and then refreshes this screen
     * from the new results, branching on the manager's error flag and its result status.
     */
    private class SearchSuggestionsTask extends AsyncTask<Void, Void, Void>
    {

    	@Override
    	protected void onPreExecute() {
    		// The waiting dialog comes from the base activity; any exception while showing or
    		// dismissing it is swallowed so the search still runs.
    		try {
				waitingDialog.show();
			} catch (Exception e) {
			}
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			
			// Start the search and poll until the search manager has finished loading
			searchManager.startSearch();
			// Polls every 150 ms until the manager reports loading has ended; the loop only exits
			// when isIs_loading turns false, and an interrupted sleep just continues polling.
			while(searchManager.isIs_loading()){
				try {
		            Thread.sleep(150);
		        } catch(Exception e) {
		        }
			}
			return null;
		}
    	
		protected void onPostExecute(Void ret) {
			
			try {
				
				waitingDialog.dismiss();
			} catch (Exception e) {
			}
			
			// Of the error codes checked, only NO_INTERNET acts, opening the connection problem
			// screen on top of this one.
			if(searchManager.isErrorOccurred()){
    			Log.e(TAG,"[SEARCH] error occured : " + searchManager.getErrorField());
    			if(searchManager.getErrorField().equals("INTERNAL_ERROR")){
    				
    			}else if(searchManager.getErrorField().equals("AMBIGUOUS_LOCATION")){
    				
    			}else if(searchManager.getErrorField().equals("NO_INTERNET")){
    				
    				Intent i = new Intent(SuggestionsTablet.this, ConnectionProblemTablet.class);
                    startActivity(i);
    			}
    			
        		
        	}else{
        		// On OK the list is rebuilt exactly as in onCreate, but from the fresh results.
        		if(searchManager.getResult_status().equals("OK")){
        			Log.d(TAG,searchManager.getCurrent_results().getFetched_total() + " FOUND TOTAL: "+searchManager.getCurrent_results().getFound_total());
        			
        			if(suggestionsType == SUGGESTIONS_WHAT){
        				listview.setAdapter(adaptorSuggestions);
                    	List<Model> models = searchManager.getCurrent_results().getMeta().getModel().getChildren();
                    	suggestions = new ArrayList<Suggestion>();
                    	if(models != null && models.size() > 0){
                    		for(int i = 0; i < models.size(); i++)
                            {
                                Suggestion sg = new Suggestion();
                                sg.setName(models.get(i).getName());
                                sg.setCount(models.get(i).getCount());
                                suggestions.add(sg);
                            }
                    	}
                    }else{
                    	listview.setAdapter(adaptorSuggestions);
                    	List<Location> models = searchManager.getCurrent_results().getMeta().getResolved_query_location().getChildren();
                    	suggestions = new ArrayList<Suggestion>();
                    	if(models != null && models.size() > 0){
                    		for(int i = 0; i < models.size(); i++)
                            {
                                Suggestion sg = new Suggestion();
                                sg.setName(models.get(i).getBasename());
                                sg.setCount("");
                                sg.setCjid(models.get(i).getCjid());
                                suggestions.add(sg);
                            }
                    	}
                    }
        			 if(suggestionsType == SUGGESTIONS_WHAT){
        			}
        		    adaptorSuggestions.clear();
        		    adaptorSuggestions.addAll(suggestions);
        		   
        		    
        		    // No deeper suggestions: keep the current model/location and close
        		    if(adaptorSuggestions.getCount() == 0){
        		    	// With no children left, the current model or location becomes the final
        		    	// choice; for example, tapping a location whose results list no
        		    	// sub-locations stores its name and closes the screen.
        		    	if(suggestionsType == SUGGESTIONS_WHAT){
    						cjGlobal.getSearchManager().getCurrent_search().setKeywords(searchManager.getCurrent_results().getMeta().getModel().getName());
    					}else{
    						cjGlobal.getSearchManager().getCurrent_search().setLocation_string(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
    					}
        		    	finish();
        		    }
        		    
        		    
        		    
        		    
        		    
        		    if(suggestionsType == SUGGESTIONS_WHAT){
        		    	// The model name "Any" is shown through the localized ANY string instead
        		    	// of as the raw name.
        		    	if(searchManager.getCurrent_results().getMeta().getModel().getName().equals("Any")){
        		    		TextView tv_model_all = (TextView)findViewById(R.id.model_all);
        		    		tv_model_all.setText(getString(R.string.ANY));
        		    	}else{
        		    		TextView tv_model_all = (TextView)findViewById(R.id.model_all);
        		    		tv_model_all.setText((searchManager.getCurrent_results().getMeta().getModel().getName()));
        		    	}
        				
            	        			    	
        		    
            			
            			// Only model mode shows a total, the found total of the new results.
            			TextView tv_count_all = (TextView)findViewById(R.id.count_all);
            			tv_count_all.setText(String.valueOf(searchManager.getCurrent_results().getFound_total()));
            		}else{
            			TextView tv_model_all = (TextView)findViewById(R.id.model_all);
            			tv_model_all.setText((searchManager.getCurrent_results().getMeta().getResolved_query_location().getName()));
            		}
        		    
        		    
        			
        			
        		}else if(searchManager.getResult_status().equals("NO_RESULTS_FOUND")){
        			
        		}else if(searchManager.getResult_status().equals("AMBIGUOUS_LOCATION")){
        			
        			// An ambiguous location hands over to the suggested locations screen and
        			// closes this one.
        			Intent i = new Intent(SuggestionsTablet.this, SuggestedLocationsTablet.class);
        			startActivity(i);
            		
            		finish();
            		
        		}else if(searchManager.getResult_status().equals("LOCATION_NOT_FOUND")){
        			
        		}
        		// Runs for every non-error status, so the list view picks up the changes made by
        		// clear and addAll.
        		adaptorSuggestions.notifyDataSetChanged();
        	}
			
    	}
    }
    
    
    /**
     * Renders each suggestion as a name and count row, and redirects the list mutators to the list
     * it was built with.
     */
    private class SuggestionsListAdaptor extends ArrayAdapter<Suggestion> {
        private LayoutInflater mInflater;
        
        private List<Suggestion> suggestions;
        
        public SuggestionsListAdaptor(Context context, int textViewResourceId, List<Suggestion> items){
        	super(context, textViewResourceId, items);
        	
            this.mInflater = LayoutInflater.from(context);
            // Keeps the list passed in; add, addAll, remove and clear below change this list
            // directly and never call notifyDataSetChanged, so the activity notifies the adaptor
            // itself.
            suggestions = items;
        }
        
        @Override
		public void add(Suggestion object) {
			// A null suggestion is ignored instead of being added.
			if(object != null){		
				suggestions.add(object);
			}
		}

		@Override
		public void addAll(Collection<? extends Suggestion> objects) {
			
			Log.d(TAG, "addAll before : " + suggestions.size());
			// A null collection leaves the list unchanged; the two debug logs show its size before
			// and after.
			if(objects != null){
				
				suggestions.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + suggestions.size());
		}
		
		@Override
		public void remove(Suggestion object){
			if(object != null){
				suggestions.remove(object);
			}
		}
		
		@Override
		public void clear() {
			suggestions.clear();
			
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; the holder is filled and attached as the
			// row's tag, and the arrow icon gets the base activity's icon font.
			View contentSuggestionView = mInflater.inflate(R.layout.suggestions_content, null);
        	
            ViewHolder holder = new ViewHolder();
            holder.model = (TextView) contentSuggestionView.findViewById(R.id.model);
            holder.count = (TextView) contentSuggestionView.findViewById(R.id.count);
            
            contentSuggestionView.setTag(holder);
            
            TextView tv = (TextView)contentSuggestionView.findViewById(R.id.arrow_right);
            tv.setTypeface(iconFont);
            
             // The position indexes this adaptor's own list, the one filled by addAll.
             Suggestion suggestion = suggestions.get(position);
             
            String model = suggestion.getName(); 
        	String count = suggestion.getCount(); 
            holder.model.setText(model);
            holder.count.setText(count);
            
            return contentSuggestionView;
            
		}
    }
    
   
    
	/**
	 * Holds a row's name and count text views.
	 */
	static class ViewHolder {
		TextView model;
        TextView count;
    }
    
}
