/*
 * Checks that a two-finger pinch on the farm multiplies its scale by the ratio of the finger
 * distances, and that the scale is clamped at both ends. The test first disables the tutorial and
 * saves, then taps to leave the title. It waits for the farm, then runs three pinches: a small
 * zoom, an oversized zoom and an oversized shrink.
 */
package com.quatera.android.peter.gameobject.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.FarmSizeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pinch zoom: two fingers on the screen scale the farm, within FarmSizeManager's bounds.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmZoomTest {
	private GameHarness h;

	@Test
	public void pinchScalesTheFarmWithinItsBounds() {
		h = GameHarness.start();
		try {
			RootObject ro = h.ro();
			ro.userData.isTutorialEnabled = false;
			// The tutorial flag is saved before the tap so that the game loaded from the title
			// starts without it.
			ro.dataHolders.saveDataManager.saveImpl(ro.userData);
			h.tap(480, 300);
			// Waits up to 500 steps for the farm to exist, because the title needs several frames
			// before the game object builds it.
			h.until(() -> ro.game.farm != null, 500);
			float scale = ro.game.farm.scale;

			// The finger distance goes from 200 to 220, a ratio of 1.1, so a start scale of 1.0
			// should become 1.1.
			h.pinch(480, 320, 200, 220);
			assertEquals(scale * 1.1f, ro.game.farm_scale, 0.01f);
			// The gesture result is stored in the game's farm_scale and must also be applied to
			// the farm itself.
			assertEquals(ro.game.farm_scale, ro.game.farm.scale, 0.001f);
			assertFalse(ro.game.isPinch);

			// A ratio of 4 overshoots, so the scale stops at the upper bound.
			h.pinch(480, 320, 100, 400);
			assertEquals(FarmSizeManager.MAX_SCALE, ro.game.farm.scale, 0.001f);

			// A ratio of 0.1 overshoots the other way and stops where the farm's full height fits
			// the game height minus 64.
			h.pinch(480, 320, 400, 40);
			assertEquals((float) (ro.game_height - 64) / ro.game.farm_y_max, ro.game.farm.scale, 0.001f);
		} finally {
			h.close();
		}
	}
}
