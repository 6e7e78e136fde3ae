package com.quatera.android.peter.common;

import android.net.Uri;

/**
 * Tells the game's own web pages (support form and help articles) from every other link.
 */
public class UrlChecker {
	private static final String[] INTERNAL_HOSTS = {"support.example", "help.example"};

	/**
	 * true for an http or https URL on one of the game's own hosts (or a subdomain of one).
	 */
	public static boolean isInternalUrl(String url) {
		if (url == null) return false;
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		for (String internal : INTERNAL_HOSTS) {
			if (host.equalsIgnoreCase(internal) || host.toLowerCase().endsWith("." + internal)) {
				return true;
			}
		}
		return false;
	}
}
