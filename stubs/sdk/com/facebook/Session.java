/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.Session.
 * There is no active session until a stand-in LoginButton is pressed: the press opens a session
 * for the stand-in Facebook account (STANDIN_EMAIL), makes it the active session and, posted
 * on the main looper, calls the button's StatusCallback once with (session, OPENED, null). Its
 * access token is ACCESS_TOKEN, which names the account for the stand-in backend.
 * closeAndClearTokenInformation closes the session and clears the active session.
 * A second stand-in account gave Facebook no e-mail address (Request.NO_EMAIL_USER_ID): after
 * setStandInAccountWithoutEmail(true) the presses open sessions for it, whose token names its user
 * id instead ("fb-standin-token:" and the id).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class Session {

	/** The e-mail address of the stand-in Facebook account. */
	public static final String STANDIN_EMAIL = "facebook.standin@example.com";

	/** The access token of every stand-in session: "fb-standin-token:" and the account e-mail. */
	public static final String ACCESS_TOKEN = "fb-standin-token:" + STANDIN_EMAIL;

	private static volatile Session activeSession;

	private static volatile boolean withoutEmail;

	private volatile SessionState state = SessionState.OPENED;
	private volatile String accessToken = ACCESS_TOKEN;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session() {
	}

	/** Stand-in only: whether the next presses open sessions for the account without an e-mail. */
	public static void setStandInAccountWithoutEmail(boolean without) {
		withoutEmail = without;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Stand-in only (the LoginButton's press): opens a session for the stand-in account, makes it
	 * active and reports it to callback, if any, on the main looper.
	 */
	public static void openActiveSession(final StatusCallback callback) {
		final Session session = new Session();
		if (withoutEmail) {
			session.accessToken = "fb-standin-token:" + Request.NO_EMAIL_USER_ID;
		}
		activeSession = session;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.call(session, session.getState(), null));
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		if (activeSession == this) {
			activeSession = null;
		}
	}
}
