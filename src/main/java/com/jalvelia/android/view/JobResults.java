/*
 * Shows job search results from the app-wide search manager as a paged list, with share, sort and
 * save-as-alert actions in a bar that slides away while the user scrolls down. SearchTask runs
 * each search on a worker thread and polls until the manager stops loading. Back on the UI thread
 * it records a recent search, fills the header and list, updates the paging counters and looks up
 * whether the search is already an alert. The scroll listener drives both the bar animation and
 * the loading of further pages through the same SearchTask. The alert button uses SaveAlertTask
 * and DeleteAlertTask, which share alert_cjid with the search path: -2 means not looked up yet, -1
 * means not saved, and any other value is sent back as the id to delete.
 */
package com.jalvelia.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.adapter.ListViewWithAdsAdapter;
import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.datamanager.IntegrityChecker;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAlert;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.AdOnline;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.views.QuickReturnListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most state lives in fields that the tasks, listeners and displayResults all read and write on
 * the UI thread. The flags doingUpdate, is_more_search, treeObserverDone and isLoadingMoreAds
 * coordinate the page loads with the layout and scroll callbacks.
 */
public class JobResults extends MenuActivity {
	
	/**
	 * Sends a delete request off the UI thread, then parses the response on the UI thread. Only a
	 * normal return from readResponse resets the alert state and turns the save button back to
	 * gray.
	 */
	protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {

		/**
		 * Key handed to removeAlert, built by manageAlert from the lowercased keywords, the
		 * resolved location id and the two contract codes, joined by "__".
		 */
		String search = "";
		
		public DeleteAlertTask(String search) {
			super();
			this.search = search;
		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			// Only the network call happens here. Reading the response is left to onPostExecute
			// because its exceptions lead to dialogs and activity starts, and Android requires
			// those on the main thread.
			params[0].sendRequest(JobResults.this);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(ComDeleteAlert datas) {
			try {
				// readResponse can throw any of the exceptions caught below. None of the lines
				// after it run in that case, so a failed delete leaves the button orange and
				// alert_cjid unchanged.
				datas.readResponse();
				
				// -1 sends the next tap on the alert button straight to the save branch of
				// manageAlert, with no new lookup.
				alert_cjid = -1;
				cjGlobal.getAlertsManager().removeAlert(search);
				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(JobResults.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e) {
				// display connection problem screen
				Intent i = new Intent(JobResults.this, ConnectionProblem.class);
				JobResults.this.startActivity(i);
			} catch (DatabaseMaintenanceException e) {
				displayDialog(JobResults.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
			} catch (AndroidException e) {
				displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	  
	/**
	 * Saves the current search as an alert, showing waitingDialog for the length of the request.
	 * On success it refreshes the alerts cache, stores the returned id and turns the button
	 * orange. When onCreate deferred its search because a save was pending, this task starts that
	 * search once the save has finished.
	 */
	public class SaveAlertTask extends AsyncTask<ComSaveAlert, Void, ComSaveAlert> {

		@Override
		protected void onPreExecute() {
            try {
				// Showing and dismissing the dialog are each wrapped so that a failure there never
				// blocks the request or the handling of its response.
				waitingDialog.show();
			} catch (Exception e) {}
		}
		
		@Override
		protected ComSaveAlert doInBackground(ComSaveAlert... params) {
			params[0].sendRequest(JobResults.this);
			return params[0];
		}
		
		@Override
		protected void onPostExecute(ComSaveAlert datas) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {}
			try {
				datas.readResponse();
				
				// The cache is first marked unloaded so that isLoaded reports false until a reload
				// has run. On API 14 and above load() is called; below it, loadSynch() is called.
				cjGlobal.getAlertsManager().setLoaded(false);
				
	   		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	   		    	cjGlobal.getAlertsManager().load();
	   		    } else {
	   		    	cjGlobal.getAlertsManager().loadSynch();
	   		    }
	   		    
				// The server's id becomes alert_cjid. manageAlert sends this value with a later
				// delete request.
				alert_cjid = datas.getComBasicResponse().getCjid();
				Toast toast = Toast.makeText(getBaseContext(), getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				// The confirmation text is lowercased and then given a capital first letter, so it
				// reads as a label rather than a sentence in capitals.
				actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));

				// Clearing the flag before starting the search keeps this deferred search to a
				// single run.
				if (isSavingAlert) {
					// start search again
					isSavingAlert = false;
					new SearchTask().execute();
				}
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(JobResults.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
			} catch (NetworkErrorException e) {
    			// display connection problem screen
    			Intent i = new Intent(JobResults.this, ConnectionProblem.class);
    			JobResults.this.startActivity(i);
			} catch (AlertAlreadyExistsException e) {
				if (isSavingAlert) {
					isSavingAlert = false;
					alertAlreadySaved = true;
					new SearchTask().execute();
				} else {
					Toast toast = Toast.makeText(getBaseContext(), getString(R.string.SEARCH_RESULTS_ALERT_ALREADY_SAVED), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					alertAlreadySaved = false;
				}
			} catch (DatabaseMaintenanceException e) {
				displayDialog(JobResults.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
    		} catch (AndroidException e) {
    			displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
		}
	}
	  
	/**
	 * One run of the shared search manager. The run is either a first page, which replaces the
	 * list, or the next page, which is appended; is_more_search, set by the caller before execute,
	 * decides which.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
			// spinner and spinnerAnimation are set in onCreate before any SearchTask starts, so
			// this call needs that order.
			spinner.startAnimation(spinnerAnimation);
			// While this is true, the global layout listener in initListView skips its scroll
			// recompute. The next onScroll clears it.
			isLoadingMoreAds = true;

        	try {
	            // This check has no body, so the footer handling below runs for first pages and
	            // next pages alike.
	            if (!is_more_search) {
	            }

				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Only one footer is kept. The old loading row, still held in footerview, is
				// removed before a fresh one is inflated and stored.
				if (getListView().getFooterViewsCount() == 1) {
					getListView().removeFooterView(getFooterview());
				}
				// The new footer shows its own spinning indicator at the bottom of the list while
				// the page loads. Any failure in this setup is logged and the search still runs.
				setFooterview(inflater.inflate(R.layout.list_jobs_loading, null));
				((ImageView) ((RelativeLayout) getFooterview()).findViewById(R.id.spinner)).setVisibility(View.VISIBLE);
				((ImageView) ((RelativeLayout) getFooterview()).findViewById(R.id.spinner)).startAnimation(spinnerAnimation);
				getListView().addFooterView(getFooterview());
				getFooterview().setClickable(false);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		}
    	
        @Override
        protected Void doInBackground(Void... params) {
    		// startSearch only kicks off the work. The loop then polls isIs_loading every 150 ms,
    		// so this worker thread returns only once the manager reports it has finished. A
    		// search that never stops loading keeps the task running.
    		searchManager.startSearch();
            
			while (searchManager.isIs_loading()) {
				try {
					Thread.sleep(150);
				} catch (Exception e) {}
			}
			
            return null;
        }
        
        @Override
        protected void onPostExecute(Void ret) {
        	// Swaps the full-screen loading view for the results layout whatever the outcome, so
        	// errors also leave the loading view hidden.
        	resultsLayout.setVisibility(View.VISIBLE);
        	loadingView.setVisibility(View.GONE);
        	spinner.clearAnimation();
        	// Lets the global layout listener recompute the list's scroll metrics once, after the
        	// rows from this run are laid out.
        	treeObserverDone = false;
        	try {
		        // After a next page the loading footer is removed. After a first page it stays
		        // attached but its frame is collapsed to zero height. The footer count therefore
		        // stays 1, and the next onPreExecute removes it.
		        if (is_more_search) {
					getListView().removeFooterView(getFooterview());
					getFooterview().setClickable(false);
		        } else {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
					((RelativeLayout) getFooterview()).findViewById(R.id.frame).setLayoutParams(layoutParams);
		        }
        	} catch (Exception e) {e.printStackTrace();}
			// An error takes precedence over every result status, so nothing in the list or paging
			// state changes. NO_INTERNET opens the connection problem screen; every other error
			// field shows the service-unavailable dialog.
			if (searchManager.isErrorOccurred()) {
				Log.e(TAG, "[SEARCH] error occured : " + searchManager.getErrorField());
			    if (searchManager.getErrorField().equals("INTERNAL_ERROR")) {
				    displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			    } else if (searchManager.getErrorField().equals("AMBIGUOUS_LOCATION")) {
				    displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			    } else if (searchManager.getErrorField().equals("NO_INTERNET")) { // no network connection
					Intent intent = new Intent(JobResults.this, ConnectionProblem.class);
					JobResults.this.startActivity(intent);
			    } else { // other
				    displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			    }
			} else {
				// Both an empty and a normal result are recorded as a recent search. The stored
				// location is the name the server resolved, not the string the user typed.
				if (searchManager.getResult_status().equals("NO_RESULTS_FOUND") || searchManager.getResult_status().equals("OK")) {

					// add search history
					Log.d(TAG, "[RECENT_SEARCH] Saving search : " + searchManager.getCurrent_search().getKeywords() + " with location : " + searchManager.getCurrent_search().getLocation_string());
					RecentSearch recentSearch = new RecentSearch();
					// Either branch stores the keywords unchanged, empty or not.
					if (searchManager.getCurrent_search().getKeywords().equals("")) {
						recentSearch.setSearch_text("");
					} else {
						recentSearch.setSearch_text(searchManager.getCurrent_search().getKeywords());
					}
					recentSearch.setLocation_text(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
					// Contract codes are copied only when set, leaving the RecentSearch defaults
					// for a search without filters.
					if (searchManager.getCurrent_search().getContract_period_code() != null)
						recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
					if (searchManager.getCurrent_search().getContract_type_code() != null)
						recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());
			        cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);
					
				}
				
				// Only an OK status fills the title, header and list. The other statuses show a
				// dialog or a message instead.
				if (searchManager.getResult_status().equals("OK")) {

					Log.d(TAG, searchManager.getCurrent_results().getFetched_total() + "FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());
					
					if (searchManager.getCurrent_search().getKeywords().equals("")) {
						((TextView) findViewById(android.R.id.title)).setText(R.string.RECENT_SEARCHES_ANY_JOBS);
					} else {
						((TextView) findViewById(android.R.id.title)).setText(StringUtils.ucFirst(searchManager.getCurrent_search().getKeywords()));
					}
					((TextView) findViewById(R.id.results_number)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
					((TextView) findViewById(R.id.results_number)).setVisibility(View.VISIBLE);
					
					// A count of exactly 1 uses the singular string. Any other count, 0 included,
					// goes through the plural format string with the number filled in.
					if (searchManager.getCurrent_results().getFound_total() == 1) {

						((TextView) findViewById(R.id.results_value)).setText(getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase());
					} else {

						((TextView) findViewById(R.id.results_value)).setText(String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase());
					}
					
				    // A header is inflated on every run but attached only on a first page when the
				    // list has none yet. On later pages the inflated header is simply dropped.
				    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View headerView = inflater.inflate(R.layout.results_list_header, null);
					
				    String numberResults;
				    if (searchManager.getCurrent_results().getFound_total() == 1) {
				    	numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
				    } else {
				    	numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase();
				    }
				    ((TextView) headerView.findViewById(R.id.results_value)).setText(numberResults);

					// addHeaderView with selectable false keeps the header from reacting to taps.
					// It still takes list position 0, which is why itemClickListener subtracts
					// one.
					if (!is_more_search && getListView().getHeaderViewsCount() < 1) {
						getListView().addHeaderView(headerView, null, false);
					}

					if (!is_more_search) {
						// The adapter is reset only on a first page. Setting it again when
						// appending would move the list back to the top.
						listView.setAdapter(adaptor);
					}
					listView.setOnItemClickListener(itemClickListener);
					
					// getNew_results holds just the jobs fetched by this run, and they are
					// appended to what adaptorJobs already has. Sort clicks clear adaptorJobs
					// before a fresh first-page search, so the orders never mix.
					adaptorJobs.addAll(searchManager.getNew_results().getClientAds());
			         
					// numResults is the server's total, not the number loaded, and the scroll
					// listener compares the loaded count against it.
					numResults = searchManager.getCurrent_results().getFound_total();
					// page counts the pages loaded so far: 1 after a first page, then one more for
					// each appended page.
					if (is_more_search) {
						page++;
					} else {
						page = 1;
					}
					
			    	// max_page is the total divided by the page size, rounded up. For example, 45
			    	// jobs with a lookup limit of 20 give 45/20 = 2, and 45 % 20 = 5 is not zero,
			    	// so max_page becomes 3. The limit is used as a divisor, so it must be
			    	// positive.
			    	max_page = searchManager.getCurrent_results().getFound_total() / searchManager.getLookup_limit();
		    		if ((searchManager.getCurrent_results().getFound_total() % searchManager.getLookup_limit()) != 0) {
		    			max_page++;
		    		}
			         
					// Clearing doingUpdate reopens the scroll listener's load-more check, which
					// stays closed while a page is loading.
					doingUpdate = false;
			         
					// The alert lookup runs only when cjGlobal.isOnline() is true. loadSynch is
					// called on this UI thread when the cache is not loaded yet.
					if (cjGlobal.isOnline()) {
						if (!cjGlobal.getAlertsManager().isLoaded()) {
							cjGlobal.getAlertsManager().loadSynch();
						}
						Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());
						String search = cjGlobal.getSearchManager().getCurrent_search().getKeywords();
						String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();
	
						// Keywords and location id are trimmed and each run of whitespace becomes
						// one space before matching against saved alerts; for example "  java
						// dev " becomes "java dev".
						search = search.trim().replaceAll("\\s+", " ");
						location = location.trim().replaceAll("\\s+", " ");
						String contractPeriodCode = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
						String contractTypeCode = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
						// A negative result leaves the button gray and "save as alert". Any other
						// value is the saved alert's id and turns the button orange.
						alert_cjid = cjGlobal.getAlertsManager().isSavedAlertJobs(search, location, contractPeriodCode, contractTypeCode);
						if (alert_cjid < 0) {
							actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
							actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
							actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
						} else {
							actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
							actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
							actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
						}
					}

				} else if (searchManager.getResult_status().equals("NO_RESULTS_FOUND")) {
					// The dialog cannot be cancelled, and its only button finishes this activity,
					// so an empty search always ends on the previous screen.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JobResults.this);

			  		alertDialogBuilder.setTitle(getString(R.string.NO_RESULTS_LABEL));
			  		alertDialogBuilder
				  		.setMessage(getString(R.string.SEARCH_RESULTS_NO_RESULTS_EDIT_OR_RESET))
				  		.setCancelable(false)
				  		.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				  			public void onClick(DialogInterface dialog,int id) {
				  				JobResults.this.finish();
				  			}
			  		});

			  		AlertDialog alertDialog = alertDialogBuilder.create();
		 
			  		alertDialog.show();
				} else if (searchManager.getResult_status().equals("AMBIGUOUS_LOCATION")) {

				} else if (searchManager.getResult_status().equals("LOCATION_NOT_FOUND")) {
					
					// Formats the location string the user typed into the message and shows the
					// no-jobs layout over the results.
					Resources res = getResources();
					String text = String.format(res.getString(R.string.NO_LOCATION_FOUND), searchManager.getCurrent_search().getLocation_string());
					
					noResultsLayout.setVisibility(View.VISIBLE);
					TextView first_text = (TextView) findViewById(R.id.first_text);
					TextView second_text = (TextView) findViewById(R.id.second_text);
					first_text.setText(text);
					second_text.setText(R.string.NO_LOCATION_FOUND_TIPS);
				}
				
				// Runs for every status that is not an error, so the list redraws even when no
				// rows were added.
				adaptor.notifyDataSetChanged();

				// The toast deferred by SaveAlertTask shows only here, after results are on
				// screen. The flag is then cleared so later searches do not repeat it.
				if (alertAlreadySaved) {
					Toast toast = Toast.makeText(getBaseContext(), getString(R.string.SEARCH_RESULTS_ALERT_ALREADY_SAVED), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					alertAlreadySaved = false;
				}
			}
        }
	}
	
	private static final String TAG = "JobResults";

    /**
     * States of the sliding action bar, held in mState and switched in onScroll. Only their
     * distinctness matters.
     */
    private static final int STATE_ONSCREEN = 3;

    private static final int STATE_OFFSCREEN = 4;

    private static final int STATE_RETURNING = 5;
	
	/**
	 * True from onCreate until the first results are shown and again while each next page loads.
	 * While true, the scroll listener asks for no further page.
	 */
	private boolean doingUpdate = false;
	private boolean finished = false;
	
	/**
	 * Total reported by the server for the current search, used to tell whether more jobs remain
	 * to load.
	 */
	private int numResults = 0;
	private int page = 0;
	private int max_page = 0;
	
	/**
	 * -2 marks "not looked up yet"; manageAlert looks the alert up on the first tap when it still
	 * holds this value.
	 */
	private int alert_cjid = -2;
	
	private UserPreferences userPreferences;

	private TranslateAnimation anim;
	
	/**
	 * Height of the actions bar, measured after layout, used as the distance the bar slides.
	 */
	private int mQuickReturnHeight;
    /**
     * Scroll offset the next small movement is measured against. Both states move it along with
     * the scroll, so only short moves change state.
     */
    private int mMinRawY = 0;
    private int mState = STATE_ONSCREEN;
    private int mScrollY;
    /**
     * Set on each scroll-state change and in SearchTask.onPreExecute, cleared in onScroll. While
     * set, the global layout listener does nothing.
     */
    private boolean isLoadingMoreAds = false;
	private int currentFirstVisibleItem;
	private int topPosition;
	
	/**
	 * One of "best", "newest" or "salary". It picks the sort icon and which row of the sort panel
	 * is highlighted.
	 */
	private String sortByType = "best";
	private Boolean isAlertPopupVisible = false;
	/**
	 * True while a save started in onCreate after login is pending. onCreate then skips its own
	 * search and SaveAlertTask starts it.
	 */
	private Boolean isSavingAlert = false;
	/**
	 * Set when the deferred save finds the alert already exists, so SearchTask shows the toast
	 * once results are displayed.
	 */
	private Boolean alertAlreadySaved = false;
	
	private TextView actionShareIcon;
	private TextView	actionShareText;
	private TextView actionSortIcon;
	private TextView actionSortText;
	private TextView actionSaveIcon;
	private TextView actionSaveText;
    private RelativeLayout noResultsLayout;
    private RelativeLayout loadingView;
    private LinearLayout resultsLayout;
	private ImageView spinner;
	private Animation spinnerAnimation;
	private LinearLayout actionsBar;
	/**
	 * Makes the global layout listener recompute scroll metrics at most once per set of results.
	 * SearchTask clears it after each run.
	 */
	private boolean treeObserverDone = false;
	private RelativeLayout best_matches_layout;
	private RelativeLayout newest_layout;
	private RelativeLayout salary_layout;
	
	private QuickReturnListView listView;
    /**
     * Current loading row at the bottom of the list. It is replaced in SearchTask.onPreExecute and
     * removed or collapsed in onPostExecute.
     */
    private View	footerview;
	
	/**
	 * The list shows adaptor, which wraps adaptorJobs. Jobs are added to adaptorJobs, and the
	 * refresh goes through adaptor.notifyDataSetChanged.
	 */
	private ListViewWithAdsAdapter adaptor;
	private JobsListAdaptor adaptorJobs;
	
	private AmbigousListAdaptor ambigousAdaptor;
	
	/**
	 * False for a first-page search, true when the scroll listener asks for the next page. Sort
	 * clicks set it back to false.
	 */
	private boolean is_more_search;
	private CJGlobal cjGlobal;
	
    private EditText emailLogin;
    private EditText passwordLogin;
    
    private Button saveAlert;
    private Button deleteAlert;

	/**
	 * When true, the filter button finishes this screen instead of opening a new JobFilters.
	 */
	private boolean fromFilters;

	private SearchManager searchManager;
	
	/**
	 * True when the results are already in the search manager. onCreate then shows them through
	 * displayResults without searching.
	 */
	private boolean searchDone;
	private Activity currentActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState, R.layout.results);
        
 		selectRowMenu(-1);
 		
		cjGlobal = (CJGlobal) getApplication();
		
		currentActivity = this;

		// All setup runs only when the integrity check passes. When it does not, the fields stay
		// null and onResume makes its own check.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			// get search manager
			searchManager = cjGlobal.getSearchManager();
			
			// With no current search or no location, the first entry of the stored recent searches
			// is rerun. A null list finishes the activity, and a non-null list is assumed to have
			// at least one entry.
			if (searchManager.getCurrent_search() == null || searchManager.getCurrent_search().getLocation_string() == null) {
				List<RecentSearch> list = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
				if (list == null) {
					finish();
					return;
				}
				RecentSearch current = list.get(0);
				searchManager.resetSearch();
				searchManager.getCurrent_search().setKeywords(current.getSearch_text());
				searchManager.getCurrent_search().setLocation_string(current.getLocation_text());
				// userPreferences is first loaded further down, so at this point in onCreate it is
				// always null and the device-locale branch is taken.
				if (userPreferences == null) {
					searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
					searchManager.getCurrent_search().setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				} else {
					searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
					searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
				}
				searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
				searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
				searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
				searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());
			}

			// Stored preferences are loaded. When there are none, defaults built from the device
			// locale are saved so that later launches find them.
			userPreferences = cjGlobal.getDataManager().getPreferences();
			if(userPreferences == null) {
				// no stored preferences: create defaults from the device locale
				userPreferences = new UserPreferences();
				userPreferences.setLocale_code(Locale.getDefault().toString());
				userPreferences.setUser_country_code(getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				cjGlobal.getDataManager().savePreferences(userPreferences);
			}
			
			// Views, listeners and the list adapters are set up here. This must come before any
			// task starts, since SaveAlertTask and SearchTask write to these views.
			getAndDisplayViews();
			
			isSavingAlert = false;
			alertAlreadySaved = false;
			// The "save-alert" action builds a save request from the current search and the
			// location resolved in the current results. Contract codes are added only when neither
			// null nor empty, and the task then starts the deferred search itself.
			if (getIntent().getStringExtra("action")!=null) {
				if (getIntent().getStringExtra("action").equals("save-alert")) {
					Log.d(TAG, "[BUTTON] Save alert after login");
					isSavingAlert = true;
					ComSaveAlert datas = new ComSaveAlert(cjGlobal);
		
					datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
					datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
					datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
					datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
					if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals("")) {
						datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
					}
					if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals("")) {
						datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
					}
					
				    new SaveAlertTask().execute(datas);
				}
					
			}
			
			
			// searchDone keeps its default of false unless the extra is present and true.
			if (getIntent().getBooleanExtra("search_done", false)) {
				searchDone = getIntent().getBooleanExtra("search_done", false);
			}
			fromFilters = getIntent().getBooleanExtra("from_filters", false);
			
			// doingUpdate stays true until the first results are shown, so early scroll callbacks
			// cannot ask for a second page.
			doingUpdate = true;
			is_more_search = false;
	
			// The spinner is prepared here, after the views but before SearchTask, whose
			// onPreExecute starts it.
			spinnerAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.rotate_forever);
			spinner = (ImageView) findViewById(R.id.loadingSpinner);
			
			// A search starts only when no save is pending and no results were handed over.
			// Otherwise SaveAlertTask starts the search, or displayResults shows the existing
			// results.
			if (!isSavingAlert && !searchDone) {
				new SearchTask().execute();
			}

			if (searchDone) {
		        displayResults();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		selectRowMenu(-1);
		
 		// Records this screen as where a Facebook login should come back to.
 		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.RESULTS);
 		
		// The share button is set back to gray on every resume, undoing the orange set when the
		// share chooser was opened.
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			
			actionShareIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			actionShareText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

			// onCreate normally sets listView through getAndDisplayViews. When it is still null,
			// the list is wired here and a search started.
			if (listView == null) {
				initListView();
		        new SearchTask().execute();
			}
			// initListView creates both adapters, so this block only runs if they are still
			// missing. It then also binds them to the list.
			if (adaptor == null) {
				adaptorJobs = new JobsListAdaptor(JobResults.this, R.layout.results_content, new ArrayList<AdOnline>());
				adaptor = new ListViewWithAdsAdapter(currentActivity, adaptorJobs);
				if (listView == null) {
					listView = (QuickReturnListView) findViewById(android.R.id.list);
				}
				listView.setOnItemClickListener(itemClickListener);
				listView.setAdapter(adaptor);
			}
	        // Rebinding the visible rows makes each one check its saved state again with the
	        // saved-ads manager.
	        adaptor.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Finds the main views, switches the title bar to a back button and a filter button, and runs
	 * the init helpers. It ends with the loading view shown and the results hidden until a search
	 * completes or displayResults runs.
	 */
	private void getAndDisplayViews() {

        noResultsLayout = (RelativeLayout) findViewById(R.id.noJobsLayout);
        
		((TextView) findViewById(android.R.id.title)).setText(R.string.JOBS);
		((TextView) findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.notif)).setVisibility(View.GONE);
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.leftButton);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobResults.this.finish();
			}
		});
		
		// display filter button on top
		((TextView) findViewById(R.id.rightButton_font)).setTypeface(iconfont);
		(findViewById(R.id.rightButton_filter)).setVisibility(View.VISIBLE);
		(findViewById(R.id.rightButton_filter)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!fromFilters) {
					Intent i = new Intent(JobResults.this,
							JobFilters.class);
					JobResults.this.startActivity(i);
				} else {
					JobResults.this.finish();
				}
			}
		});

		// initActionBar runs before initListView because the list's scroll and layout listeners
		// use the action bar views it assigns.
		initActionBar();
		initListView();
		initIconFont();
		
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        resultsLayout = (LinearLayout) findViewById(R.id.resultsLayout);
        resultsLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets the icon typeface on the three action glyphs so their text draws as icons.
	 */
	public void initIconFont() {
		((TextView) findViewById(R.id.action_share_font)).setTypeface(iconfont);
		((TextView) findViewById(R.id.action_alert_font)).setTypeface(iconfont);
		((TextView) findViewById(R.id.action_sort_font)).setTypeface(iconfont);
	}
	
	/**
	 * Looks up the action bar views and the three sort rows, and attaches the share, alert, sort
	 * and order-by handlers.
	 */
	public void initActionBar() {

		actionsBar = (LinearLayout) findViewById(R.id.actions_bar_layout);
		actionShareIcon = (TextView) findViewById(R.id.action_share_font);
		actionSortIcon = (TextView) findViewById(R.id.action_sort_font);
		actionSaveIcon = (TextView) findViewById(R.id.action_alert_font);
		actionShareText = (TextView) findViewById(R.id.share_text);
		actionSaveText = (TextView) findViewById(R.id.alert_text);
		actionSortText = (TextView) findViewById(R.id.sort_text);
		
		best_matches_layout = (RelativeLayout) findViewById(R.id.order_by_relevance);
		newest_layout = (RelativeLayout) findViewById(R.id.order_by_date);
		salary_layout = (RelativeLayout) findViewById(R.id.order_by_salary);
		
		((RelativeLayout) findViewById(R.id.action_share_layout)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs an analytics event, highlights the share action until the next scroll or
				// resume, and opens the system share chooser with the search link.
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
			        .setCategory("SearchResultsUI")
			        .setAction("share_search")
			        .setLabel("share_search")
			        .build());
		        
				actionShareIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionShareText.setTextColor(getResources().getColor(R.color.ORANGE_BG_BUTTON));

				// The keywords and location are percent-encoded before they go into the shared
				// link.
				String url = "www.jobboard.example/search/jobs?s=" + Uri.encode(searchManager.getCurrent_search().getKeywords()) + "&l=" + Uri.encode(searchManager.getCurrent_search().getLocation_string());

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Look at my search : " + url);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
		
		((RelativeLayout) findViewById(R.id.action_alert_layout)).setOnClickListener(manageAlert);
		
		((RelativeLayout) findViewById(R.id.action_sort_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		            .setCategory("SearchResultsUI")
		            .setAction("sort")
		            .setLabel("sort")
		            .build());
		        
				
				// Toggles the sort panel. Opening it highlights the row for the current sortByType
				// and colors the action orange, and closing it returns the action to gray.
				LinearLayout orderByLayout = (LinearLayout) findViewById(R.id.order_by_layout);
				if (orderByLayout.getVisibility() == View.GONE) {
					orderByLayout.setVisibility(View.VISIBLE);
					
					if (sortByType.equals("best")) {
						best_matches_layout.setBackgroundResource(R.color.COLOR_ORANGE);
						newest_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						salary_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						
						((TextView) findViewById(R.id.best_matches_text)).setTextColor(getResources().getColor(R.color.COLOR_WHITE));
						((TextView) findViewById(R.id.newest_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView) findViewById(R.id.salary_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));

						actionSortIcon.setText(R.string.ic_sorting_matches);
					} else if (sortByType.equals("newest")) {
						best_matches_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						newest_layout.setBackgroundResource(R.color.COLOR_ORANGE);
						salary_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						
						((TextView) findViewById(R.id.best_matches_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView) findViewById(R.id.newest_text)).setTextColor(getResources().getColor(R.color.COLOR_WHITE));
						((TextView) findViewById(R.id.salary_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));

						actionSortIcon.setText(R.string.ic_sorting_recent);
					} else if (sortByType.equals("salary")) {
						best_matches_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						newest_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						salary_layout.setBackgroundResource(R.color.COLOR_ORANGE);
						
						((TextView) findViewById(R.id.best_matches_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView) findViewById(R.id.newest_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView) findViewById(R.id.salary_text)).setTextColor(getResources().getColor(R.color.COLOR_WHITE));

						actionSortIcon.setText(R.string.ic_sorting_salary);
					}
					actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
					actionSortText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				} else {
					orderByLayout.setVisibility(View.GONE);
					actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
					actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
					
					if (sortByType.equals("best")) {
						actionSortIcon.setText(R.string.ic_sorting_matches);
					} else if (sortByType.equals("newest")) {
						actionSortIcon.setText(R.string.ic_sorting_recent);
					} else if (sortByType.equals("salary")) {
						actionSortIcon.setText(R.string.ic_sorting_salary);
					}
				}
			}
		});
		

		((RelativeLayout) findViewById(R.id.order_by_relevance)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		            .setCategory("SearchResultsUI")
		            .setAction("sort_by_relevance")
		            .setLabel("sort_by_relevance")
		            .build());
		        
		        // Each sort row hides the results, shows the loading view, empties the job list
		        // and clears is_more_search, so SearchTask treats the run as a new first page. A
		        // null order leaves the order to the server's default.
		        resultsLayout.setVisibility(View.GONE);
		        loadingView.setVisibility(View.VISIBLE);
		        adaptorJobs.clear();
		        is_more_search = false;
				searchManager.getCurrent_search().setOrder_by(null);
				new SearchTask().execute();

				sortByType = "best";
				actionSortIcon.setText(R.string.ic_sorting_matches);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			}
		});
		

		((RelativeLayout) findViewById(R.id.order_by_date)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		            .setCategory("SearchResultsUI")
		            .setAction("sort_by_date")
		            .setLabel("sort_by_date")
		            .build());
		        
		        resultsLayout.setVisibility(View.GONE);
		        loadingView.setVisibility(View.VISIBLE);
		        adaptorJobs.clear();
		        is_more_search = false;
				// Same reset as the relevance row, with the order set to "date".
				searchManager.getCurrent_search().setOrder_by("date");
				new SearchTask().execute();

				sortByType = "newest";
				actionSortIcon.setText(R.string.ic_sorting_recent);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			}
		});
		
		
		((RelativeLayout) findViewById(R.id.order_by_salary)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		            .setCategory("SearchResultsUI")
		            .setAction("sort_by_salary")
		            .setLabel("sort_by_salary")
		            .build());
		        
		        resultsLayout.setVisibility(View.GONE);
		        loadingView.setVisibility(View.VISIBLE);
		        adaptorJobs.clear();
		        is_more_search = false;
				// Same reset as the relevance row, with the order set to "salary".
				searchManager.getCurrent_search().setOrder_by("salary");
				new SearchTask().execute();

				sortByType = "salary";
				actionSortIcon.setText(R.string.ic_sorting_salary);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			}
		});
	}
	
	/**
	 * Binds the list view, creates fresh adapters, and installs the layout, scroll and item-click
	 * listeners. The scroll listener handles both the sliding bar and loading more pages.
	 */
	public void initListView() {
        listView = (QuickReturnListView) findViewById(android.R.id.list);

        // After a layout pass, this measures the bar height and asks the list to recompute its
        // scroll metrics, with computeNewScrollY after an appended page and computeScrollY after a
        // first page. treeObserverDone is set even when no adapter is attached yet, so each set of
        // results gets one try.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
            	if (!isLoadingMoreAds && !treeObserverDone) {
	            	if (listView.getAdapter() != null) {
		            	mQuickReturnHeight = actionsBar.getHeight();
		            	
		            	if (is_more_search) {
		            		listView.computeNewScrollY();
		            	} else {
		            		listView.computeScrollY();
		            	}
	            	}
	            	treeObserverDone = true;
            	}
			}
        });
        
        // The adapters are replaced each time this runs, and onResume depends on them not being
        // null.
        adaptorJobs = new JobsListAdaptor(JobResults.this, R.layout.results_content, new ArrayList<AdOnline>());
		adaptor = new ListViewWithAdsAdapter(currentActivity, adaptorJobs);
        // scroll listener
    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                View v = listView.getChildAt(0);
                topPosition = (v == null) ? 0 : v.getTop();
        		
                // Any scroll clears the flag set by onScrollStateChanged or SearchTask,
                // re-enabling the layout listener.
                isLoadingMoreAds = false;

        		// Scrolling closes the sort panel and puts the alert, sort and share actions back
        		// in their resting colors and icon.
        		findViewById(R.id.order_by_layout).setVisibility(View.GONE);

        		if (cjGlobal.isOnline()) {
        			if (alert_cjid < 0) {
        				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
        				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
        				actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
        			} else {
        				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
        				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
        				actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
        			}
        		} else {
    				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
    				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
    				actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
        		}
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				if (sortByType.equals("best")) {
					actionSortIcon.setText(R.string.ic_sorting_matches);
				} else if (sortByType.equals("newest")) {
					actionSortIcon.setText(R.string.ic_sorting_recent);
				} else if (sortByType.equals("salary")) {
					actionSortIcon.setText(R.string.ic_sorting_salary);
				}
				actionShareText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				
                // Uses the list's computed scroll offset when available and 0 otherwise, so the
                // bar logic sees the top of the list until the metrics exist.
                mScrollY = 0;
                if (listView.scrollYIsComputed()) {
                	mScrollY = listView.getComputedScrollY();
                }

                int rawY = mScrollY;
                
                int translationY = 0;
                // The bar slides only on moves between 3 and 29 pixels from mMinRawY. For example,
                // while on screen with mMinRawY 100, a rawY of 110 slides the bar out and makes
                // 110 the new reference, while a jump to 140 only moves the reference. When off
                // screen with mMinRawY 300, a rawY of 290 slides it back in.
                switch (mState) {
                    case STATE_OFFSCREEN:
                            // scrolled back up a little: slide the action bar back in
                            if (rawY < mMinRawY-2 && rawY >= (mMinRawY - 30)) {
                                mMinRawY = rawY;
                            	mState = STATE_ONSCREEN;
        					    translationY = mQuickReturnHeight;
        						// setFillAfter keeps the bar at its end position. A view animation
        						// does not move the view's touch area, so the action buttons are
        						// made clickable again only when the bar returns.
        						anim = new TranslateAnimation(0, 0, translationY, 0);
   						        anim.setFillAfter(true);
   						        anim.setDuration(400);
   						     	actionsBar.startAnimation(anim);
   						     	((RelativeLayout) findViewById(R.id.action_sort_layout)).setClickable(true);
   						     	((RelativeLayout) findViewById(R.id.action_alert_layout)).setClickable(true);
   						     	((RelativeLayout) findViewById(R.id.action_share_layout)).setClickable(true);
                            } else {
                                mMinRawY = rawY;
                            }
                            break;
                    case STATE_RETURNING:
                    		translationY = (rawY - mMinRawY) + mQuickReturnHeight;
                            if (translationY < 0) {
                                    translationY = 0;
                                    mMinRawY = rawY + mQuickReturnHeight;
                            }
                            if (rawY == 0) {
                            	mState = STATE_ONSCREEN;
                                translationY = 0;
                            }
                            if (translationY > mQuickReturnHeight) {
                                 mState = STATE_OFFSCREEN;
                                 mMinRawY = rawY;
                            }
                            break;
                    case STATE_ONSCREEN:
                            // scrolled down a little: slide the action bar out
                            if (rawY > mMinRawY+2 && rawY < (mMinRawY + 30)) {
                            	mState = STATE_OFFSCREEN;
                                mMinRawY = rawY;
        					    translationY = mQuickReturnHeight;
        						// Slides the bar down by its own height, and the buttons stop
        						// taking taps while it is out of view.
        						anim = new TranslateAnimation(0, 0, 0, translationY);
   						        anim.setFillAfter(true);
   						        anim.setDuration(400);
   						     	actionsBar.startAnimation(anim);
   						     	((RelativeLayout) findViewById(R.id.action_sort_layout)).setClickable(false);
   						     	((RelativeLayout) findViewById(R.id.action_alert_layout)).setClickable(false);
   						     	((RelativeLayout) findViewById(R.id.action_share_layout)).setClickable(false);
                            } else {
                                mMinRawY = rawY;
                            }
                            break;
                }
                
                currentFirstVisibleItem = firstVisibleItem;

        		// Asks for the next page when fewer jobs are loaded than the server reported and
        		// the last visible row is within 4 of the end. For example, with 20 items, 8
        		// visible and first visible 8, 8+4+8 = 20 triggers a load. totalItemCount also
        		// counts the header, footer and ad rows, so the jobs loaded are counted instead.
        		boolean loadMore = 
        		adaptorJobs.getCount() < numResults &&
    			(firstVisibleItem+4+visibleItemCount >= totalItemCount);
        		// doingUpdate blocks a second request while one is pending, and page < max_page
        		// stops it after the last page. For example, with page 2 of 3 a request is made,
        		// and it is flagged as a next page on both this screen and the manager.
        		if (!doingUpdate && loadMore && page < max_page && !finished) {
        			// load more results
        			doingUpdate = true;
					is_more_search = true;
					searchManager.setIs_more_search(true);
		        	new SearchTask().execute();
        		}
			}
            
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each scroll-state change raises the flag and the following onScroll clears it.
				// Layout passes that happen in between do not recompute scroll metrics.
				isLoadingMoreAds = true;
			}
    	});
        
        listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Position 0 is the header, so position - 1 picks the item from adaptor. The chosen ad is
	 * handed over through cjGlobal, and the keywords go as an extra.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(JobResults.this, JobDetailPager.class);
			i.putExtra("search_keyword", searchManager.getCurrent_search().getKeywords());
			cjGlobal.setCurrentDetailAd((AdOnline) adaptor.getItem(position - 1));
			startActivity(i);
		}
	};
	
	AdapterView.OnItemClickListener ambigousItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			searchManager.getCurrent_search().setLocation_string(ambigousAdaptor.getItem(position));
			new SearchTask().execute();
		}
	};
	
    /**
     * Shows results that are already in the search manager, following the same steps as an OK
     * SearchTask result. It checks no error or status and does not touch the footer. onCreate
     * calls it when search_done is set, while is_more_search is false.
     */
    public void displayResults() {
        
    	resultsLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
    	spinner.clearAnimation();
    	
		// add search history
		Log.d(TAG, "[RECENT_SEARCH] Saving search : " + searchManager.getCurrent_search().getKeywords() + " with location : " + searchManager.getCurrent_search().getLocation_string());
		RecentSearch recentSearch = new RecentSearch();
		if (searchManager.getCurrent_search().getKeywords().equals("")) {
			recentSearch.setSearch_text("");
		} else {
			recentSearch.setSearch_text(searchManager.getCurrent_search().getKeywords());
		}
		recentSearch.setLocation_text(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
		if (searchManager.getCurrent_search().getContract_period_code() != null)
			recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
		if (searchManager.getCurrent_search().getContract_type_code() != null)
			recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());
        cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);
		
		
		Log.d(TAG, searchManager.getCurrent_results().getFetched_total() + "FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());
		
		if (searchManager.getCurrent_search().getKeywords().equals("")) {
			((TextView) findViewById(android.R.id.title)).setText(R.string.RECENT_SEARCHES_ANY_JOBS);
		} else {
			((TextView) findViewById(android.R.id.title)).setText(StringUtils.ucFirst(searchManager.getCurrent_search().getKeywords()));
		}
		((TextView) findViewById(R.id.results_number)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
		((TextView) findViewById(R.id.results_number)).setVisibility(View.VISIBLE);
		
	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View headerView = inflater.inflate(R.layout.results_list_header, null);
		
	    String numberResults;
	    if (searchManager.getCurrent_results().getFound_total() == 1) {
	    	numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
	    } else {
	    	numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase();
	    }
	    ((TextView) headerView.findViewById(R.id.results_value)).setText(numberResults);
	    
		// Called from onCreate with is_more_search false, so the header is added when missing and
		// the adapter is set.
		if (!is_more_search && getListView().getHeaderViewsCount() < 1) {
			getListView().addHeaderView(headerView, null, false);
		}
		
		if (!is_more_search) {
			listView.setAdapter(adaptor);
		}
		listView.setOnItemClickListener(itemClickListener);
		
		// The jobs from the manager's last run are added to the job list, which is still empty at
		// this point.
		adaptorJobs.addAll(searchManager.getNew_results().getClientAds());
         
		numResults = searchManager.getCurrent_results().getFound_total();
		if (is_more_search) {
			page++;
		} else {
			page = 1;
		}
		
    	// Pages rounded up as in SearchTask; for example 41 jobs with a limit of 20 give 3 pages.
    	max_page = searchManager.getCurrent_results().getFound_total() / searchManager.getLookup_limit();
		if ((searchManager.getCurrent_results().getFound_total() % searchManager.getLookup_limit()) != 0) {
			max_page++;
		}
         
		doingUpdate = false;
         
		// Alert state is looked up here as in SearchTask. loadSynch runs on the UI thread when the
		// cache is not yet loaded.
		if (cjGlobal.isOnline()) {
			if (!cjGlobal.getAlertsManager().isLoaded()) {
				cjGlobal.getAlertsManager().loadSynch();
			}
			Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());
			String search = cjGlobal.getSearchManager().getCurrent_search().getKeywords();
			String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();

			search = search.trim().replaceAll("\\s+", " ");
			location = location.trim().replaceAll("\\s+", " ");
			String contractPeriodCode = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
			String contractTypeCode = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
			alert_cjid = cjGlobal.getAlertsManager().isSavedAlertJobs(search, location, contractPeriodCode, contractTypeCode);
			if (alert_cjid < 0) {
				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
			} else {
				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
			}
		}

		adaptor.notifyDataSetChanged();
    }    

	/**
	 * Back first closes an open sort panel and consumes the key. Only when the panel is already
	 * closed does the default handling, such as finishing the activity, run.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LinearLayout orderByLayout = (LinearLayout) findViewById(R.id.order_by_layout);
			if (orderByLayout.getVisibility() == View.VISIBLE) {
				orderByLayout.setVisibility(View.GONE);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				if (sortByType.equals("best")) {
					actionSortIcon.setText(R.string.ic_sorting_matches);
				} else if (sortByType.equals("newest")) {
					actionSortIcon.setText(R.string.ic_sorting_recent);
				} else if (sortByType.equals("salary")) {
					actionSortIcon.setText(R.string.ic_sorting_salary);
				}
				actionSortText.setTextColor(getResources().getColor(R.color.GRAY_TEXT));
				return true;
			}
		}

        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Offline, a tap opens the login screen with isSavingAlert set. Online, -2 triggers a lookup
	 * first, -1 saves, and any other value deletes the alert with that id.
	 */
	View.OnClickListener manageAlert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		if (cjGlobal.isOnline()) {
			if (alert_cjid == -2) {
				String search = cjGlobal.getSearchManager().getCurrent_search().getKeywords();
				String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();
				
				search = search.trim().replaceAll("\\s+", " ");
				location = location.trim().replaceAll("\\s+", " ");
				String contractPeriodCode = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
				String contractTypeCode = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
				alert_cjid = cjGlobal.getAlertsManager().isSavedAlertJobs(search, location, contractPeriodCode, contractTypeCode);
			}
			
			if (alert_cjid == -1) {
				Log.d(TAG, "[BUTTON] Save alert");
		        Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		            .setCategory("SearchResultsUI")
		            .setAction("save_alert")
		            .setLabel("logged")
		            .build());
		        
				ComSaveAlert datas = new ComSaveAlert(cjGlobal);

				datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
				datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
				datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
				datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
				if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals("")) {
					datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
				}
				if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals("")) {
					datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
				}
				
			    new SaveAlertTask().execute(datas);
			} else {
				Log.d(TAG, "[BUTTON] Delete alert");
				ComDeleteAlert datas = new ComDeleteAlert(cjGlobal);
				datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));
				// The removal key is built from the untrimmed keywords, lowercased, and the
				// resolved location id, with "null" for a contract code that is missing or empty.
				// For example, "Java Dev" at location 123 with no codes gives "java
				// dev__123__null__null".
				String hash = cjGlobal.getSearchManager().getCurrent_search().getKeywords().toLowerCase() + 
						"__" + cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();
				if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals("")) {
					hash += "__" + cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
				} else {
					hash += "__null";
				}
				if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null && !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals("")) {
					hash += "__" + cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
				} else {
					hash += "__null";
				}
				new DeleteAlertTask(hash).execute(datas);
			}
			
		} else {
			Intent i = new Intent(JobResults.this, FastLogin.class);
			i.putExtra("isSavingAlert", true);
			startActivity(i);
		}
			
		}
	};
	
	/**
	 * Job list adapter whose add, addAll, remove and clear change its own list directly. null
	 * arguments are skipped and no change notification is sent, so callers refresh through
	 * adaptor.notifyDataSetChanged.
	 */
	private class JobsListAdaptor extends ArrayAdapter<AdOnline> {
		
    	List<AdOnline> list;
    	private LayoutInflater mInflater;

		public JobsListAdaptor(Context context, int textViewResourceId,
				List<AdOnline> items) {
	
			super(context, textViewResourceId, items);
			this.mInflater = LayoutInflater.from(context);
			this.list = items;
		}
		
		public void add(AdOnline object) {
			if (object != null) {
				list.add(object);
			}
		}

		public void addAll(Collection<? extends AdOnline> objects) {
			Log.d(TAG, "addAll before : " + list.size());
			if (objects != null) {
				list.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + list.size());
		}
		
		public void remove(AdOnline object) {
			if (object != null) {
				list.remove(object);
			}
		}

		public void clear() {
			list.clear();
		}

		/**
		 * An out-of-range position falls back to the item before it; for example, with 10 jobs
		 * position 10 returns the item at 9. On an empty list the fallback also throws.
		 */
		public AdOnline getItem(int position) {
			AdOnline ad;
			try {
				ad = list.get(position);
			} catch (Exception e) {
				ad = list.get(position-1);
			}
			return ad;
		}

        /**
         * Reuses rows through a ViewHolder kept in the view tag. The line under the title joins
         * the company and the location basenames; for example "Bakery" with Paris and Lyon gives
         * "Bakery - Paris | Lyon". A row with neither hides that line.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.results_content, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.list_title);
                    holder.location = (TextView) convertView.findViewById(R.id.list_location);
                    holder.company = (TextView) convertView.findViewById(R.id.list_company);
                    holder.salary = (TextView) convertView.findViewById(R.id.list_salary);
                    holder.contract_type = (TextView) convertView.findViewById(R.id.list_contract_type);
                    holder.description = (TextView) convertView.findViewById(R.id.list_description);
                    holder.date = (TextView) convertView.findViewById(R.id.list_date);
                    holder.site = (TextView) convertView.findViewById(R.id.list_site);
                    holder.favorite = (TextView) convertView.findViewById(R.id.list_favorite);
                    convertView.setTag(holder);
            } else {
                    holder = (ViewHolder) convertView.getTag();
            }

            // bind the data efficiently with the holder
            AdOnline o = list.get(position);
            holder.title.setText(o.title);
            
            String company_locations = "";
            if (o.company != null && o.company.name != null)
            	company_locations += o.company.name;
            String locations = "";
            // Basenames are joined with " | ", with no separator after the last one.
            for (int i = 0; i < o.locations.length; i++) {
            	locations += o.locations[i].getBasename();
            	if (i < o.locations.length - 1) {
                	locations += " | ";
            	}
            }
            

            if (!locations.equals("")) {
            	if (!company_locations.equals("")) {
            		company_locations += " - ";
            		company_locations += locations;
            	} else {
            		company_locations += locations;
            	}
            }
            if (!company_locations.equals("")) {
	            holder.location.setText(company_locations);
	            holder.location.setVisibility(View.VISIBLE);
            } else {
            	holder.location.setVisibility(View.GONE);
            }
            holder.company.setVisibility(View.GONE);

            holder.salary.setText(o.display_salary);
            // A null salary hides its line. A recycled row has its visibility set again, so no
            // line from an earlier job stays showing.
            if (o.display_salary == null) {
            	holder.salary.setVisibility(View.GONE);
            } else {
            	holder.salary.setVisibility(View.VISIBLE);
            }
            
            String contract = "";
            // The period is shown only when its code is "P", and the contract type follows it
            // after " - ". When both are missing the contract line is hidden.
            if (o.contract.period != null && o.contract.period.equals("P")) {
            	contract += cjGlobal.getContractPeriodStr(o.contract.period);
            }
            if (o.contract.type != null) {
            	if (!contract.equals("")) {
            		contract += " - ";
            		contract += cjGlobal.getContractTypeStr(o.contract.type);
            	} else {
            		contract += cjGlobal.getContractTypeStr(o.contract.type);
            	}
            }
            if (!contract.equals("")) {
	            holder.contract_type.setText(contract);
	            holder.contract_type.setVisibility(View.VISIBLE);
            } else {
            	holder.contract_type.setVisibility(View.GONE);
            }

            // The highlighted ad text is parsed as HTML so that its markup is shown as formatting.
            holder.description.setText(Html.fromHtml(o.getAd_text_highlight()));
            
            
            
            // parsed date from timestamp
            Integer timestamp = o.creationtime;
            // creationtime is in seconds, and multiplying by 1000L does the math in long. For
            // example, 1,700,000,000 × 1000 would overflow an int.
            Date time = new Date(timestamp * 1000L);
            SimpleDateFormat dateFormatter;
            // Arabic uses the same pattern with the UK locale so that month names and digits stay
            // Latin. Japanese uses the long Japanese date format, and every other language uses
            // the device locale.
            if (Locale.getDefault().getLanguage().equals("ar"))
            	dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
            else 
            	dateFormatter = new SimpleDateFormat("dd MMM yyyy");
            if (Locale.getDefault().getLanguage().equals("ja"))
				holder.date.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.JAPAN).format(time)).toUpperCase());
			else
            	holder.date.setText(dateFormatter.format(time));
            holder.site.setText(o.site.getHostname());
            
            // check if favorite or not
            holder.favorite.setTypeface(iconfont);
            // The favorite marker is set only when online. Offline, a recycled row keeps whatever
            // visibility it had before.
            if (cjGlobal.isOnline()) {
                if(cjGlobal.getSavedAdsManager().isSavedAds(o.getMd5())) {
                	holder.favorite.setVisibility(View.VISIBLE);
            	} else {
                	holder.favorite.setVisibility(View.GONE);
            	}
            }

            return convertView;
        }

	}

    /**
     * Holds the row's views so that getView looks each one up only when a row is first inflated.
     */
    static class ViewHolder {
        TextView title;
        TextView location;
        TextView company;
        TextView salary;
        TextView date;
        TextView site;
        TextView description;
        TextView contract_type;
        TextView favorite;
    }

    public QuickReturnListView getListView() {
		return listView;
	}

	public void setListView(QuickReturnListView listView) {
		this.listView = listView;
	}

    public View getFooterview() {
		return footerview;
	}

	public void setFooterview(View footerview) {
		this.footerview = footerview;
	}

	/**
	 * String list adapter for location choices, showing each string in a recents_content row. Its
	 * add, addAll, remove and clear change the list directly and skip null.
	 */
	private class AmbigousListAdaptor extends ArrayAdapter<String> {
		
    	List<String> list;
    	private LayoutInflater mInflater;

		public AmbigousListAdaptor(Context context, int textViewResourceId,
				List<String> items) {
	
			super(context, textViewResourceId, items);
			this.mInflater = LayoutInflater.from(context);
			this.list = items;
		}
		
		public void add(String object) {
			if (object != null) {
				list.add(object);
			}
		}

		public void addAll(Collection<? extends String> objects) {
			Log.d(TAG, "addAll before : " + list.size());
			if (objects != null) {
				list.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + list.size());
		}
		
		public void remove(String object) {
			if (object != null) {
				list.remove(object);
			}
		}

		public void clear() {
			list.clear();
		}

		public String getItem(int position) {
			return list.get(position);
		}

        public View getView(int position, View convertView, ViewGroup parent) {
            AmbigousViewHolder holder;

            if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.recents_content, null);
                    holder = new AmbigousViewHolder();
                    holder.description = (TextView) convertView.findViewById(R.id.recent_location_display);
                    convertView.setTag(holder);
            } else {
                    holder = (AmbigousViewHolder) convertView.getTag();
            }

            // bind the data efficiently with the holder
            holder.description.setText(list.get(position));

            return convertView;
        }
	}

    /**
     * Caches the single text view of a location row between reuses.
     */
    static class AmbigousViewHolder {
        TextView description;
    }
}
