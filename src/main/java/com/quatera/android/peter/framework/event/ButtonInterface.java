package com.quatera.android.peter.framework.event;

/**
 * A touchable button. The touch area is {x, y, w, h} relative to the object's own position.
 */
public interface ButtonInterface {
	int[] getTouchArea();

	void onClick();

	void onSelectedChanged(boolean isSelected);
}
