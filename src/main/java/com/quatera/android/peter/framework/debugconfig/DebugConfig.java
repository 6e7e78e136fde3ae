/*
 * show hands a new DebugConfigRunnable to Platform.runUIThread instead of running it directly on
 * the calling thread.
 */
package com.quatera.android.peter.framework.debugconfig;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;

public class DebugConfig {

	public static void show(RootObject ro) {
		Platform.runUIThread(ro, new DebugConfigRunnable(ro));
	}
}
