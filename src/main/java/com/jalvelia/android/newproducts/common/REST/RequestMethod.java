/*
 * Four HTTP verbs that each request class hands back from getMethod.
 */
package com.jalvelia.android.newproducts.common.REST;

public enum RequestMethod {
	GET,
	POST,
	PUT,
	DELETE
}
