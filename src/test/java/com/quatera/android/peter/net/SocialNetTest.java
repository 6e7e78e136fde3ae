package com.quatera.android.peter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.gameobject.LeafIcon;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.map.FriendCheckDialog;
import com.quatera.android.peter.gameobject.dialog.map.FriendListDialog;
import com.quatera.android.peter.gameobject.dialog.map.RefreshButton;
import com.quatera.android.peter.gameobject.dialog.map.WorldMapDialog;
import com.quatera.android.peter.gameobject.dialog.map.invite.InviteDialog;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarmDialog;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.social.FarmData;

import java.nio.charset.StandardCharsets;

import stubserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The world map, visiting farms, friends, requests and invites.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialNetTest extends NetTestBase {

	private String me() {
		return ro().userData.getInviteCode();
	}

	private String friendOf(String uuid, String name, int lv) throws Exception {
		String code = otherPlayer(uuid, name, lv);
		call("/peter/friend/add?code=" + code + "&friend_code=" + me(), null);
		call("/peter/friend/approve?code=" + me() + "&friend_code=" + code, null);
		return code;
	}

	/** Gives another player a copy of the player's uploaded farm under its own name and level. */
	private void uploadFarmAs(String code, String name, int lv) throws Exception {
		waitFor(() -> server.players.get(me()).farm != null);
		NSDictionary farm = (NSDictionary) PropertyListParser.parse(server.players.get(me()).farm);
		farm.put("name", name);
		farm.put("lv", lv);
		call("/peter/map/upload?type=farmdata&code=" + code, farm.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
	}

	private static void assertSameTiles(TileHolder expected, TileHolder actual) {
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 80; x++) {
				TileData e = expected.find(x, y), a = actual.find(x, y);
				assertEquals(e.id + "@" + x + "," + y, e.gid, a.gid);
				assertEquals(e.id, a.id);
			}
		}
	}

	private ViewFarmDialog visit(String houseText) {
		tapText(houseText);
		waitFor(() -> !h.find(ViewFarmDialog.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
		return h.find(ViewFarmDialog.class).get(0);
	}

	private void leaveFarm() {
		h.tap(h.button(LeafIcon.class));
		waitFor(() -> h.find(ViewFarmDialog.class).isEmpty() && !h.find(WorldMapDialog.class).isEmpty());
	}

	/** Opening the map uploads the own farm; the refreshed map shows an approved friend's house. */
	@Test
	public void worldMapUploadsFarmAndShowsFriends() throws Exception {
		toFarm();
		friendOf("bob", "Bob", 5);
		openMap();
		waitFor(() -> server.players.get(me()).farm != null);
		FarmData uploaded = new FarmData(ro().dataHolders, server.players.get(me()).farm);
		assertSameTiles(ro().userData.tiles, uploaded.tiles);

		h.tap(h.button(RefreshButton.class));
		waitFor(() -> h.texts().stream().anyMatch(t -> t.startsWith("Bob")));
		assertEquals("0", ro().userData.friends.get(0).apply);
	}

	/** Without the server: the map opens; its refresh shows the network error and keeps the friends known before. */
	@Test
	public void worldMapWithoutServer() throws Exception {
		toFarm();
		friendOf("bob", "Bob", 5);
		openMap();
		h.tap(h.button(RefreshButton.class));
		waitFor(() -> ro().userData.friends.size() == 1);
		h.back();
		server.stop();
		openMap();
		h.tap(h.button(RefreshButton.class));
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertEquals(1, ro().userData.friends.size());
	}

	/** The featured, random and friend houses each show the other player's farm. */
	@Test
	public void visitFeaturedRandomAndFriendFarms() throws Exception {
		toFarm();
		String bob = friendOf("bob", "Bob", 5);
		openMap();
		uploadFarmAs(bob, "Bob", 5);

		ViewFarmDialog featured = visit(text("ma1text4"));
		assertTrue(h.texts().contains("Bob"));
		assertSameTiles(ro().userData.tiles, featured.farmData.tiles);
		assertNotNull(ro().game.viewFarm);
		leaveFarm();
		assertNull(ro().game.viewFarm);

		ViewFarmDialog random = visit(text("ma1text5"));
		assertSameTiles(ro().userData.tiles, random.farmData.tiles);
		leaveFarm();

		h.tap(h.button(RefreshButton.class));
		waitFor(() -> h.texts().stream().anyMatch(t -> t.startsWith("Bob")));
		String house = h.texts().stream().filter(t -> t.startsWith("Bob")).findFirst().get();
		visit(house);
		assertTrue(h.texts().contains("Bob"));
	}

	/** A farm with no data, or data that can't be read, shows n21 and an empty farm; next goes on. */
	@Test
	public void visitFarmWithoutReadableData() throws Exception {
		toFarm();
		String bob = otherPlayer("bob", "Bob", 5);
		String carol = otherPlayer("carol", "Carol", 9);
		openMap();
		uploadFarmAs(bob, "Bob", 5);
		server.players.get(carol).farm = "<plist version=\"1.0\"><dict><key>tiles</key><string>x</string></dict></plist>".getBytes(StandardCharsets.UTF_8);

		ViewFarmDialog dialog = visit(text("ma1text4"));
		assertTrue(h.texts().contains("Carol"));
		waitForText(text("n21content"));
		assertEquals(0, dialog.farmData.rabbits.size());
		tapText(text("button1_OK"));

		server.players.get(carol).farm = "no data".getBytes(StandardCharsets.UTF_8);
		h.tap(h.buttons().stream().filter(b -> "map_008.png".equals(((com.quatera.android.peter.framework.drawobject.SpriteObject) b.object).key)).findFirst().get());
		waitFor(() -> h.texts().contains("Bob") && !ro().game.waitLayer.isVisible);
		assertSameTiles(ro().userData.tiles, dialog.farmData.tiles);
	}

	/** Without the server: the visit closes with the network error and the map comes back. */
	@Test
	public void visitWithoutServer() throws Exception {
		toFarm();
		openMap();
		server.stop();
		tapText(text("ma1text4"));
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertTrue(h.find(ViewFarmDialog.class).isEmpty());
		assertFalse(h.find(WorldMapDialog.class).isEmpty());
	}

	private GameHarness.Button sprite(String key) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof com.quatera.android.peter.framework.drawobject.SpriteObject
					&& key.equals(((com.quatera.android.peter.framework.drawobject.SpriteObject) b.object).key)) return b;
		}
		throw new AssertionError("no " + key + "\n" + h.dump());
	}

	/** The friend list loads from the server; star marks a favourite; delete removes on both sides. */
	@Test
	public void friendListFavouriteAndDelete() throws Exception {
		toFarm();
		String bob = friendOf("bob", "Bob", 5);
		openMap();
		tapText(text("map_text2"));
		waitFor(() -> !h.find(FriendListDialog.class).isEmpty() && h.texts().contains("Bob"));

		h.tap(sprite("common_082.png"));
		assertTrue(ro().userData.favorite.contains(bob));

		h.tap(sprite("common_080.png"));
		h.frames(3);
		tapText(text("button1_OK"));
		waitForText(text("n104title"));
		assertTrue(server.players.get(me()).links.isEmpty());
		assertTrue(ro().userData.friends.isEmpty());
	}

	/** Without the server: the list shows the network error. */
	@Test
	public void friendListWithoutServer() throws Exception {
		toFarm();
		openMap();
		server.stop();
		tapText(text("map_text2"));
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
	}

	/** A received request is approved, another rejected, on both sides. */
	@Test
	public void approveAndRejectRequests() throws Exception {
		toFarm();
		String bob = otherPlayer("bob", "Bob", 5);
		String carol = otherPlayer("carol", "Carol", 3);
		call("/peter/friend/add?code=" + bob + "&friend_code=" + me(), null);
		openMap();
		tapText(text("map_text3"));
		waitFor(() -> !h.find(FriendCheckDialog.class).isEmpty() && h.texts().contains("Bob"));
		h.tap(sprite("common_084.png"));
		waitForText(text("n105title"));
		assertEquals("0", server.players.get(bob).links.get(me()).apply);
		tapText(text("button1_OK"));

		call("/peter/friend/add?code=" + carol + "&friend_code=" + me(), null);
		h.tap(h.button(RefreshButton.class));
		waitFor(() -> h.texts().contains("Carol"));
		h.tap(sprite("common_080.png"));
		waitForText(text("n106title"));
		assertNull(server.players.get(carol).links.get(me()));
	}

	/** Add by code sends a request; the own code and an unknown code are refused. */
	@Test
	public void addFriendByCode() throws Exception {
		toFarm();
		String bob = otherPlayer("bob", "Bob", 5);
		openMap();
		tapText(text("map_text4"));
		h.frames(5);

		h.tap(sprite("map_017.png"));
		type(bob.toLowerCase());
		waitForText(text("n61title"));
		assertEquals("receive", server.players.get(bob).links.get(me()).actionType);
		tapText(text("button1_OK"));

		h.tap(sprite("map_017.png"));
		type(me());
		waitForText(text("n63content"));
		tapText(text("button1_OK"));

		h.tap(sprite("map_017.png"));
		type("ZZZZZZ");
		waitForText(text("n62content"));
		tapText(text("button1_OK"));

		server.stop();
		h.tap(sprite("map_017.png"));
		type(bob);
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
	}

	/**
	 * The invite dialog shows how many players applied with the code and pays the campaign's
	 * reward for that count: candy for one friend, the campaign item (placed) and reward4 from the
	 * fourth.
	 */
	@Test
	public void inviteCampaignCount() throws Exception {
		toFarm();
		call("/peter/friend/add?code=" + otherPlayer("bob", "Bob", 5) + "&friend_code=" + me(), null);
		int candy = ro().userData.candy;
		openMap();
		tapText(text("map_text5"));
		waitFor(() -> !h.find(InviteDialog.class).isEmpty());
		waitForText(text("invite_text8", 1));
		waitForText(text("n112content", 5));
		assertEquals(candy + 5, ro().userData.candy);
		closeMessages();
		for (String uuid : new String[] {"carol", "dave", "erin"}) {
			call("/peter/friend/add?code=" + otherPlayer(uuid, uuid, 5) + "&friend_code=" + me(), null);
		}
		// the map stays open under the closed invite dialog
		tapText(text("map_text5"));
		waitForText(text("invite_text8", 4));
		waitForText(text("n111content", ro().dataHolders.marketSdHolder.findById(332).getName(ro()), 20));
		// OK closes the invite dialog and the map; the item is placed, and its candy shows at once
		tapText(text("button1_OK"));
		waitFor(() -> h.find(InviteDialog.class).isEmpty() && ro().game.farm.moveTool.isVisible);
		h.tap(h.buttonWithKey("common_007.png"));
		waitForText(Integer.toString(candy + 25));
		assertEquals(candy + 25, ro().userData.candy);
	}

	/** Without the server: the invite dialog shows the network error. */
	@Test
	public void inviteWithoutServer() throws Exception {
		toFarm();
		openMap();
		server.stop();
		tapText(text("map_text5"));
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
	}

	/** Reply check: an invite count that is not a number shows the network error and grants nothing. */
	@Test
	public void inviteCountNotANumber() throws Exception {
		useServer(new GameServer() {
			@Override
			protected Object route(String path, java.util.Map<String, String> q, byte[] body, String type) throws Exception {
				return path.endsWith("/invite_campaign/apply") ? "1 friend" : super.route(path, q, body, type);
			}
		});
		toFarm();
		int candy = ro().userData.candy;
		openMap();
		tapText(text("map_text5"));
		waitFor(() -> !h.find(NetworkErrorMessage.class).isEmpty());
		assertEquals(candy, ro().userData.candy);
	}
}
