package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.data.MarketSd;

/**
 * Shows the item held by the move tool at the tile it would be put on, drawn as HatakeLayer and
 * LandLayer draw it, over a tile marker that is green where the item fits and red where it does not.
 * Lives on the screen-space move tool layer, so it follows the farm's scroll and zoom itself.
 */
public class DragLayer extends ScaleObject {
	final SpriteObject marker = new SpriteObject();
	final SpriteObject ground = new SpriteObject();
	final SpriteObject item = new SpriteObject();
	/** set by refresh: whether the shown tile is free for the item */
	boolean isSpace;

	@Override
	public void onAttach() {
		super.onAttach();
		ground.key = "hatake2.png";
		addChild(ground);
		addChild(marker);
		addChild(item);
	}

	public void refresh(int tileX, int tileY, TileData td) {
		RootObject ro = (RootObject) getRootObject();
		Farm.toScreen(ro, this, tileX, tileY);
		scale = ro.game.farm_scale;

		MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
		// the same offsets CropInfoWindow gives the farm's select tile
		marker.x = 128;
		marker.y = -88;
		marker.key = "common_072.png";
		if (msd != null && msd.size == 11) {
			marker.key = "common_073.png";
			marker.y += 20;
		}
		marker.scaleX = marker.scaleY = scale40(1);
		isSpace = ro.userData.tiles.isSpace(ro, tileX, tileY, td);
		marker.color = isSpace ? 0xFF60FF60 : 0xFFFF4040;

		item.isFlip = td.isFlip;
		item.alpha = 1.0f;
		item.y = 0;
		item.key = null;
		ground.isVisible = false;
		if (msd == null) {
			return;
		}
		switch (td.gid) {
			case 11:
				item.key = msd.anime3_file;
				item.alpha = 0.5f;
				ground.isVisible = msd.sd_type != 8;
				break;
			case 4:
				ground.isVisible = true;
				break;
			case 5:
				item.key = "crop1_1.png";
				ground.isVisible = true;
				break;
			case 6:
				item.key = msd.anime1_file;
				ground.isVisible = true;
				break;
			case 7:
				item.key = msd.anime2_file;
				ground.isVisible = true;
				break;
			case 8:
				item.key = msd.anime3_file;
				ground.isVisible = true;
				break;
			case 12:
				item.key = "hatake6.png";
				ground.isVisible = true;
				break;
			default:
				if (msd.sd_type == 4) {
					AnimationDecoManager.AnimationDecoInfo deco = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
					if (deco != null && deco.keys.length > 0) {
						item.key = deco.keys[td.animation_index % deco.keys.length];
					}
				} else {
					item.key = msd.anime1_file;
				}
				switch (msd.size_type) {
					case 1:
						item.y += 40;
						break;
					case 5:
						item.y -= 80;
						break;
				}
		}
		item.isVisible = item.key != null;
	}
}
