package com.quatera.android.peter.framework.playhaven;

import com.quatera.android.peter.framework.ContextHolder;

/**
 * Stand-in for the wrapper of the PlayHaven SDK, which can't be had here (see README, stubs/).
 * Sending the open event does nothing.
 */
public class PlayHavenManager {
	public PlayHavenManager(ContextHolder contextHolder) {
	}

	public void send() {
	}
}
