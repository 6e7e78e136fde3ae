/*
 * Exercises the rules on UserData through a freshly started game that sits at the title. These
 * rules cover level-ups from xp and the level cap, quest completion, order selling, warehouse
 * stock, saving and loading with a backup, the clock check and a full reset. Each test gets its
 * own harness from the before and after methods, so changes never carry over between tests. Two
 * helpers scan the tile grid and treat any tile with gid above 3 as an item.
 */
package com.quatera.android.peter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.file.FileAccess;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.sell.SellAreaOrder;
import com.quatera.android.peter.gameobject.dialog.sell.SellDialog;
import com.quatera.android.peter.model.data.XpLv;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's state rules, on a new player's game started up to the title.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStateTest {
	private GameHarness h;
	private RootObject ro;
	private UserData ud;

	@Before
	public void start() {
		// A new harness per test gives each test a new player.
		h = GameHarness.start();
		ro = h.ro();
		ud = ro.userData;
	}

	@After
	public void close() {
		h.close();
	}

	/**
	 * Returns the first tile with gid above 3, scanning row by row, or null when the grid has
	 * none.
	 */
	private static TileData firstItem(TileHolder tiles) {
		for (TileData[] row : tiles.findAll()) {
			for (TileData td : row) {
				if (td.gid > 3) return td;
			}
		}
		return null;
	}

	private static int countItems(TileHolder tiles) {
		int n = 0;
		for (TileData[] row : tiles.findAll()) {
			for (TileData td : row) {
				if (td.gid > 3) n++;
			}
		}
		return n;
	}

	@Test
	public void levelFollowsXp() {
		XpLv lv2 = ro.dataHolders.xpLvHolder.findByLv(2);
		int candy = ud.candy;
		// One xp short of level 2 keeps level 1 and queues no window.
		ud.addXp(ro, lv2.required_xp - 1);
		assertEquals(1, ud.lv);
		assertTrue(ro.game.windowQueue.peekWindow() == null);

		// The final point reaches level 2, pays that level's jewel count into candy and queues a
		// modal holding the level-up layer.
		ud.addXp(ro, 1);
		assertEquals(2, ud.lv);
		assertEquals(candy + lv2.jewel, ud.candy);
		ModalLayer lvUp = (ModalLayer) ro.game.windowQueue.peekWindow().window;
		assertSame(ro.game.lvupLayer, lvUp.getLayer());
	}

	/** The status window's top level (68) is the highest reached; the table's last row is its cap. */
	@Test
	public void levelStopsShortOfTheTablesLastRow() {
		// findAll is sorted by level, so lastKey is the highest row. Reaching its required xp
		// stops one row short, at 68, and further xp stays capped at that row's required xp.
		int last = ro.dataHolders.xpLvHolder.findAll().lastKey();
		ud.addXp(ro, ro.dataHolders.xpLvHolder.findByLv(last).required_xp);
		assertEquals(68, ud.lv);
		assertEquals(last - 1, ud.lv);
		ud.addXp(ro, 100);
		assertEquals((int) ro.dataHolders.xpLvHolder.findByLv(last).required_xp, ud.xp);
	}

	@Test
	public void questCompletesAtItsNumber() {
		UserData.QuestProgress qp = ud.getActiveQuest().get(0);
		int coin = ud.coin;
		int required = qp.quest.required_number;
		// One short of the required number leaves the quest open and queues nothing.
		ud.progressQuest(ro, qp, required - 1);
		assertFalse(qp.isComplete);
		assertTrue(ro.game.questCompleteQueue.peek() == null);

		// The last unit completes it: the quest pays its coin, is queued for display and leaves
		// the active list.
		ud.progressQuest(ro, qp, 1);
		assertTrue(qp.isComplete);
		assertEquals(coin + qp.quest.coin, ud.coin);
		assertSame(qp.quest, ro.game.questCompleteQueue.peek().quest);
		assertFalse(ud.getActiveQuest().contains(qp));
		if (qp.quest.unlock_quest_id > 0) {
			// Its successor is built as a new object, so contains finds it only if QuestProgress
			// equality compares the quest.
			UserData.QuestProgress next = new UserData.QuestProgress();
			next.quest = ro.dataHolders.questHolder.findById(qp.quest.unlock_quest_id);
			assertTrue(ud.getActiveQuest().contains(next));
		}
	}

	@Test
	public void sellingAnOrderPaysItsCrops() {
		ud.isTutorialEnabled = false;
		SellDialog dialog = new SellDialog();
		ro.game.dialogLayer.addChild(new ModalLayer(100, dialog));
		h.frame();
		GameHarness.Button b = h.button(SellAreaOrder.class);
		int crop = ((SellAreaOrder) b.object).area.required_crop;
		// With harvest one below the order's crop count, the tap changes nothing and shows no
		// success.
		ud.harvest = crop - 1;
		h.tap(b);
		assertEquals(crop - 1, ud.harvest);
		assertFalse(dialog.successBg.isVisible);

		// With crop + 3 in harvest, the sale takes exactly crop and leaves 3. For example, crop 10
		// gives harvest 13, then 3, and coin and xp each rise by 10.
		ud.harvest = crop + 3;
		int coin = ud.coin;
		int xp = ud.xp;
		h.tap(b);
		assertEquals(3, ud.harvest);
		assertEquals(coin + crop, ud.coin);
		assertEquals(xp + crop, ud.xp);
		assertTrue(dialog.successBg.isVisible);
		assertEquals(crop, dialog.successBg.plusCoin);
	}

	@Test
	public void warehouseCountsStock() {
		int id = firstItem(ud.tiles).id;
		int owned = ud.getItemCount(id);
		// getItemCount adds warehouse stock to the items already owned on the farm.
		ud.addWareHouse(id, 2);
		assertEquals(2, ud.getWarehourse(id));
		assertEquals(owned + 2, ud.getItemCount(id));
		// Going down to 0 removes the key, rather than keeping an entry with a count of 0.
		ud.addWareHouse(id, -1);
		ud.addWareHouse(id, -1);
		assertEquals(0, ud.getWarehourse(id));
		assertEquals(owned, ud.getItemCount(id));
		assertFalse(ud.warehouse.containsKey(id));
	}

	@Test
	public void newPlayerSavesAndLoadsBackTheSame() {
		SaveDataManager sdm = ro.dataHolders.saveDataManager;
		assertTrue(ud.isTutorialEnabled);
		assertEquals(1, ud.lv);
		assertTrue(countItems(ud.tiles) > 0);

		ud.coin = 777;
		ud.setInviteCode("ABCDEF");
		ud.addWareHouse(5, 3);
		// Adding page 7 of book 2 sets pages[6], since pages are stored zero-based.
		ud.addPictureBook(ro, 2, 7, false);
		ud.scout.put(3, new UserData.ScoutInfo(3));
		ud.scout.get(3).state = UserData.ScoutInfo.ScoutState.STATE2_5;
		firstItem(ud.tiles).time = new Date(1000);
		UserDataEvent.ResultData result = new UserDataEvent.ResultData();
		result.top3 = new UserDataEvent.Ranker[] {new UserDataEvent.Ranker(), new UserDataEvent.Ranker(), new UserDataEvent.Ranker()};
		result.top3[0].name = "Top";
		result.point = 42;
		ud.eventData.results.put(7, result);
		// requestSave only marks a save as pending; saveRnnnableCheck performs it, and only then
		// does getSaveFile hold the new data.
		sdm.requestSave();
		sdm.saveRnnnableCheck(ud);
		byte[] saved = sdm.getSaveFile();

		// Saving the loaded copy must give the same text byte for byte, so every field
		// round-trips.
		UserData back = sdm.load(ro.dataHolders, ro.game);
		assertNotSame(ud, back);
		sdm.saveImpl(back);
		assertEquals(new String(saved, StandardCharsets.UTF_8), new String(sdm.getSaveFile(), StandardCharsets.UTF_8));
		assertEquals(ud.uuid, back.uuid);
		assertEquals(777, back.coin);
		assertEquals("ABCDEF", back.getInviteCode());
		assertEquals(3, back.getWarehourse(5));
		assertTrue(back.books.get(2).pages[6]);
		assertEquals(UserData.ScoutInfo.ScoutState.STATE2_5, back.scout.get(3).state);
		assertEquals(countItems(ud.tiles), countItems(back.tiles));
		assertEquals("Top", back.eventData.results.get(7).top3[0].name);
		assertEquals(ud.getActiveQuest().size(), back.getActiveQuest().size());
	}

	@Test
	public void brokenSaveFallsBackToBackup() throws Exception {
		SaveDataManager sdm = ro.dataHolders.saveDataManager;
		ud.coin = 111;
		// Two saves are made so that the backup holds a different value from the main file.
		sdm.saveImpl(ud);
		ud.coin = 222;
		sdm.saveImpl(ud);
		// The main file is overwritten with truncated JSON.
		new FileAccess(ro.contextHolder).save(SaveDataManager.SAVE_FILE, "{\"uuid\":\"x\",\"co\":".getBytes(), false);

		// Loading with true must throw IllegalStateException, because that load does not use the
		// backup.
		try {
			sdm.load(ro.dataHolders, ro.game, true);
			fail("a broken file loads only through the backup");
		} catch (IllegalStateException expected) {
		}
		// The plain load recovers through the backup. Getting 111 rather than 222 shows the backup
		// holds the save before the last one.
		UserData back = sdm.load(ro.dataHolders, ro.game);
		assertEquals(ud.uuid, back.uuid);
		assertEquals(111, back.coin);
	}

	@Test
	public void timeCheckRefusesAClockTurnedBack() {
		// A crop planted at a time the clock has not reached: the clock was put back since.
		firstItem(ud.tiles).time = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
		// The crop time, a day ahead, is saved so that the title's load sees it.
		ro.dataHolders.saveDataManager.saveImpl(ud);
		final String refused = ro.dataHolders.localizableStrings.getText("n47title", "");
		h.tap(480, 400);
		h.until(() -> h.showsText(refused), 300);
		assertNotNull(ro.game.title);

		// UserData is read again from ro before the next edit, so the change lands on the object
		// the game holds after the title's load.
		ud = ro.userData;
		firstItem(ud.tiles).time = new Date();
		ro.dataHolders.saveDataManager.saveImpl(ud);
		// After the time is fixed and saved, back closes the refusal and the next tap leaves the
		// title.
		h.back();
		h.tap(480, 400);
		h.until(() -> ro.game.title == null, 300);
	}

	@Test
	public void resetGivesANewPlayerKeepingTheAccount() {
		String uuid = ud.uuid;
		int items = countItems(ud.tiles);
		ud.isTutorialEnabled = false;
		ud.addXp(ro, ro.dataHolders.xpLvHolder.findByLv(3).required_xp);
		ud.coin = 9;
		ud.addWareHouse(5, 1);
		TileData item = firstItem(ud.tiles);
		// One tile item is removed so that the reset can be seen to restore the item count.
		ud.tiles.removeAutoBlocker(item.x, item.y);
		ro.game.tutorial.progress = 40;

		// initData resets level, xp, coin, stock, tutorial progress and tiles to a new player's
		// values, but keeps the uuid.
		ud.initData(ro);
		assertEquals(uuid, ud.uuid);
		assertTrue(ud.isTutorialEnabled);
		assertEquals(0, ro.game.tutorial.progress);
		assertEquals(1, ud.lv);
		assertEquals(0, ud.xp);
		assertEquals(UserData.START_COIN, ud.coin);
		assertEquals(0, ud.getWarehourse(5));
		assertEquals(items, countItems(ud.tiles));
		assertNotEquals(0, ud.getActiveQuest().size());
		assertNotNull(ud.basket);
	}
}
