/*
 * Shows a short purchase notice for one market item: its sprite above a localized line carrying
 * the item's name, on a scaled window texture. run closes the enclosing layer two seconds after
 * onAttach, so owners react to the close by overriding onDetach.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.data.MarketSd;

public abstract class BlackMarketComplete extends SpriteObject {
	long start = -1;
	private final MarketSd msd;

	public BlackMarketComplete(final MarketSd msd) {
		this.msd = msd;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 480;
		y = ro.game_height / 2;

		scaleX = scaleY = ro.TEXTURE_SCALE40 * 1.4f;
		key = "window.png";

		final SpriteObject image = new SpriteObject();
		image.x = 0;
		image.y = -30;
		image.scaleY = image.scaleX = 1;
		image.key = msd.anime1_file;
		addChild(image);

		final TextObject text = new TextObject();
		text.y = 80;
		text.text = ro.dataHolders.localizableStrings.getText("daily_event3_story5", msd.getName(ro));
		text.size = 20;
		text.align = 1;
		text.color = 0xFF000000;
		text.width = 450;
		addChild(text);

		// The countdown starts at attach time, and run measures against it.
		start = System.currentTimeMillis();
	}

	@Override
	public void run() {
		super.run();
		if ((System.currentTimeMillis() - start) >= 2000) {
			closeWindow();
		}
	}

	public void closeWindow() {
		// Removes the parent, the wrapping layer, from its own parent, which detaches this window
		// along with it.
		getParentObject().getParentObject().removeChild(getParentObject());
	}
}
