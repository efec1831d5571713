/*
 * Defines search lookup limits, the status strings of a search response, and the error codes a
 * search manager reports, all as constants.
 */
package com.jalvelia.android.newproducts.common.configs;

public class SearchConfig {

	/**
	 * *********************************************************************************************
	 * Search Lookup
	 * **********************************************************************************************
	 */
	public final static int SEARCH_LOOKUP_LIMIT = 50; // Default lookup limit

	/**
	 * The limits are ordered MIN 25 below the default 50 below MAX 100, and the delta limit of 200
	 * lies above MAX.
	 */
	public final static int SEARCH_DELTA_LOOKUP_LIMIT = 200; // Delta Lookup Limit

	public final static int SEARCH_LOOKUP_LIMIT_MIN = 25; // Min Lookup Limit

	public final static int SEARCH_LOOKUP_LIMIT_MAX = 100; // Max Lookup Limit

	public final static int SEARCH_MAX_ATTEMPT_LOCATION = 5; // Max of attempt by the system

	/**
	 * *********************************************************************************************
	 * Search RESPONSE STATUS
	 * **********************************************************************************************
	 */
	public final static String SEARCH_RESPONSE_RESULT_STATUS_AMBIGUOUS_LOCATION = "AMBIGUOUS_LOCATION";
	/**
	 * Status values are case-sensitive literals; "ok" would not equal
	 * SEARCH_RESPONSE_RESULT_STATUS_OK under equals.
	 */
	public final static String SEARCH_RESPONSE_RESULT_STATUS_LOCATION_NOT_FOUND = "LOCATION_NOT_FOUND";
	public final static String SEARCH_RESPONSE_RESULT_STATUS_NO_RESULTS_FOUND = "NO_RESULTS_FOUND";
	public final static String SEARCH_RESPONSE_RESULT_STATUS_OK = "OK";

	/**
	 * *********************************************************************************************
	 * ERROR MANAGEMENT ERROR MESSAGES PER MANAGER
	 * **********************************************************************************************
	 */
	public static final String SEARCH_MANAGER_FORCE_UPDATE = "FORCE_UPDATE";
	public static final String SEARCH_MANAGER_DATABASE_MAINTENANCE = "DATABASE_MAINTENANCE";
	/**
	 * This value is "ERROR_API" while ErrorConfig's profile-manager code is "API_ERROR"; the two
	 * strings differ, so neither can be matched against the other.
	 */
	public static final String SEARCH_MANAGER_ERROR_API = "ERROR_API";
	/**
	 * Named ERROR_INTERNAL but valued "INTERNAL_ERROR"; code matching on the value must use that
	 * word order.
	 */
	public static final String SEARCH_MANAGER_ERROR_INTERNAL = "INTERNAL_ERROR";
	public static final String SEARCH_MANAGER_ERROR_NO_INTERNET = "NO_INTERNET";
	public static final String SEARCH_MANAGER_ERROR_NO_LOCATION = "NO_LOCATION";
}
