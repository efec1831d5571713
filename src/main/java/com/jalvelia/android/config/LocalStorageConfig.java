/*
 * Names the local SQL table for recent searches and gives its version number.
 */
package com.jalvelia.android.config;

public class LocalStorageConfig {

    public static final String SQL_RECENTS_TABLE_NAME = "recent_searches";

    public static final int SQL_RECENTS_TABLE_VERSION = 14;
}
