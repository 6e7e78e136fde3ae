/*
 * Keeps a step counter that cycles through twelve values every 1.2 seconds, recomputed from
 * wall-clock time since construction on each run call.
 */
package com.quatera.android.peter.framework.drawobject;

public class WaitObject extends DrawObject {
	public long base_time = System.currentTimeMillis();

	/**
	 * base_lineを0-11の間で増やしていく
	 */
	public int base_line = 0;

	@Override
	public void run() {
		super.run();
		long now = System.currentTimeMillis();
		// The value is elapsed milliseconds mod 1200, divided by 100. For example, 2350 ms elapsed
		// leaves 350, so base_line is 3. addChild also calls run once.
		base_line = (int)(((now - base_time) % 1200) / 100);
	}
}
