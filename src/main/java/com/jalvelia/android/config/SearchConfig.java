/*
 * Lists the four status strings a search API response can carry, so a response status can be
 * compared with equals against them.
 */
package com.jalvelia.android.config;

public class SearchConfig {

    // API results status
    public static final String SEARCH_RESPONSE_RESULT_STATUS_OK = "OK";

    public static final String SEARCH_RESPONSE_RESULT_STATUS_LOCATION_NOT_FOUND = "LOCATION_NOT_FOUND";

    public static final String SEARCH_RESPONSE_RESULT_STATUS_AMBIGUOUS_LOCATION = "AMBIGUOUS_LOCATION";

    public static final String SEARCH_RESPONSE_RESULT_STATUS_NO_RESULTS_FOUND = "NO_RESULTS_FOUND";

}
