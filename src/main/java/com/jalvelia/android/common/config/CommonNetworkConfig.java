package com.jalvelia.android.common.config;

/**	
 * Network protocol related variables
 */
public class CommonNetworkConfig{
	
	/**
	 * The meta information key for mandatory upgrade
	 */
	public static final String META_UPGRADE_MANDATORY = "UPGRADE_MANDATORY";
	
	/**
	 * The meta information key for recommended upgrade
	 */
	public static final String META_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";
	
	/**
	 * The meta information key for ok upgrade information
	 */
	public static final String META_UPGRADE_OK = "OK";

	/**
	 * Key for user agent
	 */
	public static final String REST_RECORD_CLIENT = "User-Agent"; 
	
	/**
	 * Request successful
	 */
	public static final int REST_REQUEST_OK = 1;
	/**
	 * no Internet access
	 */
	public static final int REST_REQUEST_NO_INTERNET = 1001;
	/**
	 * Internet ok but timeout or error
	 */
	public static final int REST_REQUEST_INTERNET_OK = 2001;
	/**
	 * Internet ok, but error with request
	 */
	public static final int REST_REQUEST_ERROR = 3001;
	
	/**
	 * Connection timeout for REST server
	 */
	public static final int REST_SOCKET_SERVER_TIMEOUT = 15000;
	/**
	 * Connection timeout for REST server
	 */
	public static final int REST_SERVER_TIMEOUT = 12000;
	/**
	 * Quality of photo. 0 Worst, 100 Best
	 */
	public static final int REST_PHOTO_COMPRESS_RATE = 70;
	
	/**
	 * Connection timeout for CHAT server
	 */
	public static final int XMPP_SERVER_TIMEOUT = 5000;
	/**
	 * Connection port number for CHAT server
	 */
	public static final int XMPP_SERVER_PORT = 5222;
	
	/**
	 * Automatic retry timing for every network connection error.
	 */
	public static final int NETWORK_AUTO_RETRY_TIME = 30;
}
