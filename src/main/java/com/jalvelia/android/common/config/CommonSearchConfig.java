package com.jalvelia.android.common.config;

/**	
 * Search related variables
 */
public class CommonSearchConfig{
	
	/**
	 * The return status of the internal error of the SM
	 */
	public static final String SEARCH_MANAGER_INTERNAL_ERROR = "INTERNAL_ERROR";
	
	/**
	 * The return status of a force update
	 */
	public static final String SEARCH_MANAGER_FORCE_UPDATE = "FORCE_UPDATE";
	
	/**
	 * The return status of a success request
	 */
	public static final String SEARCH_MANAGER_STATUS_OK = "OK";
	
	/**
	 * The return status of a error on a request
	 */
	public static final String SEARCH_MANAGER_STATUS_ERROR = "ERROR";

	/**
	 * The no results found status of the SM
	 */
	public static final String SEARCH_MANAGER_STATUS_NO_RESULTS_FOUND = "NO_RESULTS_FOUND";
	
	/**
	 * The location not found status of the SM
	 */
	public static final String SEARCH_MANAGER_STATUS_LOCATION_NOT_FOUND =  "LOCATION_NOT_FOUND";
	
	/**
	 * The error ambiguous location status of the SM
	 */
	public static final String SEARCH_MANAGER_STATUS_AMBIGUOUS_LOCATION = "AMBIGUOUS_LOCATION";
	
	/**
	 * The return status of a internet loss
	 */
	public static final String SEARCH_MANAGER_ERROR_NO_INTERNET = "SEARCH_MANAGER_ERROR_NO_INTERNET";
	
	/**
	 * The return status of a recommended update
	 */
	public static final String SEARCH_MANAGER_RECOMMENDED_UPDATE = "RECOMMENDED_UPDATE";
		
}
