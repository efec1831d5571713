/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.SessionState. The stand-in Session is
 * only ever OPENED (after a LoginButton press) or CLOSED (after closeAndClearTokenInformation).
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
