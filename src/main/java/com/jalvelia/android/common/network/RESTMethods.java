package com.jalvelia.android.common.network;

/**
 * Methods for Rest
 */
public class RESTMethods {
	
	/**
	 * Enum of methods
	 */
	public enum HTTP{
		/**
		 * The HTTP verbs a REST request can use.
		 */
		GET,
		POST,
		PUT,
		DELETE;
	}
	
}
