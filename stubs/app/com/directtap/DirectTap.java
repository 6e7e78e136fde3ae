package com.directtap;

import android.app.Activity;

/**
 * Stand-in for the DirectTap ad SDK, which can't be had here (see README, stubs/).
 * The full-screen ad shows nothing.
 */
public class DirectTap {
	public static class FullScreen {
		public FullScreen(Activity activity) {
		}

		public void show() {
		}
	}
}
