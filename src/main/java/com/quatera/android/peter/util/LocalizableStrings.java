package com.quatera.android.peter.util;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's texts, read from assets/strings/&lt;lang&gt;.strings. Each entry is written
 * "key" = "value"; and comments are /* ... *&#47; or // lines. A key missing from the chosen
 * language is taken from en.strings. Values are format strings for String.format; a "\n" in a
 * value stays the two characters backslash and n, which the game's text objects break lines on.
 */
public class LocalizableStrings {

	public enum Lang {
		EN, JA, ZH, KO;
	}

	private static final String DIR = "strings/";

	private final Map<String, String> texts = new HashMap<String, String>();

	public LocalizableStrings(ContextHolder contextHolder, Lang lang) {
		try {
			parse(read(contextHolder, DIR + "en.strings"), texts);
			if (lang != Lang.EN) {
				try {
					parse(read(contextHolder, DIR + lang.name().toLowerCase() + ".strings"), texts);
				} catch (FileNotFoundException e) {
					// no file for this language: every key comes from English
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("strings not readable", e);
		}
	}

	/**
	 * The text for key, formatted with args. An unknown key gives the key itself.
	 */
	public String getText(String key, Object... args) {
		String text = texts.get(key);
		if (text == null) {
			return key;
		}
		return String.format(text, args);
	}

	private static String read(ContextHolder contextHolder, String name) throws IOException {
		InputStream is = ResourceReader.getStream(contextHolder, name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Reads every "key" = "value"; entry of s into map, replacing entries already there. Inside
	 * quotes only \" is unescaped.
	 */
	static void parse(String s, Map<String, String> map) {
		int i = 0;
		int n = s.length();
		String key = null;
		while (i < n) {
			char c = s.charAt(i);
			if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int end = s.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
				int end = s.indexOf('\n', i);
				i = end < 0 ? n : end + 1;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < n && s.charAt(i) != '"') {
					if (s.charAt(i) == '\\' && i + 1 < n && s.charAt(i + 1) == '"') {
						i++;
					}
					sb.append(s.charAt(i));
					i++;
				}
				i++;
				if (key == null) {
					key = sb.toString();
				} else {
					map.put(key, sb.toString());
					key = null;
				}
			} else {
				i++;
			}
		}
	}
}
