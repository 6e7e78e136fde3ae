package net.adways.appdriver.sdk;

import android.app.Activity;

/**
 * Stand-in for the AppDriver SDK, which can't be had here (see README, stubs/).
 * Setup does nothing and the offer wall shows nothing.
 */
public class ADAService {
	public static void setup(Activity activity, int siteId, String siteKey, ADAServiceOption option) {
	}

	public static void setupInSandbox(Activity activity, int siteId, String siteKey, ADAServiceOption option) {
	}

	public static void openOfferWall(Activity activity, int mediaId, String identifier) {
	}
}
