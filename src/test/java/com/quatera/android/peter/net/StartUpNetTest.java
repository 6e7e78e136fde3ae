package com.quatera.android.peter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.LimitedRouletteDialog;
import com.quatera.android.peter.gameobject.dialog.limited.sale.SaleDialog;
import com.quatera.android.peter.gameobject.dialog.map.invite.InviteDialog;

import stubserver.GameServer;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the start-up and the title tap fetch from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpNetTest extends NetTestBase {

	private boolean campaignsLoaded() {
		DataHolders d = ro().dataHolders;
		return d.decoRouletteManager.getDecoRoulette() != null && d.premiumRouletteManager.getPremiumRoulette() != null
				&& d.inviteCampaignManager.getInviteCampaignData() != null && d.saleManager.getSale() != null;
	}

	private static boolean shows(List<DrawObject> seen, Predicate<DrawObject> kind) {
		return seen.stream().anyMatch(kind);
	}

	/** The start-up keeps the four campaign files; a later file replaces them only with a newer id. */
	@Test
	public void startUpDownloadsCampaignFiles() throws Exception {
		server.decoRoulette.id = 7;
		h = GameHarness.start();
		waitFor(this::campaignsLoaded);
		assertEquals(7, ro().dataHolders.decoRouletteManager.getDecoRoulette().id);
		assertEquals(server.inviteCampaign.id, ro().dataHolders.inviteCampaignManager.getInviteCampaignData().id);

		server.decoRoulette.id = 8;
		ro().dataHolders.decoRouletteManager.loadS3(ro(), ro().userData);
		waitFor(() -> ro().dataHolders.decoRouletteManager.getDecoRoulette().id == 8);
		server.decoRoulette.id = 3;
		ro().dataHolders.decoRouletteManager.loadS3(ro(), ro().userData);
		h.frames(30);
		assertEquals(8, ro().dataHolders.decoRouletteManager.getDecoRoulette().id);
	}

	/** Without the server: the title comes up all the same, with nothing downloaded. */
	@Test
	public void startUpWithoutServer() throws Exception {
		server.stop();
		h = GameHarness.start();
		h.frames(30);
		assertTrue(ro().game.title != null);
		assertNull(ro().dataHolders.decoRouletteManager.getDecoRoulette());
		assertNull(ro().dataHolders.saleManager.getSale());
	}

	/** A forced newer version stops the start at the update dialog; the current one starts the game. */
	@Test
	public void versionCheck() throws Exception {
		server.force = 1;
		server.version = "4.5";
		startTitle();
		h.tap(480, 400);
		waitForText(text("force_update_content", ""));
		assertTrue(h.find(StatusWindow.class).isEmpty());

		tapText(text("force_update_botton", ""));
		server.version = "4.4";
		h.frames(10);
		h.tap(480, 400);
		waitFor(() -> !h.find(StatusWindow.class).isEmpty());
	}

	/** Without the server: the failed version check and invite request let the game start. */
	@Test
	public void titleTapWithoutServer() throws Exception {
		h = GameHarness.start();
		server.stop();
		ro().userData.isTutorialEnabled = false;
		ro().dataHolders.saveDataManager.saveImpl(ro().userData);
		h.tap(480, 400);
		waitFor(() -> !h.find(StatusWindow.class).isEmpty());
		h.frames(20);
		assertNull(ro().userData.getInviteCode());
	}

	/** A new player gets an invite code from the server after the title tap. */
	@Test
	public void newPlayerGetsInviteCode() throws Exception {
		h = GameHarness.start();
		h.tap(480, 400);
		waitFor(() -> ro().userData.getInviteCode() != null);
		assertEquals(ro().userData.uuid, server.players.get(ro().userData.getInviteCode()).uuid);
	}

	/** An offer-wall reward waiting on the server becomes candy once, and is consumed there. */
	@Test
	public void offerWallRewardIsGrantedAndConsumed() throws Exception {
		startTitle();
		String code = ro().userData.getInviteCode();
		call("/peter/appdriver/achieve?code=" + code + "&achieve_id=a1&vc=5", null);
		int candy = ro().userData.candy;
		h.tap(480, 400);
		waitFor(() -> server.appDriverRewards.get(code).isEmpty());
		assertEquals(candy + 5, ro().userData.candy);
	}

	/** Hash check: a reward row whose hash does not match grants nothing. */
	@Test
	public void offerWallRewardWithBadHashIsRefused() throws Exception {
		useServer(new GameServer() {
			@Override
			protected Object route(String path, java.util.Map<String, String> q, byte[] body, String type) throws Exception {
				Object reply = super.route(path, q, body, type);
				if (path.endsWith("get_reward")) {
					return new org.codehaus.jackson.map.ObjectMapper().readTree(reply.toString().replaceAll("\"hash\":\"[0-9a-f]+\"", "\"hash\":\"00\""));
				}
				return reply;
			}
		});
		startTitle();
		String code = ro().userData.getInviteCode();
		call("/peter/appdriver/achieve?code=" + code + "&achieve_id=a1&vc=5", null);
		int candy = ro().userData.candy;
		h.tap(480, 400);
		waitFor(() -> !h.find(StatusWindow.class).isEmpty());
		h.frames(30);
		assertEquals(candy, ro().userData.candy);
		assertFalse(server.appDriverRewards.get(code).isEmpty());
	}

	/** The downloaded roulette, sale and invite campaigns pop up after the title tap. */
	@Test
	public void campaignPopupsAtStart() throws Exception {
		h = GameHarness.start();
		waitFor(this::campaignsLoaded);
		List<DrawObject> seen = toFarmFromTitle();
		assertTrue(shows(seen, o -> o instanceof LimitedRouletteDialog));
		assertTrue(shows(seen, o -> o instanceof SaleDialog));
		assertTrue(shows(seen, o -> o instanceof InviteDialog));
	}

	/** Without the server: no campaign file, no popup; the farm goes on. */
	@Test
	public void noCampaignPopupsWithoutServer() throws Exception {
		server.stop();
		h = GameHarness.start();
		List<DrawObject> seen = toFarmFromTitle();
		assertFalse(shows(seen, o -> o instanceof LimitedRouletteDialog || o instanceof SaleDialog || o instanceof InviteDialog));
		assertFalse(h.find(StatusWindow.class).isEmpty());
	}

	private List<DrawObject> toFarmFromTitle() throws Exception {
		if (server.players.isEmpty() && serverRunning()) {
			ro().userData.setInviteCode(call("/peter/invite?uuid=" + ro().userData.uuid, null));
		}
		ro().userData.isTutorialEnabled = false;
		ro().dataHolders.saveDataManager.saveImpl(ro().userData);
		h.tap(480, 400);
		waitFor(() -> !h.find(StatusWindow.class).isEmpty());
		return closeMessages();
	}

	private boolean serverRunning() {
		try {
			call("/peter/time", null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
