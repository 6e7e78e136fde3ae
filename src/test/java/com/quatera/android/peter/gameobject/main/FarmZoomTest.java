package com.quatera.android.peter.gameobject.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.FarmSizeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pinch zoom (job 19): two fingers on the screen scale the farm, within FarmSizeManager's bounds.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmZoomTest {
	private GameHarness h;
	private long down;
	private long time;

	/** Fingers at (480 -+ span/2, 320): one event with both pointers, then a frame. */
	private void pointers(int action, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 480 + (i == 0 ? -span : span) / 2;
			coords[i].y = 320;
		}
		time += 20;
		MotionEvent e = MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		h.view.dispatchTouchEvent(e);
		e.recycle();
		h.frame();
	}

	/** One finger down, a second one, moves to the end span, both up. */
	private void pinch(float from, float to) {
		down = time = Math.max(time, SystemClock.uptimeMillis()) + 20;
		MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 480 - from / 2, 320, 0);
		h.view.dispatchTouchEvent(e);
		e.recycle();
		pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
		for (int i = 1; i <= 4; i++) {
			pointers(MotionEvent.ACTION_MOVE, from + (to - from) * i / 4);
		}
		pointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
		e = MotionEvent.obtain(down, time + 20, MotionEvent.ACTION_UP, 480 - to / 2, 320, 0);
		h.view.dispatchTouchEvent(e);
		e.recycle();
		h.frame();
	}

	@Test
	public void pinchScalesTheFarmWithinItsBounds() {
		h = GameHarness.start();
		try {
			RootObject ro = h.ro();
			ro.userData.isTutorialEnabled = false;
			ro.dataHolders.saveDataManager.saveImpl(ro.userData);
			h.tap(480, 300);
			h.until(() -> ro.game.farm != null, 500);
			float scale = ro.game.farm.scale;

			pinch(200, 220);
			assertEquals(scale * 1.1f, ro.game.farm_scale, 0.01f);
			assertEquals(ro.game.farm_scale, ro.game.farm.scale, 0.001f);
			assertFalse(ro.game.isPinch);

			pinch(100, 400);
			assertEquals(FarmSizeManager.MAX_SCALE, ro.game.farm.scale, 0.001f);

			pinch(400, 40);
			assertEquals((float) (ro.game_height - 64) / ro.game.farm_y_max, ro.game.farm.scale, 0.001f);
		} finally {
			h.close();
		}
	}
}
