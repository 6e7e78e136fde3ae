/*
 * Badge drawn on the quest button that shows how many quests are active, as black centred text on
 * its own small texture. The texture is created on attach and its memory is freed on detach, and
 * refresh rewrites the number whenever it is called.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;

public class QuestCount extends SpriteObject {
	StaticTextObject counter = new StaticTextObject();

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();

		x = 15;
		y = 21;
		scaleX = scale40(2.0f);
		scaleY = scale40(2.0f);
		key = "common_052.png";

		counter.x = 0;
		counter.y = -12;
		counter.color = 0xff000000;
		counter.size = 22;
		// A 64 by 32 texture is created on each attach and released in onDetach.
		counter.tex = ro.textureManager.createTexture("quest-count", 64, 32);
		counter.text = "";
		counter.align = 1;
		addChild(counter);

		// Reaches the badge through ro.game.questIcon, so that field must be set before attach.
		// When this badge is that icon's child, the count is filled at once.
		ro.game.questIcon.questCount.refresh();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject rootObject = (RootObject)getRootObject();
		counter.tex.texFile.freeMemory();
	}

	public void refresh() {
		final RootObject ro = (RootObject) getRootObject();

		counter.text = Integer.toString(ro.userData.getActiveQuest().size());
		// Static text is redrawn only when flagged, so a new number without this flag would not
		// appear.
		counter.isRepaint = true;
	}
}
