/*
 * Exercises the running farm through GameHarness under Robolectric: each test reaches the farm
 * from the title with openFarm, then drives it with screen taps, drags and long presses and checks
 * the model in ro.userData and ro.game. Farm tiles are named by tile coordinates, and screen()
 * turns them into touch points; tapTile, dragTool and longPress build on it. put() writes items
 * straight into the tile map so tests can skip the shop. Waits are bounded loops of frames and
 * sleeps, so a stuck screen fails with h.dump() rather than hanging. The harness belongs to one
 * test, and close() releases it afterwards.
 */
package com.quatera.android.peter.gameobject.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.gameobject.CandyIcon;
import com.quatera.android.peter.gameobject.CropInfoWindow;
import com.quatera.android.peter.gameobject.QuestIcon;
import com.quatera.android.peter.gameobject.SellIcon;
import com.quatera.android.peter.gameobject.ShopIcon;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.dialog.MenuDialog;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.RatingPopup;
import com.quatera.android.peter.gameobject.dialog.lvup.LvUpDialog;
import com.quatera.android.peter.gameobject.dialog.minigame1.MiniGame1Dialog;
import com.quatera.android.peter.gameobject.dialog.minigame2.MiniGame2Dialog;
import com.quatera.android.peter.gameobject.dialog.minigame3.MiniGame3Dialog;
import com.quatera.android.peter.gameobject.dialog.story.StoryDialog;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;
import com.quatera.android.peter.gameobject.dialog.quest.QuestDialog;
import com.quatera.android.peter.gameobject.dialog.quest.QuestCompleteWindow;
import com.quatera.android.peter.gameobject.dialog.sell.SellAreaOrder;
import com.quatera.android.peter.gameobject.dialog.shop.Item;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.MarketSd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The farm as the game joins it: MainActivity, frames, taps on tiles and icons.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {
	/**
	 * Set by openFarm; both stay null until it runs.
	 */
	private GameHarness h;
	private RootObject ro;

	@After
	public void close() {
		if (h != null) h.close();
	}

	/** A new player through the title (and the prologue when the tutorial is on) to the farm. */
	private void openFarm(boolean isTutorial) {
		// Starts at the title rather than on the farm, so the whole way in is exercised.
		h = GameHarness.start();
		ro = h.ro();
		// as a player's save would hold it (the title reads the save again)
		ro.userData.isTutorialEnabled = isTutorial;
		ro.dataHolders.saveDataManager.saveImpl(ro.userData);
		// The tap at the screen's middle leaves the title.
		h.tap(480, 300);
		// At most 500 frames, each followed by a 10 ms sleep. While the prologue is up, every
		// third pass taps to advance it, which leaves frames between taps for its pages to change.
		for (int i = 0; i < 500 && ro.game.farm == null; i++) {
			h.frame();
			pause(10);
			if (ro.game.prologueStory != null && i % 3 == 0) h.tap(480, 300);
		}
		assertNotNull("the game sets up the farm", ro.game.farm);
		// With the tutorial on, its windows are left open for the tutorial test to tap through.
		if (!isTutorial) {
			h.closeWindows();
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private void until(BooleanSupplier condition) {
		// Every wait in this class shares this one bound of 800.
		h.until(condition, 800);
	}

	/** Screen point of a tile's middle, as FarmTouchListener maps it back. */
	private int[] screen(int tx, int ty) {
		// The farm offset is added before scaling, and ceil rounds up. With x, y = 0 and scale 1,
		// tile (24, 26) gives ex = 40 * (24 - 26) + 1470 = 1390 and ey = 20 * 50 - 712 = 288, the
		// point (1390, 288).
		float s = ro.game.farm.scale;
		int ex = 40 * (tx - ty) + 1470 + ro.game.farm.x;
		int ey = 20 * (tx + ty) - 712 + ro.game.farm.y;
		return new int[]{(int) Math.ceil(ex * s), (int) Math.ceil(ey * s)};
	}

	private void tapTile(int tx, int ty) {
		int[] p = screen(tx, ty);
		h.tap(p[0], p[1]);
	}

	/**
	 * The gid is set after the item is placed so the caller chooses its state directly. The
	 * TileData is returned so the caller can also set its time or timeLeft.
	 */
	private TileData put(int id, int tx, int ty, int gid) {
		TileData td = new TileData(ro.dataHolders.marketSdHolder.findById(id), 0, 0);
		ro.userData.tiles.putAutoBlocker(tx, ty, td);
		td.gid = gid;
		return td;
	}

	private TileData tile(int tx, int ty) {
		return ro.userData.tiles.find(tx, ty);
	}

	/**
	 * Matches by simple class name, and returns null when no such button is visible.
	 */
	private GameHarness.Button okOf(String className) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object.getClass().getSimpleName().equals(className)) return b;
		}
		return null;
	}

	/** Taps the shop item with this id, scrolling the list towards it while it is off screen. */
	private void tapItem(int id) {
		// Up to ten passes. An item counts only when its button lies wholly within x 0 to 960;
		// otherwise the list is swiped left from 800 to 300 in 100-pixel steps and given 30 frames
		// to settle.
		for (int i = 0; i < 10; i++) {
			for (GameHarness.Button b : h.buttons()) {
				if (b.object instanceof Item && ((Item) b.object).msd.id == id && b.x >= 0 && b.x + b.w <= 960) {
					h.tap(b);
					return;
				}
			}
			h.down(800, 360);
			for (int x = 700; x >= 300; x -= 100) {
				h.move(x, 360);
			}
			h.up(300, 360);
			h.frames(30);
		}
		throw new AssertionError("item " + id + " not in the shop:\n" + h.dump());
	}

	/** Taps the shop item that the tutorial's arrow points at (it stands right of it, pointing left). */
	private void tapArrowItem(int id) {
		for (GameHarness.Button b : h.buttons()) {
			// Non-items get dx = -1 and are skipped. An item is taken when the arrow's x is 1 to
			// 319 pixels to the right of the item's x.
			int dx = b.object instanceof Item ? ro.game.tutorial.arrow.x - b.object.x : -1;
			if (dx > 0 && dx < 320) {
				assertEquals("the arrow points at the tutorial's item", id, (int) ((Item) b.object).msd.id);
				h.tap(b);
				return;
			}
		}
		throw new AssertionError("no item at the arrow:\n" + h.dump());
	}

	/** Taps the first visible button drawn with this image. */
	private void tapKey(String key) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof SpriteObject && key.equals(((SpriteObject) b.object).key)) {
				h.tap(b);
				return;
			}
		}
		throw new AssertionError(key + " not on screen:\n" + h.dump());
	}

	/** Drags the move tool from its tile to another. */
	private void dragTool(int tx, int ty) {
		// The drag starts on the move tool's current tile. It makes two moves, 30 pixels short of
		// the target and then onto it, before lifting there.
		int[] from = screen(ro.game.farm.moveTool.newTileX, ro.game.farm.moveTool.newTileY);
		int[] target = screen(tx, ty);
		h.down(from[0], from[1]);
		h.move(target[0] - 30, target[1] - 30);
		h.move(target[0], target[1]);
		h.up(target[0], target[1]);
	}

	/** The info panel's button drawn with this image, once the panel has slid in. */
	private GameHarness.Button panelButton(String key) {
		// Fifteen frames let the panel slide in before its buttons are searched. Buttons are
		// matched by CropInfoWindow as their enclosing class and then cast to SpriteObject.
		h.frames(15);
		for (GameHarness.Button b : h.buttons()) {
			if (b.object.getClass().getEnclosingClass() == CropInfoWindow.class
					&& key.equals(((SpriteObject) b.object).key)) {
				return b;
			}
		}
		throw new AssertionError(key + " not on the info panel:\n" + h.dump());
	}

	/** Presses a tile until the item there is lifted into the move tool. */
	private void longPress(int tx, int ty) {
		int[] p = screen(tx, ty);
		h.down(p[0], p[1]);
		// Held for the farm's long-press time plus a 100 ms margin before release.
		h.waitFor(Farm.LONG_PRESS + 100);
		h.up(p[0], p[1]);
		assertTrue("long press opens the move tool", ro.game.farm.moveTool.isVisible);
	}

	private AnimationCharaInfo peter() {
		// Peter is the character with id 1; the method returns null when he is not on the farm.
		for (AnimationCharaInfo info : ro.game.charaInfos) {
			if (info.chara.id == 1) return info;
		}
		return null;
	}

	@Test
	public void tutorialRunsFromItsFirstMessageToItsEnd() {
		openFarm(true);
		// stuck counts consecutive frames at the same progress value, and reaching 800 fails the
		// test with the step number.
		int stuck = 0;
		int last = -1;
		// At most 3000 frames; the loop ends early once the game turns the tutorial flag off.
		for (int i = 0; i < 3000 && ro.userData.isTutorialEnabled; i++) {
			h.frame();
			pause(10);
			int progress = ro.game.tutorial.progress;
			stuck = progress == last ? stuck + 1 : 0;
			last = progress;
			assertTrue("tutorial stuck at " + progress + ":\n" + h.dump(), stuck < 800);
			// A visible OK button takes priority over the step's own action on every frame.
			GameHarness.Button ok = h.button(CommonButton.class);
			if (ok != null) {
				h.tap(ok);
				continue;
			}
			// While Peter still has queued actions, frames run without taps so he can finish them.
			if (ro.game.peterActionQueue.peekAction() != null) {
				continue;
			}
			int hx = ro.game.tutorial.hatake_x;
			int hy = ro.game.tutorial.hatake_y;
			// Each listed progress step gets the tap it waits for; steps not listed just let
			// frames run.
			switch (progress) {
				case 2:
				case 12:
				case 54:
					h.tap(h.button(ShopIcon.class));
					break;
				case 3:
					tapArrowItem(1005);
					break;
				case 13:
					tapArrowItem(0);
					break;
				case 23:
					tapArrowItem(1);
					break;
				case 55:
					tapArrowItem(1006);
					break;
				case 4:
				case 14:
				case 56:
					h.tap(okOf("OkButton"));
					break;
				case 22:
				case 24:
				case 32:
					tapTile(hx, hy);
					break;
				case 31:
					// the crop's growing time passes
					tile(hx, hy).time = new Date(0);
					break;
				case 42:
					h.tap(h.button(SellIcon.class));
					break;
				case 43:
					h.tap(h.button(SellAreaOrder.class));
					break;
				case 50:
					// the sale's result, a level-up, the scout and the move-in
					if (!h.find(com.quatera.android.peter.gameobject.dialog.lvup.LvUpDialog.class).isEmpty()) {
						h.tap(h.button(CloseButton.class));
					} else {
						h.tap(480, 320);
					}
					break;
				case 52:
					h.tap(h.button(QuestIcon.class));
					break;
				case 53:
					h.tap(h.button(CloseButton.class));
					break;
			}
			// Compares the progress read before this frame's taps with the progress after them. A
			// jump from 24 to 30 means the crop was just sown, and an epoch time makes it ripe
			// without waiting.
			if (progress == 24 && ro.game.tutorial.progress == 30) {
				assertEquals("the tutorial crop is sown", 6, tile(hx, hy).gid);
				tile(hx, hy).time = new Date(0);
			}
		}
		assertFalse("tutorial ended: " + ro.game.tutorial.progress + "\n" + h.dump(), ro.userData.isTutorialEnabled);
		assertTrue(ro.game.candyIcon.isVisible);
	}

	@Test
	public void boughtFieldIsBuiltTilledSownGrownAndHarvested() {
		openFarm(false);
		// buy a field and put it down
		h.tap(h.button(ShopIcon.class));
		tapItem(0);
		assertTrue(ro.game.farm.moveTool.isVisible);
		// Tile (24, 26) is free ground, so the drag layer reports the spot as usable.
		dragTool(24, 26);
		assertTrue(ro.game.farm.dragLayer.isSpace);
		h.tap(okOf("OkButton"));
		assertEquals("placed, not yet built", 11, tile(24, 26).gid);

		// Peter walks there and builds it
		until(() -> tile(24, 26).gid == 4);
		AnimationCharaInfo peter = peter();
		// Peter stands at tile coordinates in the farm's own space: x = 40 * (24 - 26) = -80 and y
		// = 20 * (24 + 26) = 1000. These are the same terms as screen() without its offsets.
		assertEquals(24 * 40 - 26 * 40, peter.x);
		assertEquals(24 * 20 + 26 * 20, peter.y);

		tapTile(24, 26);
		assertEquals("tilled", 5, tile(24, 26).gid);
		// an empty tilled field opens the shop on its crops
		tapTile(24, 26);
		h.frames(2);
		assertTrue(h.find(ShopDialog.class).size() == 1);
		// The shop opens on tab index 1.
		assertEquals(1, ro.game.shop_tab_index);
		tapItem(1);
		MarketSd turnip = ro.dataHolders.marketSdHolder.findById(1);
		assertEquals(turnip, ro.game.isSowing);
		assertFalse(ro.game.shopIcon.isVisible);

		int coin = ro.userData.coin;
		tapTile(24, 26);
		assertEquals("sown", 6, tile(24, 26).gid);
		assertEquals(1, tile(24, 26).id);
		// Sowing charges the crop's cost at once.
		assertEquals(coin - turnip.cost, ro.userData.coin);
		// a tap off a tilled field ends sowing
		tapTile(20, 28);
		assertNull(ro.game.isSowing);
		assertTrue(ro.game.shopIcon.isVisible);

		// half the time: growing; all of it: ripe
		tile(24, 26).time = new Date(System.currentTimeMillis() - turnip.seconds * 500L - 1000);
		h.frame();
		assertEquals(7, tile(24, 26).gid);
		// An epoch time is past any growing time, so the next frame makes the crop ripe.
		tile(24, 26).time = new Date(0);
		h.frame();
		assertEquals(8, tile(24, 26).gid);

		int harvest = ro.userData.harvest;
		int xp = ro.userData.xp;
		tapTile(24, 26);
		assertEquals("harvested field is empty again", 4, tile(24, 26).gid);
		// Harvesting adds the crop's price to the basket and its xp to the player.
		assertEquals(harvest + turnip.price, ro.userData.harvest);
		assertEquals(xp + turnip.xp, ro.userData.xp);
	}

	@Test
	public void harvestShowsItsXpOnTheStatusWindow() {
		openFarm(false);
		put(1, 22, 24, 8).time = new Date(0);
		tapTile(22, 24);
		assertEquals(4, tile(22, 24).gid);
		UserData user = ro.userData;
		// Integer percentage between this level's threshold and the next: xp 150, current 100 and
		// next 200 give 50 * 100 / 100 = 50, shown as "XP 50%".
		int current = ro.dataHolders.xpLvHolder.findByLv(user.lv).required_xp;
		int next = ro.dataHolders.xpLvHolder.findByLv(user.lv + 1).required_xp;
		assertTrue(h.dump(), h.showsText("XP " + (user.xp - current) * 100 / (next - current) + "%"));
	}

	@Test
	public void sowingWantsCoinsAndHarvestWantsRoomInTheBasket() {
		openFarm(false);
		// An empty tilled field at (24, 26), and a ripe turnip at (22, 24) with 60 left on its
		// timer.
		put(0, 24, 26, 5);
		TileData ripe = put(1, 22, 24, 8);
		ripe.time = new Date(0);
		ripe.timeLeft = 60;

		// Sowing is started directly, without going through the shop.
		ro.game.startSowingTool(ro.dataHolders.marketSdHolder.findById(1));
		ro.userData.coin = 0;
		tapTile(24, 26);
		assertEquals("not sown without coins", 5, tile(24, 26).gid);
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("n80title")));
		// The shop-for-coins path opened by the refusal is left, then the sowing tool is ended so
		// later taps on the farm do not sow.
		h.back();
		h.closeWindows();
		ro.game.endSowingTool(ro);

		ro.userData.harvest = ro.userData.basket.crop_limit;
		tapTile(22, 24);
		assertEquals("a full basket takes nothing", 8, tile(22, 24).gid);
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("n5title")));
		h.closeWindows();

		// a nearly full basket takes what fits
		ro.userData.harvest = ro.userData.basket.crop_limit - 1;
		tapTile(22, 24);
		assertEquals(4, tile(22, 24).gid);
		// Only the one crop that fits is taken, yet the field is still emptied to gid 4.
		assertEquals((int) ro.userData.basket.crop_limit, ro.userData.harvest);
	}

	@Test
	public void producingDecorationIsCollectedWhenReadyAndShowsItsInfoOtherwise() {
		openFarm(false);
		MarketSd shed = ro.dataHolders.marketSdHolder.findById(101);
		TileData td = put(101, 22, 24, 9);
		td.time = new Date(0);
		// a second shed two tiles away adds its own coins and xp
		put(101, 24, 24, 9).time = new Date();
		int coin = ro.userData.coin;
		int xp = ro.userData.xp;
		tapTile(22, 24);
		// One tap on the ready shed adds twice its regular coins and xp, even though the second
		// shed's timer has only just started.
		assertEquals(coin + 2 * shed.regular_coin, ro.userData.coin);
		assertEquals(xp + 2 * shed.regular_xp, ro.userData.xp);
		// Within five seconds of now.
		assertTrue("its timer starts again", System.currentTimeMillis() - td.time.getTime() < 5000);

		// not ready: the info panel; its candy button is not offered for a decoration
		tapTile(22, 24);
		assertTrue(ro.game.isShowCropInfo);
		assertEquals(coin + 2 * shed.regular_coin, ro.userData.coin);
		assertTrue(ro.game.farm.selectTile.isVisible);
		// a tap on the farm closes it
		tapTile(20, 28);
		assertFalse(ro.game.isShowCropInfo);
		assertFalse(ro.game.farm.selectTile.isVisible);

		// a growing crop's panel speeds it up with candy
		TileData crop = put(1, 24, 26, 6);
		crop.timeLeft = 60;
		tapTile(24, 26);
		assertTrue(ro.game.isShowCropInfo);
		// Paid and free candy are summed, since the speed-up may spend either kind.
		int candy = ro.userData.candy + ro.userData.free_candy;
		h.tap(panelButton("common_041.png"));
		h.frame();
		assertEquals(8, crop.gid);
		assertTrue(ro.userData.candy + ro.userData.free_candy < candy);
	}

	@Test
	public void longPressLiftsAnItemThatMovesOnlyToFreeGround() {
		openFarm(false);
		put(101, 22, 24, 9);
		// a "move two items" quest counts this move once
		UserData.QuestProgress moveQuest = new UserData.QuestProgress();
		moveQuest.quest = ro.dataHolders.questHolder.findById(3);
		ro.userData.questProgressSet.remove(moveQuest);
		ro.userData.questProgressSet.add(moveQuest);
		int[] from = screen(22, 24);
		h.down(from[0], from[1]);
		h.waitFor(Farm.LONG_PRESS + 100);
		assertTrue("long press opens the move tool", ro.game.farm.moveTool.isVisible);
		// Lifting clears the source tile to gid 0.
		assertEquals(0, tile(22, 24).gid);
		// dragged onto Peter's house: refused
		int[] house = screen(26, 24);
		// A midway move, then the final point, before lifting onto the house.
		h.move((from[0] + house[0]) / 2, (from[1] + house[1]) / 2);
		h.move(house[0], house[1]);
		h.up(house[0], house[1]);
		assertFalse(ro.game.farm.dragLayer.isSpace);
		h.tap(okOf("OkButton"));
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("n1title")));
		h.tap(h.button(CommonButton.class));
		// onto free ground: moved
		int[] free = screen(20, 28);
		h.down(house[0], house[1]);
		h.move((free[0] + house[0]) / 2, (free[1] + house[1]) / 2);
		h.move(free[0], free[1]);
		h.up(free[0], free[1]);
		h.tap(okOf("OkButton"));
		assertFalse(ro.game.farm.moveTool.isVisible);
		assertEquals(101, tile(20, 28).id);
		assertEquals(9, tile(20, 28).gid);
		assertEquals(1, tile(19, 27).gid);
		// One move counts as a single step of the quest, which is not yet complete.
		assertEquals(1, moveQuest.progress);
		assertFalse(moveQuest.isComplete);
	}

	@Test
	public void queuedWindowsShowOneAtATimeAndQuestBannersFollow() {
		openFarm(false);
		// Both messages are queued in the same frame with empty OK handlers, so the queue alone
		// decides their order.
		for (final String key : new String[]{"n1title", "n3title"}) {
			new MessageDialog(ro.dataHolders.localizableStrings.getText(key), "") {
				@Override
				public void onOk() {
				}
			}.showQueue(ro);
		}
		h.frame();
		assertEquals(1, h.find(MessageDialog.class).size());
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("n1title")));
		h.tap(h.button(CommonButton.class));
		h.frame();
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("n3title")));
		h.tap(h.button(CommonButton.class));
		h.frame();
		assertNull(ro.game.windowQueue.peekWindow());

		// the HUD candy icon's candy shop goes through the same queue
		h.tap(h.button(CandyIcon.class));
		h.frame();
		assertEquals(1, h.find(JewelDialog.class).size());

		ro.game.questCompleteQueue.postQuestComplete(ro.dataHolders.questHolder.findById(1));
		h.frame();
		assertEquals(1, h.find(QuestCompleteWindow.class).size());
		// Bounded wait until the completion banner has left its queue.
		until(() -> ro.game.questCompleteQueue.peek() == null);
	}

	@Test
	public void questBadgeCountsTheActiveQuestsAfterALevelUpAndACompletion() {
		openFarm(false);
		UserData user = ro.userData;
		// The badge's text is the first child of the quest icon's count object.
		StaticTextObject badge = (StaticTextObject) ro.game.questIcon.questCount.getChildAllSnapshot()[0];
		// Adds exactly the xp missing to reach level 3's threshold.
		user.addXp(ro, ro.dataHolders.xpLvHolder.findByLv(3).required_xp - user.xp);
		assertEquals(Integer.toString(user.getActiveQuest().size()), badge.text);
		// the picture-book quest of level 3, which unlocks no other
		UserData.QuestProgress book = new UserData.QuestProgress();
		book.quest = ro.dataHolders.questHolder.findById(5);
		// indexOf finds the active entry equal to the probe; that entry is advanced by 1.
		user.progressQuest(ro, user.getActiveQuest().get(user.getActiveQuest().indexOf(book)), 1);
		assertEquals(Integer.toString(user.getActiveQuest().size()), badge.text);
		// and the status window shows the quest's xp
		int current = ro.dataHolders.xpLvHolder.findByLv(user.lv).required_xp;
		int next = ro.dataHolders.xpLvHolder.findByLv(user.lv + 1).required_xp;
		assertTrue(h.dump(), h.showsText("XP " + (user.xp - current) * 100 / (next - current) + "%"));
	}

	@Test
	public void dragScrollsTheFarmWithinItsBounds() {
		openFarm(false);
		float x = ro.game.farm_x;
		// Dragging left by 200 pixels increases farm_x, and the farm object's x follows it
		// negated.
		h.drag(600, 400, 400, 400);
		assertTrue(ro.game.farm_x > x);
		assertEquals((int) -ro.game.farm_x, ro.game.farm.x);
		// Ten rightward drags of 800 pixels push past the edge; farm_x stops at farm_x_min, within
		// a tolerance of 0.01.
		for (int i = 0; i < 10; i++) {
			h.drag(100, 400, 900, 400);
		}
		assertEquals(ro.game.farm_x_min, ro.game.farm_x, 0.01f);
	}

	@Test
	public void liftedItemGoesToTheWarehouseOrIsSoldForHalfItsCost() {
		openFarm(false);
		MarketSd shed = ro.dataHolders.marketSdHolder.findById(101);
		put(101, 22, 24, 9);
		longPress(22, 24);
		// The lifted item goes to the warehouse, which leaves its source tile empty.
		h.tap(okOf("WarehouseButton"));
		assertFalse(ro.game.farm.moveTool.isVisible);
		assertEquals(0, tile(22, 24).gid);
		assertEquals(1, ro.userData.getWarehourse(101));
		// placed again from the warehouse: no coins
		int coin = ro.userData.coin;
		h.tap(h.button(ShopIcon.class));
		tapKey("common_045.png");
		tapItem(101);
		dragTool(20, 28);
		h.tap(okOf("OkButton"));
		assertEquals(101, tile(20, 28).id);
		assertEquals(0, ro.userData.getWarehourse(101));
		// Placing an item from the warehouse costs no coins.
		assertEquals(coin, ro.userData.coin);

		put(101, 22, 24, 9);
		longPress(22, 24);
		coin = ro.userData.coin;
		h.tap(okOf("SellButton"));
		h.tap(h.button(CommonButton.class));
		// Selling pays half the cost in integer division: a cost of 301 pays 150. The CommonButton
		// tap before it confirms the sale.
		assertEquals(coin + shed.cost / 2, ro.userData.coin);
		assertEquals(0, tile(22, 24).gid);
		assertFalse(ro.game.farm.moveTool.isVisible);
	}

	@Test
	public void miniGameDecorationOpensItsGameOrPracticeFromTheInfoPanel() {
		openFarm(false);
		TileData td = put(302, 22, 24, 9);
		// An epoch time makes the mini-game decoration ready, yet a tap opens its panel rather
		// than collecting.
		td.time = new Date(0);
		tapTile(22, 24);
		assertTrue("a ready mini game is not collected", ro.game.isShowCropInfo);
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("button7_PLAY")));
		h.tap(panelButton("common_035.png"));
		h.frame();
		assertEquals(1, h.find(MiniGame1Dialog.class).size());
		assertFalse(ro.game.farm.isVisible);
		h.closeWindows();

		// cooling down: practice
		h.frames(5);
		td.time = new Date();
		tapTile(22, 24);
		assertTrue(h.showsText(ro.dataHolders.localizableStrings.getText("button9_PRACTICE")));
	}

	@Test
	public void flyingDecorationBoughtInTheShopFliesOverTheFarm() {
		openFarm(false);
		h.tap(h.button(ShopIcon.class));
		// the tab of ladybugs and flying decorations
		tapKey("common_003.png");
		tapItem(501);
		// Buying a flying decoration records a count of one and adds one animated flyer.
		assertEquals(Integer.valueOf(1), ro.userData.flying.get(501));
		assertEquals(1, ro.game.flyingInfos.size());
		AnimationCharaInfo info = ro.game.flyingInfos.get(0);
		int x = info.x;
		int y = info.y;
		// The 300 ms sleep and three frames give the flyer time to move.
		pause(300);
		h.frames(3);
		assertTrue(info.x != x || info.y != y);
		// Bounds from the farm's decoration limits: x lies between -deco_l * 40 and deco_r * 40,
		// and y between deco_u * 20 and deco_d * 20.
		assertTrue(info.x >= -ro.game.deco_l * 40 && info.x <= ro.game.deco_r * 40);
		assertTrue(info.y >= ro.game.deco_u * 20 && info.y <= ro.game.deco_d * 20);
		// The flyer's sprite texture has been loaded.
		assertNotNull(ro.textureManager.findTexture(info.drawObject.key));
	}

	@Test
	public void hudIconsOpenTheMenuAndTheQuests() {
		openFarm(false);
		h.tap(h.button(StatusWindow.class));
		h.frames(3);
		assertEquals(1, h.find(MenuDialog.class).size());
		h.closeWindows();

		h.tap(h.button(QuestIcon.class));
		h.frame();
		assertEquals(1, h.find(QuestDialog.class).size());
	}

	@Test
	public void moreLandWidensTheFarm() {
		openFarm(false);
		int xMin = ro.game.farm_x_min;
		int left = ro.game.deco_l;
		h.tap(h.button(ShopIcon.class));
		tapKey("common_044.png");
		tapItem(701);
		// Item 701 adds 6 to deco_l and moves farm_x_min by 6 * 40 = 240 pixels.
		assertEquals(left + 6, ro.game.deco_l);
		assertEquals(xMin - 6 * 40, ro.game.farm_x_min);
		h.closeWindows();
		// the new strip takes items
		TileData shed = new TileData(ro.dataHolders.marketSdHolder.findById(101), 0, 0);
		// Tile (20, 35) lies in the new strip and accepts a shed.
		assertTrue(ro.userData.tiles.isSpace(ro, 20, 35, shed));
	}

	@Test
	public void backToTheTitleAndInAgainBuildsOneFarm() {
		openFarm(false);
		Farm first = ro.game.farm;
		h.tap(h.button(StatusWindow.class));
		// The menu is given half a second and three frames to open before its icon is tapped.
		h.frames(3);
		pause(500);
		h.frames(3);
		tapKey("common_039.png");
		assertNull(ro.game.farm);
		assertNotNull(ro.game.title);
		// On the title the move-tool layer is empty, so the old farm's tool objects are gone.
		assertEquals(0, ro.game.moveToolLayer.getChildAllSnapshot().length);
		h.tap(480, 300);
		// Bounded wait for the second farm to be built after the tap on the title.
		until(() -> ro.game.farm != null);
		h.closeWindows();
		assertTrue(ro.game.farm != first);
		// the new farm's move tool, drag layer and two cancel buttons, nothing left from the old one
		assertEquals(4, ro.game.moveToolLayer.getChildAllSnapshot().length);
		put(101, 22, 24, 9);
		longPress(22, 24);
		assertTrue(ro.game.farm.moveTool.isVisible);
	}

	/** Taps (story pages, OK) until no dialog of this type is shown. */
	private void tapThrough(Class<?> type) {
		// At most 60 taps with 50 ms between them; an OK button is tapped when one is shown,
		// otherwise the screen's middle.
		for (int i = 0; i < 60 && !h.find(type).isEmpty(); i++) {
			GameHarness.Button ok = h.button(CommonButton.class);
			if (ok != null) h.tap(ok);
			else h.tap(480, 320);
			pause(50);
		}
		assertTrue(h.find(type).isEmpty());
	}

	@Test
	public void levelUpShowsItsStoryAndLevelEightAsksForARating() {
		openFarm(false);
		// Adds exactly the xp missing to reach level 2.
		ro.userData.addXp(ro, ro.dataHolders.xpLvHolder.findByLv(2).required_xp - ro.userData.xp);
		assertEquals(2, ro.userData.lv);
		// shown after a second
		until(() -> !h.find(LvUpDialog.class).isEmpty());
		h.tap(h.button(CloseButton.class));
		h.frames(2);
		assertEquals("the level's story comes next", 1, h.find(StoryDialog.class).size());
		tapThrough(StoryDialog.class);
		h.closeWindows();

		// The same for level 8, which is followed by the rating popup instead of a story.
		ro.userData.addXp(ro, ro.dataHolders.xpLvHolder.findByLv(8).required_xp - ro.userData.xp);
		until(() -> !h.find(LvUpDialog.class).isEmpty());
		h.tap(h.button(CloseButton.class));
		h.frames(2);
		assertEquals(1, h.find(RatingPopup.class).size());
	}

	@Test
	public void nightChosenInTheWeatherRestartsTheFarmWithLights() {
		openFarm(false);
		h.tap(h.button(StatusWindow.class));
		pause(500);
		h.frames(3);
		tapKey("weather_icon.png");
		pause(500);
		h.frames(3);
		tapKey("daynight.png");
		h.tap(h.button(CommonButton.class));
		// Choosing night sets the flag and tears down the farm; the tap on the title then builds
		// it again.
		assertTrue(ro.userData.isNight);
		assertNull(ro.game.farm);
		h.tap(480, 300);
		until(() -> ro.game.farm != null);
		assertNotNull(ro.game.weatherLayer.lightLayer);
	}

	@Test
	public void theOtherTwoMiniGamesStartFromTheirDecorations() {
		openFarm(false);
		// Mini-game decoration 330, made ready with an epoch time.
		put(330, 22, 24, 9).time = new Date(0);
		tapTile(22, 24);
		h.tap(panelButton("common_035.png"));
		// the first time, the story of level 201 comes first
		until(() -> !h.find(StoryDialog.class).isEmpty());
		tapThrough(StoryDialog.class);
		until(() -> !h.find(MiniGame2Dialog.class).isEmpty());
		// The flag is set once the story has played.
		assertTrue(ro.userData.isMiniGame2Story);
		h.closeWindows();

		h.frames(5);
		put(338, 20, 28, 9).time = new Date(0);
		tapTile(20, 28);
		h.tap(panelButton("common_035.png"));
		h.frame();
		assertEquals(1, h.find(MiniGame3Dialog.class).size());
	}

	@Test
	public void placementWithoutACancelOnTheToolIsCancelledByTheFarmsButton() {
		openFarm(false);
		int coin = ro.userData.coin;
		// as the black market starts its discounted decoration
		ro.game.isInstallation = true;
		ro.game.farm.decoCancelButton.isVisible = true;
		// The move tool is started as it would be for the discounted decoration, without going
		// through the shop.
		ro.game.startMoveTool(ro, ro.dataHolders.marketSdHolder.findById(101), false, 20, 0);
		h.frame();
		// The tool's own CancelButton is tapped first and is expected to do nothing.
		h.tap(okOf("CancelButton"));
		assertTrue("the tool's own cancel is off", ro.game.farm.moveTool.isVisible);
		h.tap(h.button(CloseButton.class));
		assertFalse(ro.game.farm.moveTool.isVisible);
		assertFalse(ro.game.farm.decoCancelButton.isVisible);
		// Cancelling from the farm's button takes no coins and clears the pending tile.
		assertEquals(coin, ro.userData.coin);
		assertNull(ro.game.moveToolTile);
	}

	/** Opens the menu and taps its icon drawn with this image. */
	private void menu(String key) {
		h.tap(h.button(StatusWindow.class));
		pause(500);
		h.frames(3);
		tapKey(key);
		h.frames(2);
	}

	private void enterText(String text) {
		// The text is set on the input view, then the keyboard's Done action is fired as a player
		// would.
		h.view.inputView.setText(text);
		h.view.inputView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		h.frames(2);
	}

	@Test
	public void farmNameAndCommentAreEnteredFromTheMenu() {
		openFarm(false);
		menu("common_038.png");
		enterText("Hill Farm");
		assertEquals("Hill Farm", ro.userData.name);
		h.closeWindows();
		menu("common_105.png");
		enterText("Carrots every day");
		assertEquals("Carrots every day", ro.userData.note);
	}

	@Test
	public void aPictureBookIsBoughtWithTenCandy() {
		openFarm(false);
		// Five candy is below the book's price of ten.
		ro.userData.candy = 5;
		menu("common_037.png");
		pause(300);
		h.frames(3);
		tapKey("UI_92.png");
		h.tap(h.button(CommonButton.class));
		assertTrue("short of candy", h.showsText(ro.dataHolders.localizableStrings.getText("n81title")));
		h.back();
		h.frames(2);
		ro.userData.candy = 20;
		tapKey("UI_92.png");
		h.tap(h.button(CommonButton.class));
		// 20 candy minus the price of 10 leaves 10.
		assertEquals(10, ro.userData.candy);
		int owned = 0;
		// Counts the owned pages across all books, which the assert below expects to total 24
		// after the purchase.
		for (UserData.BookInfo book : ro.userData.books.values()) {
			for (boolean page : book.pages) {
				if (page) owned++;
			}
		}
		assertEquals(24, owned);
	}
}
