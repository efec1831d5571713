/*
 * Declares a class with no fields or methods.
 */
package com.jalvelia.android.persistence;

public class NetworkConfig {

}
