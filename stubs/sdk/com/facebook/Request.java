/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.Request ("/me" requests only).
 * executeAsync answers on the main looper: for an opened stand-in session, a GraphUser for the
 * stand-in account (id STANDIN_USER_ID, "email" Session.STANDIN_EMAIL), or for the account without an
 * e-mail (id NO_EMAIL_USER_ID, no "email"); otherwise a null user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

	/** The Facebook user id of the stand-in account. */
	public static final String STANDIN_USER_ID = "100000000000001";

	/** The Facebook user id of the stand-in account that gave no e-mail address. */
	public static final String NO_EMAIL_USER_ID = "100000000000002";

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		final GraphUser user = session != null && session.isOpened()
				? new StandInUser(session.getAccessToken().endsWith(NO_EMAIL_USER_ID)) : null;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(user, new Response()));
	}

	private static class StandInUser implements GraphUser {
		private final boolean withoutEmail;

		StandInUser(boolean withoutEmail) {
			this.withoutEmail = withoutEmail;
		}

		@Override
		public String getId() {
			return withoutEmail ? NO_EMAIL_USER_ID : STANDIN_USER_ID;
		}

		@Override
		public Map<String, Object> asMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", getId());
			if (!withoutEmail) {
				map.put("email", Session.STANDIN_EMAIL);
			}
			return map;
		}
	}
}
