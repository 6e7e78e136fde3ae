/*
 * Checks two odd cases by driving the game with the harness h and the helpers inherited from
 * NetTestBase (toFarm, waitFor, tapText, text, ro). The first adds a made-up scout story line with
 * a background and opens the scout dialog for it. The second starts an event download against a
 * local socket that never answers, then presses the download's cancel button. The default locale
 * is saved when the test object is made and put back after each test.
 */
package com.quatera.android.peter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;
import com.quatera.android.peter.gameobject.LimitedEventIcon;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.scout.ScoutDialog;
import com.quatera.android.peter.gameobject.dialog.sell.EventFileDownLoadLayer;
import com.quatera.android.peter.gameobject.dialog.sell.EventLayer;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.model.data.ScoutStory;
import com.quatera.android.peter.net.NetTestBase;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Slips found among the analysts' odd spots, each through the game as it joins the part.
 */
@RunWith(RobolectricTestRunner.class)
public class OdditiesTest extends NetTestBase {
	/**
	 * JUnit makes a new test object for each test method, so this holds the locale from before
	 * that test's changes.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** A scout story line with its own background shows on the scout background (PK_009.png). */
	@Test
	public void scoutLineWithBackgroundShows() throws Exception {
		toFarm();
		// A one-row plist for character 8 with background "tree" and the line "Under the big
		// tree".
		String xml = "<plist version=\"1.0\"><dict><key>id</key><integer>900</integer>"
				+ "<key>story_id</key><integer>8</integer><key>story_type</key><integer>1</integer>"
				+ "<key>orders</key><integer>0</integer><key>sentence1_en</key><string>Under the big tree</string>"
				+ "<key>sentence1_ja</key><string>Under the big tree</string><key>sentence1_ko</key><string>x</string>"
				+ "<key>sentence1_zh</key><string>x</string><key>background1_filename</key><string>tree</string>"
				+ "<key>left_character</key><string>1</string><key>right_character</key><string>8</string>"
				+ "<key>spare2</key><integer>1</integer></dict></plist>";
		PlistDictionary row = new PlistReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "row")
				.get(0).isDictionary();
		// Added to character 8's list so the scout dialog finds the new line.
		ro().dataHolders.scoutStoryHolder.findByCharaId(8).add(new ScoutStory(row));
		UserData.ScoutInfo si = new UserData.ScoutInfo(8);
		si.count = 5; // past the area's count: the scout succeeds
		ro().userData.scout.put(8, si);

		// The first area whose area1 id is 5; the dialog opens on it.
		Area area = ro().dataHolders.areaHolder.findByArea1Id(5).get(0);
		// The dialog is wrapped in a ModalLayer and added straight to the dialog layer, without
		// going through any tap.
		ro().game.dialogLayer.addChild(new ModalLayer(100, new ScoutDialog(ro(), area, 0, false)));
		h.frames(3);
		// The dialog's key must be the scout background image, PK_009.png.
		assertEquals("PK_009.png", h.find(ScoutDialog.class).get(0).key);
		// h.dump() is the failure message, so a failed check prints the screen.
		assertTrue(h.dump(), h.showsText("Under the big tree"));
	}

	/** The download's own cancel button ends it as cancelled: no error or success message follows. */
	@Test
	public void eventDownloadCancelButtonCancels() throws Exception {
		// Japanese is set before toFarm; restoreLocale puts the old locale back afterwards.
		Locale.setDefault(Locale.JAPAN);
		toFarm();
		h.tap(h.button(LimitedEventIcon.class));
		waitFor(() -> !h.find(EventLayer.class).isEmpty() && !ro().game.waitLayer.isVisible);
		h.frames(3);
		// Port 0 takes any free port; the socket accepts the connection but never sends a reply,
		// so the download stays open.
		ServerSocket silent = new ServerSocket(0);
		// Points the game's network base at the silent socket.
		Constants.BASE_URL = "http://localhost:" + silent.getLocalPort();
		tapText(text("limited_event54"));
		assertTrue(!h.find(EventFileDownLoadLayer.class).isEmpty());
		// accept blocks until the download has connected, so cancel is pressed while the request
		// is open.
		Socket client = silent.accept();
		tapText(text("button2_CANCEL"));
		silent.close(); // the connection drops while the download is cancelled (no retry either)
		client.close();
		waitFor(() -> h.find(EventFileDownLoadLayer.class).isEmpty());
		h.frames(5);
		// Once the download layer is gone, no MessageDialog may appear, so the cancel ended the
		// download as cancelled.
		assertTrue(h.dump(), h.find(MessageDialog.class).isEmpty());
	}
}
