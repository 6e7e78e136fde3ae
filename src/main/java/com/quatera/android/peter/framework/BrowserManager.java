package com.quatera.android.peter.framework;

import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.util.BrowserLauncher;

/**
 * Opens market:// and http:// URLs outside the game, from any thread.
 */
public class BrowserManager {
	private final MainActivity mainActivity;

	public BrowserManager(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void show(final String url) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new BrowserLauncher(mainActivity).open(url);
			}
		});
	}
}
