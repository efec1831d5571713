package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecentsSQLiteManager extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "RecentsSQLiteManager";


	//databases 
	private Dao<RecentSearch, Integer> daoRecentsSearch = null;	

	/**
	 * The database name and version 21 are fixed here. Raising the version runs onUpgrade on
	 * existing installs.
	 */
	public RecentsSQLiteManager(Context context) {
		//Arguments: Context context, String databaseName, CursorFactory factory, int databaseVersion
		super(context, "recent_searches", null, 21);
	}

	/**
	 * Throwing makes the database open fail instead of continuing without a table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(TAG, "onCreate");
			TableUtils.createTable(connectionSource, RecentSearch.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads all existing recents, drops and recreates the table, then inserts them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			Log.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);

			try{
				Dao<RecentSearch, Integer> recentsDao = getRecentsDao();
				QueryBuilder<RecentSearch, Integer> statementBuilder = recentsDao.queryBuilder();
				statementBuilder.orderBy(RecentSearch.SQL_CREATION_DATE_FIELD, false);
				List<RecentSearch> resultQuery;
				
				
				/**************************************************************************************
				 * 
				 * Backward compatibility code 
				 * 
				 **************************************************************************************/
				if (oldVersion < 19){
					//We must first migrate recents searches because the table has changed query with raw data
					GenericRawResults<String[]> rawResults =
							recentsDao.queryRaw(
									"select search_text, location_text"+
											" from recent_searches"+
											" order by creation_date");
					// Each row follows the select order: index 0 is search_text and index 1 is
					// location_text. Fields not selected keep RecentSearch defaults.
					List<String[]> results = rawResults.getResults();
					
					resultQuery = new ArrayList<RecentSearch>();
					for (int i = 0; i < results.size(); i++){
						String[] recentRaw = results.get(i);
						RecentSearch recentSearch = new RecentSearch();
						recentSearch.setSearch_text(recentRaw[0]);
						recentSearch.setLocation_text(recentRaw[1]);
						resultQuery.add(recentSearch);
					}
					
				//In case of newer version we simply do a regular query 
				} else {
					resultQuery = recentsDao.query(statementBuilder.prepare()); 	
				}
				/**************************************************************************************
				 * 
				 * END Backward compatibility code
				 * 
				 **************************************************************************************/

				//Recreate database with new format and new data
				TableUtils.dropTable(connectionSource, RecentSearch.class, true);
				TableUtils.createTable(connectionSource, RecentSearch.class);
			
				
				// getRecentsDao returns the cached DAO when one is set.
				recentsDao = getRecentsDao();
				for (RecentSearch recent : resultQuery){
					recentsDao.create(recent);
				}

			} catch (Exception e){
				// On any migration error the recents are lost and the table is recreated empty.
				// Only a failed drop or create reaches the outer catch and aborts the open.
				Log.e(TAG, "Problem during data migration", e);
				//In case error recreate table
				TableUtils.dropTable(connectionSource, RecentSearch.class, true);
				TableUtils.createTable(connectionSource, RecentSearch.class);
			} 

		} catch (Exception e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}




	/**
	 * Returns the Database Access Object (DAO) for our RECENTS class. It will create it or just give the cached value.
	 */
	public Dao<RecentSearch, Integer> getRecentsDao() throws SQLException {
		// Created on first use and cached until close.
		if (daoRecentsSearch == null) {
			daoRecentsSearch = getDao(RecentSearch.class);
		}
		return daoRecentsSearch;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// Clearing the cache makes the next getRecentsDao obtain a new DAO.
		super.close();
		daoRecentsSearch = null;
	}


}
