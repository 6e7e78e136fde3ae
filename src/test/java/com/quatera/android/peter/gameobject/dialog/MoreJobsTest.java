package com.quatera.android.peter.gameobject.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.SellIcon;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.scout.GetPictureBookDialog;
import com.quatera.android.peter.gameobject.dialog.scout.Move;
import com.quatera.android.peter.gameobject.dialog.scout.ScoutDialog;
import com.quatera.android.peter.gameobject.dialog.sell.SellAreaOrder;
import com.quatera.android.peter.gameobject.dialog.sell.SellTab;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What follows a sale (a scout, a picture-book page), flipping a placed item and buying the
 * weather.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	private GameHarness h;
	private RootObject ro;

	@After
	public void close() {
		if (h != null) h.close();
	}

	/** A player past the tutorial on the farm, with nothing queued. */
	private void openFarm() {
		h = GameHarness.startOnFarm();
		ro = h.ro();
	}

	/** The level, at its first xp, so that a sale's xp brings no level-up window. */
	private void level(int lv) {
		ro.userData.lv = lv;
		ro.userData.xp = ro.dataHolders.xpLvHolder.findByLv(lv).required_xp;
	}

	/** Sells the order of the sell dialog's tab area1 (1-6) and taps the result away. */
	private void sell(int area1) {
		ro.userData.harvest = ro.userData.basket.crop_limit;
		h.tap(h.button(SellIcon.class));
		h.until(() -> ro.game.sellDialog != null && !h.find(SellAreaOrder.class).isEmpty(), 50);
		List<GameHarness.Button> tabs = new ArrayList<>();
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof SellTab) tabs.add(b);
		}
		tabs.sort(Comparator.comparingInt(b -> b.x));
		h.tap(tabs.get(area1 - 1));
		GameHarness.Button order = h.button(SellAreaOrder.class);
		assertEquals(area1, (int) ((SellAreaOrder) order.object).area.area1_id);
		h.tap(order);
		assertTrue("sold", ro.game.sellDialog.successBg.isVisible);
		tapUntil(() -> ro.game.sellDialog == null);
	}

	/** Taps the middle of the screen until the condition holds (timed windows, typed text). */
	private void tapUntil(BooleanSupplier condition) {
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
			throw new AssertionError(e);
		}
	}

	private String text(String key, Object... args) {
		return ro.dataHolders.localizableStrings.getText(key, args);
	}

	/** The first visible button drawn with this image, or holding a child drawn with it. */
	private GameHarness.Button buttonShowing(String key) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof SpriteObject && key.equals(((SpriteObject) b.object).key)) return b;
			for (DrawObject c : b.object.getChildAllSnapshot()) {
				if (c instanceof SpriteObject && key.equals(((SpriteObject) c).key)) return b;
			}
		}
		throw new AssertionError(key + " not on screen:\n" + h.dump());
	}

	@Test
	public void scoutAfterASaleMovesTheCharacterIn() {
		openFarm();
		level(5);
		// area tab 5 always scouts its character; two visits already made, the third succeeds
		Chara chara = ro.dataHolders.charaHolder.findById(8);
		UserData.ScoutInfo si = new UserData.ScoutInfo(8);
		si.state = UserData.ScoutInfo.ScoutState.STATE1_3;
		si.count = 2;
		ro.userData.scout.put(8, si);
		// the quest that asks for this character's move-in
		UserData.QuestProgress quest = new UserData.QuestProgress();
		quest.quest = ro.dataHolders.questHolder.findById(7);
		ro.userData.questProgressSet.add(quest);

		sell(5);
		h.until(() -> !h.find(ScoutDialog.class).isEmpty(), 50);
		tapUntil(() -> !h.find(Move.class).isEmpty());
		assertTrue(h.dump(), h.showsText(text("sell_text1", chara.getName(ro))));
		assertSame(chara, ro.userData.move_chara);
		assertEquals(0, si.count);
		assertEquals(UserData.ScoutInfo.ScoutState.STATE2_4, si.state);
		assertTrue(quest.isComplete);
	}

	@Test
	public void bookStoryAfterASaleGivesAPageOfTheArea() {
		openFarm();
		// area tab 4 has no character to scout: every sale there is a book story
		level(7);
		sell(4);
		h.until(() -> !h.find(ScoutDialog.class).isEmpty(), 50);
		assertTrue(h.showsText(text("scout_text2")));
		tapUntil(() -> !h.find(GetPictureBookDialog.class).isEmpty());
		boolean[] pages = ro.userData.books.get(4).pages;
		int page = 0;
		for (int i = 0; i < pages.length; i++) {
			if (pages[i]) {
				assertEquals("one page", 0, page);
				page = i + 1;
			}
		}
		assertTrue("a page of the area's six, got " + page, page >= 1 && page <= 6);
		assertTrue(h.dump(), h.showsText(text("sell_book_get4", page)));
	}

	@Test
	public void bookOrderWithEveryPageOwnedGivesNoPage() {
		openFarm();
		for (UserData.BookInfo book : ro.userData.books.values()) {
			Arrays.fill(book.pages, true);
		}
		// as a sale of the Friday book order queues it
		Area daily = ro.dataHolders.areaHolder.findByArea1Id(6).get(0);
		ro.game.windowQueue.postWindow(new ModalLayer(100, new ScoutDialog(ro, daily, 0, true)));
		h.until(() -> !h.find(ScoutDialog.class).isEmpty(), 50);
		tapUntil(() -> h.find(ScoutDialog.class).isEmpty());
		h.frames(2);
		assertTrue(h.find(GetPictureBookDialog.class).isEmpty());
		assertTrue(ro.game.isFarmOnly());
	}

	@Test
	public void flippedItemIsPlacedFlipped() {
		openFarm();
		MarketSd shed = ro.dataHolders.marketSdHolder.findById(101);
		TileData td = new TileData(shed, 0, 0);
		ro.userData.tiles.putAutoBlocker(22, 24, td);
		td.gid = 9;
		// a long press (Farm.LONG_PRESS, 1 s) on the tile's middle lifts it into the move tool
		float s = ro.game.farm.scale;
		int[] p = {(int) Math.ceil((40 * (22 - 24) + 1470 + ro.game.farm.x) * s),
				(int) Math.ceil((20 * (22 + 24) - 712 + ro.game.farm.y) * s)};
		h.down(p[0], p[1]);
		h.waitFor(1100);
		h.up(p[0], p[1]);
		assertTrue("long press opens the move tool", ro.game.farm.moveTool.isVisible);

		h.tap(buttonShowing("common_009.png"));
		assertTrue(ro.game.moveToolTile.isFlip);
		boolean shown = false;
		for (SpriteObject o : h.find(SpriteObject.class)) {
			if (o.getParentObject() == ro.game.farm.dragLayer && shed.anime1_file.equals(o.key)) shown = o.isFlip;
		}
		assertTrue("the lifted item shows flipped", shown);
		h.tap(buttonShowing("common_007.png"));
		assertFalse(ro.game.farm.moveTool.isVisible);
		assertEquals(101, ro.userData.tiles.find(22, 24).id);
		assertTrue(ro.userData.tiles.find(22, 24).isFlip);
	}

	@Test
	public void weatherIsBoughtWithCandyOrRefusedAndTheChosenOneRestartsTheFarm() {
		openFarm();
		ro.userData.candy = 35;
		h.tap(h.button(StatusWindow.class));
		pause(500);
		h.frames(3);
		h.tap(buttonShowing("weather_icon.png"));
		pause(500);
		h.frames(3);

		// snow for 30 candy
		h.tap(h.buttonWithText("30"));
		h.tap(h.button(CommonButton.class));
		assertEquals(5, ro.userData.candy);
		assertTrue(ro.userData.buyWeather.contains(2));
		assertNull("its buy button is gone", h.buttonWithText("30"));
		// rain for 10: too little candy left
		h.tap(h.buttonWithText("10"));
		h.tap(h.button(CommonButton.class));
		assertTrue(h.showsText(text("n81title")));
		assertEquals(5, ro.userData.candy);
		assertFalse(ro.userData.buyWeather.contains(1));
		h.back();

		// the bought snow is chosen: back to the title, and the next farm has it from the save
		h.tap(buttonShowing("snowy.png"));
		h.tap(h.button(CommonButton.class));
		assertEquals(2, ro.userData.currentWeather);
		assertNull(ro.game.farm);
		h.tap(480, 300);
		h.until(() -> ro.game.farm != null, 500);
		assertEquals(2, ro.userData.currentWeather);
		assertTrue(ro.userData.buyWeather.contains(2));
	}
}
