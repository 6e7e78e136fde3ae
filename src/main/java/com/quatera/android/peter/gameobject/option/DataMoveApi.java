/*
 * Sends three kinds of transfer request to the server: uploading the save file, downloading a save
 * by transfer ID, and reporting that a transfer finished. Each request carries a fresh six-letter
 * random salt, a SHA-256 hex hash over the identifiers plus the salt and KEY, the platform name
 * and a millisecond timestamp. Outcomes reach the caller through HttpResult. For upload and
 * move-done, onLoad fires only when the JSON "message" field equals "success", ignoring case. For
 * download, onLoad receives the raw bytes on any HTTP success and leaves interpreting them to the
 * caller.
 */
package com.quatera.android.peter.gameobject.option;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.framework.http.HttpUploadBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class DataMoveApi {
	/**
	 * Compared case-insensitively with the "message" field of JSON responses.
	 */
	public static final String SUCCESS = "success";
	private final ContextHolder ch;
	private String PLATFORM = "android";
	private String KEY = "YOUR_API_KEY";

	/**
	 * Exactly one of the two methods is called per request, from the HTTP callbacks.
	 */
	public interface HttpResult<T> {
		public void onLoad(T t);
		public void onFailure();
	}

	public DataMoveApi(ContextHolder ch) {
		this.ch = ch;
	}

	/**
	 * A null code is sent as an empty string, both in the parameters and in the hash input.
	 */
	public void saveData(String url, String code, String uuid, byte[] saveData, final HttpResult<String> result, boolean isSync) {
		try {
			if (code == null) {
				code = "";
			}
			String app_ver = "4.4";
			// Each request gets a new salt, so the same identifiers give a different hash each
			// time.
			String salt = createRandomText(6);
			// Lowercase hex MD5 of the upload bytes, 32 characters, sent so the payload can be
			// checked against it.
			String md5 = createMd5(saveData);
			// Hash input order for upload is uuid, code, salt, KEY.
			String hash = createSHA256((uuid + code + salt + KEY).getBytes("UTF-8"));

            HttpUploadBase post = new HttpUploadBase() {
                @Override
                public void onSuccess(String text) {
                    Platform.debugLog("result text=" + text);
                    ObjectMapper om = new ObjectMapper();
                    try {
                        JsonNode root = om.readTree(text);
                        // The whole response text, not just the message, is passed to onLoad;
                        // DataMoveUtil reads the "id" field from it.
                        String message = root.get("message").getTextValue();
                        if ("success".equalsIgnoreCase(message)) {
                            result.onLoad(text);
                            return;
                        } else {
                            Platform.debugLog("result:message = " + message);
                        }
                    } catch (IOException e) {
                        Platform.debugLog("result:json invalid");
                    }
                    // Reached when the message is anything other than "success" or the body is not
                    // valid JSON.
                    result.onFailure();
                }

                @Override
                public void onFailure(int status) {
                    Platform.debugLog("failure:" + status);
                    result.onFailure();
                }
            };
            Map<String, String> params = new HashMap<>();
            params.put("uuid", uuid);
            params.put("code", code);
            params.put("app_ver", app_ver);
            params.put("salt", salt);
            params.put("md5", md5);
            params.put("hash", hash);
            params.put("platform", PLATFORM);
            params.put("tstamp", Long.toString(System.currentTimeMillis()));
            // The form parameters and the save bytes go in one upload, with the bytes labelled
            // "savedata" and "plist".
            post.connect(ch, url, isSync, params, "savedata", "plist", saveData);
		} catch (UnsupportedEncodingException e) {

		}
	}

	public void loadData(String baseUrl, String code, String uuid, String moveId, final HttpResult<byte[]> result, boolean isSync) {
		try {
			if (code == null) { code = ""; }

			String salt = createRandomText(6);
			// Hash input order here is uuid, moveId, salt, KEY; code goes in the query string but
			// not in the hash.
			String hash = createSHA256((uuid + moveId + salt + KEY).getBytes("UTF-8"));

			// No status check on the body: an error reply also arrives in onLoad as bytes.
			HttpGetBinaryBase http = new HttpGetBinaryBase() {
                @Override
                public void onSuccess(byte[] binary) {
                    result.onLoad(binary);
                }

                @Override
                public void onFailure(int status) {
                    result.onFailure();
                }
            };

			// Parameters are inserted into the query string as they are, without URL encoding.
			String url = String.format(baseUrl + "?code=%s&uuid=%s&id=%s&salt=%s&hash=%s&platform=%s&tstamp=%d", code, uuid, moveId, salt, hash, PLATFORM, System.currentTimeMillis());
			http.connect(ch, url, isSync);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * code and uuid identify the account whose save was transferred, and new_code and new_uuid
	 * identify the receiving device. Null codes become empty strings.
	 */
	public void moveDone(String baseUrl, String code, String uuid, String new_code, String new_uuid, final HttpResult<String> result, boolean isSync) {
		try {
			if (code == null) { code = ""; }
			if (new_code == null) { new_code = ""; }

			String salt = createRandomText(6);
			// Unlike the other two requests, code comes before uuid in the hash input, and
			// new_code and new_uuid are not hashed.
			String hash = createSHA256((code + uuid + salt + KEY).getBytes("UTF-8"));

			HttpGetBase getSaveData = new HttpGetBase() {
				@Override
				public void onSuccess(String json) {
					com.quatera.android.peter.framework.Platform.debugLog("moveDone API:result=" + json);
					ObjectMapper om = new ObjectMapper();
					try {
						JsonNode root = om.readTree(json);
						String msg = root.get("message").getTextValue();
						// A JSON body without a "message" field makes get return null, and the
						// resulting NullPointerException is not caught here.
						if (SUCCESS.equalsIgnoreCase(msg)) {
							result.onLoad(json);
							return;
						}
					} catch (IOException e) {
						Platform.debugLog("json format failure");
					}
					result.onFailure();
				}
				@Override
				public void onFailure(int status) {
					result.onFailure();
				}
			};

			String url = String.format(baseUrl + "?code=%s&uuid=%s&new_code=%s&new_uuid=%s&salt=%s&hash=%s&platform=%s&tstamp=%d", code, uuid, new_code, new_uuid, salt, hash, PLATFORM, System.currentTimeMillis());
			getSaveData.connect(ch, url, isSync);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * Returns 32 lowercase hex characters. Java platforms are required to provide MD5, so the
	 * RuntimeException wrap is not expected to trigger.
	 */
	String createMd5(byte[] bin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bin);
			return toString(digest);
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns 64 lowercase hex characters; SHA-256 is also a required algorithm on Java platforms.
	 */
	String createSHA256(byte[] bin) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(bin);
			return toString(digest);
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}
	}

	String toString(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Formatter treats a negative Byte as unsigned, so every byte gives exactly two
			// digits: 10 becomes "0a" and -1 becomes "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Returns num uppercase letters A–Z; the builder's initial capacity of 6 grows if num is
	 * larger.
	 */
	String createRandomText(int num) {
		Random rand = new Random();
		final StringBuilder sb = new StringBuilder(6);
		for (int i = 0; i < num; i++) {
			int hani = rand.nextInt(26);
			// 0x41 is 'A', so values 0–25 map to 'A'–'Z'; for example, 2 becomes 'C'.
			char c = (char) (hani + 0x41);
			sb.append(c);
		}
		return sb.toString();
	}

}
