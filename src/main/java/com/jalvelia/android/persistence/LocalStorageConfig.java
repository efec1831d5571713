/*
 * Table names and the schema version number the local SQLite storage is opened with.
 */
package com.jalvelia.android.persistence;

public class LocalStorageConfig {
	public final static String SQL_RECENT_TABLE = "recent_searches";	
	public static final String SQL_SOCIAL_PREFERENCES_TABLE = "user_preferences";
	public static final int SQL_VERSION_NUMBER = 22;


}
