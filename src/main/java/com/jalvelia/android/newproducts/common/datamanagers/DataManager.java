/*
 * Builds a LocalStorageManager from the context, database name and version, then hands every
 * preference read and write straight to it.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.models.User;

public class DataManager {
	private static final String TAG = "DataManager";

	private boolean isLoaded = false;
	private LocalStorageManager localStorageManager;
	
	public DataManager(Context context, User user, String serviceUrl, String sqlDBName, int sqlDBVersion){
		if (!isLoaded){
			Log.d(TAG, "[DATA_MANAGER] Init"); 
			
			setLocalStorageManager(new LocalStorageManager(context, sqlDBName, sqlDBVersion));
			isLoaded = true;
		} else {
			Log.w(TAG, "[DATA_MANAGER] Already Init"); 
		}
	}

	public LocalStorageManager getLocalStorageManager() {
		return localStorageManager;
	}

	public void setLocalStorageManager(LocalStorageManager localStorageManager) {
		this.localStorageManager = localStorageManager;
	}


	/**
	 * Returns null both when no preferences row exists and when the query fails, as
	 * LocalStorageManager.getPreferences does.
	 */
	public UserPreferences getPreferences(){
		return localStorageManager.getPreferences();
	}

	/**
	 * True once the row was updated or created; false after a logged SQLException.
	 */
	public boolean savePreferences(UserPreferences pref){
		return localStorageManager.savePreferences(pref);
	}

}
