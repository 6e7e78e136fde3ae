/*
 * Checks under a Japanese default locale that the shop's offer-wall buttons grant no candy and
 * leave the shop open, while a reward the server records later is paid only after the game passes
 * through the title again. The locale is saved before each test and restored after it.
 */
package com.quatera.android.peter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatera.android.peter.gameobject.ShopIcon;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's offer-wall buttons (Japanese, with an invite code).
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallNetTest extends NetTestBase {
	private Locale locale;

	@Before
	public void japanese() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * The offer walls show nothing here and grant nothing; an offer the server reports done is
	 * candy at the next start.
	 */
	@Test
	public void offerWallButtonsGrantNothingAndAnOfferDoneComesAtTheNextStart() throws Exception {
		toFarm();
		String code = ro().userData.getInviteCode();
		// Baseline for both candy checks: unchanged after the taps, then 5 more.
		int candy = ro().userData.candy;
		h.tap(h.button(ShopIcon.class));
		waitFor(() -> h.buttonWithKey("AppDriver.png") != null);
		h.tap(h.buttonWithKey("AppDriver.png"));
		h.tap(h.buttonWithKey("Tapjoy.png"));
		h.frames(10);
		assertEquals(candy, ro().userData.candy);
		assertFalse(h.find(ShopDialog.class).isEmpty());

		// The server now holds a reward of 5 for this code; the running game is not told.
		call("/peter/appdriver/achieve?code=" + code + "&achieve_id=a1&vc=5", null);
		h.back();
		waitFor(() -> h.find(ShopDialog.class).isEmpty());
		h.tap(h.button(StatusWindow.class));
		h.frames(10);
		// This menu entry returns to the title, where the reward is fetched.
		tapText(text("menu1text3"));
		waitFor(() -> ro().game.title != null);
		h.tap(480, 400);
		// The server's list empties once the game has consumed the reward.
		waitFor(() -> server.appDriverRewards.get(code).isEmpty());
		assertEquals(candy + 5, ro().userData.candy);
	}
}
