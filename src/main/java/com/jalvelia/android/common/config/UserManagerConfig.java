package com.jalvelia.android.common.config;

/**	
 * Network protocol related variables for the User manager
 */
public class UserManagerConfig {
	
	/**
	 * The required field error of the UM
	 */
	public static final String USER_MANAGER_ERROR_FIELD_REQUIRED = "FIELD_REQUIRED";
	
	/**
	 * The password too short error of the UM
	 */
	public static final String USER_MANAGER_ERROR_PASSWORD_TOO_SHORT = "PASSWORD_TOO_SHORT";
	
	/**
	 * The invalid email error of the UM
	 */
	public static final String USER_MANAGER_ERROR_INVALID_EMAIL = "INVALID_EMAIL";
	
	/**
	 * The email exist error of the UM
	 */
	public static final String USER_MANAGER_ERROR_EMAIL_EXISTS = "EMAIL_EXISTS";
	
	/**
	 * The invalid email or password error of the UM
	 */
	public static final String USER_MANAGER_ERROR_INVALID_EMAIL_OR_PASSWORD = "INVALID_EMAIL_OR_PASSWORD";

	/**
	 * The API error of the UM
	 */
	public static final String USER_MANAGER_ERROR_API = "API_ERROR";
	
	/**
	 * The forced update error of the UM
	 */
	public static final String USER_MANAGER_FORCE_UPDATE = "UPDATE_MANDATORY";

	/**
	 * The recommended update error of the UM
	 */
	public static final String USER_MANAGER_RECOMMENDED_UPDATE = "UPDATE_RECOMMENDED";
	
	/**
	 * The access denied error of the UM
	 */
	public static final String USER_MANAGER_ERROR_ACCESS_DENIED = "ACCESS_DENIED";
	
	/**
	 * The no internet error of the UM
	 */
	public static final String USER_MANAGER_ERROR_NO_INTERNET = "NO_INTERNET";
	
	
	
}
