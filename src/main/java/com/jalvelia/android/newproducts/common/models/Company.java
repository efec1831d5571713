package com.jalvelia.android.newproducts.common.models;

/**
 * The employer of an ad.
 */
public class Company {
    public String name;

    public String getName() {
        return name;
    }
}
