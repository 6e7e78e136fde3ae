package net.adways.appdriver.sdk;

/**
 * Stand-in for the AppDriver SDK, which can't be had here (see README, stubs/).
 */
public class ADAServiceOption {
	public int mode;
	public int refreshTime;
}
