/*
 * ORMLite open helper for the preferences database, with name and version supplied by the caller.
 * onCreate makes the UserPreferences table. onUpgrade reads the first stored row using only the
 * columns the old schema had, drops and recreates the table, then inserts a new row holding those
 * values. The preferences DAO is built on first use and cached until close.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 
 * This object manages the SQL Connections
 *
 */
public class SQLiteManager extends OrmLiteSqliteOpenHelper
{
	private static final String TAG = "SQLiteManager";



	//databases 
	private Dao<UserPreferences, Integer> daoPreferences = null;

	/**
	 * Android compares this version with the one stored in the database file to decide whether
	 * onUpgrade runs.
	 */
	public SQLiteManager(Context context, String sqlDBName, int sqlDBVersion) {
		//Arguments: Context context, String databaseName, CursorFactory factory, int databaseVersion
		super(context, sqlDBName, null, sqlDBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserPreferences.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			// Rethrowing stops the database from opening without its table.
			throw new RuntimeException(e);
		} 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {

			/**************************************************************************************
			 * 
			 * Backward compatibility: read the old preferences, recreate the table and save them again
			 * 
			 **************************************************************************************/
			//Default values
			String pref_login = "";
			// These defaults fill fields the old schema lacked or that no stored row supplied, for
			// example default_display 2 and app_version 1.
			String pref_password = "";
			int app_version = 1;
			String user_country_code = "";
			int pref_default_display = 2;
			String access_token = "";
			String google_oAuth_token = "";
			String registrationId = "";

			Cursor pref = null;
			// Reading and restoring happen only when oldVersion < newVersion; otherwise the table
			// is just recreated empty.
			if (oldVersion < newVersion){
				Log.i(TAG, "onUpgrade");
				
						System.out.println("======= ON UPGRADE  old " + oldVersion);
						System.out.println("======= ON UPGRADE  new " + newVersion);
						

				// The column list follows the old schema: below 5 only login, password and
				// default_display exist; 5 to 18 add country code, access token and
				// registrationId; from 19 app_version and the Google token also exist, so
				// oldVersion 12 takes the middle branch.
				if (oldVersion < 5){
					pref = db.query("user_preferences", new String[] {
							"login",
							"password",
							"default_display"
					}, null, null, null, null, null);

				} else 	if (oldVersion < 19){
					pref = db.query("user_preferences", new String[] {
							"login",
							"password",
							"user_country_code",
							"default_display",
							"access_token",
							"registrationId"
					}, null, null, null, null, null);

				} else {
					pref = db.query("user_preferences", new String[] {
							"login",
							"password",
							"app_version",
							"user_country_code",
							"default_display",
							"access_token",
							"google_oAuth_token",
							"registrationId"
					}, null, null, null, null, null);

				}


				try {
				int login = pref.getColumnIndex("login");
				int password = pref.getColumnIndex("password");
				int default_display = pref.getColumnIndex("default_display");

				// Indices left at 0 are read only under the same version tests that looked them
				// up, so a column the old schema lacks is never requested.
				int countryCodeColumn = 0;
				if (oldVersion >= 5){
					countryCodeColumn = pref.getColumnIndex("user_country_code");
				}

				int access_token_old = 0;
				int registrationId_old = 0;
				if (oldVersion >= 5){
					access_token_old = pref.getColumnIndex("access_token");
					registrationId_old = pref.getColumnIndex("registrationId");
				}

				int versionColumn = 0;
				int googleTokenColumn = 0;
				if (oldVersion >= 19){
					versionColumn = pref.getColumnIndex("app_version");
					googleTokenColumn = pref.getColumnIndex("google_oAuth_token");	
				}
				// Only the first row is copied, matching the single-row use in
				// LocalStorageManager.
				if(pref != null && pref.moveToFirst()){
					pref_login = pref.getString(login);
					pref_password = pref.getString(password);
					pref_default_display = pref.getInt(default_display);
					if (oldVersion >= 5){
						user_country_code = pref.getString(countryCodeColumn);
						access_token = pref.getString(access_token_old);
						registrationId = pref.getString(registrationId_old);	
					}
					if (oldVersion >= 19){
						app_version = pref.getInt(versionColumn);	
						google_oAuth_token = pref.getString(googleTokenColumn);
					}		
				} 
				} finally {
					// The finally block closes the cursor even when a read throws.
					pref.close();
				}
			}
			// The true flag tells TableUtils to ignore errors on drop, so a missing table does not
			// fail the upgrade.
			TableUtils.dropTable(connectionSource, UserPreferences.class, true);
			TableUtils.createTable(connectionSource, UserPreferences.class);
			if (oldVersion < newVersion){
				//Restore the saved preferences
				UserPreferences preferences = new UserPreferences();
				preferences.setLogin(pref_login);
				preferences.setPassword(pref_password);
				preferences.setDefault_display(pref_default_display);

				if (oldVersion >= 5){
					preferences.setUser_country_code(user_country_code);
					preferences.setAccess_token(access_token);
					preferences.setRegistrationId(registrationId);
				}

				if (oldVersion >= 19){
					preferences.setApp_version(app_version);
					preferences.setGoogle_oAuth_token(google_oAuth_token);	
				}

				Dao<UserPreferences, Integer> preferencesDao = getPreferencesDao();
				preferencesDao.create(preferences);
			}

		} catch (Exception e) {
			// Any failure in reading, recreating or inserting is rethrown, which aborts opening
			// the database.
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}






	/**
	 * Returns the Database Access Object (DAO) for our preferences class. It will create it or just give the cached value.
	 */
	public Dao<UserPreferences, Integer> getPreferencesDao() throws SQLException {
		// Built once with getDao and reused until close resets it.
		if (daoPreferences == null) {
			daoPreferences = getDao(UserPreferences.class);
		}
		return daoPreferences;
	}


	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		super.close();
		// Clearing the cache makes the next getPreferencesDao call after close build a fresh DAO.
		daoPreferences = null;
	}


}
