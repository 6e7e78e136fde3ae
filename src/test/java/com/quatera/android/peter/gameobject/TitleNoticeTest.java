package com.quatera.android.peter.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/**
 * The notice banner on the title and the info page behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleNoticeTest {
	private GameServer server;

	/** The notice host (Constants.STATIC_URL) is the server stand-in. */
	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		Constants.STATIC_URL = "http://localhost:" + server.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void notice(GameHarness h) {
		h.until(() -> h.showsText(server.notice), 400);
		h.frames(3);
	}

	private static WebView page(GameHarness h) {
		return (WebView) h.view.webViewLayer.getChildAt(0);
	}

	/** A new notice opens the info page once by itself; the banner opens it on a tap. */
	@Test
	public void noticeBannerOpensTheInfoPage() {
		try (GameHarness h = GameHarness.start()) {
			notice(h);
			assertTrue(h.showsText(server.notice));
			assertEquals(Network.getInfoURL(false, h.ro().game.lang), shadowOf(page(h)).getLastLoadedUrl());
			h.back();
			assertEquals(View.GONE, h.view.webViewLayer.getVisibility());
			assertTrue(h.find(WebViewDialog.class).isEmpty());

			h.tap(480, 20);
			assertEquals(View.VISIBLE, h.view.webViewLayer.getVisibility());
			assertEquals(1, h.find(WebViewDialog.class).size());
			h.back();
			h.frames(3);
		}
		// the next start with the same notice: the banner, and no page by itself
		try (GameHarness h = GameHarness.start()) {
			notice(h);
			assertTrue(h.showsText(server.notice));
			assertNull(shadowOf(page(h)).getLastLoadedUrl());
			assertTrue(h.find(WebViewDialog.class).isEmpty());
		}
	}
}
