/*
 * Holds one error-code string; SearchConfig's similar code reads "ERROR_API".
 */
package com.jalvelia.android.newproducts.common.configs;

public class ErrorConfig {

	public static final String PROFILE_MANAGER_ERROR_API = "API_ERROR";
}
