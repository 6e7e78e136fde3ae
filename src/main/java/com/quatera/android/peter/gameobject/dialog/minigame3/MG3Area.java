/*
 * Touch hitbox for a minigame 3 target. While attached, it listens for touch events. On a press
 * inside a 135 by 135 square around its origin, it marks the parent MG3Target untouchable and
 * calls its onBashed.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;

public class MG3Area extends DrawObject implements TouchListener {
	public MG3Area() {
		this.x = 0;
		this.y = -10;
		this.w = 135;
		this.h = 135;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject root = (RootObject) getRootObject();
		// Registered on attach and removed on detach, so a detached area receives no touches.
		root.eventManager.addListener(
				this,
				this,
				101);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		final RootObject root = (RootObject) getRootObject();
		root.eventManager.removeListener(this);
	}

	@Override
	public boolean onTouch(final TouchEvent event) {
		// The parent must be an MG3Target; the cast fails otherwise.
		final MG3Target po = (MG3Target) getParentObject();
		if (po.isTouchable) {
			final int[] result = ScreenUtil.toObjXY(this, event.x, event.y);
			final long now = System.currentTimeMillis();
			switch (event.type) {
			case DOWN:
				if (isArea(result)) {
					Platform.debugLog("BASH!!!!");
					// Cleared before onBashed, so the same target cannot be bashed again while it
					// stays untouchable.
					po.isTouchable = false;
					po.onBashed(now);
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	private boolean isArea(final int[] result) {
		// Bounds are half-open with integer halves: 135 / 2 is 67, so local x from -67 to 66
		// counts.
		return result[0] >= -this.w / 2 && result[0] < this.w / 2
				&& result[1] >= -this.h / 2 && result[1] < this.h / 2;
	}
}
