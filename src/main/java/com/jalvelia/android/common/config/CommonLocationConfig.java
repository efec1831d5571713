package com.jalvelia.android.common.config;

/**
 * Set Common location services variables
 */
public class CommonLocationConfig {

    /**
     * The name of the service location update
     */
    public static final String SERVICE_LOCATION_UPDATE = "com.jalvelia.android.service.LOCATION_UPDATE";
	

}
