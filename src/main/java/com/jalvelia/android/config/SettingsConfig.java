/*
 * Sets description size limits: a minimum of 40 and a default of 60, above that minimum.
 */
package com.jalvelia.android.config;

public class SettingsConfig {

    public static final int MIN_DESC_SIZE = 40;

    public static final int DEF_DESC_SIZE = 60;

}
