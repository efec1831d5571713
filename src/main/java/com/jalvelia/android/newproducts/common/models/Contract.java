package com.jalvelia.android.newproducts.common.models;

/**
 * The contract of an ad: period code (F full time, P part time) and type code (C, I, P, T, V).
 */
public class Contract {
    public String period;
    public String type;

    public String getPeriod() {
        return period;
    }

    public String getType() {
        return type;
    }
}
