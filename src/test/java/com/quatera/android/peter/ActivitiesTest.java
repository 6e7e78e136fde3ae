/*
 * Drives the two activities under Robolectric and checks what passes through their intents. The
 * first test opens the debug panel from a started game, clicks its buttons, hands its result back
 * to MainActivity and checks the player's values afterwards. The second opens the help page
 * directly and checks which links it keeps inside and which it hands to the system.
 */
package com.quatera.android.peter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.debugconfig.DebugConfig;
import com.quatera.android.peter.model.data.XpLv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The two activities the game starts by intent: the debug panel and the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	@Test
	public void debugPanelEditsAndClampsThePlayersValuesAndTheGameAppliesThem() {
		// try-with-resources closes the harness even when an assertion fails, so the activity is
		// destroyed and the previous security manager restored.
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			// 50 candy is below the 100 that jewel_sub100 removes, so the expected 0 later shows
			// the result is clamped instead of going to -50.
			ro.userData.candy = 50;
			DebugConfig.show(ro);
			// Runs the main looper's waiting tasks so a start posted to the UI thread has happened
			// before the started intent is read.
			h.idle();
			final ShadowActivity.IntentForResult started = shadowOf(h.activity).getNextStartedActivityForResult();
			assertEquals(DebugControlPanelActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(ro.userData.lv, started.intent.getIntExtra("LEVEL", -1));
			assertEquals(50, started.intent.getIntExtra("JEWELS", -1));
			// The default false means this passes only if the extra is present and true; a new
			// player from start() has the tutorial on.
			assertTrue(started.intent.getBooleanExtra("TUTORIAL", false));

			// The panel is built from the very intent the game sent, so it starts from the values
			// the game put in it.
			try (ActivityController<DebugControlPanelActivity> c = Robolectric.buildActivity(DebugControlPanelActivity.class, started.intent).setup()) {
				final DebugControlPanelActivity panel = c.get();
				panel.findViewById(R.id.lv_add10).performClick();
				panel.findViewById(R.id.coin_add1000).performClick();
				panel.findViewById(R.id.jewel_sub100).performClick();
				panel.findViewById(R.id.debug_on).performClick();
				panel.findViewById(R.id.tutorial_off).performClick();
				panel.findViewById(R.id.okButton).performClick();
				assertTrue(panel.isFinishing());
				assertEquals(MainActivity.DEBUG_PANEL, shadowOf(panel).getResultCode());

				// Taken before the result is delivered, because applying it adds 1000 to the coin
				// value held now.
				final int coins = ro.userData.coin + 1000;
				// Delivers the panel's result to MainActivity as the device would; the frame after
				// it lets the game apply the values.
				shadowOf(h.activity).receiveResult(started.intent, MainActivity.DEBUG_PANEL, shadowOf(panel).getResultIntent());
				h.frame();
				assertTrue(ro.userData.isDebugMode());
				assertFalse(ro.userData.isTutorialEnabled);
				assertEquals(started.intent.getIntExtra("LEVEL", 1) + 10, ro.userData.lv);
				assertEquals(coins, ro.userData.coin);
				assertEquals(0, ro.userData.candy);
				// findByLv may return null for a level with no row; the xp check then is skipped,
				// otherwise xp must equal that level's required_xp.
				final XpLv row = ro.dataHolders.xpLvHolder.findByLv(ro.userData.lv);
				if (row != null) assertEquals((int) row.required_xp, ro.userData.xp);
				assertEquals(View.VISIBLE, h.activity.debugView.getVisibility());
			}
		}
	}

	@Test
	public void helpPageKeepsSupportLinksInsideAndClosesWithResult2() {
		final Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InfoActivity.class)
				.putExtra("URL", "https://support.example/form/default?code=ABC123");
		// The activity is built from the intent directly; no game is started.
		try (ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class, intent).setup()) {
			final InfoActivity info = c.get();
			final WebView web = info.webView;
			assertEquals("https://support.example/form/default?code=ABC123", shadowOf(web).getLastLoadedUrl());
			// nothing to go back or forward to yet
			assertEquals(128, info.backButton.getImageAlpha());
			assertEquals(128, info.forwardButton.getImageAlpha());

			// A link to the help host opens no outside app.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.example/archives/289");
			assertNull(shadowOf(info).getNextStartedActivity());
			// A market: link goes to the system as ACTION_VIEW with its URL unchanged.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.quatera.android.peter");
			final Intent outside = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals("market://details?id=com.quatera.android.peter", outside.getDataString());
			// a host that only begins like the support site is another site
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://support.example.other.test/form");
			assertEquals("https://support.example.other.test/form", shadowOf(info).getNextStartedActivity().getDataString());

			// No page has been navigated to, so the back key ends the activity with the INFO
			// result code rather than going back a page.
			info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(info.isFinishing());
			assertEquals(MainActivity.INFO, shadowOf(info).getResultCode());
		}
	}
}
