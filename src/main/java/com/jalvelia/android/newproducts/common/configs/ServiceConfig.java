/*
 * Defines three service action strings that share one package-style prefix, each kept distinct by
 * its last segment; this prefix differs from the one the PhotoConfig action strings use.
 */
package com.jalvelia.android.newproducts.common.configs;

/**
 * Config variables related to Service Layer
 */
public class ServiceConfig {

	/**
	 * *********************************************************************************************
	 * SERVICE CONSTANT FILTERS
	 * **********************************************************************************************
	 */
	public final static String SERVICE_LAUNCHED = "com.jalvelia.newproducts.android.service.SERVICE_LAUNCHED";
	public final static String SERVICE_CONNECTION_ERROR_CLOSED = "com.jalvelia.newproducts.android.service.CONNECTION_ERROR_CLOSED";
	public final static String SERVICE_CONNECTION_CLOSED = "com.jalvelia.newproducts.android.service.CONNECTION_CLOSED";
}
