/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.model.GraphUser: the user a stand-in
 * "/me" Request reports (its id, and its fields by name in asMap).
 */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	String getId();

	Map<String, Object> asMap();
}
