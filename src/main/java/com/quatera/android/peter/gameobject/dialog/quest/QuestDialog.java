/*
 * Shows a modal quest panel that pauses the farm while it is attached and resumes it on detach.
 * onAttach lays out a background, a QuestScrollArea wrapping a QuestItemList, a character face and
 * a speech bubble holding the message text, and a close button. When a row is clicked, the scroll
 * area calls onSelect, which plays a sound and swaps the bubble text for that quest's description.
 * The close button and the back key both remove the enclosing ModalLayer. When the tutorial is on,
 * it is advanced both when the dialog is attached and when it is detached.
 */
package com.quatera.android.peter.gameobject.dialog.quest;

import android.graphics.Color;

import com.quatera.android.peter.framework.FrameworkWorkspace;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public class QuestDialog extends DrawObject implements DialogBack {
	/**
	 * The message lives inside the speech bubble sprite. It is a field so that onSelect can
	 * replace its text later.
	 */
	TextObject message = new TextObject();
	public CloseButton close = new CloseButton();

	public QuestDialog(){
		this.w = 960;
		this.h = 640;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		//パネル閲覧中はゲームを止める
		RootObject ro = (RootObject) getRootObject();
		ro.game.isFarmRunnable = false;
		FrameworkWorkspace frameworkWorkspace = ro.frameworkWorkspace;

		// The panel is centred horizontally on x=480, half of the 960-unit layout width, and
		// vertically on half the game height.
		this.x = 480 - dialogI(w/2);
		this.y = ro.game_height/2 - dialogI(h/2);

		SpriteObject sp = new SpriteObject();
		sp.key = "common_028.png";
		sp.x = dialogI(380);
		sp.y = dialogI(320);
		sp.scaleX = dialogF40(2.0f);
		sp.scaleY = dialogF40(2.0f);
		addChild(sp);

		QuestItemList list = new QuestItemList();
		QuestScrollArea scroll = new QuestScrollArea(this, list);
		addChild(scroll);

		SpriteObject sp1 = new SpriteObject();
		sp1.key = "face2.png";
		sp1.x = dialogI(800);
		sp1.y = dialogI(468);
		sp1.scaleX = dialogF(2.0f);
		sp1.scaleY = dialogF(2.0f);
		this.addChild(sp1);

		SpriteObject sp2 = new SpriteObject();
		sp2.key = "common_053.png";
		sp2.x = dialogI(825);
		sp2.y = dialogI(260);
		sp2.scaleX = dialogF40(2.0f);
		sp2.scaleY = dialogF40(2.0f);
		this.addChild(sp2);

		message.color = Color.BLACK;
		message.size = dialogF(18);
		message.align = 1;
		message.text = ro.dataHolders.localizableStrings.getText("q_text2");
		message.x = dialogI(-5);
		message.y = dialogI(-100);
		message.width = dialogI(220);
		// Because the message is attached to sp2, its x,y are offsets from the bubble, not from
		// the dialog.
		sp2.addChild(message);

		this.close.touchPriority=150;
		this.close.x = dialogI(900);
		this.close.y = dialogI(50);
		this.close.click = new Runnable(){
			@Override
			public void run() {
				QuestDialog.this.closeDialog();
			}
		};
		this.addChild(close);

		if(ro.userData.isTutorialEnabled){
			ro.game.tutorial.nextAction(ro);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		RootObject ro = (RootObject) getRootObject();
		if(ro.userData.isTutorialEnabled){
			ro.game.tutorial.nextAction(ro);
		}

		ro.game.isFarmRunnable = true; //パネル閲覧後はゲームは再開
		// Clears the game's reference to this dialog once it has been taken off the screen.
		ro.game.questDialog = null;
	}

	public void onSelect(QuestItem questItem) {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		this.message.text = questItem.questProgress.quest.getDesc(ro);
	}

	private void closeDialog(){
		// The dialog expects to be hosted directly by a ModalLayer. Removing that layer from its
		// own parent takes the dialog off the screen along with it.
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public int onBack() {
		// The back key closes the panel the same way as the close button.
		this.closeDialog();
		return 1;
	}


}
