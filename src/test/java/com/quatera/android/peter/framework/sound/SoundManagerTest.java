/*
 * Checks that the title music plays at start and stops once sound is switched off. It must stay
 * silent after the options close, restart on the next frame once the setting is on again, and stop
 * and resume with the activity's pause and resume.
 */
package com.quatera.android.peter.framework.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The title music as the options' sound setting and the background turn it off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Test
	public void musicIsSilentWhileSoundIsOffOrTheGameIsInTheBackground() {
		// Gives every media source a 1000 ms duration so that Robolectric's media player can
		// prepare and play. This is set before the harness starts, so the title music is built
		// with it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try (GameHarness h = GameHarness.start()) {
			final SoundManager sound = h.ro().soundManager;
			assertEquals("TitleBGM.m4a", sound.bgmName);
			assertTrue(sound.bgm.isPlaying());

			h.tap(h.buttonWithKey("common_020.png"));
			assertNull(sound.bgm);
			for (GameHarness.Button b : h.buttons()) {
				if (b.object.getClass().getSuperclass().getSimpleName().equals("ToggleButton")) {
					h.tap(b);
					break;
				}
			}
			assertFalse(h.ro().userData.isSoundEnabled);
			h.tap(h.buttonWithKey("common_011.png"));
			assertEquals("TitleBGM.m4a", sound.bgmName);
			assertNull(sound.bgm);

			h.ro().userData.isSoundEnabled = true;
			h.frame();
			assertTrue(sound.bgm.isPlaying());

			h.controller.pause();
			assertNull(sound.bgm);
			h.controller.resume();
			assertTrue(sound.bgm.isPlaying());
		}
	}
}
