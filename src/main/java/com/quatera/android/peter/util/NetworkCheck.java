package com.quatera.android.peter.util;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;

public class NetworkCheck {
	/**
	 * true when the device has a connected network.
	 */
	public static boolean isConnected(RootObject ro) {
		return Platform.isConnected(ro.contextHolder);
	}
}
