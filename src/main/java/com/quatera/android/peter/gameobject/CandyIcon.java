package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;

/**
 * HUD candy icon next to the present box; it queues the candy shop (JewelDialog type 1, which the
 * shop's own candy icon opens too), as MailIcon queues the mail dialog. The tutorial hides it
 * (Tutorial.init) and shows it again at its end.
 */
public class CandyIcon extends LeafIcon {
	SpriteObject sp = new SpriteObject();

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 669;
		y = ro.game_height - 53;
		sp.scaleX = scale40(2f);
		sp.scaleY = scale40(2f);
		sp.key = "common_013.png";
		addChild(sp);
	}

	@Override
	public void onSelectedChanged(final boolean isSelected) {
		float s = isSelected ? 2.2f : 2f;
		scaleX = scaleY = sp.scaleX = sp.scaleY = scale40(s);
	}

	@Override
	public void onClick() {
		final RootObject ro = (RootObject) getRootObject();
		// Clicks do nothing during the tutorial.
		if (ro.userData.isTutorialEnabled) {
			return;
		}
		ro.soundManager.playSE("menuClose_Open.wav");
		ro.game.windowQueue.postWindow(new ModalLayer(100, new JewelDialog(1)));
	}

	@Override
	public int getTouchPriority() {
		return 0;
	}
}
