package com.quatera.android.peter.util;

import com.quatera.android.peter.framework.RootObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Times, dates and random salts as text. Times are written with digits only
 * (hours:minutes:seconds), so they read the same in every language.
 */
public class TextFormatter {
	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String ALPHANUMERIC = ALPHABET + "0123456789";
	private static final Random RANDOM = new SecureRandom();

	/**
	 * A duration in seconds as "H:MM:SS". With isShort, a duration under an hour drops the hours
	 * ("M:SS").
	 */
	public static String getTimeLeftText(RootObject ro, int seconds, boolean isShort) {
		if (seconds < 0) {
			seconds = 0;
		}
		int h = seconds / 3600;
		int m = seconds / 60 % 60;
		int s = seconds % 60;
		if (isShort && h == 0) {
			return String.format(Locale.US, "%d:%02d", m, s);
		}
		return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
	}

	/** The time left until limitDate (ms), never below zero. */
	public static String getLastTimeString(RootObject ro, long limitDate) {
		long left = (limitDate - System.currentTimeMillis()) / 1000;
		return getTimeLeftText(ro, (int) Math.max(0, left), false);
	}

	/** A point in time (ms) as a local date and time. */
	public static String getDateString(RootObject ro, long date) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(date));
	}

	/** When a friend last logged in. */
	public static String lastLogin(RootObject ro, long date) {
		return getDateString(ro, date);
	}

	public static String makeRandomText(int length) {
		return random(ALPHANUMERIC, length);
	}

	public static String makeRandomAlphabetText(int length) {
		return random(ALPHABET, length);
	}

	private static String random(String chars, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
