/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.Response: the response handed to a
 * stand-in Request's callback. It carries nothing.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
