package com.quatera.android.peter.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the app that handles it (browser, store), outside the game.
 */
public class BrowserLauncher {
	private final Activity activity;

	public BrowserLauncher(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A URL that no installed app handles is only logged.
	 */
	public void open(String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Logger.log("no app for " + url);
		}
	}
}
