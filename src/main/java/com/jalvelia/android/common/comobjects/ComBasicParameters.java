package com.jalvelia.android.common.comobjects;

/**
 * Base of the parameter objects sent to the old API.
 */
public class ComBasicParameters {
}
