/*
 * Tracks the state of one paged user search for subclasses to drive: loading, loaded and error
 * flags, an error and upgrade code, and a limit/offset window. A caller runs startSearch before
 * each request, and runs searchMoreUsers before it to page forward. The subclass then reports the
 * outcome through checkUpgrades, handleERROR or handleOK, which set the flags that isLoading,
 * isLoaded and errorOccurred expose.
 */
package com.jalvelia.android.common.search;

import android.os.AsyncTask;
import android.util.Log;

public class CommonSearchManager {
	
	private static final String TAG = "CommonSearchManager";
	
	/**
	 * Cancelled by stopCurrentSearch; nothing in this class assigns it, so it stays null unless a
	 * subclass sets it.
	 */
	protected SearchUsersAsync currentSearch;	
		
	protected boolean is_loading = false;
	protected boolean is_loaded = false;
	protected boolean errorOccurred = false;		
	protected String errorField = "";
	protected String upgradeField = "";
	
	/**
	 * limit is the page size and offset is the index of the first item; startSearch resets both
	 * from lookup_delta when not paging.
	 */
	protected int lookup_limit = 5;
	protected int lookup_offset = 0;
	protected int lookup_delta = 25;
	
	
	/**
	 * is_more_search marks that the next start continues from the current window, and nothing here
	 * clears it except its setter. was_more_search records that the last success came from such a
	 * paged search.
	 */
	protected boolean is_more_search = false;
	protected boolean was_more_search = false;
	
	public CommonSearchManager(int lookup_delta) {
		super();
		this.lookup_delta = lookup_delta;
	}

	
	public void startSearch() {
		setIs_loading(true);
		setIs_loaded(false);
		setErrorOccurred(false);
		setErrorField("");		
		was_more_search = false;
		// Example with delta 25: a normal start gives limit 25 and offset 0, while a paged start
		// keeps the window set by searchMoreUsers.
		if(!is_more_search) {
			lookup_limit = lookup_delta;		
			lookup_offset = 0;
		}
	}	
	
	public void searchMoreUsers() {
		// Advances past the current page: limit 25 and offset 0 give offset 25, then 50 on the
		// next call, each with limit 25.
		lookup_offset = lookup_limit + lookup_offset;
		lookup_limit = lookup_delta;
		Log.d(TAG, "[SEARCH_MANAGER] offset : " + lookup_offset);
		is_more_search = true;
	}
	
	
	public void stopCurrentSearch() {
		Log.w(TAG, "[SEARCH_MANAGER] Current search Stopped");
		if(currentSearch != null) {
			currentSearch.cancel(true);
		}
		setIs_loading(false);
		setIs_loaded(false);
	}
	
	/**
	 * Returns true only for a mandatory upgrade, which also marks the search as failed with
	 * FORCE_UPDATE. A recommended upgrade only records RECOMMENDED_UPDATE, and any other code
	 * leaves the upgrade field empty and returns false.
	 */
	protected boolean checkUpgrades(String upgradeCode) {
		boolean retVal = false;
		try {
			setUpgradeField("");
			if(upgradeCode.equals("UPGRADE_MANDATORY")) {
				Log.e(TAG, "Upgrade is mandatory");
				retVal = true;
				setErrorField("FORCE_UPDATE");
				setUpgradeField("FORCE_UPDATE");
				setErrorOccurred(true);
				setIs_loaded(false);
				setIs_loading(false);							
			}
			else if (upgradeCode.equals("UPGRADE_RECOMMENDED")){
				Log.w(TAG, "Upgrade is recommended");
				setUpgradeField("RECOMMENDED_UPDATE");
			}
		}
		catch (Exception e) {
			retVal = false;
			setErrorField("INTERNAL_ERROR");
			setErrorOccurred(true);
			setIs_loaded(false);
			setIs_loading(false);			
		}
				
		return retVal;	
	}
	
	protected void handleERROR() {
		setErrorField("INTERNAL_ERROR");
		setErrorOccurred(true);
		setIs_loaded(false);
		setIs_loading(false);		
	}
	
	/**
	 * Runs the hook for the search kind first, then clears the error and marks the search loaded.
	 */
	protected void handleOK(Class<?> datas) {		
		if(is_more_search) {
			Log.d(TAG, "[SEARCH_MANAGER] This is a MORE Search");
			handleOKMoreSearch();
			System.gc();
		}
		else {
			Log.d(TAG, "[SEARCH_MANAGER] This is a NORMAL Search");
			handleOKNormalSearch();
			System.gc();
		}
		setErrorField("");
		setErrorOccurred(false);
		setIs_loaded(true);
		setIs_loading(false);			
	}
	
	/**
	 * Sets was_more_search; an override that skips the super call leaves it false.
	 */
	protected void handleOKMoreSearch() {
		was_more_search = true;
	}
	
	protected void handleOKNormalSearch() {		
	}

	protected abstract class SearchUsersAsync extends AsyncTask<Class<?>, Void, Class<?>> {	
		
	}
	
	public boolean isLoading() {
		return is_loading;
	}

	protected void setIs_loading(boolean is_loading) {
		this.is_loading = is_loading;
	}

	public boolean isLoaded() {
		return is_loaded;
	}

	protected void setIs_loaded(boolean is_loaded) {
		this.is_loaded = is_loaded;
	}

	public boolean errorOccurred() {
		return errorOccurred;
	}

	protected void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	public String getErrorField() {
		return errorField;
	}

	protected void setErrorField(String errorField) {
		this.errorField = errorField;
	}

	public int getLookup_limit() {
		return lookup_limit;
	}

	protected void setLookup_limit(int lookup_limit) {
		this.lookup_limit = lookup_limit;
	}

	public int getLookup_offset() {
		return lookup_offset;
	}

	protected void setLookup_offset(int lookup_offset) {
		this.lookup_offset = lookup_offset;
	}

	public boolean isIs_more_search() {
		return is_more_search;
	}

	protected void setIs_more_search(boolean is_more_search) {
		this.is_more_search = is_more_search;
	}
	
	public boolean was_more_search() {
		return was_more_search;
	}

	protected void setWas_more_search(boolean was_more_search) {
		this.was_more_search = was_more_search;
	}

	public String getUpgradeField() {
		return upgradeField;
	}

	protected void setUpgradeField(String upgradeField) {
		this.upgradeField = upgradeField;
	}
	
}
