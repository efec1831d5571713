/*
 * Reads and writes one user-preferences row through an ORMLite DAO taken from the SQLite manager
 * built in the constructor. getPreferences fetches at most one row and returns it, or null.
 * savePreferences first calls getPreferences to decide between updating and creating. Both methods
 * catch SQLException, log it under TAG, and fall back to null or false, so callers never see the
 * exception.
 */
package com.jalvelia.android.common.datamanager;

import android.content.Context;
import android.util.Log;

import com.jalvelia.android.common.user.CommonPreferencesSQLiteManager;
import com.jalvelia.android.common.user.CommonUserPreferences;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class CommonLocalStorageManager {
	
	private CommonPreferencesSQLiteManager preferencesSqlManager;
	
	/**
	 * The TAG for the class logs
	 */
	public static final String TAG = "CommonLocalStorageManager";

	
	
	/**
	 * Constructor
	 * @param context The current Context
	 */
	public CommonLocalStorageManager(Context context) {
		preferencesSqlManager = new CommonPreferencesSQLiteManager(context);
	}
	
	/**
	 * Get preferences saved in DB
	 * @return preferences saved
	 */
	public CommonUserPreferences getPreferences(){
		
		CommonUserPreferences retPref = null;
		
		try {
			Dao<CommonUserPreferences, Integer> preferences = getPreferencesSqlManager().getPreferencesDao();
			
			QueryBuilder<CommonUserPreferences, Integer> statementBuilder = preferences.queryBuilder();
			// Limiting to one row means only the first stored row is used; no ordering is set, so
			// with several rows the database decides which one comes back.
			statementBuilder.limit((long) 1);
			PreparedQuery<CommonUserPreferences> query = statementBuilder.prepare();
			List<CommonUserPreferences> objectList = preferences.query(query);
			
			// An empty table leaves retPref null, which savePreferences takes as "no row yet".
			if(objectList.size() > 0){
				retPref = objectList.get(0);
			}
			
		} catch (SQLException exception) {
			Log.e(TAG, "Database exception", exception);
		}
		
		return retPref;
	}
	
	/**
	 * Save current preferences in the DB. If no prefs exists, create new entry
	 * @param pref preferences to save
	 * @return the result if the save occur
	 */
	public boolean savePreferences(CommonUserPreferences pref){
		
		boolean ret = false;
		
		try {
			
			CommonUserPreferences testIfExists = getPreferences();
			Dao<CommonUserPreferences, Integer> preferences = getPreferencesSqlManager().getPreferencesDao();
			// The existing row is only used to decide the operation. The update writes pref
			// itself, matched by its own id, so pref should carry the id of the stored row.
			if(testIfExists != null){
				
				preferences.update(pref);
			}
			else{
				
				preferences.create(pref);
			}
			// Reached only when neither DAO call threw, so true means the write was issued without
			// a SQLException.
			ret = true;
			
		} catch (SQLException exception) {
			Log.e(TAG, "Database exception", exception);
		}
		
		return ret;
	}
	
	
	
	public CommonPreferencesSQLiteManager getPreferencesSqlManager() {
		return preferencesSqlManager;
	}



	public void setPreferencesSqlManager(
			CommonPreferencesSQLiteManager preferencesSqlManager) {
		this.preferencesSqlManager = preferencesSqlManager;
	}
}
