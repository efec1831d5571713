package com.jalvelia.android.newproducts.common.models;

/**
 * The salary block of an ad; the screens show display_salary instead.
 */
public class Salary {
}
