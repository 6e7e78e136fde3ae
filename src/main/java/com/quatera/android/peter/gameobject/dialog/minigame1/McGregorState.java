/*
 * Plain record of one guard state: its colour constant and the millisecond offset from round start
 * where it begins.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

public class McGregorState {
	public static final int STATE_BLUE = 0;
	public static final int STATE_YELLOW = 1;
	public static final int STATE_RED = 2;

	public int state;
	public int startTime;
	@Override
	public String toString() {
		return "McGregorState{" +
				"state=" + state +
				", startTime=" + startTime +
				'}';
	}
}
