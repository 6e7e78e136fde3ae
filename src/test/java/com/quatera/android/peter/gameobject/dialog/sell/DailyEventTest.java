/*
 * Drives the sell dialog's daily order from a harness that starts on the farm, then covers the two
 * dialogs that can follow a sale. The first test taps the order's tab and works out the expected
 * event type from the weekday the order stored. It then checks the sale's crop and coin arithmetic
 * and which dialog the window queue shows next. The other two tests post the black market and the
 * crop refill straight onto the window queue inside a ModalLayer, and check their price and
 * effect. Each test builds its own harness in openFarm, and close() shuts it after the test when
 * one was made.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.SellIcon;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.scout.ScoutDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Random;

/**
 * The daily order (tab 6 of the sell dialog) and what follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyEventTest {
	/**
	 * Both stay null until openFarm runs, so a test that fails before that point leaves nothing
	 * for close() to shut.
	 */
	private GameHarness h;
	private RootObject ro;

	@After
	public void close() {
		// The null check keeps a failure before openFarm from turning into a second error during
		// teardown.
		if (h != null) h.close();
	}

	/** A player past the tutorial on the farm, with nothing queued. */
	private void openFarm() {
		h = GameHarness.startOnFarm();
		ro = h.ro();
	}

	/** Taps the middle of the screen until the condition holds (typed text, timed windows). */
	private void tapUntil(java.util.function.BooleanSupplier condition) {
		// At most 100 taps with a 30 ms sleep after each, so about three seconds plus frame time;
		// the closing assert fails with the screen dump when the condition never holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			h.tap(480, 320);
			pause(30);
		}
		assertTrue(h.dump(), condition.getAsBoolean());
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted sleep becomes a test failure rather than being swallowed.
			throw new AssertionError(e);
		}
	}

	@Test
	public void dailyOrderFollowsTheWeekday() {
		openFarm();
		// the sale's xp brings no level-up (its story would come first)
		ro.userData.lv = 5;
		ro.userData.xp = ro.dataHolders.xpLvHolder.findByLv(5).required_xp;
		int limit = ro.userData.basket.crop_limit;
		// A full basket gives the order the whole limit to take 90% from.
		ro.userData.harvest = limit;
		h.tap(h.button(SellIcon.class));
		// The tab is tapped only once the dialog exists and its sixth tab is attached to a root
		// object; a tap before that has no on-screen button to hit.
		h.until(() -> ro.game.sellDialog != null && ro.game.sellDialog.tabs[5].getRootObject() != null, 50);
		SellDialog dialog = ro.game.sellDialog;
		// Matches the button whose object is the tab itself; index 5 is the sixth tab, the daily
		// order.
		for (GameHarness.Button b : h.buttons()) {
			if (b.object == dialog.tabs[5]) h.tap(b);
		}
		SellAreaOrder order = dialog.target1;
		DailyEventLogic.EventType expected;
		// the weekday at the moment the order read the clock
		Calendar day = Calendar.getInstance();
		// Uses the time the order recorded rather than the current clock, so a run that crosses
		// midnight still compares against the same day.
		day.setTimeInMillis(order.daily.now);
		// Monday and Wednesday expect COIN, Tuesday and Thursday DECO, Friday BOOK; Saturday and
		// Sunday fall to the default, FILL.
		switch (day.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
			case Calendar.WEDNESDAY:
				expected = DailyEventLogic.EventType.COIN;
				break;
			case Calendar.TUESDAY:
			case Calendar.THURSDAY:
				expected = DailyEventLogic.EventType.DECO;
				break;
			case Calendar.FRIDAY:
				expected = DailyEventLogic.EventType.BOOK;
				break;
			default:
				expected = DailyEventLogic.EventType.FILL;
		}
		assertEquals(6, (int) order.area.area1_id);
		assertEquals(expected, order.daily.eventType);
		// Float multiply, then truncation: a limit of 150 gives 135, and a limit of 101 gives
		// 90.9, which becomes 90; the order shows this number as text.
		int crop = (int) (limit * 0.9f);
		assertEquals(Integer.toString(crop), order.cropText.text);

		int coin = ro.userData.coin;
		// Replaced before the tap so every draw the success background makes returns 0.
		dialog.successBg.rand = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0; // the crop refill's 25% chance comes up
			}
		};
		h.tap(h.button(SellAreaOrder.class));
		assertEquals(limit - crop, ro.userData.harvest);
		// A coin day pays 30% more in integer arithmetic: 135 crops give 135 * 13 / 10 = 175
		// coins; other days pay one coin per crop.
		assertEquals(coin + (expected == DailyEventLogic.EventType.COIN ? crop * 13 / 10 : crop), ro.userData.coin);

		// Taps through the sale's result until the dialog clears its own reference.
		tapUntil(() -> ro.game.sellDialog == null);
		// COIN maps to null because no follow-up dialog is expected on a coin day.
		Class<?> next = expected == DailyEventLogic.EventType.BOOK ? ScoutDialog.class
				: expected == DailyEventLogic.EventType.DECO ? BlackMarketDialog.class
				: expected == DailyEventLogic.EventType.FILL ? CropFillDialog.class : null;
		// With next null the condition holds at once, and the queue check below does the work.
		h.until(() -> next == null || !h.find(next).isEmpty(), 100);
		if (next == null) {
			assertNull("nothing follows a coin day's sale", ro.game.windowQueue.peekWindow());
		} else {
			assertEquals(1, h.find(next).size());
		}
	}

	@Test
	public void blackMarketSellsADecorationAtThreeQuartersOfItsCost() {
		openFarm();
		// Built directly and queued, with no sale before it.
		BlackMarketDialog black = new BlackMarketDialog();
		ro.game.windowQueue.postWindow(new ModalLayer(100, black));
		h.frames(2);
		int cost = black.targetDeco.cost;
		// The chosen decoration's group code lies between 3 and 5 inclusive.
		assertTrue(black.targetDeco.group_code >= 3 && black.targetDeco.group_code <= 5);
		// The discount truncates: a cost of 1000 gives 750, and a cost of 333 gives 249.75, which
		// becomes 249.
		assertEquals((int) (cost * 0.75f), black.targetCost);

		tapUntil(() -> !h.find(BlackMarketSelect.class).isEmpty());
		// Exactly the price, so the purchase is affordable with nothing to spare.
		ro.userData.coin = black.targetCost;
		h.tap(h.buttonWithText(ro.dataHolders.localizableStrings.getText("button15_BUY")));
		// Taps until the game switches to installation mode, the state in which the bought
		// decoration waits to be placed.
		tapUntil(() -> ro.game.isInstallation);
		assertTrue(ro.game.farm.decoCancelButton.isVisible);
		assertTrue(h.find(BlackMarketDialog.class).isEmpty());
		// the move tool holds it at the black-market price, taken when it is placed
		assertEquals((int) black.targetDeco.id, ro.game.moveToolTile.id);
		assertEquals(black.targetCost, ro.game.moveToolTile.coin);
		assertEquals(black.targetCost, ro.userData.coin);
	}

	@Test
	public void cropRefillFillsTheBasket() {
		openFarm();
		// An empty basket makes the refill's effect visible in full.
		ro.userData.harvest = 0;
		ro.game.windowQueue.postWindow(new ModalLayer(100, new CropFillDialog()));
		h.frames(2);
		assertFalse(h.find(CropFillDialog.class).isEmpty());
		tapUntil(() -> h.find(CropFillDialog.class).isEmpty());
		// After the refill, harvest equals the basket limit, cast to int.
		assertEquals((int) ro.userData.basket.crop_limit, ro.userData.harvest);
	}
}
