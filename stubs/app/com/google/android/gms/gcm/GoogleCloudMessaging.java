package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;

/**
 * Stand-in for Google Cloud Messaging, which can't be had here (see README, stubs/).
 * Registration always fails as it does on a device without Play services.
 */
public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String senderId) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
