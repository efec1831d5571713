/*
 * Shows the tablet job-search results list with a bottom actions bar for sharing, sorting, hiding
 * and saving or deleting the current search as an alert. onCreateView takes the application
 * globals and the JobResultsTablet host, then wires the bar and the list. The click listeners send
 * analytics events and hand the actual sort, share, hide and search work to the host activity. A
 * scroll listener runs a small state machine that slides the bar off and back on screen. Alert
 * state lives in alert_cjid, which the alert button, refreshAlertIcon and the two AsyncTasks
 * share; the tasks send the save or delete request off the UI thread and update the bar when it
 * returns.
 */
package com.jalvelia.android.view.tablet;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelia.android.R;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAlert;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.utils.FontsLoader;
import com.jalvelia.android.newproducts.common.views.QuickReturnListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Meant to be hosted by JobResultsTablet: onCreateView casts the host activity to that type, so
 * any other host fails there with a ClassCastException.
 */
public class ListResultsFragment extends Fragment {
	
    private static final String TAG = "ListResultsFragment";

    private JobResultsTablet activity;																						//the activity linked to the view
    /**
     * Supplies the analytics tracker, the search manager (current search and results), the alerts
     * manager and the online check used by the listeners below.
     */
    private CJGlobal cjGlobal;																									//global variables
	
	/**
	 * Set in initListView from the inflated layout; setListView can replace it, and the scroll
	 * listener reads its computed scroll offset.
	 */
	private QuickReturnListView listView;

	/**
	 * Row-derived position of the last ad clicked, computed by itemClickListener; it keeps its
	 * initial value of 1 until the first click.
	 */
	private int currentIndex = 1;
	/**
	 * Alert sentinel: -2 means not looked up yet, -1 means the search is not saved, and any other
	 * value is the cjid of the saved alert. manageAlert only looks it up while it is -2, and
	 * refreshAlertIcon treats any negative value as unsaved.
	 */
	private int alert_cjid = -2;
	
	/**
	 * The sort handlers store "best", "newest" or "salary" here, while the keys passed to
	 * sortResults are null, "date" and "salary"; the toggle handler reads this field to highlight
	 * a button and pick the icon.
	 */
	private String sortByType = "best";																							//can be best, newest or salary.
	
	/**
	 * The view slid by the quick-return animation in the scroll listener.
	 */
	private LinearLayout actionsBar;																							//sort and alert layout
	
	private TextView actionSortIcon;																							//sort icon
	private TextView actionSortText;																							//sort text

	private TextView actionAlertIcon;																							//alert icon
	private TextView actionAlertText;																						//alert text
	
	private RelativeLayout best_matches_layout;																					//relevance sort button
	private RelativeLayout newest_layout;																						//newest sort button
	private RelativeLayout salary_layout;																						//salary sort button
	
	/**
	 * Scroll offset that the next scroll event is compared with. It is moved to the current offset
	 * on every event that does not change the bar's state.
	 */
	private int mMinRawY = 0;
	/**
	 * The bar starts visible, so the first qualifying scroll down hides it.
	 */
	private int mState = 3; //STATE_ONSCREEN
	/**
	 * A new animation is built on each show or hide; fillAfter keeps the bar at its end position.
	 */
	private TranslateAnimation anim;
	private int mScrollY;

	/**
	 * Set true by every scroll-state change and false by every onScroll call.
	 */
	private boolean isLoadingMoreAds=false;
	
	/**
	 * Quick-return states compared against mState in the scroll listener.
	 */
	private static final int STATE_ONSCREEN = 3;
    private static final int STATE_OFFSCREEN = 4;
    private static final int STATE_RETURNING = 5;
    
    private int mQuickReturnHeight;

    private EditText emailLogin;
    private EditText passwordLogin;
    
    private boolean is_more_search;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// Both references are set before any view is built, because every listener wired below
		// reads them when it fires.
		cjGlobal = ((CJGlobal) getActivity().getApplication());
		activity = (JobResultsTablet) getActivity();																			//call to the parent activity (the job results activity)

		//init and set the xml layout
		View view = inflater.inflate(R.layout.list_results_fragment, container, false);
		
		//init the action bar
		initActionBar(view);
		//init the list view
		initListView(view);
		
		// Applies the icon font to the four bar icons and the three sort-menu icons, so that their
		// string resources render as glyphs.
		Typeface fontAwesome = FontsLoader.getTypeface(activity , 0); 	//get the icon typeface
		
        ((TextView)view.findViewById(R.id.action_share_font)).setTypeface(fontAwesome);
        ((TextView)view.findViewById(R.id.action_alert_font)).setTypeface(fontAwesome);
        ((TextView)view.findViewById(R.id.action_sort_font)).setTypeface(fontAwesome);
        ((TextView)view.findViewById(R.id.action_hide_font)).setTypeface(fontAwesome);
        
        ((TextView)view.findViewById(R.id.best_matches_icon)).setTypeface(fontAwesome);
        ((TextView)view.findViewById(R.id.newest_icon)).setTypeface(fontAwesome);
        ((TextView)view.findViewById(R.id.salary_icon)).setTypeface(fontAwesome);
        
		return view;
	}
	
	/**
	 * init the action bar
	 * @param view
	 */
	public void initActionBar (View view) {
		
		// The views are kept in fields because the sort, alert and scroll handlers later change
		// their colours and texts without having a view argument.
		actionsBar = (LinearLayout)view.findViewById(R.id.actions_bar_layout);												//get the sort and alert layout
		
		actionSortIcon = (TextView)view.findViewById(R.id.action_sort_font);												//get the sort icon
		actionSortText = (TextView)view.findViewById(R.id.sort_text);														//get the sort text
		
		actionAlertIcon = (TextView)view.findViewById(R.id.action_alert_font);												//get the alert icon
		actionAlertText = (TextView)view.findViewById(R.id.alert_text);														//get the alert text

		//Get the order by layouts buttons
		best_matches_layout = (RelativeLayout)view.findViewById(R.id.order_by_relevance);
		newest_layout = (RelativeLayout)view.findViewById(R.id.order_by_date);
		salary_layout = (RelativeLayout)view.findViewById(R.id.order_by_salary);
		
		//apply click listener to share the search
        RelativeLayout shareLayout = (RelativeLayout)view.findViewById(R.id.action_share_layout);
        
        // Records the event and lets the host share the search, then tints the share label and
        // icon orange; nothing in this class turns them back to grey.
        shareLayout.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {
            	
            	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      			//tracker instance
                t.send(new HitBuilders.EventBuilder().setCategory("SearchResultsUI").setAction("share_search").setLabel("share_search").build());
            	
            	activity.shareSearch();

            	TextView shareText= (TextView)getView().findViewById(R.id.share_text);
            	shareText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
            	TextView faShare= (TextView)getView().findViewById(R.id.action_share_font);
            	faShare.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
            	
            }
        });
        
        //apply click listener to the saved alert menu item
        RelativeLayout manageAlertsLayout = (RelativeLayout)view.findViewById(R.id.action_alert_layout);
        // The listener is the manageAlert field declared further down; it decides between saving
        // and deleting the alert.
        manageAlertsLayout.setOnClickListener(manageAlert);
        
		//apply click listener to display the sort layout
        RelativeLayout orderByLayout = (RelativeLayout)view.findViewById(R.id.action_sort_layout);

        // Toggles the sort menu. Opening it paints the current option white and the others in the
        // bar colour, and tints the sort icon and text orange. Closing it turns them grey again.
        // Both branches reset the icon from sortByType.
        orderByLayout.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {
            
            	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      						//tracker instance
                t.send(new HitBuilders.EventBuilder().setCategory("SearchResultsUI").setAction("sort").setLabel("sort").build());
                
            	LinearLayout orderByLayout = (LinearLayout)getView().findViewById(R.id.order_by_layout);	//get the layout
            	
            	// Example: with sortByType "newest", opening makes order_by_date white and shows
            	// the recent-sorting icon. A value matching none of the three leaves the
            	// backgrounds and the icon as they were but still tints them orange.
            	if (orderByLayout.getVisibility()==View.GONE) {																				//if the layout was not displayed
	            	orderByLayout.setVisibility(View.VISIBLE);
	            	
	            	//highlight the current sort button
	            	if (sortByType.equals("best")) {
	            		best_matches_layout.setBackgroundResource(R.color.COLOR_WHITE);
	            		newest_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
	            		salary_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
	            		actionSortIcon.setText(R.string.ic_sorting_matches);	            		
	            	}
	            	else if (sortByType.equals("newest")) {
	            		best_matches_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
	            		newest_layout.setBackgroundResource(R.color.COLOR_WHITE);
	            		salary_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
	            		actionSortIcon.setText(R.string.ic_sorting_recent);	            		
	            	}
	            	else if (sortByType.equals("salary")) {
	            		best_matches_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
	            		newest_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
	            		salary_layout.setBackgroundResource(R.color.COLOR_WHITE);
	            		actionSortIcon.setText(R.string.ic_sorting_salary);
	            	}
            		
                	actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
	            	actionSortText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
            	}
            	else {
            		// Closing through the same button; picking an option below also closes the
            		// menu, but does so with its own code.
            		orderByLayout.setVisibility(View.GONE);	
            		
            		actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
	            	actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
	            	
	            	if (sortByType.equals("best")) {
	            		actionSortIcon.setText(R.string.ic_sorting_matches);	            		
	            	}
	            	else if (sortByType.equals("newest")) {
	            		actionSortIcon.setText(R.string.ic_sorting_recent);	            		
	            	}
	            	else if (sortByType.equals("salary")) {
	            		actionSortIcon.setText(R.string.ic_sorting_salary);
	            	}
            	}
            }
        });
        
        //apply click listener to show order by relevance button and make associated actions
        RelativeLayout orderByRelevance = (RelativeLayout)view.findViewById(R.id.order_by_relevance);

        // Relevance is requested by passing a null key to the host. The choice is stored as
        // "best", its icon is set, the bar goes back to grey and the menu closes.
        orderByRelevance.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {

            	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      			//tracker instance
                t.send(new HitBuilders.EventBuilder().setCategory("SearchResultsUI").setAction("sort_by_relevance").setLabel("sort_by_relevance").build());
            	
            	activity.sortResults(null);
            	
                sortByType="best";

            	actionSortIcon.setText(R.string.ic_sorting_matches);
            	actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            	actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            	
            	//close window
            	((LinearLayout)getView().findViewById(R.id.order_by_layout)).setVisibility(View.GONE);
            }
        });
        
        //apply click listener to show order by date button and make associated actions
        RelativeLayout orderByDate = (RelativeLayout)view.findViewById(R.id.order_by_date);

        // Asks the host to sort by "date" but stores "newest", which is the name the toggle
        // handler tests for.
        orderByDate.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {

            	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      			//tracker instance
                t.send(new HitBuilders.EventBuilder().setCategory("SearchResultsUI").setAction("sort_by_date").setLabel("sort_by_date").build());
            	
            	activity.sortResults("date");
            	
                sortByType="newest";

            	actionSortIcon.setText(R.string.ic_sorting_recent);
            	actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            	actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            	
            	//close window
            	((LinearLayout)getView().findViewById(R.id.order_by_layout)).setVisibility(View.GONE);

            }
        });
        
        //apply click listener to show order by salary button and make associated actions
        RelativeLayout orderBysalary = (RelativeLayout)view.findViewById(R.id.order_by_salary);

        // Here the same word, "salary", is both the host's sort key and the stored sortByType.
        orderBysalary.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {

            	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      			//tracker instance
                t.send(new HitBuilders.EventBuilder().setCategory("SearchResultsUI").setAction("sort_by_salary").setLabel("sort_by_salary").build());
            	
            	activity.sortResults("salary");
            	
                sortByType="salary";

            	actionSortIcon.setText(R.string.ic_sorting_salary);
            	actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            	actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
            	
            	//close window
            	((LinearLayout)getView().findViewById(R.id.order_by_layout)).setVisibility(View.GONE);

            }
        });
        
        //apply click listener to hide results
        RelativeLayout hideLayout = (RelativeLayout)view.findViewById(R.id.action_hide_layout);

        // Delegates entirely to the host; no state of this fragment changes.
        hideLayout.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {

            	activity.hideResults();

            }
        });

	}

	/**
	 * Init the list view for scrolling effects and clicks
	 * @param view, the fragment view running this method
	 */
	public void initListView (View view) {
		
		//get the layout to show on the right
		listView = (QuickReturnListView)view.findViewById(R.id.listResults);

		listView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
					}
				}
			);

		// Quick-return behaviour: each scroll compares the list's computed offset with the
		// mMinRawY baseline. A small move down the list hides the bar, a small move back up shows
		// it, and larger jumps only move the baseline.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {																	//bottom actions bar scrolling effects

			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {		
	          // Covers every state change, including touch scrolling, fling and idle; the next
	          // onScroll clears the flag again.
	          isLoadingMoreAds=true;
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	        	isLoadingMoreAds=false;
	          
	        	// When QuickReturnListView cannot compute its offset yet, the reading stays 0, so
	        	// rawY is 0 for that event.
	        	mScrollY = 0;
	        	int translationY = 0;

				if (listView.scrollYIsComputed()) {
					mScrollY = listView.getComputedScrollY();
				}
				
				int rawY = mScrollY;

				switch (mState) {
				case STATE_OFFSCREEN:
					// Shows the bar when the offset has dropped by 3 to 30 px since the baseline.
					// With mMinRawY 200, rawY 190 passes (190 < 198 and 190 >= 170); rawY 150
					// fails and only becomes the new baseline.
					if (rawY < mMinRawY - 2 && rawY >= mMinRawY - 30) {
						mMinRawY = rawY;
						mState = STATE_ONSCREEN;
						
						int transY = (int)mQuickReturnHeight;

						// Slides the bar from mQuickReturnHeight px below its place back to 0 in
						// 400 ms.
						anim = new TranslateAnimation(0, 0, transY, 0);
				        anim.setFillAfter(true);
				        anim.setDuration(400);
				        
				        actionsBar.startAnimation(anim);
				        // Re-enables sort, alert and share; the hide button's clickability is
				        // never changed by this listener.
				        RelativeLayout sort = (RelativeLayout)getView().findViewById(R.id.action_sort_layout);
						sort.setClickable(true);
						RelativeLayout manageAlert = (RelativeLayout)getView().findViewById(R.id.action_alert_layout);
						manageAlert.setClickable(true);
						RelativeLayout shareResults = (RelativeLayout)getView().findViewById(R.id.action_share_layout);
						shareResults.setClickable(true);
					}
					else {
						// Any other move, including further scrolling down while hidden, only
						// moves the baseline, so the thresholds always measure the change since
						// the last event.
						mMinRawY = rawY;
					}
					break;

				case STATE_ONSCREEN:
					// Hides the bar when the offset has grown by 3 to 29 px. With baseline 100,
					// rawY 110 hides it; rawY 140 is too big a jump and only resets the baseline.
					if (rawY > mMinRawY + 2 && rawY < mMinRawY + 30) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
						
						int transY = (int)mQuickReturnHeight;

						// Slides the bar down by mQuickReturnHeight px and keeps it there through
						// fillAfter.
						anim = new TranslateAnimation(0, 0, 0, transY);
				        anim.setFillAfter(true);
				        anim.setDuration(400);
				        
				        actionsBar.startAnimation(anim);
				        // A view animation does not move the views' touch areas, so the hidden bar
				        // would still take taps. Turning off clickable on sort, alert and share
				        // prevents taps on that area from firing them.
				        RelativeLayout sort = (RelativeLayout)getView().findViewById(R.id.action_sort_layout);
						sort.setClickable(false);
						RelativeLayout manageAlert = (RelativeLayout)getView().findViewById(R.id.action_alert_layout);
						manageAlert.setClickable(false);
						RelativeLayout shareResults = (RelativeLayout)getView().findViewById(R.id.action_share_layout);
						shareResults.setClickable(false);

					}
					else {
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
				default:break;
				}
	        }
		});

		// The listener is the itemClickListener field declared below.
		listView.setOnItemClickListener(itemClickListener);																		//listener applied here

	}
	
	/**
	 * Click on an element on the list view
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {							// listener on the element of the listview
		// Records a screen view, maps the clicked row to an ad index stored in currentIndex, shows
		// the ad in the detail pane and then tells the host that the list position changed.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
        	Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      			//tracker instance
            t.setScreenName("ad_preview");
            t.send(new HitBuilders.ScreenViewBuilder().build());            
            
			int index = -1;
			// For lists opened from saved jobs there is no adjustment: index stays -1, so
			// currentIndex becomes position + 1.
			boolean isSavedJob=getActivity().getIntent().getBooleanExtra("fromSavedJobs", false);
			
			// Otherwise position is reduced by one and index is position/11, or 1 when the reduced
			// position is 0. Examples: click 23 gives 22 and index 2, so currentIndex is 20; click
			// 5 gives 4 and index 0, so 4; click 1 gives 0 and index 1, so -1.
			if (!isSavedJob) {
				position--;
				index = 1;
				if (position>0) {
					index = position/11;
				}
			}
			
			setCurrentIndex(position-index);
			
			// On the normal path this reads the originally clicked row (23 in the example above),
			// because position was reduced by one; for saved jobs it reads the row after the
			// clicked one.
			ClientAdOnline ad = (ClientAdOnline) listView.getAdapter().getItem(position+1);

			// The detail pane is filled only when that fragment exists and is declared in the
			// layout; otherwise the click only updates currentIndex and notifies the host.
			DetailJobFragment frag = (DetailJobFragment) getFragmentManager().findFragmentById(R.id.frag_detail_job);	//get the details fragment
			
			if (frag != null && frag.isInLayout()) {
				frag.setFromSavedAds(false);
				frag.setAd(ad);
				
				frag.displayFirstAd(ad);
			}

            activity.notifyList(true);																/*send event to indicate this is the current position of the list*/
		}
	};
	
	
	/**
	 * Click the Manage alert button
	 */
	View.OnClickListener manageAlert = new View.OnClickListener() {
		  // When online, first resolves alert_cjid if it is still unknown, then saves the search
		  // as an alert when the value is -1 and otherwise deletes the alert with that cjid. When
		  // offline, the click is handed to the host's saveAlert.
		  public void onClick(View v) {

			  if (cjGlobal.isOnline()) {

			  // The lookup trims the keywords and the location cjid and collapses runs of
			  // whitespace to one space, as refreshAlertIcon does, so " java   dev " is looked up
			  // as "java dev".
			  if (alert_cjid==-2) {
				  
		        String search =  cjGlobal.getSearchManager().getCurrent_search().getKeywords();							//get search keywords from searchmanager
		        String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();	//get location cjid name from searchmanager
		        
		        search = search.trim().replaceAll("\\s+"," ");
		        location = location.trim().replaceAll("\\s+"," ");
		        
		        String contract_period_code = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
		        String contract_type_code = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
		        
		        alert_cjid=cjGlobal.getAlertsManager().isSavedAlertJobs(search,location,contract_period_code,contract_type_code);

			  }
			
			 	
			// Any value other than -1 is taken as the cjid of an existing alert and goes to the
			// delete branch.
			if(alert_cjid==-1){																									//the user is saving this as an in app alert
				
				Log.d(TAG, "[BUTTON] Save alert");
				
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);		      			//tracker instance
                t.send(new HitBuilders.EventBuilder().setCategory("SearchResultsUI").setAction("save_alert").setLabel("logged").build());
			    
				// The request carries the raw keywords and the typed location string, plus the
				// resolved location cjid and base name. Contract codes are added only when they
				// are non-null and non-empty.
				ComSaveAlert datas = new ComSaveAlert(cjGlobal);		    														//create a new communication task (save alert)
				datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
	    		datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
	    		datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
	    		datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());

		        if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code()!=null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals(""))
		        	datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
		        if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code()!=null &&  !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals(""))
		        	datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
				
				// Passing false means that saving from this button does not rerun the search
				// afterwards.
				SaveAlertTask saveAlertTask = new SaveAlertTask(false);									//launch the save alert task
				saveAlertTask.execute(new ComSaveAlert[]{datas});
			}																														
            else {																													//delete the in app alert
                Log.d(TAG, "[BUTTON] Delete alert");
			    
				// The server request names the alert by its cjid, sent as a string.
				ComDeleteAlert datas = new ComDeleteAlert(cjGlobal);
				datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));
				
				String search =  cjGlobal.getSearchManager().getCurrent_search().getKeywords().toLowerCase();
				String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();
				
				// The local key for the alerts manager joins the lower-cased keywords, the
				// location cjid, the period code and the type code with "__", writing "null" for a
				// missing code. For example, "Java Dev", L1, P and no type give "java
				// dev__L1__P__null".
				String hashkey = search+"__"+location;
				
		        if (cjGlobal.getSearchManager().getCurrent_search().getContract_period_code()!=null && !cjGlobal.getSearchManager().getCurrent_search().getContract_period_code().equals(""))
		        	hashkey+="__"+cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
		        else
		        	hashkey+="__null";
		        	
		        if (cjGlobal.getSearchManager().getCurrent_search().getContract_type_code()!=null &&  !cjGlobal.getSearchManager().getCurrent_search().getContract_type_code().equals(""))
		        	hashkey+="__"+cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
		        else
		        	hashkey+="__null";
				
				
				// The task gets the local key so it can remove the alert from the manager after
				// the server confirms; the request object is sent in the background.
				new DeleteAlertTask(hashkey).execute(new ComDeleteAlert[]{datas});
				
			}
			

			  }
			  else{
				  ((JobResultsTablet) getActivity()).saveAlert();
			  }
		  }
		};

	/**
	 * Refresh the alert icon and text: orange if the search is saved as an alert, grey if it is not.
	 * Loads the alerts first if they are not loaded yet.
	 */
    public void refreshAlertIcon() {

		// Loading happens only when the manager reports not loaded, so later refreshes reuse the
		// alerts already in memory.
		if (!cjGlobal.getAlertsManager().isLoaded()) {

            //load the alerts synchronously
            cjGlobal.getAlertsManager().loadSynch();

    	}
		

        Log.d(TAG, "[ALERTS MANAGER] is logged? : "+cjGlobal.getAlertsManager().isLoaded());
        
        String search =  cjGlobal.getSearchManager().getCurrent_search().getKeywords();							//get search keywords from searchmanager
        String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();	//get location cjid name from searchmanager
        
        search = search.trim().replaceAll("\\s+"," ");
        location = location.trim().replaceAll("\\s+"," ");
        
        String contract_period_code = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
        String contract_type_code = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
        
        // A refresh also overwrites alert_cjid, so a later alert click uses this result instead of
        // doing its own lookup, unless the result is -2.
        alert_cjid=cjGlobal.getAlertsManager().isSavedAlertJobs(search,location,contract_period_code,contract_type_code);
        
        // The fields are null if this runs before initActionBar; they are then read from the
        // fragment's current view, which must already exist.
        if (actionAlertIcon==null) {
                
        	actionAlertIcon = (TextView)getView().findViewById(R.id.action_alert_font);
        	actionAlertText = (TextView)getView().findViewById(R.id.alert_text);
        }

        // Any negative result shows the grey "save as alert" text. A saved alert shows orange,
        // with the confirmation string lower-cased and then given a capital first letter.
        if (alert_cjid<0) {
        	actionAlertIcon.setTextColor(getActivity().getResources().getColor(R.color.COLOR_GRAY_BORDER));												//change alert icon color for grey
        	actionAlertText.setTextColor(getActivity().getResources().getColor(R.color.COLOR_GRAY_BORDER));
			actionAlertText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
        }
        else {
        	actionAlertIcon.setTextColor(getActivity().getResources().getColor(R.color.COLOR_ORANGE));													//change alert icon color for orange
			actionAlertText.setTextColor(getActivity().getResources().getColor(R.color.COLOR_ORANGE));
			actionAlertText.setText(StringUtils.ucFirst(getActivity().getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
        }

    }
    
    /**
     * Save the alert, calling the communication paramaters to save it
     * @param params the saved alert parameters
     */
    public void saveAlert (ComSaveAlert params) {
        // Entry point for the host to save parameters it has already prepared; like the
        // in-fragment save, it does not rerun the search afterwards.
        SaveAlertTask saveAlertTask = new SaveAlertTask(false);
        
        saveAlertTask.execute(new ComSaveAlert[]{params});
    }
    

	public QuickReturnListView getListView() {
		return listView;
	}

	public void setListView(QuickReturnListView listView) {
		this.listView = listView;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * Written by itemClickListener on each list click, and open to callers through this setter.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
    
    /**
     * The task for deleting the alert (Async)
     */
    protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {
    	
    	/**
    	 * Holds the alerts-manager key built by manageAlert, not the plain keywords.
    	 */
    	String search="";
    	
    	/**
    	 * Constructor
    	 */
    	public DeleteAlertTask(String search) { 
    		
    		this.search=search;
    	}

        @Override 
        protected void onPreExecute() {
            try {
                // The dialog belongs to the host; any exception from showing it is swallowed so
                // the request still runs.
                activity.waitingDialog.show();
            }
            catch (Exception e) {}
        }

        @Override 
        protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			// Runs off the UI thread and returns the same request object, so onPostExecute can
			// parse the result on the UI thread.
			params[0].sendRequest(activity);
            return params[0];
        }

        @Override 
        protected void onPostExecute(ComDeleteAlert datas) {
            try {
                activity.waitingDialog.dismiss();
            }
            catch (Exception e) {}
            
            try {
            
	            // readResponse throws the typed exceptions caught below; the local state changes
	            // only when it returns normally.
	            datas.readResponse();
	            
	            // -1 marks the search as unsaved, so the next alert click goes straight to the
	            // save branch without a lookup.
	            alert_cjid=-1;
	
	            cjGlobal.getAlertsManager().removeAlert(search);
	            
	            actionAlertIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
	            actionAlertText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
	            actionAlertText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);

            } catch (UpgradeMandatoryException e) {
				
				
			} catch (NetworkErrorException e) {
				
			    // A network failure opens the ConnectionProblemTablet screen; the alert state and
			    // the icon stay as they were.
			    Intent i = new Intent(activity, ConnectionProblemTablet.class);
			    startActivity(i);

			} catch (AndroidException e) {
				
				// Other AndroidException failures show a service-unavailable dialog without
				// changing the alert state.
				activity.displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
        }
    }
    
    /**
     * The task for saving the alert (Async)
     */
    public class SaveAlertTask extends AsyncTask<ComSaveAlert, Void, ComSaveAlert> {
    	
    	private boolean launchSearch;																			//indicates if a search should be executed after the validation of the alert
    	
    	/**
    	 * Constructor
    	 * @param launchSearch
    	 */
    	public SaveAlertTask(boolean launchSearch) {
    		this.launchSearch=launchSearch;
    	}

        @Override 
        protected void onPreExecute() {
            try {
                activity.waitingDialog.show();
            }
            catch (Exception e) {}
        }

        @Override 
        protected ComSaveAlert doInBackground(ComSaveAlert... params) {
			// As in DeleteAlertTask: the request goes out in the background and the same object
			// comes back for parsing.
			params[0].sendRequest(activity);
            return params[0];
        }

        @Override 
        protected void onPostExecute(ComSaveAlert datas) {
            try {
                activity.waitingDialog.dismiss();
            }
            catch (Exception e) {}
            
            try {
            
				// On success the alerts are reloaded so the manager includes the new one, and the
				// server's cjid is stored so that the next alert click deletes it.
				datas.readResponse();
				
	            cjGlobal.getAlertsManager().load();
				
				alert_cjid = datas.getComBasicResponse().getCjid();																										//get the cjid of the current alert
				
				// The toast is centred on the screen instead of using the default position.
				Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION), Toast.LENGTH_SHORT);		//display a toast in the center of the screen
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
				
				actionAlertIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionAlertText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionAlertText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
				
			    // Only true when the task was built with true; both callers in this class pass
			    // false.
			    if (launchSearch) {
			    	activity.launchSearch();
			    }
				
			} catch (UpgradeMandatoryException e) {
				
				
			} catch (NetworkErrorException e) {
				
			    Intent i = new Intent(activity, ConnectionProblemTablet.class);
			    startActivity(i);

			} catch (AlertAlreadyExistsException e) {																																								//the search is already saved as alert
				// When the server says the search is already an alert, a toast reports it and
				// alert_cjid and the icon are left unchanged; the search still reruns if that was
				// requested.
				Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.SEARCH_RESULTS_ALERT_ALREADY_SAVED), Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
				 
			    if (launchSearch) {
			    	activity.launchSearch();
			    }
				 
			} catch (AndroidException e) {
				
				// Any other AndroidException shows the service-unavailable dialog and skips
				// launching the search.
				activity.displayDialog(activity, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
			}
        }
	}
}
