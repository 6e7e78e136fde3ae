/*
 * Collects every frame name the game can ask for and checks each is registered in the texture
 * manager after start-up. Names come from three places: quoted .png literals in the main sources,
 * numbered series the code builds by concatenation, and image columns of the market and character
 * tables. Names used as whole files, such as atlas sheets, are removed first.
 */
package com.quatera.android.peter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.framework.TextureManager;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;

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
import org.robolectric.RobolectricTestRunner;

/**
 * After the start-up has loaded the textures, every frame name the code looks up is registered:
 * the names written in the code, the ones it numbers itself, and the ones the master data names.
 */
@RunWith(RobolectricTestRunner.class)
public class AtlasFramesTest {

	@Test
	public void everyFrameTheCodeAndTheDataNameIsLoaded() throws IOException {
		TreeSet<String> names = new TreeSet<String>();
		TreeSet<String> files = new TreeSet<String>();
		// Matches a quoted literal like "UI_kira1.png"; in "boom" + i + ".png" the literal ".png"
		// starts with a dot and does not match, so such series are added by the loops below.
		Pattern png = Pattern.compile("\"([A-Za-z0-9][A-Za-z0-9_\\-]*\\.png)\"");
		List<Path> sources = new ArrayList<Path>();
		// The path is relative to the working directory, so the test expects to run from the
		// module root; the stream is closed by the try.
		try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
			walk.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
		}
		for (Path p : sources) {
			for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
				// Lines starting with * or // are skipped so names in comments are not counted.
				if (line.trim().startsWith("*") || line.trim().startsWith("//")) {
					continue;
				}
				// atlas sheets, single images and downloaded event files are files, not frames
				boolean file = line.contains("textureManager.load") || line.contains("getFile(")
						|| line.contains("String[]{\"") && line.contains("EventBanner");
				Matcher m = png.matcher(line);
				while (m.find()) {
					(file ? files : names).add(m.group(1));
				}
			}
		}
		// A name seen as a file on any line is dropped from the frames, even where it also appears
		// elsewhere.
		names.removeAll(files);
		names.remove("EventBanner.png");
		names.remove("EventBackground.png");
		// i from 1 to 8 adds mg_peter_walk_1.png up to mg_peter_walk_8.png, and the same for the
		// other two series.
		for (int i = 1; i <= 8; i++) {
			names.add("mg_peter_walk_" + i + ".png");
			names.add("benjamin_walk_" + i + ".png");
			names.add("UI_kira" + i + ".png");
		}
		for (int i = 1; i <= 6; i++) {
			names.add("boom" + i + ".png");
		}
		for (int i = 1; i <= 3; i++) {
			names.add("taunt" + i + ".png");
		}
		for (int i = 1; i <= 2; i++) {
			names.add("hit" + i + ".png");
			names.add("dummy" + i + ".png");
		}
		// 4 books of 24 pictures each add 96 pics names plus 4 stand_book names.
		for (int b = 1; b <= 4; b++) {
			names.add("stand_book" + b + ".png");
			for (int p = 1; p <= 24; p++) {
				names.add("pics" + b + "_" + p + ".png");
			}
		}
		// The loops add 24 + 6 + 3 + 4 + 4 + 96 = 137 names, so passing needs well over 100 more
		// from the source scan.
		assertTrue(names.size() > 250);

		// The start runs up to the title, so textures are loaded before they are looked up.
		try (GameHarness h = GameHarness.start()) {
			for (MarketSd msd : h.ro().dataHolders.marketSdHolder.findAll().values()) {
				addIfSet(names, msd.getDefaultImageKey());
				addIfSet(names, msd.anime1_file);
				addIfSet(names, msd.anime2_file);
				addIfSet(names, msd.anime3_file);
			}
			for (Chara chara : h.ro().dataHolders.charaHolder.findAll().values()) {
				addIfSet(names, chara.face_image);
				addIfSet(names, chara.body_image);
			}
			TextureManager tm = h.ro().textureManager;
			List<String> missing = new ArrayList<String>();
			for (String name : names) {
				if (tm.findTexture(name) == null) {
					missing.add(name);
				}
			}
			// Comparing with an empty list makes a failure print every missing name at once.
			assertEquals("frames not loaded", new ArrayList<String>(), missing);
		}
	}

	/**
	 * A column with no value adds nothing, so a blank image field is not reported as missing.
	 */
	private static void addIfSet(TreeSet<String> names, String name) {
		if (name != null && !name.isEmpty()) {
			names.add(name);
		}
	}
}
