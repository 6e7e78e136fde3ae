package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.http.HttpGetBase;

/**
 * The start-up check against a clock turned back, which would cheat the growing times. The clock
 * counts as turned back when the device's boot time, as the wall clock gives it, is earlier than
 * when the game started, or when a tile on the farm was started later than now. With isServer the
 * clock is also compared with the server's. The result runs on the game thread.
 */
public class TimeCheat {
	/** Clock differences up to this are taken as drift, not as a changed clock. */
	static final long ALLOWANCE = 10 * 60 * 1000L;

	private final RootObject ro;
	private final long bootTime;

	public TimeCheat(RootObject ro) {
		this.ro = ro;
		this.bootTime = Platform.systemBootTime();
	}

	public void check(final UserData userData, final Runnable success, final Runnable networkError,
			final Runnable failure, boolean isServer) {
		if (isTurnedBack(userData, System.currentTimeMillis())) {
			Platform.runGameThread(ro, failure);
			return;
		}
		if (!isServer) {
			Platform.runGameThread(ro, success);
			return;
		}
		HttpGetBase http = new HttpGetBase() {
			@Override
			public void onSuccess(String data) {
				long serverTime;
				try {
					serverTime = Long.parseLong(data.trim());
				} catch (NumberFormatException e) {
					Platform.runGameThread(ro, networkError);
					return;
				}
				boolean isOk = Math.abs(System.currentTimeMillis() - serverTime) <= ALLOWANCE;
				Platform.runGameThread(ro, isOk ? success : failure);
			}

			@Override
			public void onFailure(int status) {
				Platform.runGameThread(ro, networkError);
			}
		};
		http.connect(ro.contextHolder, Constants.BASE_URL + "/peter/time", false);
	}

	private boolean isTurnedBack(UserData userData, long now) {
		if (Platform.systemBootTime() < bootTime - ALLOWANCE) {
			Platform.debugLog("time cheat: clock moved back while running");
			return true;
		}
		for (TileData[] row : userData.tiles.findAll()) {
			for (TileData td : row) {
				if (td.time != null && td.time.getTime() > now + ALLOWANCE) {
					Platform.debugLog("time cheat: tile " + td.x + "," + td.y + " started at " + td.time);
					return true;
				}
			}
		}
		return false;
	}
}
