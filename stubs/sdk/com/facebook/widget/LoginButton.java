/*
 * Stand-in for the Facebook Android SDK 3.x com.facebook.widget.LoginButton.
 * A Button ("Log in with Facebook" unless the layout gives a text). Each press opens a session
 * for the stand-in Facebook account through Session.openActiveSession, which reports it once to
 * the callback given to setSessionStatusCallback. Permissions, fragment and error listener are
 * accepted and not used: no error is ever reported.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		setOnClickListener(v -> Session.openActiveSession(sessionStatusCallback));
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
	}

	public void setReadPermissions(List<String> permissions) {
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	public void setFragment(Fragment fragment) {
	}
}
