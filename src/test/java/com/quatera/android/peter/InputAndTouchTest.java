/*
 * Drives the running game through GameHarness to check three things: the text entry field shown
 * over the game, taps that land on no button while the options screen is open, and the web page
 * layer. Each test opens a harness in try-with-resources so it is closed even when an assertion
 * fails. Work that touches game objects is handed to the game thread with Platform.runGameThread,
 * and h.frame() runs before the Android views are checked.
 */
package com.quatera.android.peter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.gameobject.Title;
import com.quatera.android.peter.gameobject.dialog.InputBackBlockObject;
import com.quatera.android.peter.gameobject.option.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text entry over the game, touches that hit no button, and the web page layer.
 */
@RunWith(RobolectricTestRunner.class)
public class InputAndTouchTest {
	@Test
	public void textEntryIsCutToItsMaximumLengthAndBackEndsItWithoutResult() {
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			// A one-element array lets the callback lambda store the text, because a lambda may
			// only capture effectively final locals.
			final String[] result = new String[1];
			// Maximum length 6 with a ten-letter start text: the field shows only the first six
			// letters, "ABCDEF".
			Platform.runGameThread(ro, () -> ro.inputTextDialog.show(ro, 6, "ABCDEFGHIJ", text -> result[0] = text));
			h.frame();
			assertEquals(View.VISIBLE, h.view.inputView.getVisibility());
			assertEquals("ABCDEF", h.view.inputView.getText().toString());
			// Typing "XYZ" into the full field leaves "ABCDEF", so the limit also holds for later
			// input, not just the start text.
			h.view.inputView.append("XYZ");
			assertEquals("ABCDEF", h.view.inputView.getText().toString());
			// Done hands the field's text to the callback and hides the field.
			h.view.inputView.onEditorAction(EditorInfo.IME_ACTION_DONE);
			h.frame();
			assertEquals("ABCDEF", result[0]);
			assertEquals(View.GONE, h.view.inputView.getVisibility());

			// the callers put a back-key blocker up first; back closes the entry with no result
			result[0] = null;
			// The blocker and the entry go up in one game-thread task, blocker first, so the entry
			// is showing with the blocker already in place.
			Platform.runGameThread(ro, () -> {
				ro.game.inputBlockerLayer.addChild(new InputBackBlockObject());
				ro.inputTextDialog.show(ro, 20, "Farm", text -> result[0] = text);
			});
			h.frame();
			assertEquals(View.VISIBLE, h.view.inputView.getVisibility());
			// Back hides the field; the Done that follows must then deliver nothing, so result
			// stays null.
			h.back();
			assertEquals(View.GONE, h.view.inputView.getVisibility());
			h.view.inputView.onEditorAction(EditorInfo.IME_ACTION_DONE);
			h.frame();
			assertNull(result[0]);
			// The title is still there, so the back key stopped at the entry and did not reach the
			// title.
			assertEquals(1, h.find(Title.class).size());
		}
	}

	@Test
	public void aTouchOutsideEveryButtonChangesNothing() {
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			h.tap(h.buttonWithKey("common_020.png"));
			GameHarness.Button sound = null;
			for (GameHarness.Button b : h.buttons()) {
				if (b.object.getClass().getSuperclass().getSimpleName().equals("ToggleButton")) {
					sound = b;
					break;
				}
			}
			// the options' modal layer takes the tap: the title under it does not start the game
			h.tap(150, 250);
			// pressed on the button, released outside it: no click
			h.drag(sound.centerX(), sound.centerY(), 150, 250);
			assertTrue(ro.userData.isSoundEnabled);
			assertNull(ro.frameworkWorkspace.getSelectButton());
			assertEquals(1, h.find(Option.class).size());
			assertEquals(ro.game.title, h.ro().game.title);
			assertTrue(ro.game.title != null);
		}
	}

	@Test
	public void aWebPageOverTheGameClosesWithTheBackKey() {
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			Platform.runGameThread(ro, () -> ro.game.title.addChild(new WebViewDialog(ro, "https://static.example/info.html")));
			h.frame();
			assertEquals(View.VISIBLE, h.view.webViewLayer.getVisibility());
			assertEquals("https://static.example/info.html", shadowOf(h.view.webViewLayer.webView).getLastLoadedUrl());

			h.back();
			assertEquals(View.GONE, h.view.webViewLayer.getVisibility());
			assertTrue(h.find(WebViewDialog.class).isEmpty());
			assertEquals(1, h.find(Title.class).size());
			assertTrue(!h.activity.isFinishing());
		}
	}
}
