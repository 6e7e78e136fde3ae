/*
 * Builds GET URLs for the limited-event server endpoints and logs each one. Every method appends a
 * query string to a base URL that Constants derives from userData. Each query carries the app
 * version "4.4", and all but the save-result URL end in a trailing '&'.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.util.TextFormatter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

public class LimitedEventNetwork {

	public static String getStatusUrl(UserData userData, int eventId) {
		// For example, eventId 12 gives "?event_id=12&app_ver=4.4&".
		final String url = Constants.LIMITED_EVENT.STATUS_URL(userData) + String.format("?event_id=%d&app_ver=%s&", eventId, "4.4");
		Platform.debugLog("LE event URL:\n" + url);
		return url;
	}

	public static String getPropertyUrl(UserData userData, int eventId) {
		final String url = Constants.LIMITED_EVENT.PROPERTY_URL(userData) + String.format("?event_id=%d&app_ver=%s&", eventId, "4.4");
		Platform.debugLog("LE getProperty URL:\n" + url);
		return url;
	}

	public static String getForceDownloadUrl(UserData userData, int eventId) {
		final String url = Constants.LIMITED_EVENT.FORCE_DOWNLOAD_CHECK_URL(userData) + String.format("?event_id=%d&app_ver=%s&", eventId, "4.4");
		Platform.debugLog("LE getForcedownload URL:\n" + url);
		return url;
	}

	public static String getRankMyUrl(UserData userData,int eventId) {
		// The code parameter carries userData's invite code as it stands.
		final String url = Constants.LIMITED_EVENT.RANK_MY_URL(userData) + String.format("?code=%s&event_id=%d&app_ver=%s&", userData.getInviteCode(), eventId, "4.4");
		Platform.debugLog("LE rank_my URL:\n" + url);
		return url;
	}

	public static String getRankAllUrl(UserData userData,int eventId, int from, int to) {
		// from and to are passed through unchecked.
		final String url = Constants.LIMITED_EVENT.RANK_ALL_URL(userData) + String.format("?from=%d&to=%d&event_id=%d&app_ver=%s&", from, to, eventId, "4.4");
		Platform.debugLog("LE rank_all URL:\n" + url);
		return url;
	}

	public static String getSupportListUrl(UserData userData,int eventId) {
		final String url = Constants.LIMITED_EVENT.SUPPORT_LIST_URL(userData) + String.format("?code=%s&event_id=%d&app_ver=%s&", userData.getInviteCode(), eventId, "4.4");
		Platform.debugLog("LE suport_list URL:\n" + url);
		return url;
	}

	public static String getPointUrl(UserData userData,int eventId) {
		final String url = Constants.LIMITED_EVENT.POINT_URL(userData) + String.format("?code=%s&event_id=%d&app_ver=%s&", userData.getInviteCode(), eventId, "4.4");
		Platform.debugLog("LE point URL:\n" + url);
		return url;
	}

	public static String getCurrentEventUrl(UserData userData) {
		// The only endpoint here that takes no event id.
		final String url = Constants.LIMITED_EVENT.CURRENT_EVENT(userData) + String.format("?app_ver=%s&", "4.4");
		Platform.debugLog("LE getCurrentEvent URL:\n" + url);
		return url;
	}

	public static String getSaveResultUrl(UserData userData, int eventId, int saler, int point, int friend_icon, String friend_name, int friend_saler, int friend_point, String friend_code) throws NoSuchAlgorithmException, MalformedURLException, UnsupportedEncodingException {
		final String salt = String.valueOf(TextFormatter.makeRandomText(6));
		// The hash input is a plain string join of invite code, eventId, point, salt and a fixed
		// suffix: for example code "AB", event 3, point 150 and salt "x1y2z3" give "AB3150x1y2z3"
		// followed by the suffix. saler and the friend fields are not part of the hash.
		final String hash = Network.makePlainHash(userData.getInviteCode() + eventId + point + salt + "PLACEHOLDER_EVENT_SALT");
		// The salt is sent as random_salt next to client_hash, and icon is always 1. Only the two
		// names are URL-encoded as UTF-8; the other values are inserted directly.
		final String url = Constants.LIMITED_EVENT.SAVE_RESULT_URL(userData) + String.format("?code=%s&event_id=%d&icon=%d&name=%s&saler=%d&point=%d&friend_icon=%d&friend_name=%s&friend_saler=%d&friend_point=%d&friend_code=%s&random_salt=%s&client_hash=%s&app_ver=%s", userData.getInviteCode(), eventId, 1, URLEncoder.encode(userData.name, "UTF-8"), saler, point, friend_icon, URLEncoder.encode(friend_name, "UTF-8"), friend_saler, friend_point, friend_code, salt, hash, "4.4");
		Platform.debugLog("LE result URL:\n" + url);
		return url;
	}
}
