package com.jalvelia.android.newproducts.common.models;

/**
 * The site an ad was published on.
 */
public class Site {
    public String hostname;

    public String getHostname() {
        return hostname;
    }
}
