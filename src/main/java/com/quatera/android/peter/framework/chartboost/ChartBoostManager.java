/*
 * Holds the RootObject and the MainActivity so that showInterstitial can hand its work to
 * Platform.runUIThread. That work calls showInterstitial on the activity's cb field with the
 * location name PublisherPromo, instead of calling it on the caller's thread.
 */
package com.quatera.android.peter.framework.chartboost;

import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;

public class ChartBoostManager {

	private MainActivity mainActivity;
	private RootObject ro;

	public ChartBoostManager(RootObject ro, MainActivity mainActivity) {
		this.ro = ro;
		this.mainActivity = mainActivity;
	}

	public void showInterstitial() {
		Platform.runUIThread(ro, new Runnable() {
			@Override
			public void run() {
				Platform.debugLog("showInterstitial");
				mainActivity.cb.showInterstitial("PublisherPromo");
			}
		});
	}
}
