package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;

/**
 * What the farm does with a touch that FarmTouchListener has turned into a tile: (ex, ey) is the
 * touch in game units, (tx, ty) the tile under it.
 */
public interface FarmAction {
	void onMove(RootObject ro, int ex, int ey, int tx, int ty);

	void onTap(RootObject ro, int ex, int ey, int tx, int ty);
}
