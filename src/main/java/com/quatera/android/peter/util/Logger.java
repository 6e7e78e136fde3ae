package com.quatera.android.peter.util;

import android.util.Log;

/**
 * Debug log of the activities.
 */
public class Logger {
	private static final String TAG = "peter";

	public static void log(String text) {
		Log.d(TAG, text);
	}
}
