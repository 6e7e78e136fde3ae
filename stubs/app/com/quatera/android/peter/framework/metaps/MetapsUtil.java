package com.quatera.android.peter.framework.metaps;

import com.quatera.android.peter.framework.RootObject;

/**
 * Stand-in for the wrapper of the Metaps offer-wall SDK, which can't be had here (see README,
 * stubs/). It reports no points.
 */
public class MetapsUtil {
	public interface MetapsSpendCallback {
		void onSuccess(int count);
	}

	public void getPoint(RootObject ro, MetapsSpendCallback callback) {
		callback.onSuccess(0);
	}
}
