/*
 * Declares an empty utility class with no fields or methods.
 */
package com.jalvelia.android.common.utils;

public class UserAgentUtils {
}
