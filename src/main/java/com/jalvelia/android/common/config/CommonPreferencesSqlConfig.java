package com.jalvelia.android.common.config;

/**	
 * SQLite related variables
 */
public class CommonPreferencesSqlConfig{
	
	/**
	 * The name of the table where the preferences are stored
	 */
	public static final String SQL_PREFERENCES_TABLE_NAME = "user_preferences";
	
	/**
	 * The name of the table where the locales are stored
	 */
	public static final String SQL_LOCALE_TABLE_NAME = "user_locale";
	
	/**
	 * The name of the table where the languages are stored
	 */
	public static final String SQL_LANGUAGE_TABLE_NAME = "user_language";
	
	/**
	 * The name of the table where the countries are stored
	 */
	public static final String SQL_COUNTRY_TABLE_NAME = "user_country";
	
	/**
	 * The version of the SQL database
	 */
	public static final int SQL_PREFERENCES_SQL_VERSION = 3;
}
