package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK, which can't be had here (see README, stubs/).
 * An interstitial shows nothing.
 */
public class Chartboost {
	public void showInterstitial(String location) {
	}
}
