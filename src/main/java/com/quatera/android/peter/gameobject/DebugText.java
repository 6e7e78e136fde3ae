/*
 * On-screen performance readout. The game loop reports paint and logic durations, and after every
 * 60 reports of either kind the text is rebuilt. It shows used, total and maximum heap in MB,
 * average paint and logic time, and frames per second.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;

public class DebugText extends StaticTextObject {

	private long paintTime;
	private int paintCount;
	private int showPaintTime;
	private long logicTime;
	private int logicCount;
	private int showLogicTime;
	int fps;
	int fps_count;
	long fps_time;

	@Override
	public void onAttach() {
		super.onAttach();

		RootObject ro = (RootObject) getRootObject();

		// The text is drawn into its own 256 by 32 texture named "debug", right-aligned at x 960.
		this.tex = ro.textureManager.createTexture("debug", 256, 32);
		this.size = 20;
		this.x = 960;
		this.y = 100;
		this.align = 2;
		this.color = 0xffff0000;
		this.text = "---";
		fps_time = System.currentTimeMillis();
	}

	public void addPaintTime(long time) {
		long now = System.currentTimeMillis();
		int wk_time = (int) (now - fps_time);
		// FPS is recomputed once at least 3000 ms have passed. 90 paints in 3000 ms gives 1000 *
		// 90 / 3000 = 30.
		if (wk_time >= 3000) {
			fps = 1000 * fps_count / wk_time;
			fps_count = 0;
			fps_time = now;
		}

		fps_count++;
		this.paintTime += time;
		this.paintCount++;
		// Averages over 60 calls: a total of 960 gives 16. The sum and count then reset. The FPS
		// value only appears in the text when one of these averages rolls over.
		if (paintCount >= 60) {
			showPaintTime = (int) (this.paintTime / paintCount);
			paintCount = 0;
			paintTime = 0L;
			updateText();
		}
	}

	public void addLogicTime(long time) {
		this.logicTime += time;
		this.logicCount++;
		if (logicCount >= 60) {
			showLogicTime = (int) (this.logicTime / logicCount);
			logicCount = 0;
			logicTime = 0L;
			updateText();
		}
	}

	private void updateText() {
		// Used memory is total minus free heap, in whole MB.
		long now = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
		long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
		long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		text = now + "/" + total + "/" + max + "-P:" + showPaintTime + ", L:" + showLogicTime + ", fps:" + fps;
		isRepaint = true;
	}

	@Override
	public void run() {
		super.run();

	}
}
