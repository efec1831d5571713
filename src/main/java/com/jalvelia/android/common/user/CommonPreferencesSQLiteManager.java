/*
 * Opens the SQLite database "user_preferences" through OrmLite, which holds one table mapped from
 * CommonUserPreferences. The table is built on first creation and dropped and rebuilt when the
 * stored schema is older than version 3. One DAO is looked up on first request and reused until
 * close() releases the database and clears it.
 */
package com.jalvelia.android.common.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CommonPreferencesSQLiteManager extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "CommonPreferencesSQLiteManager";
	/**
	 * Cached DAO; null until the first getPreferencesDao call and again after close.
	 */
	private Dao<CommonUserPreferences, Integer> daoPreferences = null;

	/**
	 * The null is the cursor factory and 3 is the schema version; raising it makes existing
	 * databases go through onUpgrade.
	 */
	public CommonPreferencesSQLiteManager(Context context) {
		// Creates the sqlite driver
		super(context,
				"user_preferences",
				null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// We create the table explicitely to catch the exceptions
			TableUtils.createTable(connectionSource, CommonUserPreferences.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			// Rethrown unchecked because onCreate cannot declare SQLException, so opening the
			// database fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(TAG, "onUpgrade");
			// The true flag ignores errors such as a missing table; every stored preference row is
			// lost, since no data is migrated.
			TableUtils.dropTable(connectionSource, CommonUserPreferences.class, true);
			onCreate(db, connectionSource);
		} catch (Exception e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * A call after close() finds the cache empty and looks the DAO up again.
	 */
	public Dao<CommonUserPreferences, Integer> getPreferencesDao() throws SQLException {
		if (daoPreferences == null) {
			daoPreferences = getDao(CommonUserPreferences.class);
		}
		return daoPreferences;
	}

	@Override
	public void close() {
		super.close();
		// Cleared so a later getPreferencesDao call does not return the DAO obtained before
		// closing.
		daoPreferences = null;
	}
}
