package com.quatera.android.peter.framework.tapjoy;

import com.quatera.android.peter.framework.RootObject;

/**
 * Stand-in for the wrapper of the Tapjoy offer-wall SDK, which can't be had here (see README,
 * stubs/). The offer wall shows nothing and no points are ever reported.
 */
public class TapjoyUtil {
	public interface TapjoySpendCallback {
		void onSuccess(int count);

		void onFail();
	}

	public static void offer(RootObject ro) {
	}

	public static void getPoint(RootObject ro, TapjoySpendCallback callback) {
		callback.onSuccess(0);
	}

	public static void spend(int count, RootObject ro) {
	}
}
