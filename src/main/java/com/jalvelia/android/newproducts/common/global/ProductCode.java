/*
 * Enum of four product codes declared in this order: JOBS, VEHICLES, REALESTATE, TRAINING.
 */
package com.jalvelia.android.newproducts.common.global;

public enum ProductCode {
	JOBS , VEHICLES , REALESTATE, TRAINING;
}
