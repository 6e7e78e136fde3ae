package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.PointI;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

/**
 * The farm's ground: one "base2".."base4" tile (from UI_bkg_field.png) at every point of the
 * square base map RootObject read from tmx/square.base, on the same origin as the other layers.
 */
public class BaseLayer extends BatchSpriteObject {

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		this.x = 1472;
		this.y = -768;
		drawSprites.clear();
		if (ro.bg_obj == null) {
			return;
		}
		for (PointI p : ro.bg_obj) {
			SpriteObject sp = new SpriteObject();
			sp.key = "base" + p.id;
			sp.x = p.x * 40 - p.y * 40;
			sp.y = p.x * 20 + p.y * 20;
			drawSprites.add(sp);
		}
	}
}
