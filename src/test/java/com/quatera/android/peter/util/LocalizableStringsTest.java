package com.quatera.android.peter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.framework.ContextHolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizableStringsTest {

	private static LocalizableStrings strings(LocalizableStrings.Lang lang) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return new LocalizableStrings(new ContextHolder(activity), lang);
	}

	/**
	 * Every key written as getText("key", ...) in the game's code has an English text (an unknown
	 * key would come back as the key itself).
	 */
	@Test
	public void everyKeyTheCodeAsksForHasAnEnglishText() throws IOException {
		TreeSet<String> keys = new TreeSet<String>();
		Pattern call = Pattern.compile("getText\\(\\s*\"([^\"]+)\"");
		List<Path> sources = new ArrayList<Path>();
		try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
			walk.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
		}
		for (Path p : sources) {
			Matcher m = call.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
			while (m.find()) {
				keys.add(m.group(1));
			}
		}
		assertTrue(keys.size() > 250);
		LocalizableStrings ls = strings(LocalizableStrings.Lang.EN);
		List<String> missing = new ArrayList<String>();
		for (String key : keys) {
			if (ls.getText(key, 0, 0, 0, 0, 0).equals(key)) {
				missing.add(key);
			}
		}
		assertEquals("keys without text", new ArrayList<String>(), missing);
	}

	/**
	 * Another language answers from its own file and falls back to English for the keys it lacks
	 * (and entirely when it has no file); the arguments are formatted into the text.
	 */
	@Test
	public void otherLanguagesFallBackToEnglishAndArgumentsAreFormatted() {
		LocalizableStrings ja = strings(LocalizableStrings.Lang.JA);
		assertEquals("キャンセル", ja.getText("button2_CANCEL"));
		assertEquals("Quit the minigame?", ja.getText("n48content"));
		assertEquals("Cancel", strings(LocalizableStrings.Lang.KO).getText("button2_CANCEL"));

		LocalizableStrings en = strings(LocalizableStrings.Lang.EN);
		assertEquals("Next action in 1:05", en.getText("limited_event8", 1, 5));
		assertEquals("Sell Carrot for 7 coins?", en.getText("n151content", "Carrot", 7));
		assertEquals("Time to check your farm!", en.getText("ln_text29", ""));
	}
}
