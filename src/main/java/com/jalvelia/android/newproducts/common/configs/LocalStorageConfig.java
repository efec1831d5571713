/*
 * Holds the local SQL database version number and the names of two tables.
 */
package com.jalvelia.android.newproducts.common.configs;

public class LocalStorageConfig {

	public final static int SQL_VERSION_NUMBER = 21;
	public final static String SQL_SOCIAL_PREFERENCES_TABLE = "user_preferences";
	public static final String SQL_RECENT_TABLE = "recent_searches";
}
