/*
 * Quest button at a fixed top-left spot that carries the QuestCount badge as a child. During the
 * tutorial it reacts only at step 52. A click refreshes the user's quests, requests a save, opens
 * the quest dialog and clears the new flag.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.quest.QuestDialog;

/**
 * Quest button that opens the quest dialog and blinks while isNew is set.
 */
public class QuestIcon extends SpriteButtonObject {

	/**
	 * Public and created with the icon, so other code can call questCount.refresh() after quests
	 * change.
	 */
	public QuestCount questCount = new QuestCount();
	public boolean isNew = false;
	int[] area = {-52, -44, 104, 88};
	private long startTime;

	@Override
	public void onAttach() {
		super.onAttach();

		scaleX = scale40(2.3f);
		scaleY = scale40(2.3f);
		x = 16 + 40;
		y = 184 + 40;
		key = "common_026.png";
		addChild(questCount);
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		if(isSelected) {
			scaleX = scale40(2.3f * 1.1f);
			scaleY = scale40(2.3f * 1.1f);
		} else {
			scaleX = scale40(2.3f);
			scaleY = scale40(2.3f);
		}
	}

	@Override
	public void run() {
		super.run();
		if(isNew) {
			long now = System.currentTimeMillis();
			// 800 ms cycle split into two 400 ms halves: at 1000 ms, 1000 % 800 = 200 gives 0 and
			// the normal image, and at 1300 ms, 500 / 400 gives 1 and the alternate one.
			int num = (int) (((now - startTime) % 800L) / 400L);
			switch (num) {
			case 0:
				key = "common_026.png";
				break;
			case 1:
				key = "common_057.png";
				break;
			}
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
		final RootObject ro = (RootObject) getRootObject();
		if(ro.userData.isTutorialEnabled) {
			// During the tutorial, only step 52 lets the click through; every other step returns
			// before the sound plays.
			switch (ro.game.tutorial.progress) {
			case 52:
				break;
			default:
				return;
			}
		}

		ro.soundManager.playSE("menuClose_Open.wav");

		// Quests are refreshed and a save is requested before the dialog is built, so the dialog
		// opens on the updated list.
		ro.userData.refreshQuest(ro.dataHolders, ro.game);
		ro.dataHolders.saveDataManager.requestSave();
		ro.game.questDialog = new QuestDialog();
		ModalLayer layer = new ModalLayer(100, ro.game.questDialog);
		ro.game.windowQueue.postWindow(layer);
		this.isNew = false;
		// run stops changing key once isNew is false, so the normal image is restored here.
		key = "common_026.png";
	}

	@Override
	public int getTouchPriority() {
		return 0;
	}

}
