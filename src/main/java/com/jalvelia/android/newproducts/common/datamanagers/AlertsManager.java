/*
 * Keeps the user's saved alerts in memory and answers whether a given search already has an alert.
 * load() fetches them with a ComGetAlerts request on an AsyncTask and loadSynch() does the same on
 * the calling thread; both replace the list and rebuild hashAlerts, a map from a key string made
 * of the alert's search fields to its id. The key format depends on productCode: JOBS, REALESTATE
 * or a default. The isSaved* lookups and removeAlert answer only when isLoaded is true and
 * errorHappened is false, so a load must succeed before they return anything but -1 or false.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvelia.android.newproducts.common.comobjects.ComGetAlerts;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the list of every {@link ClientUserAlert} of the user, loaded on demand
 */
public class AlertsManager {

	/**
	 * *********************************************************************************************
	 * CONSTANTS
	 * **********************************************************************************************
	 */
	private final static String TAG = "AlertsManager";

	/**
	 * *********************************************************************************************
	 * VARIABLES
	 * **********************************************************************************************
	 */
	List<ClientUserAlert> alerts = new ArrayList<ClientUserAlert>();
	/**
	 * Maps each alert's key to its alert id; when two alerts produce the same key, the one
	 * processed later overwrites the earlier id.
	 */
	HashMap<String, Integer> hashAlerts = new HashMap<String, Integer>();
	/**
	 * With isLoading and errorHappened this tracks the last load: success ends as loaded true,
	 * loading false, error false; any caught failure ends as loaded false, loading false, error
	 * true.
	 */
	private boolean isLoaded = false;
	private boolean isLoading = false;
	private boolean errorHappened = false;
	private NPGlobal npGlobal;

	/**
	 * Chooses the key format; left null by the first constructor, which selects the default
	 * two-part key of lowercased search and location id.
	 */
	private ProductCode productCode;

	/**
	 * *********************************************************************************************
	 * CONSTRUCTOR
	 * **********************************************************************************************
	 */
	public AlertsManager(NPGlobal npGlobal) {
		this.npGlobal = npGlobal;
	}

	public AlertsManager(NPGlobal npGlobal, ProductCode productCode) {
		this.npGlobal = npGlobal;
		this.productCode = productCode;
	}

	/**
	 * *********************************************************************************************
	 * FUNCTION GET (with observers handle)
	 * **********************************************************************************************
	 */
	public void load() {
		// Starts a fetch only while nothing is loaded; once loaded, reset() or setLoaded(false) is
		// needed before another fetch. The call returns at once and the flags change later, in
		// onPostExecute.
		if (!isLoaded) {
			isLoading = true;
			isLoaded = false;
			errorHappened = false;

			ComGetAlerts datas = new ComGetAlerts(npGlobal);
			// The request is sent in doInBackground, off the main thread, and its response is read
			// and applied in onPostExecute.
			new AlertListTask().execute(new ComGetAlerts[] { datas });
		}
	}

	/**
	 * Blocking variant: sends and reads on the calling thread, and reloads even when the manager
	 * is already loaded.
	 */
	public void loadSynch() {
		isLoading = true;
		isLoaded = false;
		errorHappened = false;

		Log.w(TAG, "[ALERTS_MANAGER] Loading synchronously ... !");

		ComGetAlerts datas = new ComGetAlerts(npGlobal);
		datas.sendRequest(null);
		try {
			// Failures surface here as typed exceptions; since the map is cleared only after this
			// call, a failure leaves the previous alerts and keys in place, but the lookups ignore
			// them because isLoaded becomes false.
			datas.readResponse();

			alerts = datas.getComBasicResponse().getResponse().getResults();
			Log.d(TAG, "[ALERTS_DISPLAY] Alerts retrieved Ok! count : " + alerts.size());

			// Hash map save alert
			hashAlerts.clear();
			// Rebuilds the key map from scratch, so alerts no longer returned by the server leave
			// no stale keys. Example JOBS key: search "Nurse", location_cjid 12, no period, type
			// "FT" gives "nurse__12__null__FT".
			for (int i = 0; i < alerts.size(); i++) {
				// JOBS
				if (productCode != null && productCode == ProductCode.JOBS) {
					String hash = alerts.get(i).getSearch().toLowerCase() + "__" + alerts.get(i).getLocation_cjid();
					// A null code and an empty code both write the literal "null", so the two
					// produce the same key.
					if (alerts.get(i).getContract_period_code() != null && !alerts.get(i).getContract_period_code().equals("")) {
						hash += "__" + alerts.get(i).getContract_period_code();
					} else {
						hash += "__" + "null";
					}
					if (alerts.get(i).getContract_type_code() != null && !alerts.get(i).getContract_type_code().equals("")) {
						hash += "__" + alerts.get(i).getContract_type_code();
					} else {
						hash += "__" + "null";
					}
					
					hashAlerts.put(hash, alerts.get(i).getCjid());
				}

				// REAL ESTATE
				else if (productCode != null && productCode == ProductCode.REALESTATE) {
					// Real-estate keys start with the rent/buy code instead of the search text and
					// are not lowercased: rent_buy_code "R", location 7, type "APT", no sub type
					// gives "R__7__APT__null".
					String hash = alerts.get(i).getRent_buy_code() + "__" + alerts.get(i).getLocation_cjid();
					
					if (alerts.get(i).getProperty_type_code() != null && !alerts.get(i).getProperty_type_code().equals("")) {
						hash += "__" + alerts.get(i).getProperty_type_code();
					} else {
						hash += "__" + "null";
					}
					if (alerts.get(i).getProperty_sub_type_code() != null && !alerts.get(i).getProperty_sub_type_code().equals("")) {
						hash += "__" + alerts.get(i).getProperty_sub_type_code();
					} else {
						hash += "__" + "null";
					}

					hashAlerts.put(hash, alerts.get(i).getCjid());
				}

				// DEFAULT without FILTER
				else {
					// Default key is the lowercased search and the location id, so "Chef" at
					// location 3 gives "chef__3"; isSavedAlerts builds this same format.
					hashAlerts.put(alerts.get(i).getSearch().toLowerCase() + "__" + alerts.get(i).getLocation_cjid(), alerts.get(i).getCjid());
				}
			}
			// Success flags are set only after every alert has been keyed; a typed exception from
			// readResponse skips them and lands in one of the catches below.
			isLoading = false;
			isLoaded = true;
			errorHappened = false;
		} catch (UpgradeMandatoryException e) {
			// All four catches end in the same state; only a mandatory upgrade is also logged.
			Log.e(TAG, "Upgrade is mandatory");
			isLoading = false;
			isLoaded = false;
			errorHappened = true;
		} catch (NetworkErrorException e) {
			isLoading = false;
			isLoaded = false;
			errorHappened = true;
		} catch (InvalidCredentialsException e) {
			isLoading = false;
			isLoaded = false;
			errorHappened = true;
		} catch (AndroidException e) {
			isLoading = false;
			isLoaded = false;
			errorHappened = true;
		}
	}

	/**
	 * *********************************************************************************************
	 * FUNCTION RESET
	 * **********************************************************************************************
	 */
	public void reset() {
		// Empties both collections in place and clears every flag, so the next load() fetches
		// again.
		hashAlerts.clear();
		alerts.clear();
		isLoaded = false;
		isLoading = false;
		errorHappened = false;
	}

	/**
	 * *********************************************************************************************
	 * FUNCTIONS ADD/REMOVE
	 * **********************************************************************************************
	 */
	public boolean addAlert(ClientUserAlert alert) {
		// Records a newly saved alert in hashAlerts only, using the same key format as the load
		// paths; it does not add the alert to the alerts list, does not check the manager state,
		// and returns true in every case. search must be non-null for the JOBS and default
		// formats.
		String hash;
		String search = alert.getSearch();
		// JOBS
		if (productCode != null && productCode == ProductCode.JOBS) {
			hash = search.toLowerCase() + "__" + alert.getLocation_cjid();
			if (alert.getContract_period_code() != null && !alert.getContract_period_code().equals("")) {
				hash += "__" + alert.getContract_period_code();
			} else {
				hash += "__" + "null";
			}
			if (alert.getContract_type_code() != null && !alert.getContract_type_code().equals("")) {
				hash += "__" + alert.getContract_type_code();
			} else {
				hash += "__" + "null";
			}
			hashAlerts.put(hash, alert.getCjid());
		}

		// REAL ESTATE
		else if (productCode != null && productCode == ProductCode.REALESTATE) {
			// The real-estate key does not use the search text at all.
			hash = alert.getRent_buy_code() + "__" + alert.getLocation_cjid();
			
			if (alert.getProperty_type_code() != null && !alert.getProperty_type_code().equals("")) {
				hash += "__" + alert.getProperty_type_code();
			} else {
				hash += "__" + "null";
			}
			if (alert.getProperty_sub_type_code() != null && !alert.getProperty_sub_type_code().equals("")) {
				hash += "__" + alert.getProperty_sub_type_code();
			} else {
				hash += "__" + "null";
			}
			hashAlerts.put(hash, alert.getCjid());
		}

		// DEFAULT without FILTER
		else {
			hash = search.toLowerCase() + "__" + alert.getLocation_cjid();
			hashAlerts.put(hash, alert.getCjid());
		}
		return true;
	}

	public boolean removeAlert(String hash) {
		// Removes only the map entry and leaves the alerts list unchanged. It returns true only
		// when the manager is loaded without error and the key exists, so hash must be a full key
		// in the current product's format.
		boolean returnBool = false;

		if (isLoaded && !errorHappened) {
			if (hashAlerts.get(hash) != null) {
				hashAlerts.remove(hash);
				returnBool = true;
			}
		} else {
			Log.w(TAG, "[ALERTS MANAGER] Incorrect manager state !");
		}

		return returnBool;
	}

	/**
	 * *********************************************************************************************
	 * FUNCTION isSavedAlerts
	 * return -1 if a alert is not saved
	 * or return the matching alert id
	 * **********************************************************************************************
	 */
	public int isSavedAlerts(String search, String cjid) {
		// Returns the matching alert id or -1. The key is built in the two-part default format,
		// and the hashAlerts null check covers a map replaced through setHashAlerts(null).
		int returnINT = -1;

		if (isLoaded && !errorHappened && hashAlerts != null) {
			Log.d(TAG, "[ALERTS_MANAGER] search : " + search.toLowerCase() + "__" + cjid);
			if (hashAlerts.get(search.toLowerCase() + "__" + cjid) != null) {
				returnINT = hashAlerts.get(search.toLowerCase() + "__" + cjid);
			}
		} else {
			Log.w(TAG, "[ALERTS_MANAGER] Incorrect manager state !");
		}
		return returnINT;
	}
	
	/**
	 * *********************************************************************************************
	 * FUNCTION isSavedAlertJobs
	 * return -1 if a alert is not saved
	 * or return the matching alert id
	 * **********************************************************************************************
	 */
	public int isSavedAlertJobs(String search, String cjid, String contract_period, String contract_type) {
		int returnINT = -1;

		if (isLoaded && !errorHappened && hashAlerts != null) {

			// Must mirror the JOBS key built during load: lowercased search, location id, then
			// period and type, each written as "null" when it is empty or null.
			String newSearch = search.toLowerCase() + "__" + cjid;
			
			// Add contract_period
			if (contract_period != null && !contract_period.equals("")) {
				newSearch += "__" + contract_period;
			} else {
				newSearch += "__" + "null";
			}
			
			// Add contract_type
			if (contract_type != null && !contract_type.equals("")) {
				newSearch += "__" + contract_type;
			} else {
				newSearch += "__" + "null";
			}
			Log.d(TAG, "[ALERTS_MANAGER] search : " + newSearch);
			if (hashAlerts.get(newSearch) != null) {
				returnINT = hashAlerts.get(newSearch);
			}
		} else {
			Log.w(TAG, "[ALERTS_MANAGER] Incorrect manager state !");
		}
		return returnINT;
	}
	
	/**
	 * *********************************************************************************************
	 * FUNCTION isSavedAlertRealEstate
	 * return -1 if a alert is not saved
	 * or return the matching alert id
	 * **********************************************************************************************
	 */
	public int isSavedAlertRealEstate(String search, String cjid, String estate_code, String realestate_sub_code) {
		int returnINT = -1;

		if (isLoaded && !errorHappened && hashAlerts != null) {

			// search is used as-is, not lowercased, because it fills the rent/buy segment, which
			// the load path also keeps in its original case.
			String newSearch = search + "__" + cjid;
			
			// Add estate code
			if (estate_code != null && !estate_code.equals("")) {
				newSearch += "__" + estate_code;
			} else {
				newSearch += "__" + "null";
			}
			
			// Add estate sub code
			if (realestate_sub_code != null && !realestate_sub_code.equals("")) {
				newSearch += "__" + realestate_sub_code;
			} else {
				newSearch += "__" + "null";
			}
			Log.d(TAG, "[ALERTS_MANAGER] search : " + newSearch);
			if (hashAlerts.get(newSearch) != null) {
				returnINT = hashAlerts.get(newSearch);
			}
		} else {
			Log.w(TAG, "[ALERTS_MANAGER] Incorrect manager state !");
		}
		return returnINT;
	}

	/**
	 * *********************************************************************************************
	 * OBSERVERS
	 * **********************************************************************************************
	 */
	public List<ClientUserAlert> getAlerts() {
		// Returns the live list, so changes made by a caller also change this manager's state.
		return alerts;
	}

	public HashMap<String, Integer> getHashAlerts() {
		return hashAlerts;
	}

	public NPGlobal getGlobal() {
		return npGlobal;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public boolean isErrorHappened() {
		return errorHappened;
	}

	/**
	 * *****************************
	 * MUTATORS
	 * *****************************
	 */
	public void setAlerts(List<ClientUserAlert> alerts) {
		// Replacing the list does not rebuild hashAlerts; the lookups keep using the old keys
		// until the next load.
		this.alerts = alerts;
	}

	public void setHashAlerts(HashMap<String, Integer> hashAlerts) {
		// A null map makes every isSaved* lookup return -1, while addAlert, reset and a
		// removeAlert on a loaded manager throw NullPointerException.
		this.hashAlerts = hashAlerts;
	}

	public void setGlobal(NPGlobal global) {
		this.npGlobal = global;
	}

	/**
	 * Setting this to true without a load makes the lookups consult whatever the map currently
	 * holds.
	 */
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setErrorHappened(boolean errorHappened) {
		this.errorHappened = errorHappened;
	}

	/**
	 * Retrieves the latest list of alerts and stores them in this manager.
	 */
	private class AlertListTask extends AsyncTask<ComGetAlerts, Void, ComGetAlerts> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
		}

		@Override
		protected ComGetAlerts doInBackground(ComGetAlerts... params) {
			// Runs on AsyncTask's background thread and only sends the request; the response is
			// parsed on the main thread in onPostExecute.
			params[0].sendRequest(null);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComGetAlerts datas) {
			try {
				// Repeats loadSynch's parsing and key building, so any change to the key format
				// must be made here, in loadSynch, in addAlert and in the isSaved* lookups alike.
				datas.readResponse();

				alerts = datas.getComBasicResponse().getResponse().getResults();
				Log.d(TAG, "[ALERTS_DISPLAY] Alerts retreived Ok! count : " + alerts.size());
				
				// Hash map save alert
				hashAlerts.clear();
				for (int i = 0; i < alerts.size(); i++) {
					// JOBS
					if (productCode != null && productCode == ProductCode.JOBS) {
						String hash = alerts.get(i).getSearch().toLowerCase() + "__" + alerts.get(i).getLocation_cjid();
						if (alerts.get(i).getContract_period_code() != null && !alerts.get(i).getContract_period_code().equals("")) {
							hash += "__" + alerts.get(i).getContract_period_code();
						} else {
							hash += "__" + "null";
						}
						if (alerts.get(i).getContract_type_code() != null && !alerts.get(i).getContract_type_code().equals("")) {
							hash += "__" + alerts.get(i).getContract_type_code();
						} else {
							hash += "__" + "null";
						}
						
						hashAlerts.put(hash, alerts.get(i).getCjid());
					}

					// REAL ESTATE
					else if (productCode != null && productCode == ProductCode.REALESTATE) {
						String hash = alerts.get(i).getRent_buy_code() + "__" + alerts.get(i).getLocation_cjid();
						
						if (alerts.get(i).getProperty_type_code() != null && !alerts.get(i).getProperty_type_code().equals("")) {
							hash += "__" + alerts.get(i).getProperty_type_code();
						} else {
							hash += "__" + "null";
						}
						if (alerts.get(i).getProperty_sub_type_code() != null && !alerts.get(i).getProperty_sub_type_code().equals("")) {
							hash += "__" + alerts.get(i).getProperty_sub_type_code();
						} else {
							hash += "__" + "null";
						}

						hashAlerts.put(hash, alerts.get(i).getCjid());
					}

					// DEFAULT without FILTER
					else {
						hashAlerts.put(alerts.get(i).getSearch().toLowerCase() + "__" + alerts.get(i).getLocation_cjid(), alerts.get(i).getCjid());
					}
				}
				isLoading = false;
				isLoaded = true;
				errorHappened = false;
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				isLoading = false;
				isLoaded = false;
				errorHappened = true;
			} catch (NetworkErrorException e) {
				isLoading = false;
				isLoaded = false;
				errorHappened = true;
			} catch (InvalidCredentialsException e) {
				isLoading = false;
				isLoaded = false;
				errorHappened = true;
			} catch (AndroidException e) {
				isLoading = false;
				isLoaded = false;
				errorHappened = true;
			}

		}
	}
}
