package com.quatera.android.peter.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.model.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the notice banner on the title and the info page behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleNoticeTest {
	private static final String NOTICE = "Spring festival from Monday";

	/**
	 * The notice text comes from a fixed outside host (Network.getLineNoticeURL), so it is handed
	 * to the title as the request's callback does: set on the game thread.
	 */
	private static void notice(GameHarness h) {
		final RootObject ro = h.ro();
		Platform.runGameThread(ro, () -> ro.game.title.lineNoticeText = NOTICE);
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
			assertTrue(h.showsText(NOTICE));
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
			assertTrue(h.showsText(NOTICE));
			assertNull(shadowOf(page(h)).getLastLoadedUrl());
			assertTrue(h.find(WebViewDialog.class).isEmpty());
		}
	}
}
