/*
 * Holds user preferences in a single-table SQLite database whose file name and version the caller
 * picks. onCreate builds the user_preferences table from the UserPreferences mapping. onUpgrade
 * reads the first stored row through a raw Android cursor, using a column list chosen by the old
 * version, then drops and rebuilds the table and writes one new row with the saved values.
 * getPreferencesDao caches a DAO for the helper's life, and close clears it.
 */
package com.jalvelia.android.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * This class is used to manage user preferences database table creation and migration
 */
public class SQLiteManager extends OrmLiteSqliteOpenHelper {
    /**
     * TAG for logging
     */
    private static final String TAG = "SQLiteManager";

    /**
     * Lazily built by getPreferencesDao and reset to null in close.
     */
    private Dao<UserPreferences, Integer> daoPreferences = null;

    /**
     * Initialize the database access manager
     *
     * @param ctx     context on application
     * @param dbName  name of the database file
     * @param version version of the database model
     */
    public SQLiteManager(Context ctx, String dbName, int version) {
        // A version higher than the one stored in the file makes Android call onUpgrade; null
        // selects the default cursor factory.
        super(ctx, dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserPreferences.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            String currentLogin = "";
            String currentPassword = "";
            // These are the fallbacks used when the old table has no row or lacks the column.
            // Display 2 matches DEFAULT_DISPLAY_IMAGES, and app version 1 matches the field
            // default in UserPreferences.
            int defaultDisplay = 2;
            String oAuthToken = "";
            String regId = "";
            int appVersion = 1;

            String userCountryCode = "";
            String accessToken = "";

            // Saving previous login values
            if (oldVersion < newVersion) {
                Cursor cursorPreferences;
                Log.i(TAG, "onUpgrade");
                System.out.println("======= ON UPGRADE  old " + oldVersion);
                System.out.println("======= ON UPGRADE  new " + newVersion);

                // Raw queries are used because the table still has its old layout at this point.
                // Asking for a column the old schema lacks would fail, so each version range lists
                // only the columns it had.
                if (oldVersion < 5) { // prior to version 5, we didn't have user_country_code
                    cursorPreferences = database.query("user_preferences", new String[]{"login", "password", "default_display"}, null, null, null, null, null);

                } else if (oldVersion < 19) { // prior to version 19, we didn't have 'app_version'
                    cursorPreferences = database.query("user_preferences", new String[]{"login", "password", "user_country_code", "default_display", "access_token", "registrationId"}, null, null, null, null, null);

                } else { // from version 19 on, all columns are present
                    cursorPreferences = database.query("user_preferences", new String[]{"login", "password", "app_version", "user_country_code", "default_display", "access_token", "google_oAuth_token", "registrationId"}, null, null, null, null, null);

                }

                int loginIndex = cursorPreferences.getColumnIndex("login");
                int passwordIndex = cursorPreferences.getColumnIndex("password");
                int displayIndex = cursorPreferences.getColumnIndex("default_display");
                // Zero is only a placeholder; these indexes are read solely under the same version
                // checks that set them.
                int userCountryCodeIndex = 0;
                int accessTokenIndex = 0;
                int regIdIndex = 0;
                int appVersionIndex = 0;
                int googleOAuthIndex = 0;

                if (oldVersion >= 5) {
                    userCountryCodeIndex = cursorPreferences.getColumnIndex("user_country_code");
                    accessTokenIndex = cursorPreferences.getColumnIndex("access_token");
                    regIdIndex = cursorPreferences.getColumnIndex("registrationId");
                }

                if (oldVersion >= 19) {
                    appVersionIndex = cursorPreferences.getColumnIndex("app_version");
                    googleOAuthIndex = cursorPreferences.getColumnIndex("google_oAuth_token");
                }

                // Only the first row is copied; with an empty table moveToFirst returns false and
                // the defaults above stay.
                if (cursorPreferences != null && cursorPreferences.moveToFirst()) {
                    currentLogin = cursorPreferences.getString(loginIndex);
                    currentPassword = cursorPreferences.getString(passwordIndex);
                    defaultDisplay = cursorPreferences.getInt(displayIndex);

                    if (oldVersion >= 5) {
                        userCountryCode = cursorPreferences.getString(userCountryCodeIndex);
                        accessToken = cursorPreferences.getString(accessTokenIndex);
                        regId = cursorPreferences.getString(regIdIndex);
                    }

                    if (oldVersion >= 19) {
                        appVersion = cursorPreferences.getInt(appVersionIndex);
                        oAuthToken = cursorPreferences.getString(googleOAuthIndex);
                    }

                }
                // The cursor is released before the table it reads is dropped.
                cursorPreferences.close();


            }

            // Recreate the table and restore the saved values
            TableUtils.dropTable(connectionSource, UserPreferences.class, true);
            // The table is rebuilt from the current UserPreferences mapping even when nothing was
            // read, so any rows beyond the first are lost.
            TableUtils.createTable(connectionSource, UserPreferences.class);
            if (oldVersion < newVersion) {
                // Fields not set here take the initializers in UserPreferences. For example,
                // upgrading from version 4 carries over only login, password and default_display,
                // while user_country_code becomes "US" and locale_code becomes "en_US". The id
                // stays 0, so the restored row has key 0.
                UserPreferences pref = new UserPreferences();
                pref.setLogin(currentLogin);
                pref.setPassword(currentPassword);
                pref.setDefault_display(defaultDisplay);

                if (oldVersion >= 5) {
                    pref.setUser_country_code(userCountryCode);
                    pref.setAccess_token(accessToken);
                    pref.setRegistrationId(regId);
                }

                if (oldVersion >= 19) {
                    pref.setApp_version(appVersion);
                    pref.setGoogle_oAuth_token(oAuthToken);
                }

                // Written through the cached DAO; the row is inserted even when the old table was
                // empty, and then it holds only the defaults.
                getPreferencesDao().create(pref);
            }
        } catch (Exception e) {
            // Any failure in reading, rebuilding or inserting ends here and is rethrown unchecked;
            // no partial restore is attempted.
            Log.e(TAG, "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Get User preferences accessor
     *
     * @return preferences accessor
     * @throws SQLException
     */
    public Dao<UserPreferences, Integer> getPreferencesDao() throws SQLException {
        // Lazy creation: the first call asks ORMLite for the DAO, and later calls reuse it.
        if (daoPreferences == null) {
            daoPreferences = getDao(UserPreferences.class);
        }
        return daoPreferences;
    }


    @Override
    public void close() {
        super.close();
        // Cleared so that a reopened helper gets a new DAO.
        daoPreferences = null;
    }
}
