package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's client library (not served by any registry): only the members
 * that GCMIntentService calls. The push service marks each delivered intent with its message type
 * in the "message_type" extra; an intent without it is a plain message, "gcm".
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging instance = null;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
