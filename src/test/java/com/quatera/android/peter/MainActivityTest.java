/*
 * Runs MainActivity through GameHarness as a device would: launch to the title, a tap into the
 * prologue and the tutorial, the back key, the options screen, the help page and the full-screen
 * icon. Buttons are found by image key: "common_020.png" opens the options, "common_019.png" opens
 * help and "common_011.png" closes the options. Taps at 480, 320 hit the middle of the 960x640
 * game screen. Each test opens its harness in try-with-resources so it is closed after the test.
 */
package com.quatera.android.peter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.FullScreenIcon;
import com.quatera.android.peter.gameobject.PrologueStory;
import com.quatera.android.peter.gameobject.Title;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.option.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start-up, the title and its options and help, through MainActivity as a device runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Taps the middle of the screen until no PrologueStory is left, then runs 6 frames so the next
	 * scene can come up. The cap of 40 taps keeps the loop finite if the prologue never ends.
	 */
	private static void runPrologue(GameHarness h) {
		for (int i = 0; i < 40 && !h.find(PrologueStory.class).isEmpty(); i++) {
			h.tap(480, 320);
		}
		h.frames(6);
	}

	@Test
	public void launchShowsTheTitle() {
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			assertEquals(RootObject.InitState.GAME, ro.initState);
			assertNotNull(ro.userData);
			assertEquals(1, h.find(Title.class).size());
			assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("to1text1")));
			assertNotNull(h.buttonWithKey("common_020.png"));
			assertNotNull(h.buttonWithKey("common_019.png"));
		}
	}

	@Test
	public void newPlayerTapsTheTitleAndThePrologueLeadsIntoTheTutorial() {
		try (GameHarness h = GameHarness.start()) {
			h.tap(480, 320);
			// Waits, with a bound of 100, for the prologue to appear after the tap.
			h.until(() -> !h.find(PrologueStory.class).isEmpty(), 100);
			// Once the prologue has started, the game no longer holds a title.
			assertNull(h.ro().game.title);

			runPrologue(h);
			assertTrue(h.find(PrologueStory.class).isEmpty());
			assertNotNull(h.ro().game.farm);
			// the tutorial's opening message
			assertTrue(h.showsText(h.ro().dataHolders.localizableStrings.getText("n70title")));
		}
	}

	@Test
	public void backInThePrologueReturnsToTheTitleAndBackOnTheTitleQuits() {
		try (GameHarness h = GameHarness.start()) {
			h.tap(480, 320);
			h.until(() -> !h.find(PrologueStory.class).isEmpty(), 100);

			// The first back leaves the prologue and brings back one title without finishing the
			// activity; the second back, on the title, finishes it.
			h.back();
			assertTrue(h.find(PrologueStory.class).isEmpty());
			assertEquals(1, h.find(Title.class).size());
			assertFalse(h.activity.isFinishing());

			h.back();
			assertTrue(h.activity.isFinishing());
		}
	}

	@Test
	public void optionsToggleSoundAndNotificationsAndResetTheGame() {
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			h.tap(h.buttonWithKey("common_020.png"));
			assertEquals(1, h.find(Option.class).size());

			// sound, crops ready, campaigns, rabbit visits: in this order on screen
			for (GameHarness.Button b : h.buttons()) {
				// An anonymous class has an empty simple name, so only anonymous subclasses of
				// ToggleButton match: the four switches. Tapping each once turns all four settings
				// off.
				if (b.object.getClass().getSimpleName().isEmpty() && b.object.getClass().getSuperclass().getSimpleName().equals("ToggleButton")) {
					h.tap(b);
				}
			}
			assertFalse(ro.userData.isSoundEnabled);
			assertFalse(ro.userData.isNotifyPlowedEnabled);
			assertFalse(ro.userData.isNotifyEventEnabled);
			assertFalse(ro.userData.isNotifyMoveEnabled);

			// A marker coin count, so the reset shows as a change of this value.
			ro.userData.coin = 12345;
			h.tap(h.buttonWithText(ro.dataHolders.localizableStrings.getText("restart")));
			assertEquals(1, h.find(SelectDialog.class).size());
			// OK in the confirmation dialog carries out the reset and closes the dialog.
			h.tap(h.buttonWithText(ro.dataHolders.localizableStrings.getText("button1_OK")));
			assertTrue(h.find(SelectDialog.class).isEmpty());
			assertTrue(ro.userData.coin != 12345);

			// The close button removes the options and leaves the title visible again.
			h.tap(h.buttonWithKey("common_011.png"));
			assertTrue(h.find(Option.class).isEmpty());
			assertTrue(h.find(Title.class).get(0).isVisible);
		}
	}

	@Test
	public void helpOpensTheSupportPageAndItsCloseReturnsToTheGame() {
		try (GameHarness h = GameHarness.start()) {
			h.tap(h.buttonWithKey("common_019.png"));
			final ShadowActivity shadow = shadowOf(h.activity);
			// Help starts InfoActivity for a result, with request code MainActivity.INFO and the
			// page address in the "URL" extra.
			final ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(MainActivity.INFO, started.requestCode);
			assertTrue(started.intent.getStringExtra("URL").startsWith("https://support.example/form/default?"));

			// Feeding back a result for INFO stands for the user closing the page; after a frame
			// the title must still be the only screen.
			shadow.receiveResult(started.intent, MainActivity.INFO, new Intent());
			h.frame();
			assertEquals(1, h.find(Title.class).size());
		}
	}

	@Test
	public void fullScreenIconHidesAndShowsTheHud() {
		try (GameHarness h = GameHarness.start()) {
			// The tutorial is turned off and the save written before the tap, so the tap leads to
			// the farm, where the FullScreenIcon appears.
			h.ro().userData.isTutorialEnabled = false;
			h.ro().dataHolders.saveDataManager.saveImpl(h.ro().userData);
			h.tap(480, 320);
			h.until(() -> h.button(FullScreenIcon.class) != null, 100);
			// the start-up popups come first
			for (int i = 0; i < 10 && !h.find(ModalLayer.class).isEmpty(); i++) {
				h.back();
			}

			// Two taps on the icon switch isFullScreen on and then off again.
			h.tap(h.button(FullScreenIcon.class));
			assertTrue(h.ro().game.isFullScreen);
			h.tap(h.button(FullScreenIcon.class));
			assertFalse(h.ro().game.isFullScreen);
		}
	}
}
