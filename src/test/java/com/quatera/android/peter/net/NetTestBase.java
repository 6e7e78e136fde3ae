package com.quatera.android.peter.net;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.dialog.map.WorldMapDialog;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.model.Constants;

import android.view.inputmethod.EditorInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubserver.GameServer;

/**
 * Runs the game (GameHarness) against the server stand-in started on a free port; other players
 * are made through the server's own requests.
 */
public abstract class NetTestBase {
	protected GameServer server;
	protected GameHarness h;
	private String base;

	@Before
	public void startServer() throws Exception {
		useServer(new GameServer());
	}

	/** Runs the game against this server from now on (the one before is stopped). */
	protected void useServer(GameServer s) throws Exception {
		if (server != null) server.stop();
		server = s;
		base = "http://localhost:" + server.start(0);
		Constants.BASE_URL = base;
	}

	@After
	public void stopAll() {
		if (h != null) h.close();
		server.stop();
	}

	protected RootObject ro() {
		return h.ro();
	}

	/** A request to the stand-in, as another device would make it. */
	protected String call(String pathAndQuery, byte[] post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
		if (post != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(post);
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Another player: an invite code and a profile on the server. */
	protected String otherPlayer(String uuid, String name, int lv) throws Exception {
		String code = call("/peter/invite?uuid=" + uuid, null);
		call("/peter/friend/list?code=" + code + "&farm_name=" + name + "&lv=" + lv + "&weather=0", null);
		return code;
	}

	/** Starts the game at the title; the player gets an invite code from the server. */
	protected void startTitle() throws Exception {
		h = GameHarness.start();
		ro().userData.setInviteCode(call("/peter/invite?uuid=" + ro().userData.uuid, null));
		ro().userData.isTutorialEnabled = false;
		ro().dataHolders.saveDataManager.saveImpl(ro().userData);
	}

	/** Start-up, title tap, then the farm with every start-up popup closed. */
	protected List<DrawObject> toFarm() throws Exception {
		startTitle();
		h.tap(480, 400);
		waitFor(() -> !h.find(StatusWindow.class).isEmpty());
		return closeMessages();
	}

	/**
	 * Closes message dialogs (OK) and other popups (their close button) until none is left, and
	 * returns every object that was on screen on the way.
	 */
	protected List<DrawObject> closeMessages() {
		List<DrawObject> seen = new ArrayList<DrawObject>();
		// the window queue shows its next popup a few frames after the last one closed
		for (int quiet = 0; quiet < 4; ) {
			h.frames(5);
			seen.addAll(h.find(DrawObject.class));
			if (!h.find(MessageDialog.class).isEmpty()) {
				tapText(text("button1_OK"));
				quiet = 0;
			} else if (h.button(CloseButton.class) != null) {
				h.tap(h.button(CloseButton.class));
				quiet = 0;
			} else {
				quiet++;
			}
		}
		return seen;
	}

	/** The world map from the status window's menu. */
	protected void openMap() {
		if (h.button(StatusWindow.class) == null) throw new AssertionError("no status window:\n" + h.dump());
		h.tap(h.button(StatusWindow.class));
		// the menu slides in and takes taps once it has arrived
		for (int i = 0; i < 20 && h.find(WorldMapDialog.class).isEmpty(); i++) {
			h.frames(10);
			tapText(text("menu1text5"));
		}
		waitFor(() -> !h.find(WorldMapDialog.class).isEmpty());
		h.frames(5);
	}

	protected void waitFor(BooleanSupplier condition) {
		h.until(condition, 400);
	}

	protected String text(String key, Object... args) {
		return ro().dataHolders.localizableStrings.getText(key, args);
	}

	/** Taps the last visible button that shows the text (the topmost one). */
	protected void tapText(String text) {
		GameHarness.Button found = null;
		for (GameHarness.Button b : h.buttons()) {
			if (hasText(b.object, text)) found = b;
		}
		if (found == null) throw new AssertionError("no button \"" + text + "\" on screen:\n" + h.dump());
		h.tap(found);
	}

	private static boolean hasText(DrawObject o, String text) {
		if (o instanceof TextObject && text.equals(((TextObject) o).text)) return true;
		for (DrawObject c : o.getChildAllSnapshot()) {
			if (c.isVisible && hasText(c, text)) return true;
		}
		return false;
	}

	/** Types into the game's text field, as the keyboard's Done would hand it on. */
	protected void type(String text) {
		h.idle();
		h.view.inputView.setText(text);
		h.view.inputView.onEditorAction(EditorInfo.IME_ACTION_DONE);
		h.frames(3);
	}

	protected void tapSprite(String key) {
		for (GameHarness.Button b : h.buttons()) {
			if (b.object instanceof SpriteObject && key.equals(((SpriteObject) b.object).key)) {
				h.tap(b);
				return;
			}
		}
		throw new AssertionError("no button " + key + " on screen:\n" + h.dump());
	}

	protected void waitForText(String text) {
		waitFor(() -> h.texts().contains(text));
	}
}
