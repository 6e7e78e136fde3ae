package com.quatera.android.peter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a script against the game and prints what is on screen after each step:
 * mvn -q test -Dtest=Play -Dplay.script=FILE (default src/test/play/new-player.txt).
 *
 * Script lines ("#" starts a comment):
 *   save FILE            put this save file in place before the start (first line only)
 *   tap X Y              tap at game coordinates (the screen is 960x640 game units)
 *   drag X1 Y1 X2 Y2     press, move, release
 *   back                 the back key
 *   frames N             run N frames
 *   wait MS              run frames for MS milliseconds (answers from the network)
 *   repeat N COMMAND...  the command N times, the screen printed once after
 *   tapwhile NAME X Y    tap at X Y while an object of that class (simple name) is on screen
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
		case "drag":
			h.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			break;
		case "back":
			h.back();
			break;
		case "frames":
			h.frames(Integer.parseInt(w[1]));
			break;
		case "wait":
			final long end = System.currentTimeMillis() + Long.parseLong(w[1]);
			while (System.currentTimeMillis() < end) {
				h.frame();
				sleep();
			}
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
			if (o.getClass().getSimpleName().equals(simpleName)) return true;
		}
		return false;
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
