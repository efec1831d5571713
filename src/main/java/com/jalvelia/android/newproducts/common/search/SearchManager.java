/*
 * Builds ad search requests from the held Search criteria, runs them, and keeps the returned
 * result sets plus load and error flags for callers to poll. startSearch copies the criteria and
 * filters into a ComSearchAds and picks the paging offset and limit from is_more_search and the
 * remembered counts. It then hands the request to searchTask, which sends it, reads the reply and
 * routes to handleOK or handleERROR. handleOK either appends a page to the held ads or replaces
 * them, sets result_status, and wraps photo URLs through setCurrent_results. Callers set flags
 * before startSearch: searchMoreUsers asks for the next page, and keepLookupLimit reloads the same
 * number of ads.
 */
package com.jalvelia.android.newproducts.common.search;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvelia.android.newproducts.common.comobjects.ComSearchAds;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientResultSetSearchAds;
import com.jalvelia.android.newproducts.common.models.SimplePhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * A search moves from is_loading to either is_loaded or errorOccurred, and every outcome path
 * clears is_loading so that the next startSearch is allowed to run.
 */
public class SearchManager {

	private static final String TAG = "SearchManager";

	/**
	 * Page size of each more-request and the step added to lookup_limit_memory; it is static and
	 * not final, so a change reaches every instance.
	 */
	private static int LOOKUP_DELTA = 10;

	// Meet Me Global
	private NPGlobal npGlobal;

	// User Preferences
	private UserPreferences user_preferences;

	// For search
	private boolean is_loading = false;
	/**
	 * True only after handleOK has stored a response; reset by every error path,
	 * stopCurrentSearch, resetSearch and clearMemory.
	 */
	private boolean is_loaded = false;
	private boolean errorOccurred = false;
	private boolean isAmbigousSearch = false;
	/**
	 * Holds "", "FORCE_UPDATE", "NO_INTERNET", "DATABASE_MAINTENANCE" or "INTERNAL_ERROR";
	 * startSearch and handleOK set it back to "".
	 */
	private String errorField = "";
	private Search current_search = null;
	/**
	 * All ads held so far, including appended more-pages; a more-search reads its size as the next
	 * offset.
	 */
	private ClientResultSetSearchAds current_results;
	/**
	 * The set that current_results held when the last startSearch began.
	 */
	private ClientResultSetSearchAds previous_results;
	/**
	 * Only what the last response brought: the new page after a more-search, the whole response
	 * after a normal one.
	 */
	private ClientResultSetSearchAds new_results;
	/**
	 * lookup_limit is what getLookup_limit reports; the limit actually sent is taken from
	 * LOOKUP_DELTA or lookup_limit_memory.
	 */
	private int lookup_limit = 10;
	/**
	 * Running total of ads asked for by a fresh search plus its more-pages; a kept-limit refresh
	 * sends this number.
	 */
	private int lookup_limit_memory = 10;

	private boolean auto_expand_map = false;
	/**
	 * is_more_search is a request for the next startSearch; was_more_search records what the last
	 * one actually did.
	 */
	private boolean is_more_search = false;
	private boolean was_more_search = false;

	private Location currentLocation = new Location(LocationManager.GPS_PROVIDER);

	public String result_status;

	// AsyncTask
	Context currentContext = null;
	private SearchUsersAsync currentSearch;
	/**
	 * One-shot flag set by keepLookupLimit and cleared by the next fresh search that honours it.
	 */
	private boolean keepLookupLimit;

	// Constructor
	public SearchManager(NPGlobal meetMeGlobal, String local_settings, UserPreferences user_pref) {
		this.npGlobal = meetMeGlobal;
		this.current_results = new ClientResultSetSearchAds();

		this.user_preferences = user_pref;

		this.lookup_limit = LOOKUP_DELTA;
		Log.d(TAG, "[SEARCH_MANAGER] lookup_limit : " + lookup_limit);
		this.current_search = new Search();

	}

	public void startSearch() {
		startSearch(null);
	}

	public void startSearch(Context c) {
		// Calls made while a load is running do nothing, so a second request cannot overwrite the
		// shared result and flag fields mid-flight.
		if (!is_loading) {
			setIs_loading(true);
			setIs_loaded(false);
			setErrorOccurred(false);
			setErrorField("");

			if (this.current_results == null) {
				this.current_results = new ClientResultSetSearchAds();
			}
			// Saved before the request so the caller can still reach the set shown before this
			// search once handleOK replaces current_results.
			this.previous_results = this.current_results;
			ComSearchAds datas = new ComSearchAds(this.npGlobal);

			datas.getComBasicParameters().setSearch(this.current_search.getKeywords());
			datas.getComBasicParameters().setLocation_string(this.current_search.getLocation_string());

			if (current_search.getForced_location_cjid() != null) {
				datas.getComBasicParameters().setForced_location_cjid(current_search.getForced_location_cjid());
			}

			// getCountry_code must be non-null here, or toUpperCase throws before any request is
			// sent.
			datas.getComBasicParameters().setCountry_code(this.current_search.getCountry_code().toUpperCase());
			datas.getComBasicParameters().setLanguage_code(this.current_search.getLanguage_code());

			// A user country, when present, overrides the search country code set above, and both
			// are upper-cased.
			if (this.current_search.getUser_country_code() != null) {
				datas.getComBasicParameters().setUser_country_code(this.current_search.getUser_country_code().toUpperCase());
				datas.getComBasicParameters().setCountry_code(this.current_search.getUser_country_code().toUpperCase());
			}

			datas.getComBasicParameters().setAndroid_locale_code(this.current_search.getLocale_code());
			datas.getComBasicParameters().setDevice_locale_code(this.current_search.getDevice_locale_code());

			if (this.current_search.getOrder_by() != null) {
				datas.getComBasicParameters().setOrder_by(this.current_search.getOrder_by());
			}

			if (this.current_search.getRent_buy_code() != null) {
				datas.getComBasicParameters().setRent_buy_code(this.current_search.getRent_buy_code());
			}

			datas.getComBasicParameters().setNeed_facets(true);

			addFilters(datas);

			// Without held ads there is no offset to continue from, so a requested more-search
			// falls back to a fresh search.
			if (getCurrent_results().getClientAds() == null) {
				is_more_search = false;
			}

			// Example: with 20 ads held, the request asks for offset 20 and limit 10, and
			// lookup_limit_memory grows from 20 to 30.
			if (is_more_search) {

				Log.d(TAG,"[SEARCH_MANAGER] MORE_SEARCH Adding Max-User Step of " + LOOKUP_DELTA + "user, offset is " + getCurrent_results().getClientAds().size());

				datas.getComBasicParameters().setLimit(LOOKUP_DELTA);
				datas.getComBasicParameters().setOffset(getCurrent_results().getClientAds().size());
				setLookup_limit(LOOKUP_DELTA);
				lookup_limit_memory += LOOKUP_DELTA;

				was_more_search = true;
			} else {
				// A fresh search starts from the first ad, so no offset is sent.
				datas.getComBasicParameters().setOffset(null);
				was_more_search = false;
				if (!keepLookupLimit) {
					setLookup_limit(LOOKUP_DELTA);
					lookup_limit_memory = LOOKUP_DELTA;
					datas.getComBasicParameters().setLimit(getLookup_limit());
				} else {
					// Example: after a fresh search and two more-pages, lookup_limit_memory is 30,
					// so the refresh asks for 30 ads from the start.
					datas.getComBasicParameters().setLimit(lookup_limit_memory);
					keepLookupLimit = false;
				}
			}

			// A more-page sends LOOKUP_DELTA. A fresh search sends lookup_limit_memory, which the
			// branches above set to LOOKUP_DELTA or keep as the remembered count.
			datas.getComBasicParameters().setLimit(was_more_search ? LOOKUP_DELTA : lookup_limit_memory);

			// Runs on the calling thread, so by the time startSearch returns the result or error
			// flags are already set.
			searchTask(datas);

		}
	}

	/**
	 * Only non-null criteria are copied; a null leaves that parameter as ComSearchAds created it,
	 * so the search is not narrowed by it.
	 */
	public void addFilters(ComSearchAds datas) {
		if (this.current_search.getMinprice() != null) {
			datas.getComBasicParameters().setMinprice(this.current_search.getMinprice());
		}
		if (this.current_search.getMaxprice() != null) {
			datas.getComBasicParameters().setMaxprice(this.current_search.getMaxprice());
		}
		if (this.current_search.getColor() != null) {
			datas.getComBasicParameters().setColor(this.current_search.getColor());
		}
		if (this.current_search.getYear() != null) {
			datas.getComBasicParameters().setYear(this.current_search.getYear());
		}
		if (this.current_search.getMinYear() != null) {
			datas.getComBasicParameters().setMinYear(this.current_search.getMinYear());
		}
		if (this.current_search.getMaxYear() != null) {
			datas.getComBasicParameters().setMaxYear(this.current_search.getMaxYear());
		}
		if (this.current_search.getMinmileage() != null) {
			datas.getComBasicParameters().setMinmileage(this.current_search.getMinmileage());
		}
		if (this.current_search.getMaxmileage() != null) {
			datas.getComBasicParameters().setMaxmileage(this.current_search.getMaxmileage());
		}
		if (this.current_search.getMinkilometer() != null) {
			datas.getComBasicParameters().setMinkilometer(this.current_search.getMinkilometer());
		}
		if (this.current_search.getMaxkilometer() != null) {
			datas.getComBasicParameters().setMaxkilometer(this.current_search.getMaxkilometer());
		}
		if (this.current_search.getProperty_type_code() != null) {
			datas.getComBasicParameters().setProperty_type_code(this.current_search.getProperty_type_code());
		}
		if (this.current_search.getProperty_sub_type_code() != null) {
			datas.getComBasicParameters().setProperty_sub_type_code(this.current_search.getProperty_sub_type_code());
		}
		if (this.current_search.getMintotalrooms() != null) {
			datas.getComBasicParameters().setMintotalrooms(this.current_search.getMintotalrooms());
		}
		if (this.current_search.getMaxtotalrooms() != null) {
			datas.getComBasicParameters().setMaxtotalrooms(this.current_search.getMaxtotalrooms());
		}
		if (this.current_search.getMinbedrooms() != null) {
			datas.getComBasicParameters().setMinbedrooms(this.current_search.getMinbedrooms());
		}
		if (this.current_search.getMaxbedrooms() != null) {
			datas.getComBasicParameters().setMaxbedrooms(this.current_search.getMaxbedrooms());
		}
		if (this.current_search.getMinbathrooms() != null) {
			datas.getComBasicParameters().setMinbathrooms(this.current_search.getMinbathrooms());
		}
		if (this.current_search.getMaxbathrooms() != null) {
			datas.getComBasicParameters().setMaxbathrooms(this.current_search.getMaxbathrooms());
		}
		if (this.current_search.getContract_period_code() != null) {
			datas.getComBasicParameters().setContract_period_code(this.current_search.getContract_period_code());
		}
		if (this.current_search.getContract_type_code() != null) {
			datas.getComBasicParameters().setContract_type_code(this.current_search.getContract_type_code());
		}
	}

	/**
	 * The flags are set before startSearch, and is_more_search is cleared only by a successful
	 * handleOK. If the call is skipped while loading or the request fails, the flag stays set and
	 * the next startSearch pages again.
	 */
	public void searchMoreUsers() {
		is_more_search = true;
		auto_expand_map = true;
		startSearch();
	}

	/**
	 * startSearch takes its limits from LOOKUP_DELTA and lookup_limit_memory, so this changes only
	 * what getLookup_limit reports.
	 */
	public void resetLimit() {
		setLookup_limit(LOOKUP_DELTA);
	}

	/**
	 * Any exception while reading the held results, such as a null result list, falls back to
	 * LOOKUP_DELTA. The flag makes the next fresh search send lookup_limit_memory instead of
	 * resetting it.
	 */
	public void keepLookupLimit() {

		try {
			setLookup_limit(this.getCurrent_results().getResults().size());
		} catch (Exception e) {
			setLookup_limit(LOOKUP_DELTA);
		}

		keepLookupLimit = true;
	}

	/**
	 * Clearing is_loading here lets startSearch run again even if the cancelled task never reports
	 * back.
	 */
	public void stopCurrentSearch() {
		Log.w(TAG, "[SEARCH_MANAGER] Current search Stopped");
		if (currentSearch != null) {
			this.currentSearch.cancel(true);
		}
		setIs_loading(false);
		setIs_loaded(false);
	}

	/**
	 * failed starts true, so any path that neither reaches handleOK nor clears it ends in
	 * handleERROR.
	 */
	private void searchTask(ComSearchAds searchParams) {
		boolean failed = true;
		searchParams.sendRequest(currentContext);

		try {
			searchParams.readResponse();
			// A 426 reply throws nothing, so errorField is still the "" set by startSearch, and
			// handleERROR turns it into "INTERNAL_ERROR".
			if (searchParams.getResponseCode() == 426) {
				failed = true;
			} else {
				handleOK(searchParams);
				failed = false;
			}
		} catch (UpgradeMandatoryException e) {
			Log.e(TAG, "Upgrade is mandatory");
			setErrorField("FORCE_UPDATE");
			setErrorOccurred(true);
			setIs_loaded(false);
			setIs_loading(false);
		} catch (NetworkErrorException e) {
			Log.e(TAG, "NetworkErrorException");
			e.execute();
			setErrorField("NO_INTERNET");
			setErrorOccurred(true);
			setIs_loaded(false);
			setIs_loading(false);
		} catch (DatabaseMaintenanceException e) {
			e.execute();
			setErrorField("DATABASE_MAINTENANCE");
			setErrorOccurred(true);
			setIs_loaded(false);
			setIs_loading(false);
		} catch (AndroidException e) {
			e.execute();
			setErrorField("INTERNAL_ERROR");
			setErrorOccurred(true);
			setIs_loaded(false);
			setIs_loading(false);
		}

		// A recommended upgrade is only logged and does not change the outcome.
		if (searchParams.isIs_upgrade_recommended()) {
			Log.w(TAG, "Upgrade is recommended");

		}
		if (failed) {

			handleERROR(searchParams);
		}

	}

	/**
	 * Asynchronous form of searchTask: the request is sent on a worker thread, and the response is
	 * read and routed on the UI thread in onPostExecute. It does not check for 426 and has no
	 * separate DatabaseMaintenanceException branch.
	 */
	private class SearchUsersAsync extends AsyncTask<ComSearchAds, Void, ComSearchAds> {
		@Override
		protected ComSearchAds doInBackground(ComSearchAds... params) {
			// The worker thread is renamed to this class's name plus "-SearchManager", and that
			// name shows in thread listings.
			Thread.currentThread().setName(
					this.getClass().getName().toString() + "-" + "SearchManager");

			// Lancer Request
			params[0].sendRequest(currentContext);
			return params[0];
		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * failed follows the same pattern as in searchTask, so an exception leaves it true and
		 * reaches handleERROR.
		 */
		@Override
		protected void onPostExecute(ComSearchAds searchDatas) {
			boolean failed = true;
			try {
				searchDatas.readResponse();
				handleOK(searchDatas);
				failed = false;
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				setErrorField("FORCE_UPDATE");
				setErrorOccurred(true);
				setIs_loaded(false);
				setIs_loading(false);
			} catch (NetworkErrorException e) {
				Log.e(TAG, "NetworkErrorException");
				e.execute();
				setErrorField("NO_INTERNET");
				setErrorOccurred(true);
				setIs_loaded(false);
				setIs_loading(false);
			} catch (AndroidException e) {
				e.execute();
				setErrorField("INTERNAL_ERROR");
				setErrorOccurred(true);
				setIs_loaded(false);
				setIs_loading(false);
			}

			if (searchDatas.isIs_upgrade_recommended()) {
				Log.w(TAG, "Upgrade is recommended");

			}

			if (failed) {
				handleERROR(searchDatas);
			}
		}
	}

	/**
	 * Keeps a specific errorField set by a catch and fills in "INTERNAL_ERROR" only when none was
	 * set.
	 */
	private void handleERROR(ComSearchAds searchDatas) {
		if (getErrorField() == null || getErrorField().equals("")) {
			setErrorField("INTERNAL_ERROR");
		}

		setErrorOccurred(true);
		setIs_loaded(false);
		setIs_loading(false);
	}

	/**
	 * Both branches end by clearing the error fields and marking the search loaded, which is the
	 * only place is_loaded becomes true.
	 */
	private void handleOK(ComSearchAds searchUsersData) {

		if (is_more_search) {
			Log.d(TAG, "[SEARCH_MANAGER] This is a MORE Search");

			// New ads are appended to a copy of the held list. For example, 10 held plus 10
			// returned gives 20.
			List<ClientAdOnline> oldResults = getCurrent_results().getClientAds() == null ? null : new ArrayList<ClientAdOnline>(getCurrent_results().getClientAds());

			if (oldResults == null) {
				oldResults = new ArrayList<ClientAdOnline>();
			}

			// The response must carry a non-null ad list, or this loop throws and the search is
			// left loading.
			List<ClientAdOnline> results = searchUsersData.getComBasicResponse().getResponse().getClientAds();
			for (ClientAdOnline currentResult : results) {
				oldResults.add(currentResult);
			}

			Log.d(TAG, "[SEARCH_MANAGER] Search is now " + oldResults.size() + " big.");

			this.setResult_status("OK");
			is_more_search = false;
			auto_expand_map = false;

			// newResults holds only the new page. current_results becomes the response object,
			// with its ad list swapped for the merged list, so response fields such as facets
			// follow the latest page.
			ClientResultSetSearchAds newResults = new ClientResultSetSearchAds();

			newResults.setClientAds(searchUsersData.getComBasicResponse().getResponse().getClientAds());
			// setCurrent_results wraps photos only for the new page before the swap; held ads keep
			// the photo objects they were given earlier.
			setCurrent_results(searchUsersData.getComBasicResponse().getResponse());
			getCurrent_results().setClientAds(oldResults);

			setNew_results(newResults);

			System.gc();

		} else {
			Log.d(TAG, "This is a NORMAL Search");

			// getResult_status must be non-null here. Any value other than the three named ones is
			// stored as "OK".
			if (searchUsersData.getComBasicResponse().getResponse().getResult_status().equals("AMBIGUOUS_LOCATION")) {
				this.setResult_status("AMBIGUOUS_LOCATION");
			} else if (searchUsersData.getComBasicResponse().getResponse().getResult_status().equals("NO_RESULTS_FOUND")) {
				this.setResult_status("NO_RESULTS_FOUND");
			} else if (searchUsersData.getComBasicResponse().getResponse().getResult_status().equals("LOCATION_NOT_FOUND")) {
				this.setResult_status("LOCATION_NOT_FOUND");
			} else {
				this.setResult_status("OK");
			}

			// Replaced again on the next line; setCurrent_results stores the response object
			// itself.
			current_results = new ClientResultSetSearchAds();

			setCurrent_results(searchUsersData.getComBasicResponse().getResponse());
			// After a normal search, new_results and current_results are the same object.
			setNew_results(searchUsersData.getComBasicResponse().getResponse());

			System.gc();
		}

		// A success erases any earlier error, so callers see errorOccurred false once is_loaded is
		// true.
		setErrorField("");
		setErrorOccurred(false);
		setIs_loaded(true);
		setIs_loading(false);

	}

	/**
	 * Leaves lookup_limit_memory, keepLookupLimit, is_more_search and errorField as they are, so a
	 * pending more or kept-limit flag still affects the next startSearch.
	 */
	public void resetSearch() {
		setIs_loaded(false);
		setIs_loading(false);
		setAmbigousSearch(false);
		this.current_results = new ClientResultSetSearchAds();

		this.lookup_limit = LOOKUP_DELTA;

		Log.d(TAG, "[SEARCH_MANAGER] lookup_limit : " + lookup_limit);

		this.current_search = new Search();
	}

	/**
	 * Photo release runs inside try, so a failure there is logged and the result list is still
	 * dropped below.
	 */
	public void clearMemory(NPGlobal meetMeGLobal) {
		Log.d(TAG, "[SEARCH_MANAGER] Clear memory, Is Loaded ? " + is_loaded);
		setIs_loaded(false);
		setIs_loading(false);

		try {
			// Free current Search memory
			if (getCurrent_results() != null && getCurrent_results().getResults() != null) {

				clearMemoryAllPhotos(npGlobal);

			}

		} catch (Exception e) {
			Log.d(TAG, "Couldn't free photo memory of current Search because of :");
			e.printStackTrace();
		}

		Log.d(TAG, "[FREEING MEMORY] All Photos freed !");
		// getCurrent_results is called outside the try, so it must be non-null here.
		getCurrent_results().setResults(null);

		System.gc();
	}

	/**
	 * Reads the current results inside a try, logs, and asks the VM to collect garbage; an
	 * exception from the read is logged, not thrown.
	 */
	public void clearMemoryFromBigPhotos(NPGlobal meetMeGLobal, String photo_type) {
		Log.d(TAG, "[SEARCH_MANAGER] Clear memory BIG photos : Is Loaded ? " + is_loaded);

		try {
			if (getCurrent_results() != null) {
				getCurrent_results().getResults();
			}

		} catch (Exception e) {
			Log.d(TAG, "Couldn't free BIG photos memory of current Search because of :");
			e.printStackTrace();
		}

		Log.d(TAG, "[FREEING MEMORY] BIG Photo(s) freed !");

		System.gc();
	}

	/**
	 * Same steps as clearMemoryFromBigPhotos: a guarded read of the current results, a log line
	 * and a garbage collection request.
	 */
	public void clearMemoryAllPhotos(NPGlobal socialGLobal) {
		Log.d(TAG, "[SEARCH_MANAGER] Clear memory ALL photos, Is Loaded ? " + is_loaded);

		try {
			if (getCurrent_results() != null) {
				getCurrent_results().getResults();
			}

		} catch (Exception e) {
			Log.d(TAG, "Couldn't free BIG photos memory of current Search because of :");
			e.printStackTrace();
		}

		Log.d(TAG, "[FREEING MEMORY] BIG Photo(s) freed !");

		System.gc();
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public String getErrorField() {
		return errorField;
	}

	public void setErrorField(String errorField) {
		this.errorField = errorField;
	}

	public void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	public NPGlobal getMeetMeGlobal() {
		return npGlobal;
	}

	public void setMeetMeGlobal(NPGlobal some_meet_me_global) {
		this.npGlobal = some_meet_me_global;
	}

	public UserPreferences getUser_preferences() {
		return user_preferences;
	}

	public void setUser_preferences(UserPreferences user_preferences) {
		this.user_preferences = user_preferences;
	}

	public Search getCurrent_search() {
		return current_search;
	}

	public void setCurrent_search(Search current_search) {
		this.current_search = current_search;
	}

	public boolean isIs_loading() {
		return is_loading;
	}

	public void setIs_loading(boolean is_loading) {
		this.is_loading = is_loading;
	}

	public boolean isLoaded() {
		return is_loaded;
	}

	public void setIs_loaded(boolean is_loaded) {
		this.is_loaded = is_loaded;
	}

	public ClientResultSetSearchAds getCurrent_results() {
		return current_results;
	}

	/**
	 * Both the set and its ad list must be non-null. Each ad gets a new SimplePhoto from
	 * photo_url, and a big photo is built only when has_big_photo equals "1".
	 */
	public void setCurrent_results(ClientResultSetSearchAds current_results) {
		for (int i=0; i<current_results.getClientAds().size(); i++) {
			ClientAdOnline ad = current_results.getClientAds().get(i);		
			ad.setPhoto(new SimplePhoto(current_results.getClientAds().get(i).getPhoto_url()));
			if (current_results.getClientAds().get(i).getHas_big_photo()!=null){
				if (current_results.getClientAds().get(i).getHas_big_photo().equals("1")){
					current_results.getClientAds().get(i).setBig_photo(new SimplePhoto(current_results.getClientAds().get(i).getBig_photo_url()));
				}
			}
		}
		this.current_results = current_results;
	}

	public int getLookup_limit() {
		return lookup_limit;
	}

	public void setLookup_limit(int lookup_limit) {
		this.lookup_limit = lookup_limit;
	}

	public boolean isWas_more_search() {
		return was_more_search;
	}

	public void setWas_more_search(boolean was_more_search) {
		this.was_more_search = was_more_search;
	}

	public boolean isAuto_expand_map() {
		return auto_expand_map;
	}

	public void setAuto_expand_map(boolean auto_expand_map) {
		this.auto_expand_map = auto_expand_map;
	}

	/**
	 * The set held when the last startSearch began; handleOK replaces current_results, so this
	 * still points at the earlier set.
	 */
	public ClientResultSetSearchAds getPrevious_results() {
		return previous_results;
	}

	public void setPrevious_results(ClientResultSetSearchAds previous_results) {
		this.previous_results = previous_results;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public boolean isAmbigousSearch() {
		return isAmbigousSearch;
	}

	public void setAmbigousSearch(boolean isAmbigousSearch) {
		this.isAmbigousSearch = isAmbigousSearch;
	}

	/**
	 * "OK", "AMBIGUOUS_LOCATION", "NO_RESULTS_FOUND" or "LOCATION_NOT_FOUND" after a success; null
	 * before the first one.
	 */
	public String getResult_status() {
		return result_status;
	}

	public void setResult_status(String result_status) {
		this.result_status = result_status;
	}

	public boolean isIs_more_search() {
		return is_more_search;
	}

	public void setIs_more_search(boolean is_more_search) {
		this.is_more_search = is_more_search;
	}


	/**
	 * After a more-search this holds only the latest page, so a list view can add these ads rather
	 * than redraw all of current_results.
	 */
	public ClientResultSetSearchAds getNew_results() {
		return new_results;
	}

	public void setNew_results(ClientResultSetSearchAds new_results) {
		this.new_results = new_results;
	}

}
