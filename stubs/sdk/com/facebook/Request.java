/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.Request ("/me" requests only).
 * executeAsync answers on the main looper: for an opened stand-in session, a GraphUser for the
 * stand-in account (id STANDIN_USER_ID, "email" Session.STANDIN_EMAIL); otherwise a null user.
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
		final GraphUser user = session != null && session.isOpened() ? new StandInUser() : null;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(user, new Response()));
	}

	private static class StandInUser implements GraphUser {
		@Override
		public String getId() {
			return STANDIN_USER_ID;
		}

		@Override
		public Map<String, Object> asMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", STANDIN_USER_ID);
			map.put("email", Session.STANDIN_EMAIL);
			return map;
		}
	}
}
