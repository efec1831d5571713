/*
 * Wraps two ORMLite helpers: SQLiteManager holds a single user-preferences row, and
 * RecentsSQLiteManager holds recent searches in its own database. Each method logs database errors
 * and reports them through a null or false return instead of throwing. saveRecentSearch calls
 * deleteRecent first, so a saved search replaces any stored copy with the same six fields.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * This Object will be used to communicate with the different local data base and SQLite
 * 
 *
 */

public class LocalStorageManager {
	private static final String TAG = "LocalStorageManager";

	private SQLiteManager sqLiteManager;
	private RecentsSQLiteManager recentsManager;

	public SQLiteManager getSQLiteManager() {
		return sqLiteManager;
	}

	public RecentsSQLiteManager getRecentsManager() {
		return recentsManager;
	}

	public void setRecentsManager(RecentsSQLiteManager recentsManager) {
		this.recentsManager = recentsManager;
	}

	public void setSQLiteManager(SQLiteManager sqLiteManager) {
		this.sqLiteManager = sqLiteManager;
	}

	/**
	 * Both helpers are built here; the recents database name and version are fixed inside
	 * RecentsSQLiteManager, while the preferences ones come from the caller.
	 */
	public LocalStorageManager(Context context, String sqlDBName, int sqlDBVersion){
		sqLiteManager = new SQLiteManager(context, sqlDBName, sqlDBVersion);
		recentsManager =  new RecentsSQLiteManager(context);
	}
	
	public UserPreferences getPreferences(){
		List <UserPreferences> resultQuery; 
		UserPreferences preferencesTemp;
		try {
			Dao<UserPreferences, Integer> preferencesDao = getSQLiteManager().getPreferencesDao();
			QueryBuilder<UserPreferences, Integer> statementBuilder = preferencesDao.queryBuilder();
			// Only the first row is read, so the table is treated as holding one preferences
			// record.
			statementBuilder.limit(1);
			PreparedQuery<UserPreferences> preparedQuery = statementBuilder.prepare();
			resultQuery = preferencesDao.query(preparedQuery);
		
			if (resultQuery.size()>0){
				preferencesTemp = resultQuery.get(0);
			} else {
				// Null here and null after an SQLException look the same to callers.
				preferencesTemp = null;
			}
			
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return null; 
		}
		return preferencesTemp;
	}
	
	public boolean savePreferences(UserPreferences userPreferences){
		UserPreferences testIfExists;
		try {
			// getPreferences catches its own SQLException and returns null, so a failed read also
			// leads to create.
			testIfExists = getPreferences();
			Dao<UserPreferences, Integer> preferencesDao = getSQLiteManager().getPreferencesDao();
			if (testIfExists != null){
				// ORMLite's update writes the row whose id equals the id carried by
				// userPreferences.
				preferencesDao.update(userPreferences);
			} else {
				preferencesDao.create(userPreferences);	
			}
			
			
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return false; 
		}
		return true;
	}

	public List<RecentSearch> getRecentSearches(){
		List <RecentSearch> resultQuery; 
		try {
			Dao<RecentSearch, Integer> recentsDao = getRecentsManager().getRecentsDao();
			QueryBuilder<RecentSearch, Integer> statementBuilder = recentsDao.queryBuilder();
			// Passing false sorts by creation date descending, so the newest search comes first.
			statementBuilder.orderBy(RecentSearch.SQL_CREATION_DATE_FIELD, false);

			PreparedQuery<RecentSearch> preparedQuery = statementBuilder.prepare();
			resultQuery = recentsDao.query(preparedQuery);
		
			if (resultQuery.size()<=0){
				// An empty result becomes null, so callers test for null rather than an empty
				// list.
				resultQuery = null;
			} 
			
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return null; 
		}
		
		return resultQuery;		
	}
	
	public boolean saveRecentSearch(RecentSearch recentSearch){
		try {
			// Deleting the identical search first keeps one copy, now with the new creation date;
			// its false return is ignored, so create still runs.
			deleteRecent(recentSearch);
			Dao<RecentSearch, Integer> recentsDao = getRecentsManager().getRecentsDao();
			recentsDao.create(recentSearch);
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return false; 
		}
		return true;	
	}
	
	public boolean deleteRecents(){
		try {
			Dao<RecentSearch, Integer> recentsDao = getRecentsManager().getRecentsDao();
			DeleteBuilder<RecentSearch, Integer> deleteBuilder = recentsDao.deleteBuilder();
			// A delete with no where clause removes every recent search.
			recentsDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return false; 
		}
		return true;	
	}
	
	public boolean deleteRecent(RecentSearch recentSearch){
		try {
			Dao<RecentSearch, Integer> recentsDao = getRecentsManager().getRecentsDao();
			DeleteBuilder<RecentSearch, Integer> deleteBuilder = recentsDao.deleteBuilder();
			// SelectArg binds each value as a statement parameter instead of writing it into the
			// SQL text.
			SelectArg location_text = new SelectArg();
			SelectArg search_text = new SelectArg();
			SelectArg contract_period = new SelectArg();
			SelectArg contract_type = new SelectArg();
			SelectArg property_type = new SelectArg();
			SelectArg property_sub_type = new SelectArg();
			location_text.setValue(recentSearch.location_text);
			search_text.setValue(recentSearch.search_text);
			contract_period.setValue(recentSearch.contract_period);
			contract_type.setValue(recentSearch.contract_type);
			property_type.setValue(recentSearch.property_type);
			property_sub_type.setValue(recentSearch.property_sub_type);
				
			// A row is deleted only when all six fields match.
			deleteBuilder.where()
			.eq(RecentSearch.SQL_SEARCH_FIELD, search_text)
			.and()
			.eq(RecentSearch.SQL_LOCATION_FIELD, location_text)
			.and()
			.eq(RecentSearch.SQL_CONTRACT_PERIOD, contract_period)
			.and()
			.eq(RecentSearch.SQL_CONTRACT_TYPE, contract_type)
			.and()
			.eq(RecentSearch.SQL_PROPERTY_TYPE, property_type)
			.and()
			.eq(RecentSearch.SQL_PROPERTY_SUB_TYPE, property_sub_type);
			
			recentsDao.delete(deleteBuilder.prepare());
		} catch (Exception e) {
			Log.e(TAG, "Database exception", e);
			return false; 
		}
		return true;	
	}
}
