/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.FacebookException (unchecked). The
 * stand-ins never raise it.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
