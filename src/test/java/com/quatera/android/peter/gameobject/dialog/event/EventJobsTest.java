package com.quatera.android.peter.gameobject.dialog.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.LimitedEventIcon;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.event.eventview.EventViewFarmDialog;
import com.quatera.android.peter.gameobject.dialog.sell.EventFileDownLoadLayer;
import com.quatera.android.peter.gameobject.dialog.sell.EventLayer;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.UserDataEvent;
import com.quatera.android.peter.net.NetTestBase;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/**
 * The limited event, from the sell dialog's event tab (Japanese players with an invite
 * code) to its results, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest extends NetTestBase {
	private static final long DAY = 24L * 60 * 60 * 1000;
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

	private GameServer.Event event() {
		return server.events.get(0);
	}

	private String myCode() {
		return ro().userData.getInviteCode();
	}

	/** The farm, then the event icon: the sell dialog opens on its event tab. */
	private void openEventTab() throws Exception {
		if (h == null) toFarm();
		h.tap(h.button(LimitedEventIcon.class));
		waitFor(() -> !h.find(EventLayer.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
	}

	private void download() throws Exception {
		openEventTab();
		tapText(text("limited_event54"));
		waitFor(() -> h.find(EventFileDownLoadLayer.class).isEmpty() && !h.find(MessageDialog.class).isEmpty());
		tapText(text("button1_OK"));
	}

	private GameHarness.Button sprite(String key) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof SpriteObject && key.equals(((SpriteObject) b.object).key)) return b;
		}
		throw new AssertionError("no button " + key + " on screen:\n" + h.dump());
	}

	/**
	 * Downloads the event and opens the event screen from its banner; the opening is marked seen
	 * and the message of points taken over from the server is closed.
	 */
	private void openEventScreen() throws Exception {
		download();
		ro().userData.eventData.progress.put(1, 100);
		h.tap(sprite("EventBanner.png"));
		waitFor(() -> !h.find(EventDialog.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
		if (!h.find(MessageDialog.class).isEmpty()) tapText(text("button1_OK"));
	}

	/** Taps through the story on screen: a tap finishes a line, the next moves on, the last ends it. */
	private void skipStory() {
		for (int i = 0; i < 20 && !h.find(EventStory.class).isEmpty(); i++) {
			h.tap(200, 100);
		}
		h.frames(3);
	}

	private void keepHelper(int charaId) {
		ro().userData.living_chara.add(ro().dataHolders.charaHolder.findById(charaId));
	}

	private void tapRabbit(int charaId) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof EventRabbit && ((EventRabbit) b.object).chara.id == charaId) {
				h.tap(b.x + 30, b.centerY()); // a card may lie partly outside the screen
				return;
			}
		}
		throw new AssertionError("no rabbit " + charaId + ":\n" + h.dump());
	}

	/** The package is fetched and kept; outside its period another download is refused. */
	@Test
	public void downloadEventPackage() throws Exception {
		download();
		assertEquals(1, ro().userData.eventData.eventId);
		assertEquals(1, ro().userData.eventData.masterId);
		assertNotNull(ro().dataHolders.limitedEventManager.getLimitedEvent());
		assertTrue(ro().dataHolders.limitedEventManager.getBannerFile().exists());
		assertNotNull(sprite("EventBanner.png"));

		// its data gone, the banner kept: the event screen closes at once and the game goes on
		assertTrue(new File(ro().dataHolders.limitedEventManager.getBannerFile().getParentFile(), "LimitedEvent.dat").delete());
		h.tap(sprite("EventBanner.png"));
		h.frames(60);
		assertTrue(h.find(EventDialog.class).isEmpty());
		assertNotNull(sprite("EventBanner.png"));
	}

	/** Refusal: a package whose period is over is kept, but not fetched again. */
	@Test
	public void downloadRefusedOutsideThePeriod() throws Exception {
		event().start = System.currentTimeMillis() - 10 * DAY;
		event().end = System.currentTimeMillis() - 2 * DAY;
		download(); // nothing local yet: allowed
		assertNotNull(ro().dataHolders.limitedEventManager.getLimitedEvent());
		assertTrue(h.buttons().stream().noneMatch(b -> b.object instanceof SpriteObject && "EventBanner.png".equals(((SpriteObject) b.object).key)));
		tapText(text("limited_event54"));
		h.frames(3);
		assertShows(text("limited_event57"));
		assertTrue(h.find(EventFileDownLoadLayer.class).isEmpty());
	}

	/** The first visit plays the opening; the server's higher point is taken over once. */
	@Test
	public void openEventScreenPlaysOpeningOnce() throws Exception {
		download();
		event().points.put(myCode(), 40);
		h.tap(sprite("EventBanner.png"));
		waitFor(() -> !h.find(EventStory.class).isEmpty());
		assertShows((String) event().stories.get(0).get("sentence_ja")); // the opening, line by line
		String second = (String) event().stories.get(1).get("sentence_ja");
		for (int i = 0; i < 3 && !h.showsText(second); i++) h.tap(200, 100);
		assertShows(second);
		assertEquals(Integer.valueOf(100), ro().userData.eventData.progress.get(1));
		skipStory();
		assertTrue(h.find(EventStory.class).isEmpty());
		assertShows(text("limited_event45", 40));
		assertEquals(40, ro().userData.eventData.point);
		assertEquals(1, ro().userData.eventData.rank);
		tapText(text("button1_OK"));

		h.tap(h.button(CloseButton.class));
		h.frames(3);
		h.tap(sprite("EventBanner.png"));
		waitFor(() -> !h.find(EventDialog.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(5);
		assertTrue(h.find(EventStory.class).isEmpty());
		assertTrue(h.find(MessageDialog.class).isEmpty());
	}

	/** Only a kept rabbit with an effect can help; picking one updates the event screen. */
	@Test
	public void chooseHelper() throws Exception {
		toFarm();
		keepHelper(3);
		openEventScreen();
		h.tap(sprite("LECharaBack.png"));
		h.frames(3);
		tapRabbit(1); // Peter never helps: no effect
		assertShows(text("limited_event37"));
		tapText(text("button1_OK"));
		tapRabbit(4); // an effect, not kept
		assertShows(text("limited_event38"));
		tapText(text("button1_OK"));
		assertEquals(0, ro().userData.eventData.selectedCharaId);

		tapRabbit(3);
		h.frames(3);
		assertTrue(h.find(EventSelectCharacter.class).isEmpty());
		assertEquals(3, ro().userData.eventData.selectedCharaId);
		assertShows(ro().dataHolders.charaHolder.findById(3).getName(ro()));
	}

	/** An action with a supporter earns points on the server and locally, paid in crops. */
	@Test
	public void eventActionWithSupporter() throws Exception {
		String other = otherPlayer("u-other", "Bob", 5);
		toFarm();
		keepHelper(3);
		ro().userData.eventData.selectedCharaId = 3;
		ro().userData.harvest = ro().userData.basket.crop_limit;
		int harvest = ro().userData.harvest;
		int coin = ro().userData.coin;
		openEventScreen();

		h.tap(sprite("LEButton_2.png"));
		waitForText(text("limited_event35", "")); // the supporters, from the server
		tapText(text("limited_event35", ""));
		waitFor(() -> !h.find(EventStory.class).isEmpty() || !h.find(EventDetail.class).isEmpty());
		skipStory();
		waitFor(() -> !h.find(EventDetail.class).isEmpty());

		int point = ro().userData.eventData.point;
		assertTrue(point > 0);
		assertEquals(Integer.valueOf(point), event().points.get(myCode()));
		assertTrue(event().points.get(other) > 0);
		int cost = ro().userData.basket.crop_limit * 10 / 100;
		assertEquals(harvest - cost, ro().userData.harvest);
		assertEquals(coin + cost, ro().userData.coin);
		assertTrue(ro().userData.eventData.progress.get(1) > 100);
		assertTrue(ro().userData.eventData.prevActionDate > 0);
	}

	/** Refusals: no helper, too few crops, and the cooldown asks for candy the player lacks. */
	@Test
	public void eventActionRefusals() throws Exception {
		toFarm();
		ro().userData.harvest = 0;
		openEventScreen();
		h.tap(sprite("LEButton_2.png"));
		assertShows(text("n137content", ""));
		tapText(text("button1_OK"));

		ro().userData.eventData.selectedCharaId = 3;
		h.tap(sprite("LEButton_2.png"));
		assertShows(text("n28content", ""));
		tapText(text("button1_OK"));

		// an action a moment ago: the next one is a paid short action
		ro().userData.harvest = ro().userData.basket.crop_limit;
		ro().userData.eventData.prevActionDate = System.currentTimeMillis();
		ro().userData.candy = 0;
		h.tap(h.button(CloseButton.class));
		h.frames(3);
		h.tap(sprite("EventBanner.png"));
		waitFor(() -> !h.find(EventDialog.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
		h.tap(sprite("LEButton_2.png"));
		assertShows(text("n138content", ""));
		tapText(text("button1_OK"));
		assertFalse(h.find(ShortCandyDialog.class).isEmpty());
		assertTrue(h.find(EventSelectPlayer.class).isEmpty());
		assertEquals(0, ro().userData.eventData.point);
	}

	/** The ranking lists the players by points; a row shows that player's farm. */
	@Test
	public void rankingAndRankedFarm() throws Exception {
		String other = otherPlayer("u-other", "Bob", 5);
		event().points.put(other, 300);
		event().names.put(other, "Bob");
		toFarm();
		event().points.put(myCode(), 120);
		call("/peter/map/upload?type=farmdata&code=" + other, FARM.getBytes("UTF-8"));
		openEventScreen();
		tapText(text("limited_event5", ""));
		waitFor(() -> !h.find(EventRanking.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
		assertShows("Bob");
		assertShows("300");
		assertShows("120");

		h.tap(findText(text("act_text4", ""))); // the first row: Bob
		waitFor(() -> !h.find(EventViewFarmDialog.class).isEmpty() && !ro().game.waitLayer.isVisible);
		assertShows("Bob");
	}

	/** The rules and the reward details open the server's pages in the web view. */
	@Test
	public void rulesAndRewardPages() throws Exception {
		toFarm();
		openEventScreen();
		tapText(text("limited_event6", ""));
		h.frames(3);
		assertFalse(h.find(WebViewDialog.class).isEmpty());
		assertEquals(Constants.LIMITED_EVENT.RULE_URL(ro().userData), shownUrl());
		h.back();

		tapText(text("limited_event5", ""));
		waitFor(() -> !h.find(EventRanking.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
		h.tap(sprite("common_089.png"));
		h.frames(3);
		assertEquals(Constants.LIMITED_EVENT.REWARD_DETAIL_URL(ro().userData), shownUrl());
	}

	private String shownUrl() {
		return shadowOf((WebView) ro().mainView.webViewLayer.getChildAt(0)).getLastLoadedUrl();
	}

	/**
	 * With the start command's settings the event ends a second after the start and the
	 * next one begins; the ended event's result with its reward, which can be claimed only once.
	 */
	@Test
	public void lastEventResultRewardClaimedOnce() throws Exception {
		System.setProperty("event.seconds", "1");
		System.setProperty("count.seconds", "0");
		try {
			useServer(new GameServer());
		} finally {
			System.clearProperty("event.seconds");
			System.clearProperty("count.seconds");
		}
		String other = otherPlayer("u-other", "Bob", 5);
		event().points.put(other, 50);
		event().names.put(other, "Bob");
		toFarm();
		event().points.put(myCode(), 120);
		int candy = ro().userData.candy;
		waitFor(() -> System.currentTimeMillis() >= event().end);
		openEventTab();
		tapText(text("limited_event1", ""));
		waitFor(() -> h.showsText("2.  Bob"));
		UserDataEvent.ResultData result = ro().userData.eventData.results.get(1);
		assertEquals(1, result.rank);
		assertEquals(120, result.point);
		String[] reward = event().rewards.get(0); // rank 1: {rank, deco, candy}
		int prize = Integer.parseInt(reward[2]);
		int deco = Integer.parseInt(reward[1]);
		int decoCount = ro().userData.getWarehourse(deco);
		assertShows(text("limited_event26", prize, ro().dataHolders.marketSdHolder.findById(deco).getName(ro())));

		tapText(text("limited_event24", ""));
		h.frames(3);
		assertEquals(candy + prize, ro().userData.candy);
		assertEquals(decoCount + 1, ro().userData.getWarehourse(deco));
		assertTrue(result.gotReward);
		tapText(text("button1_OK"));
		assertNull(findText(text("limited_event24", "")));

		// opened again from the stored result: received, nothing more to claim
		h.tap(closeOf(EventResultDialog.class));
		h.frames(3);
		tapText(text("limited_event1", ""));
		waitFor(() -> h.showsText(text("limited_event18", "")));
		assertNull(findText(text("limited_event24", "")));
		assertEquals(candy + prize, ro().userData.candy);
	}

	private void assertShows(String text) {
		assertTrue("\"" + text + "\" not on screen:\n" + h.dump(), h.showsText(text));
	}

	/** The first visible button that shows the text, or null. */
	private GameHarness.Button findText(String text) {
		for (GameHarness.Button b : h.buttons()) {
			for (DrawObject c : b.object.getChildAllSnapshot()) {
				if (c.isVisible && c instanceof TextObject && text.equals(((TextObject) c).text)) return b;
			}
		}
		return null;
	}

	private GameHarness.Button closeOf(Class<?> dialog) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof CloseButton && dialog.isInstance(b.object.getParentObject())) return b;
		}
		throw new AssertionError("no close button:\n" + h.dump());
	}

	/** An empty farm, as FarmData.send uploads one. */
	private static final String FARM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>name</key><string>Bob</string><key>comment</key><string></string><key>lv</key><integer>5</integer>"
			+ "<key>farmLevelLeft</key><integer>0</integer><key>farmLevelRight</key><integer>0</integer>"
			+ "<key>farmLevelY</key><integer>0</integer><key>rabbits</key><array/><key>animationdeco</key><array/>"
			+ "<key>tiles</key><array/></dict></plist>";
}
