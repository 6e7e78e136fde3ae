package com.quatera.android.peter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a script against the game and prints what is on screen after each step:
 * mvn -q test -Dtest=Play -Dplay.script=FILE (default src/test/play/new-player.txt);
 * -Dplay.lang=ja plays on a device set to that language.
 *
 * Script lines ("#" starts a comment):
 *   save FILE            put this save file in place before the start (first line only)
 *   tap X Y              tap at game coordinates (the screen is 960x640 game units)
 *   down X Y / up X Y    press / release (a frame after each; "wait" between holds the press)
 *   hold X Y MS          press, hold for MS milliseconds, release (a long press)
 *   drag X1 Y1 X2 Y2     press, move at a finger's pace, rest, release (scrolls without coasting)
 *   fling X1 Y1 X2 Y2    press, move fast, release while moving (the farm coasts on)
 *   pinch X Y FROM TO    two fingers level about X Y, their span going from FROM to TO (zoom)
 *   type TEXT            the keyboard: TEXT into the game's text field, then Done (no TEXT: the
 *                        field empty)
 *   tilt X Y Z           accelerometer reading in m/s^2 (device axes), held until the next tilt
 *   back                 the back key
 *   frames N             run N frames
 *   wait MS              run frames for MS milliseconds (held presses, timers, network answers)
 *   repeat N COMMAND...  the command N times, the screen printed once after
 *   tapwhile NAME X Y    tap at X Y while an object of that class is on screen (simple name; an
 *                        anonymous class matches the class it extends)
 *   show                 print the screen
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws IOException {
		final String script = System.getProperty("play.script", "src/test/play/new-player.txt");
		final List<String> lines = Files.readAllLines(new File(script).toPath());
		byte[] save = null;
		int first = 0;
		while (first < lines.size() && (lines.get(first).trim().isEmpty() || lines.get(first).trim().startsWith("#"))) first++;
		if (first < lines.size() && lines.get(first).trim().startsWith("save ")) {
			save = Files.readAllBytes(new File(lines.get(first).trim().substring(5).trim()).toPath());
			first++;
		}
		if (System.getProperty("play.lang") != null) Locale.setDefault(Locale.forLanguageTag(System.getProperty("play.lang")));
		try (GameHarness h = GameHarness.start(save)) {
			System.out.println("== start" + (save == null ? " (new player)" : " (save file)"));
			System.out.print(h.dump());
			for (int i = first; i < lines.size(); i++) {
				final String line = lines.get(i).trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				System.out.println("== " + line);
				run(h, line.split("\\s+"));
				System.out.print(h.dump());
			}
		}
	}

	private static void run(GameHarness h, String[] w) {
		switch (w[0]) {
		case "tap":
			h.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			break;
		case "down":
			h.down(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			break;
		case "up":
			h.up(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			break;
		case "hold":
			h.down(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			h.waitFor(Long.parseLong(w[3]));
			h.up(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			break;
		case "drag":
		case "fling":
			h.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[0].equals("fling"));
			break;
		case "pinch":
			h.pinch(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			break;
		case "type":
			h.type(String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
			break;
		case "tilt":
			h.tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
			break;
		case "back":
			h.back();
			break;
		case "frames":
			h.frames(Integer.parseInt(w[1]));
			break;
		case "wait":
			h.waitFor(Long.parseLong(w[1]));
			break;
		case "repeat":
			final String[] command = Arrays.copyOfRange(w, 2, w.length);
			for (int n = Integer.parseInt(w[1]); n > 0; n--) {
				run(h, command);
			}
			break;
		case "tapwhile":
			for (int n = 0; n < 100 && shows(h, w[1]); n++) {
				h.tap(Integer.parseInt(w[2]), Integer.parseInt(w[3]));
			}
			break;
		case "show":
			break;
		default:
			throw new IllegalArgumentException("unknown script command: " + String.join(" ", w));
		}
	}

	private static boolean shows(GameHarness h, String simpleName) {
		for (Object o : h.find(Object.class)) {
			final Class<?> c = o.getClass();
			if ((c.isAnonymousClass() ? c.getSuperclass() : c).getSimpleName().equals(simpleName)) return true;
		}
		return false;
	}
}
