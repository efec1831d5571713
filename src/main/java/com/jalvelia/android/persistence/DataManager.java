/*
 * Thin facade over a LocalStorageManager that the constructor creates from the context, table name
 * and schema version. Preference reads and writes are forwarded unchanged, so a null from
 * getPreferences means either no stored row or a failed query.
 */
package com.jalvelia.android.persistence;

import android.content.Context;
import android.util.Log;

public class DataManager {
	
	private static final String TAG = "DataManager";
	private LocalStorageManager localStorageManager;
	private boolean isLoaded = false;
	
	public LocalStorageManager getLocalStorageManager() {
		return localStorageManager;
	}

	public void setLocalStorageManager(LocalStorageManager localStorageManager) {
		this.localStorageManager = localStorageManager;
	}

	

	public DataManager(Context context, User user,
			String sharedPrefsName, String sqlSocialPreferencesTable, int sqlVersionNumber) {
		super();
		Log.d(TAG, "[DATA_MANAGER] Init");
		this.setLocalStorageManager(new LocalStorageManager(context, sqlSocialPreferencesTable, sqlVersionNumber));
		isLoaded = true;

	}

	

	public UserPreferences getPreferences() {
		return localStorageManager.getPreferences();
	}

	/**
	 * Returns false only when the underlying save hit an SQLException.
	 */
	public boolean savePreferences(UserPreferences userPreferences) {
		return localStorageManager.savePreferences(userPreferences);
		
	}

}
