package com.quatera.android.peter.framework;

import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;

/**
 * Holds the button being pressed. A change of button tells the old one it is released and the new
 * one it is pressed.
 */
public class FrameworkWorkspace {
	private SpriteButtonObject selectButton;

	public SpriteButtonObject getSelectButton() {
		return selectButton;
	}

	public void setSelectButton(SpriteButtonObject button) {
		final SpriteButtonObject old = selectButton;
		selectButton = button;
		if (old != button) {
			if (old != null) old.onSelectedChanged(false);
			if (button != null) button.onSelectedChanged(true);
		}
	}
}
