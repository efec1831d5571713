/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging.
 * register answers at once with a fixed registration id made from the app's package
 * (REGISTRATION_ID_PREFIX + package name); nothing is sent anywhere. getMessageType reads a GCM
 * RECEIVE intent as the SDK does: its "message_type" extra, or MESSAGE_TYPE_MESSAGE without one.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	/** The registration id handed out is this prefix followed by the package name. */
	public static final String REGISTRATION_ID_PREFIX = "standin-regid-";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		return REGISTRATION_ID_PREFIX + context.getPackageName();
	}

	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
