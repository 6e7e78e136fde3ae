/*
 * Exercises the shop-side dialogs through the running game, talking to a local GameServer whose
 * address is written into Constants.BASE_URL before each test. Each test first builds a save with
 * enter: the tutorial and start-up offers are cleared, the test's own changes are applied, the
 * save is written, and the title is tapped through to the farm. Helpers then open the shop, the
 * menu or the limited shop and find buttons by class name, image key or text. After each tap the
 * assertions read the user data to confirm what was charged, refused or kept. The harness and the
 * server are closed after every test.
 */
package com.quatera.android.peter.gameobject.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.LimitedShopIcon;
import com.quatera.android.peter.gameobject.ShopIcon;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.NewSprite;
import com.quatera.android.peter.gameobject.dialog.basket.BasketDialog;
import com.quatera.android.peter.gameobject.dialog.book.BookReadDialog;
import com.quatera.android.peter.gameobject.dialog.book.PageSelectDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCoinDialog;
import com.quatera.android.peter.gameobject.dialog.firstpaid.FirstPaidJewelDialog;
import com.quatera.android.peter.gameobject.dialog.firstpaid.FirstPaidStartDialog;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;
import com.quatera.android.peter.gameobject.dialog.limited.LimitedShopDialog;
import com.quatera.android.peter.gameobject.dialog.limited.premium.PremiumRouletteDialog;
import com.quatera.android.peter.gameobject.dialog.limited.premium.PremiumRouletteResultDialog;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.LimitedRouletteDialog;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.LimitedRoulettelItem;
import com.quatera.android.peter.gameobject.dialog.limited.sale.SaleDialog;
import com.quatera.android.peter.gameobject.dialog.rabbit.Rabbit;
import com.quatera.android.peter.gameobject.dialog.rabbit.RabbitDetailDialog;
import com.quatera.android.peter.gameobject.dialog.rabbit.RabbitDialog;
import com.quatera.android.peter.gameobject.dialog.scout.Move;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.DecoSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.GameServer;

/**
 * The shop-side dialogs as the game joins them: candy and coin packs, basket, characters, book
 * pages, the limited shop and its roulettes and sale; and the rules they check.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	private GameServer server;
	private GameHarness h;
	private RootObject ro;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		// start(0) returns the port the server listens on. The game's requests then go to that
		// localhost address.
		Constants.BASE_URL = "http://localhost:" + server.start(0);
	}

	@After
	public void stopAll() {
		// h stays null when a test fails before enter, so only a started harness is closed; the
		// server is stopped in every case.
		if (h != null) h.close();
		server.stop();
	}

	/**
	 * A player past the tutorial, with the given changes in the save, through the title to the
	 * farm. The start-up popups are left out unless the changes ask for them.
	 */
	private void enter(Consumer<UserData> save, boolean isClosePopups) {
		h = GameHarness.start();
		ro = h.ro();
		UserData ud = ro.userData;
		// These defaults remove the start-up interruptions: no tutorial, the first-purchase gift
		// marked as received, and the update bonus marked for this app version.
		ud.isTutorialEnabled = false;
		ud.firstPaidReceive = true;
		ud.updateBonusVer = Platform.getManifestAppVersion(ro.contextHolder);
		// The chained assignments give the roulette, sale and invite campaign the same plist id 1
		// and mode 3.
		ud.roulette_plist_id = ud.sale_plist_id = ud.invite_campaign_plist_id = 1;
		ud.roulette_mode = ud.sale_mode = ud.invite_campaign_mode = 3;
		// The test's changes run after the defaults, so they can override any of them, as the
		// first-purchase test does with firstPaidReceive.
		save.accept(ud);
		// The save is written before the title is tapped, so the farm is entered with these
		// values.
		ro.dataHolders.saveDataManager.saveImpl(ud);
		// A tap at (480, 300) leaves the title. The wait ends only when the farm exists and the
		// title object is gone.
		h.tap(480, 300);
		until(() -> ro.game.farm != null && ro.game.title == null);
		if (isClosePopups) {
			// Presses back up to 50 times, stopping once only the farm shows and the window queue
			// is empty. If popups remain, the assert fails with a screen dump.
			for (int i = 0; i < 50 && !(ro.game.isFarmOnly() && ro.game.windowQueue.peekWindow() == null); i++) {
				h.back();
			}
			assertTrue(h.dump(), ro.game.isFarmOnly());
		}
	}

	private void enter(Consumer<UserData> save) {
		enter(save, true);
	}

	private void until(BooleanSupplier condition) {
		// Every wait in this class uses the same limit of 300.
		h.until(condition, 300);
	}

	private boolean shows(Class<?> type) {
		return !h.find(type).isEmpty();
	}

	private String text(String key, Object... args) {
		return ro.dataHolders.localizableStrings.getText(key, args);
	}

	/** The visible button of the given (inner) class name, e.g. "ShopDialog$CandyIcon". */
	private GameHarness.Button button(String className) {
		for (GameHarness.Button b : h.buttons()) {
			// Matching on "." plus the name checks the whole simple or inner name, e.g.
			// "ShopDialog$CandyIcon". The first match in the harness's button order wins.
			if (b.object.getClass().getName().endsWith("." + className)) return b;
		}
		throw new AssertionError("no " + className + " on screen:\n" + h.dump());
	}

	private void tapText(String text) {
		GameHarness.Button b = h.buttonWithText(text);
		assertNotNull("no button \"" + text + "\":\n" + h.dump(), b);
		h.tap(b);
	}

	private void openShop() {
		h.tap(h.button(ShopIcon.class));
		until(() -> shows(ShopDialog.class));
	}

	/**
	 * Opens the menu from the status window, then taps the icon drawn with the given image key.
	 * Callers wait for the dialog that icon opens.
	 */
	private void openMenuIcon(String key) {
		h.tap(h.button(StatusWindow.class));
		until(() -> shows(MenuDialog.class));
		h.tap(h.buttonWithKey(key));
	}

	private void openLimitedShop() {
		h.tap(h.button(LimitedShopIcon.class));
		until(() -> shows(LimitedShopDialog.class));
	}

	@Test
	public void candyPackPurchaseIsRefusedWhileUnpaid() {
		// With 3 candy, the pack dialog lists packs of 10 and 50 candy.
		enter(ud -> ud.candy = 3);
		openShop();
		h.tap(button("ShopDialog$CandyIcon"));
		until(() -> shows(JewelDialog.class));
		assertTrue(h.texts().contains(text("jewel_text1")));
		assertTrue(h.texts().contains("10"));
		assertTrue(h.texts().contains("50"));

		// The purchase is never paid here, so the pack tap ends at the jewel_text3title message.
		// Candy stays at 3 and no purchase time is recorded.
		h.tap(button("JewelDialog$PackButton"));
		until(() -> h.texts().contains(text("jewel_text3title")));
		assertFalse("the wait layer goes once billing answers", ro.game.waitLayer.isVisible);
		assertEquals(3, ro.userData.candy);
		assertNull(ro.userData.lastPurchaseTime);

		// Closing the message and pressing back leaves the pack dialog and uncovers the shop
		// beneath it.
		h.tap(h.button(CommonButton.class));
		h.back();
		assertFalse(shows(JewelDialog.class));
		assertTrue("the shop comes back", shows(ShopDialog.class));
	}

	@Test
	public void firstPurchaseOfferOpensTheCandyPacks() {
		enter(ud -> {
			// Clearing the gift flag, the purchase time and the offer time lets the first-purchase
			// offer appear at start. For that reason enter is told not to close the start-up
			// popups.
			ud.firstPaidReceive = false;
			ud.lastPurchaseTime = null;
			ud.firstPaidTime = 0;
		}, false);
		until(() -> shows(FirstPaidStartDialog.class));
		h.tap(h.buttonWithKey("common_065.png"));
		until(() -> shows(JewelDialog.class));
		assertFalse(shows(FirstPaidStartDialog.class));
		// The n147title button is the packs' link to the offer. It is absent when the packs were
		// opened from the offer itself.
		assertNull("opened from the offer, the packs do not offer it again", h.buttonWithText(text("n147title")));
		h.back();

		// from the shop the packs carry the offer while no purchase was made
		until(() -> ro.game.isFarmOnly());
		openShop();
		h.tap(button("ShopDialog$CandyIcon"));
		until(() -> shows(JewelDialog.class));
		tapText(text("n147title"));
		until(() -> shows(FirstPaidJewelDialog.class));
		tapText("OK");
		assertFalse(shows(FirstPaidJewelDialog.class));
		assertTrue(shows(JewelDialog.class));
	}

	@Test
	public void basketUpgradeChecksLevelAndCoins() {
		enter(ud -> {
			ud.lv = 1;
			ud.coin = 50;
			ud.basket = ro.dataHolders.basketHolder.findById(1);
		});
		openShop();
		h.tap(button("ShopDialog$BasketIcon"));
		until(() -> shows(BasketDialog.class));
		assertTrue(h.texts().contains(text("basket_text3", "Basket", 40)));

		// At level 1 the buy is refused with the n3title message and the basket stays at id 1.
		tapText(text("button15_BUY"));
		assertTrue("below the basket's level", h.texts().contains(text("n3title")));
		tapText(text("button1_OK"));
		assertEquals(1, ro.userData.basket.id.intValue());

		// At level 3 the level check passes, but 50 coins are too few, which opens the short-coin
		// dialog. Cancelling it keeps basket 1.
		ro.userData.lv = 3;
		tapText(text("button15_BUY"));
		until(() -> shows(ShortCoinDialog.class));
		tapText(text("button2_CANCEL"));
		assertEquals(1, ro.userData.basket.id.intValue());

		// With 150 coins the buy goes through at once: basket 2 with 50 coins left, so this
		// upgrade cost 100.
		ro.userData.coin = 150;
		tapText(text("button15_BUY"));
		assertEquals(2, ro.userData.basket.id.intValue());
		assertEquals(50, ro.userData.coin);
		// After a purchase, the same dialog offers the following basket.
		assertTrue("the next one is offered", h.texts().contains(text("basket_text3", "Big Basket", 80)));
	}

	@Test
	public void movingInShowsTheCharacterPageOverTheList() {
		enter(ud -> { });
		Chara mouse = ro.dataHolders.charaHolder.findById(3);
		// The mouse (chara id 3) is added to the living characters before its Move window is
		// queued.
		ro.userData.living_chara.add(mouse);
		ro.game.windowQueue.postWindow(new ModalLayer(190, new Move(mouse)));
		until(() -> shows(Move.class));
		// Tapping the Move window opens the character's detail page over the character list and
		// hides the farm layer.
		h.tap(h.button(Move.class));
		until(() -> shows(RabbitDetailDialog.class));
		assertTrue(shows(RabbitDialog.class));
		assertTrue(shows(NewSprite.class));
		assertTrue(h.texts().contains(text("chara_text1", "Mouse")));
		assertFalse(ro.game.farmLayer.isVisible);

		// The first back closes only the detail page; the second closes the list and shows the
		// farm again.
		h.back();
		assertFalse(shows(RabbitDetailDialog.class));
		assertTrue("the list stays", shows(RabbitDialog.class));
		h.back();
		assertFalse(shows(RabbitDialog.class));
		assertTrue(ro.game.farmLayer.isVisible);
	}

	// with a character sale: half price for the mouse
	@Test
	public void characterListPageAndCandyMoveIn() {
		// The server's sale is of type 3 for chara id 3 with a percentage of 500. The detail page
		// shows this as "50%off", turning the price of 10 into 5.
		server.sale.fields.put("sale_type", 3);
		server.sale.fields.put("sale_id1", 3);
		server.sale.fields.put("sale_percentage", 500);
		// 4 candy is below the sale price of 5, so the first buy opens the short-candy dialog.
		enter(ud -> ud.candy = 4);
		openMenuIcon("common_100.png");
		until(() -> shows(RabbitDialog.class));
		assertTrue(h.texts().contains("Peter"));

		Rabbit mouse = null;
		for (Rabbit r : h.find(Rabbit.class)) {
			if (r.chara.id == 3) mouse = r;
		}
		assertNotNull(mouse);
		assertFalse("not living here", mouse.isEnabled);
		// Taps the list entry whose class is exactly Rabbit with chara id 3. get() fails the test
		// if no such button is visible.
		h.tap(h.buttons().stream().filter(b -> b.object.getClass() == Rabbit.class && ((Rabbit) b.object).chara.id == 3)
				.findFirst().get());
		until(() -> shows(RabbitDetailDialog.class));
		assertTrue(h.texts().contains(text("chara_text4", "Mouse")));
		assertTrue("spare1 10 at 50% off", h.texts().contains("5"));
		assertTrue(h.texts().contains("50%off"));

		tapText(text("button15_BUY"));
		until(() -> shows(ShortCandyDialog.class));
		tapText(text("button2_CANCEL"));
		assertTrue(shows(RabbitDetailDialog.class));

		// With 20 candy the buy goes straight to the Move window and closes the list. No candy is
		// taken yet.
		ro.userData.candy = 20;
		tapText(text("button15_BUY"));
		until(() -> shows(Move.class));
		assertFalse(shows(RabbitDialog.class));
		assertEquals("paid when the house is placed", 20, ro.userData.candy);
	}

	@Test
	public void bookPageShowsItsTextAndALockedPageIsRefused() {
		// Only page 1 of book 1 is owned, so its page opens its text while page 2 is refused with
		// the n83title message.
		enter(ud -> ud.books.get(1).pages[0] = true);
		openMenuIcon("common_037.png");
		until(() -> h.buttonWithKey("stand_book1.png") != null);
		h.tap(h.buttonWithKey("stand_book1.png"));
		until(() -> shows(PageSelectDialog.class));

		h.tap(h.buttonWithKey("pics1_1.png"));
		until(() -> shows(BookReadDialog.class));
		assertTrue(h.texts().contains("Book 1, page 1: a story of the garden."));
		h.back();
		assertFalse(shows(BookReadDialog.class));

		h.tap(h.buttonWithKey("pics1_2.png"));
		assertTrue(h.texts().contains(text("n83title")));
		assertFalse(shows(BookReadDialog.class));
	}

	@Test
	public void limitedShopOffersTheDecoRouletteWhoseSpinIsPlaced() {
		// 15 candy pays for one deco-roulette spin. After the spin, candy drops by PLAY_CANDY,
		// limited-deco mode is on, and the won deco, which must be in series 1's list, is lifted
		// into the move tool.
		enter(ud -> ud.candy = 15);
		openLimitedShop();
		assertTrue(h.texts().contains(text("limited_text2")));
		assertTrue(h.texts().contains(text("limited_text3")));
		assertTrue(h.texts().contains(text("limited_text4")));

		tapText(text("limited_text2"));
		until(() -> shows(LimitedRouletteDialog.class));
		assertFalse(h.find(LimitedRoulettelItem.class).isEmpty());
		tapText(text("roulette_text1"));
		assertEquals(15 - LimitedRouletteDialog.PLAY_CANDY, ro.userData.candy);
		assertTrue(ro.game.isLimitedDecoMode);
		DecoSeries series = ro.dataHolders.decoSeriesHolder.findById(1);
		boolean isOfSeries = false;
		// The |= keeps the flag true once any id in the series' list matches the won deco.
		for (int id : series.deco_list) isOfSeries |= id == ro.userData.roulette_deco;
		assertTrue(isOfSeries);
		assertFalse(shows(LimitedShopDialog.class));
		assertTrue("the deco goes to the move tool", ro.game.farm.moveTool.isVisible);

		// a second spin with too little candy offers candy
		ro.game.endMoveTool(ro, false);
		// One candy short of PLAY_CANDY, the second spin must open the short-candy dialog and
		// leave candy unchanged.
		ro.userData.candy = LimitedRouletteDialog.PLAY_CANDY - 1;
		openLimitedShop();
		tapText(text("limited_text2"));
		until(() -> shows(LimitedRouletteDialog.class));
		tapText(text("roulette_text1"));
		until(() -> shows(ShortCandyDialog.class));
		assertEquals(LimitedRouletteDialog.PLAY_CANDY - 1, ro.userData.candy);
	}

	@Test
	public void premiumRouletteChargesItsPriceAndRefusesShortCandy() {
		// With 7 candy, the button labelled with argument 5 is refused and nothing is charged. The
		// button labelled with argument 1 shows the result and leaves 2, so that spin cost 5
		// candy.
		enter(ud -> ud.candy = 7);
		openLimitedShop();
		tapText(text("limited_text3"));
		until(() -> shows(PremiumRouletteDialog.class));

		tapText(text("roulette_text2", 5));
		until(() -> shows(ShortCandyDialog.class));
		tapText(text("button2_CANCEL"));
		assertEquals(7, ro.userData.candy);
		assertFalse(shows(PremiumRouletteResultDialog.class));

		tapText(text("roulette_text2", 1));
		until(() -> shows(PremiumRouletteResultDialog.class));
		assertEquals(2, ro.userData.candy);
	}

	@Test
	public void saleInTheLimitedShopLeadsToItsCandyPacks() {
		// A sale of type 1 naming only id 1 (ids 2 and 3 are 0) is set on the server before enter,
		// so it is in place when the game starts.
		server.sale.fields.put("sale_type", 1);
		server.sale.fields.put("sale_id1", 1);
		server.sale.fields.put("sale_id2", 0);
		server.sale.fields.put("sale_id3", 0);
		enter(ud -> { });
		openLimitedShop();
		tapText(text("limited_text4"));
		until(() -> shows(SaleDialog.class));
		// The button drawn with common_062.png leads from the sale to the candy packs and closes
		// both the sale and the limited shop.
		h.tap(h.buttonWithKey("common_062.png"));
		until(() -> shows(JewelDialog.class));
		assertFalse(shows(SaleDialog.class));
		assertFalse("the go button closes the shop too", shows(LimitedShopDialog.class));
	}
}
