/*
 * Collects the constants the REST layer is built from: a device code, two timeout values, the
 * response format and API version strings, one root URL per product line, the relative path of
 * each endpoint, and integer result codes. Every root URL ends in a slash and no directory path
 * starts with one, so appending a path to a root gives exactly one separator between them.
 */
package com.jalvelia.android.newproducts.common.configs;

public class NetworkConfig {

	/**
	 * *********************************************************************************************
	 * Device ID
	 * **********************************************************************************************
	 */
	public static final String DEVICE_CODE = "android";

	/**
	 * *********************************************************************************************
	 * REST SERVER INFORMATION
	 * *********************************************************************************************
	 */
	public final static int REST_SERVER_TIMEOUT = 8000;
	/**
	 * The socket timeout is set higher than the general server timeout above, 15000 against 8000.
	 */
	public final static int REST_SOCKET_SERVER_TIMEOUT = 15000;
	public final static String REST_SERVER_FORMAT = "json";
	/**
	 * Kept as a string, so "3.0" and "3" count as different values in any string comparison.
	 */
	public final static String USER_AGENT_API_VERSION = "3.0";
	// Api for REAL STATE
	public static final String ROOT_REST_API_HOUSE_URL = "http://realestate-service.example:10032/";
	// Api for JOBS
	public static final String ROOT_REST_API_JOBS_URL = "http://jobs-service.example:10032/";
	// Api for COURSES
	public static final String ROOT_REST_API_COURSE_URL = "http://training-service.example:10032/";
	// Api for CARS
	public static final String ROOT_REST_API_CAR_URL = "http://vehicles-service.example:10032/";
	/**
	 * *********************************************************************************************
	 * REST SERVER DIRECTORY CONSTANT
	 * *********************************************************************************************
	 */
	// General directory
	public static final String REST_DIR_SIGNIN_URL = "user/signin";
	/**
	 * Paths are relative to a root URL and none of them names a product, so the same path string
	 * serves whichever of the four roots it is appended to.
	 */
	public static final String REST_DIR_SEARCH_URL = "search";
	public static final String REST_DIR_REGISTER_URL = "user/register";
	public static final String REST_DIR_PUSH_TOKEN_URL = "user/push_token";
	/**
	 * Takes two %s values; String.format with fewer arguments throws
	 * MissingFormatArgumentException, so both must be supplied.
	 */
	public static final String REST_DIR_DELETE_TOKEN_URL = "user/push_token/%s/%s";
	public static final String REST_DIR_SIGNOUT_URL = "user/signout";
	public static final String REST_DIR_LOG_CALL_URL = "log/call";
	public static final String REST_DIR_FORGOT_PASSWORD_URL = "user/forgot_password";
	public static final String REST_DIR_DELETE_USER_URL = "user";
	public static final String REST_DIR_CHANGE_PASSWORD_URL = "user/password";
	public static final String REST_DIR_CHANGE_NAME_URL = "user/change_name";
	public static final String REST_DIR_CHANGE_EMAIL_URL = "user/email";
	public static final String REST_DIR_GET_USER_URL = "user/cached";
	public static final String REST_DIR_SIGNIN_FACEBOOK_URL = "user/facebook_signin";
	public static final String REST_DIR_SIGNIN_GOOGLE_URL = "user/google_signin";
	public static final String REST_DIR_SEND_SUPPORT_EMAIL_URL = "contact_us/send_email";
	public static final String REST_DIR_GET_GEOLOCATION_BY_IP_URL = "location/by_ip";
	public static final String REST_DIR_GET_NEAREST_LOCATION_URL = "location/reverse_geocode";
	public static final String REST_DIR_GET_ALERTS_ACTIVE_URL = "user/alerts_active";
	/**
	 * Several get and set constants hold the same path, here and for alerts frequency, for the
	 * alerts list and for the ads list, so the path alone cannot tell such requests apart.
	 */
	public static final String REST_DIR_SET_ALERTS_ACTIVE_URL = "user/alerts_active";
	public static final String REST_DIR_GET_ALERTS_FREQUENCY_URL = "user/alerts_frequency";
	public static final String REST_DIR_SET_ALERTS_FREQUENCY_URL = "user/alerts_frequency";
	/**
	 * One %s slot: String.format(REST_DIR_DELETE_ALERT_URL, 42) gives "user/alerts/42"; the update
	 * path has exactly the same form.
	 */
	public static final String REST_DIR_DELETE_ALERT_URL = "user/alerts/%s";
	public static final String REST_DIR_UPDATE_ALERT_URL = "user/alerts/%s";
	public static final String REST_DIR_GET_ALERTS_URL = "user/alerts";
	public static final String REST_DIR_SAVE_ALERT_URL = "user/alerts";
	/**
	 * Deleting uses the singular "user/ad/%s", while listing and saving use the plural "user/ads".
	 */
	public static final String REST_DIR_DELETE_AD_URL = "user/ad/%s";
	public static final String REST_DIR_GET_ADS_URL = "user/ads";
	public static final String REST_DIR_SAVE_AD_URL = "user/ads";
	public static final String REST_DIR_SET_EMAIL_ALERTS_ACTIVE_URL = "user/email_alerts_active";
	public static final String REST_DIR_SET_PUSH_ALERTS_ACTIVE_URL = "user/push_alerts_active";

	/**
	 * Four result codes that do not collide (1, 1001, 2001, 3001), so a single int can carry any
	 * one of them unambiguously.
	 */
	public static final int REST_REQUEST_OK = 1;
	public static final int REST_REQUEST_INTERNET_OK = 2001;
	public static final int REST_REQUEST_NO_INTERNET = 1001;
	public static final int REST_REQUEST_ERROR = 3001;
	public static final int NETWORK_AUTO_RETRY_TIME = 30;
}
