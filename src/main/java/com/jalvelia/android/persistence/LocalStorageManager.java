/*
 * Local persistence through ORMLite DAOs for two stores: a single-row preferences table and a list
 * of recent searches. The constructor creates both SQLite managers, and each method fetches its
 * DAO from them on every call. Methods catch database errors, log them and report failure as null
 * or false instead of throwing, so callers must check return values. Saving a recent search first
 * deletes rows with the same criteria, which keeps each search stored once with its newest
 * creation date.
 */
package com.jalvelia.android.persistence;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class LocalStorageManager {

	private static final String TAG = "LocalStorageManager";

	/**
	 * SQL equality never matches NULL, so a null value switches to IS NULL; otherwise the column
	 * is compared to the bound argument, whose value the caller has already set. Returns the Where
	 * so callers can chain and().
	 */
	private static Where<RecentSearch, Integer> eqOrNull(Where<RecentSearch, Integer> where, String field,
			SelectArg arg, Object value) throws SQLException {
		if (value == null) {
			return where.isNull(field);
		}
		return where.eq(field, arg);
	}

	public SQLiteManager getSQLiteManager() {
		return sqLiteManager;
	}

	public RecentsSQLiteManager getRecentsManager() {
		return recentsManager;
	}

	public void setRecentsManager(RecentsSQLiteManager recentsManager) {
		this.recentsManager = recentsManager;
	}

	public void setSQLiteManager(SQLiteManager socialPreferencesManager) {
		this.sqLiteManager = socialPreferencesManager;
	}

	private SQLiteManager sqLiteManager;
	private RecentsSQLiteManager recentsManager;


	/**
	 * Both managers are built eagerly from the same context; only the preferences manager takes
	 * the table name and version.
	 */
	public LocalStorageManager(Context context, String sqlSocialPreferencesTable, int sqlVersionNumber) {
		sqLiteManager = new SQLiteManager(context, sqlSocialPreferencesTable, sqlVersionNumber);
		recentsManager = new RecentsSQLiteManager(context); 
	}

	/**
	 * Reads at most one row and returns it, or null when the table is empty or the query throws an
	 * SQLException, so callers can't tell those two cases apart.
	 */
	public UserPreferences getPreferences() {
		try {
			Dao<UserPreferences,Integer> preferencesDao = this.getSQLiteManager().getPreferencesDao();
			QueryBuilder<UserPreferences, Integer> queryBuilder = preferencesDao.queryBuilder();
			queryBuilder.limit(1);
			PreparedQuery<UserPreferences> preparedQuery = queryBuilder.prepare();
			List<UserPreferences> preferences = preferencesDao.query(preparedQuery);

			if(preferences.size()>0) {
				return preferences.get(0);
			}
		}catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
		}
		return null;
	}

	public boolean savePreferences(UserPreferences socialPreferences) {
		try {
			// Checks for an existing row first: with one present the DAO updates by the passed
			// object's id, otherwise it inserts a new row. A read failure also returns null here
			// and leads to an insert.
			UserPreferences socialPreferencesReg = this.getPreferences();
			Dao<UserPreferences,Integer> preferencesDao = this.getSQLiteManager().getPreferencesDao();

			if(socialPreferencesReg != null) {
				preferencesDao.update(socialPreferences);
			} else {
				preferencesDao.create(socialPreferences);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return false;
		}
		return true;
	}
	
	// ----------------- RECENT SEARCHES ---------------------
	
	public List <RecentSearch> getRecentSearches() {
		try {
			Dao<RecentSearch,Integer> recentsDao = this.getRecentsManager().getRecentsDao();
			QueryBuilder<RecentSearch, Integer> queryBuilder = recentsDao.queryBuilder();
			// Passing false sorts descending, so the newest creation_date comes first.
			queryBuilder.orderBy(RecentSearch.SQL_CREATION_DATE_FIELD, false);
			PreparedQuery<RecentSearch> preparedQuery = queryBuilder.prepare();
			List<RecentSearch> recentSearches = recentsDao.query(preparedQuery);

			// An empty table yields null, not an empty list, the same as a database error.
			if(recentSearches.size()>0) {
				return recentSearches;
			}
		}catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
		}
		return null;
	}
	
	public boolean saveRecentSearch(RecentSearch recentSearch) {
		try {
			// Removing rows with equal criteria first avoids duplicates; deleteRecent reports
			// errors by returning false, which is ignored here, so creation still proceeds.
			this.deleteRecent(recentSearch);
			this.getRecentsManager().getRecentsDao().create(recentSearch);
		} catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return false;
		}
		return true;
	}
	
	public boolean deleteRecents() {
		try {
			Dao<RecentSearch,Integer> recentsDao = this.getRecentsManager().getRecentsDao();
			DeleteBuilder<RecentSearch, Integer> builder =  recentsDao.deleteBuilder();
			
			// A delete builder with no where clause removes every row of the recent-searches
			// table.
			PreparedDelete<RecentSearch> delete = builder.prepare();
			recentsDao.delete(delete);
		}catch (SQLException e) {
			Log.e(TAG, "Database exception", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Catches every exception, so a null argument returns false. Null criteria are matched with
	 * IS NULL rather than equality, so rows with a null location_cjid are removed here as well.
	 */
	public boolean deleteRecent(RecentSearch recentSearch) {
		try {
			Dao<RecentSearch,Integer> recentsDao = this.getRecentsManager().getRecentsDao();
			
			DeleteBuilder<RecentSearch, Integer> builder =  recentsDao.deleteBuilder();
			
			// Each value is bound through a SelectArg, so search and location text enter the
			// statement as parameters rather than being spliced into the SQL.
			SelectArg location_text = new SelectArg();
			location_text.setValue(recentSearch.getLocation_text());
			
			SelectArg location_cjid = new SelectArg();
			location_cjid.setValue(recentSearch.getLocation_cjid());
			
			SelectArg search_text = new SelectArg();
			search_text.setValue(recentSearch.getSearch_text());
			
			SelectArg contract_period = new SelectArg();
			contract_period.setValue(recentSearch.getContract_period());
			
			SelectArg contract_type = new SelectArg();
			contract_type.setValue(recentSearch.getContract_type());
			
			SelectArg property_type = new SelectArg();
			property_type.setValue(recentSearch.getProperty_type());
			
			SelectArg property_sub_type = new SelectArg();
			property_sub_type.setValue(recentSearch.getProperty_sub_type());
			
			// All seven conditions are ANDed, so a row is removed only when every column equals
			// the given value, or is NULL where the given value is null.
			Where<RecentSearch, Integer> where = builder.where();
			eqOrNull(where, RecentSearch.SQL_SEARCH_FIELD, search_text, recentSearch.getSearch_text()).and();
			eqOrNull(where, RecentSearch.SQL_LOCATION_FIELD, location_text, recentSearch.getLocation_text()).and();
			eqOrNull(where, RecentSearch.SQL_LOCATION_CJID_FIELD, location_cjid, recentSearch.getLocation_cjid()).and();
			eqOrNull(where, RecentSearch.SQL_CONTRACT_PERIOD, contract_period, recentSearch.getContract_period()).and();
			eqOrNull(where, RecentSearch.SQL_CONTRACT_TYPE, contract_type, recentSearch.getContract_type()).and();
			eqOrNull(where, RecentSearch.SQL_PROPERTY_TYPE, property_type, recentSearch.getProperty_type()).and();
			// The last clause has no trailing and(), so the chain of seven clauses is closed
			// before prepare().
			eqOrNull(where, RecentSearch.SQL_PROPERTY_SUB_TYPE, property_sub_type, recentSearch.getProperty_sub_type());
			
			
			PreparedDelete<RecentSearch> delete = builder.prepare();
			// The criteria leave out creation_date, so matching rows of any age are removed.
			recentsDao.delete(delete);
		}catch (Exception e) {
			Log.e(TAG, "Database exception", e);
			return false;
		}
		
		return true;
		
		
	}
	
	/**
	 * Removes rows whose location_cjid is NULL and whose other six columns equal the given values.
	 * Unlike deleteRecent, these use plain equality, so a null criterion such as a null
	 * search_text matches no row and nothing is deleted. Any exception, including one from a null
	 * argument, returns false.
	 */
	public boolean deleteRecentWithNoLocationCjid(RecentSearch recentSearch) {
		try {
			Dao<RecentSearch,Integer> recentsDao = this.getRecentsManager().getRecentsDao();
			
			DeleteBuilder<RecentSearch, Integer> builder =  recentsDao.deleteBuilder();
			
			SelectArg location_text = new SelectArg();
			location_text.setValue(recentSearch.getLocation_text());
			
			SelectArg location_cjid = new SelectArg();
			location_cjid.setValue(recentSearch.getLocation_cjid());
			
			SelectArg search_text = new SelectArg();
			search_text.setValue(recentSearch.getSearch_text());
			
			SelectArg contract_period = new SelectArg();
			contract_period.setValue(recentSearch.getContract_period());
			
			SelectArg contract_type = new SelectArg();
			contract_type.setValue(recentSearch.getContract_type());
			
			SelectArg property_type = new SelectArg();
			property_type.setValue(recentSearch.getProperty_type());
			
			SelectArg property_sub_type = new SelectArg();
			property_sub_type.setValue(recentSearch.getProperty_sub_type());
			
			
			builder.where().isNull(RecentSearch.SQL_LOCATION_CJID_FIELD).and().eq(RecentSearch.SQL_SEARCH_FIELD, search_text).and().eq(RecentSearch.SQL_LOCATION_FIELD, location_text).
			and().eq(RecentSearch.SQL_CONTRACT_PERIOD, contract_period).and().
			eq(RecentSearch.SQL_CONTRACT_TYPE, contract_type).
			and().eq(RecentSearch.SQL_PROPERTY_TYPE, property_type).and().eq(RecentSearch.SQL_PROPERTY_SUB_TYPE, property_sub_type);
			
			
			
			PreparedDelete<RecentSearch> delete = builder.prepare();
			recentsDao.delete(delete);
		}catch (Exception e) {
			Log.e(TAG, "Database exception", e);
			return false;
		}
		return true;
	}
	

}
