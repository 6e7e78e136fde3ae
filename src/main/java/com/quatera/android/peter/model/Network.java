/*
 * Builds the URLs the app requests from its game, help and notice servers, and computes SHA-256
 * hex digests of request paths. Every method is static and keeps no state. Each one reads values
 * from UserData or a language, joins them onto a base URL from Constants or a literal, logs the
 * result through Platform.debugLog and returns it. Most request URLs end with a tstamp from
 * System.currentTimeMillis(), so calls made in different milliseconds give different strings.
 * makeHash strips the scheme and host, appends a fixed token and passes the text to makePlainHash.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.util.LocalizableStrings;
import com.quatera.android.peter.util.TextFormatter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Network {

	public static String makeHash(final String text) throws NoSuchAlgorithmException, MalformedURLException {
		final String path = text.replaceAll("http.?://.+?/", "/");
		Platform.debugLog("path=" + path);
		final String token = "HASH_SALT_PLACEHOLDER";
		// The digest covers the path without its host plus the token, so the same path under two
		// hosts gives the same hash.
		final String targetText = path + token;
		Platform.debugLog("target text=" + targetText);
		return Network.makePlainHash(targetText);
	}

	public static String makePlainHash(final String text) throws NoSuchAlgorithmException, MalformedURLException {
		final MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.reset();
		// getBytes() with no argument encodes with the platform default charset, so non-ASCII text
		// hashes as whatever bytes that charset produces.
		sha.update(text.getBytes());
		final byte[] digest = sha.digest();
		final StringBuilder buf = new StringBuilder();
		// Each byte becomes two lowercase hex digits, high nibble first; the 0x0f mask drops the
		// sign bits a negative byte keeps after the shift, so 0xA5 (-91) gives "a" then "5".
		// SHA-256 gives 32 bytes, so the result is 64 characters.
		for(int i = 0; i < digest.length; i++) {
			buf.append(Integer.toHexString((digest[i] >> 4) & 0x0f));
			buf.append(Integer.toHexString(digest[i] & 0x0f));
		}
		final String hash = buf.toString();
		Platform.debugLog("hash=" + hash);
		return hash;
	}

	public static String getHelpURL(final LocalizableStrings.Lang lang) {
		String url;
		// JA, ZH and KO each have their own page; every other language falls to the default page.
		switch(lang) {
		case JA:
			url = "http://help.example/archives/289";
			break;
		case ZH:
			url = "http://help.example/archives/291";
			break;
		case KO:
			url = "http://help.example/archives/293";
			break;
		default:
			url = "http://help.example/archives/338";
			break;
		}
		return url;
	}

	public static String getLineNoticeURL(final LocalizableStrings.Lang lang) {
		final String engUrl = "https://static.example/notice/peter/android/release/notice_en.txt";
		final String japUrl = "https://static.example/notice/peter/android/release/notice_ja.txt";
		final String zhUrl = "https://static.example/notice/peter/android/release/notice_zh-Han.txt";
		final String korUrl = "https://static.example/notice/peter/android/release/notice_ko.txt";
		String url;
		switch(lang) {
		case JA:
			url = japUrl;
			break;
		case ZH:
			url = zhUrl;
			break;
		case KO:
			url = korUrl;
			break;
		default:
			url = engUrl;
			break;
		}
		// The notice URLs are written with a fixed host, and that prefix is swapped for
		// Constants.STATIC_URL, so the host is set in one place.
		return url.replace("https://static.example", Constants.STATIC_URL);
	}

	public static String getFeaturedUrl(final UserData userData) {
		final long timestamp = System.currentTimeMillis();
		final String appVer = "4.4";
		final String platform = "android";
		// The base URL depends on userData; app_ver and platform are fixed for this build.
		final String url = Constants.NET.FEATURED_BASEURL(userData) + "?app_ver=" + appVer + "&platform=" + platform + "&tstamp=" + timestamp;
		Platform.debugLog("FeaturedUrl:\n" + url);
		return url;
	}

	public static String getRandomUrl(final UserData userData) {
		final long timestamp = System.currentTimeMillis();
		final String appVer = "4.4";
		final String platform = "android";
		final String url = Constants.NET.RANDOM_BASEURL(userData) + "?app_ver=" + appVer + "&platform=" + platform + "&type=1&tstamp=" + timestamp;
		Platform.debugLog("RandomUrl:\n" + url);
		return url;
	}

	public static boolean isWebViewUrl(final String url) {
		// The URL counts as a web-view URL when it starts with any entry of
		// Constants.NET.WEBVIEW_START; the loop returns at the first match, and returns false for
		// an empty list.
		for(final String startUrl : Constants.NET.WEBVIEW_START) {
			if(url.startsWith(startUrl)) return true;
		}
		return false;
	}

	public static String getFriendListUrl(final UserData userData, final GameState gs) {
		try {
			// Name and note are free text and are URL-encoded; the invite code and VIP text are
			// inserted as they are.
			final String name = URLEncoder.encode(userData.name, "UTF-8");
			final String comment = URLEncoder.encode(userData.note, "UTF-8");
			final String appVer = "4.4";
			final String platform = "android";
			final String code = userData.getInviteCode();
			final int level = userData.lv;
			final int icon = userData.icon_id;
			final int star = userData.star;
			final String vip = userData.getVipText();
			String lang;
			// The Chinese tag sent here is "zh-Hans", unlike the "zh-Han" path segment in the
			// notice and info URLs; languages other than JA, ZH and KO send "en".
			switch(gs.lang) {
			case JA:
				lang = "ja";
				break;
			case ZH:
				lang = "zh-Hans";
				break;
			case KO:
				lang = "ko";
				break;
			default:
				lang = "en";
				break;
			}
			// At night the weather code is raised by three, so day and night arrive as separate
			// values: weather 1 at night is sent as 4.
			int weatherType = userData.currentWeather;
			if(userData.isNight) {
				weatherType = weatherType + 3;
			}
			final String param = String.format("?app_ver=%s&platform=%s&code=%s&farm_name=%s&farm_comment=%s&lv=%d&icon_id=%d&star=%d&vip=%s&lang=%s&weather=%d", appVer,
					platform, code,
					name, comment, level, icon, star, vip, lang, weatherType);
			final String url = Constants.NET.FRIEND_BASEURL(userData) + param + "&tstamp=" + System.currentTimeMillis();
			Platform.debugLog("friend list URL=\n" + url);
			return url;
		} catch(final UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String getMapDownloadUrl(final UserData userData, final String friendCode) {
		// The friend code goes in as given, without URL encoding.
		final String url = Constants.NET.MAP_DETAIL_BASEURL(userData) + "?type=farmdata&code=" + friendCode + "&tstamp=" + System.currentTimeMillis();
		Platform.debugLog("farm detail data URL:\n" + url);
		return url;
	}

	public static String getMapUploadUrl(final UserData userData) {
		final String url = Constants.NET.MAP_UPLOAD_BASEURL(userData) + "?type=farmdata&code=" + userData.getInviteCode() + "&tstamp=" + System.currentTimeMillis();
		Platform.debugLog("farm detail data URL:\n" + url);
		return url;
	}

	public static String getInviteUrl(final UserData userData) {
		final String url = Constants.NET.INVITE_BASEURL(userData) + "?uuid=" + userData.uuid + "&platform=android&tstamp=" + System.currentTimeMillis();
		Platform.debugLog("invite URL:\n" + url);
		return url;
	}

	public static String getVersionCheckUrl(final UserData userData) {
		final String url = Constants.NET.VERSION_CHECK_BASEURL(userData) + "?uuid=" + userData.uuid + "&platform=android&tstamp=" + System.currentTimeMillis();
		Platform.debugLog("version URL:\n" + url);
		return url;
	}

	public static String getFriendAddURL(final UserData userData, final String targetCode) {
		try {
			final String friendCode = URLEncoder.encode(userData.getInviteCode(), "UTF-8");
			final String id = URLEncoder.encode(targetCode, "UTF-8");
			final String url = Constants.NET.FRIEND_ADD_BASEURL(userData) + String.format("?code=%s&friend_code=%s&app_ver=%s&platform=android", friendCode, id, "4.4")
					+ "&tstamp=" + System.currentTimeMillis();
			Platform.debugLog("friend add URL=\n" + url);
			return url;
		} catch(final UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String getInfoURL(final boolean isDebug, final LocalizableStrings.Lang lang) {
		// The flag picks the debug or release folder; for example, isDebug=false with KO gives
		// ".../android/release/web_ko/index.html".
		final String config = isDebug ? "debug" : "release";
		String infoURL = "";
		switch(lang) {
		case JA:
			infoURL = String.format("https://static.example/notice/peter/android/%s/web_ja/index.html", config);
			break;
		case ZH:
			infoURL = String.format("https://static.example/notice/peter/android/%s/web_zh-Han/index.html", config);
			break;
		case KO:
			infoURL = String.format("https://static.example/notice/peter/android/%s/web_ko/index.html", config);
			break;
		default:
			infoURL = String.format("https://static.example/notice/peter/android/%s/web_en/index.html", config);
			break;
		}
		// The log shows the URL before its host is swapped on the return line.
		Platform.debugLog("infoURL=" + infoURL);
		return infoURL.replace("https://static.example", Constants.STATIC_URL);
	}

	public static String getFriendDeleteUrl(final UserData userData, final String friendCode) {
		final String appId = "4.4";
		// Delete, approve and reject share this query layout: the player's own invite code as code
		// and the other player's as friend_code.
		final String url = Constants.NET.FRIEND_DELETE_BASEURL(userData) +
				String.format("?platform=android&code=%s&friend_code=%s&app_ver=%s&tstamp=%d", userData.getInviteCode(), friendCode, appId, System.currentTimeMillis());
		Platform.debugLog("friend del URL:\n" + url);
		return url;
	}

	public static String getFriendApproveUrl(final UserData userData, final String friendCode) {
		final String appId = "4.4";
		final String url = Constants.NET.FRIEND_APPROVE_BASEURL(userData) +
				String.format("?platform=android&code=%s&friend_code=%s&app_ver=%s&tstamp=%d", userData.getInviteCode(), friendCode, appId, System.currentTimeMillis());
		Platform.debugLog("friend approve URL:\n" + url);
		return url;
	}

	public static String getFriendRejectUrl(final UserData userData, final String friendCode) {
		final String appId = "4.4";
		final String url = Constants.NET.FRIEND_REJECT_BASEURL(userData) +
				String.format("?platform=android&code=%s&friend_code=%s&app_ver=%s&tstamp=%d", userData.getInviteCode(), friendCode, appId, System.currentTimeMillis());
		Platform.debugLog("friend reject URL:\n" + url);
		return url;
	}

	public static String getCsRequestUrl(final UserData userData) {
		final String appVer = "4.4";
		// A new random 6-character salt on each call makes repeated requests differ even within
		// one millisecond.
		final String salt = String.valueOf(TextFormatter.makeRandomText(6));
		final String paramFormat = "?isu=%s&coin=%d&jewel=%d&platform=android&app_ver=%s&tstamp=%d&app_id=%s&salt=%s";
		// isu carries the uuid, and jewel carries userData.candy; app_id is a fixed "2".
		final String url = "https://contact.example/api/csrequestWithSalt" +
				String.format(paramFormat, userData.uuid, userData.coin, userData.candy, appVer, System.currentTimeMillis(), "2", salt);
		Platform.debugLog("CsRequest URL:\n" + url);
		return url;
	}

	public static String getCsReceiveUrl(final UserData userData) {
		final String appVer = "4.4";
		// This URL has no salt and ends with a trailing "&".
		final String paramFormat = "?isu=%s&coin=%d&jewel=%d&platform=android&app_ver=%s&tstamp=%d&app_id=%s&";
		final String url = "https://contact.example/api/csreceive" +
				String.format(paramFormat, userData.uuid, userData.coin, userData.candy, appVer, System.currentTimeMillis(), "2");
		Platform.debugLog("cs receive URL:\n" + url);
		return url;
	}

	public static String getAppDriverGetRewardUrl(final UserData userData) {
		final String salt = TextFormatter.makeRandomAlphabetText(6);
		// Identifies the player by invite code and sends the current coin and candy counts, with a
		// salt made of letters only.
		final String url = String.format("%s?code=%s&app_id=%d&coin=%d&jewel=%d&salt=%s",
				Constants.APPDRIVER.APPDRIVER_GET_REWARD(userData),
				userData.getInviteCode(),
				2,
				userData.coin,
				userData.candy,
				salt);
		Platform.debugLog("Appdriver getReward URL:\n" + url);
		return url;
	}

	public static String getAppDriverSetReceivedUrl(final UserData userData) {
		final String url = String.format("%s",
				Constants.APPDRIVER.APPDRIVER_SET_RECEIVE(userData));
		Platform.debugLog("Appdriver setReceive URL:\n" + url);
		return url;
	}

	public static String getInviteCapmaignUrl(final UserData userData) {
		final String url = String.format("%s?code=%s&tstamp=%d",
				Constants.INVITE_CAMPAIGN.getApplyUrl(userData),
				userData.getInviteCode(),
				System.currentTimeMillis());
		Platform.debugLog("get_apply : " + url);
		return url;
	}

	public static String getGcmRegistrationIdUrl(final UserData userData, final String registrationId, final boolean isEnable) {
		String code = userData.getInviteCode();
		// A player without an invite code sends an empty code, because String.format would
		// otherwise write the text "null".
		if(code == null) {
			code = "";
		}
		// isEnable becomes push_status "enable" or "disable"; the registration id is sent
		// unencoded as device_token.
		final String enable = isEnable ? "enable" : "disable";
		final String url = String.format("%s?code=%s&uuid=%s&platform=android&device_token=%s&push_status=%s&tstamp=%d",
				Constants.GCM.GCM_REGISTRATION_BASEURL(userData),
				code,
				userData.uuid,
				registrationId,
				enable,
				System.currentTimeMillis());
		Platform.debugLog("gcm registration:" + url);
		return url;
	}

}
