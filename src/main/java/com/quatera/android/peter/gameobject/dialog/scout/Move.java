/*
 * Announces that a character is moving in: a full-screen panel shows the character's body image
 * and a localized line with its name, and a click or back press closes it. Most of the work runs
 * on detach. During the tutorial it only advances the tutorial. Otherwise it queues a follow-up
 * message and, unless the panel was opened for a candy purchase, hides the farm and opens the
 * rabbit detail view for the character. With isCandy set, confirming that message starts the
 * placement tool for the building the character requires, priced in candy.
 */
package com.quatera.android.peter.gameobject.dialog.scout;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MotherMessageDialog;
import com.quatera.android.peter.gameobject.dialog.rabbit.Rabbit;
import com.quatera.android.peter.gameobject.dialog.rabbit.RabbitDetailDialog;
import com.quatera.android.peter.gameobject.dialog.rabbit.RabbitDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.GameState;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.NumberUtil;

public class Move extends SpriteButtonObject implements DialogBack{
	int[] area;
	public static final String FRIEND512X512PNG = "friend-512x512.png";
	private final Chara chara;
	/**
	 * Chooses what follows the close: false opens the rabbit detail view, and true starts the paid
	 * placement tool once the message is confirmed.
	 */
	private final boolean isCandy;
	
	public Move(Chara c) {
		this(c, false);
	}
	
	public Move(Chara c, boolean isCandy) {
		this.chara = c;
		this.isCandy = isCandy;
	}
	
	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		String body = ro.dataHolders.localizableStrings.getText("sell_text1", chara.getName(ro));
		
		this.key = FRIEND512X512PNG;
		scaleX = dialogF(2.21875f);
		scaleY = dialogF(1.25f);
		this.w = dialogI(1136);
		this.h = dialogI(640);
		x = 480;
		y = ro.game_height/2;
		area = new int[]{-w/2,-h/2, w, h};
	
		SpriteObject icon = new SpriteObject();
		icon.key = chara.body_image;
		icon.scaleX = icon.scaleY = dialogF(2.0f);
		addChild(icon);
		
		TextObject text = new TextObject();
		text.size = dialogF(30);
		text.text = body;
		text.color = -16777216;
		text.align = 1;
		text.y = dialogI(-220);
		addChild(text);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject)getRootObject();
		Texture t = ro.textureManager.findTexture(FRIEND512X512PNG);
		t.texFile.freeMemory();
		// The tutorial branch skips both the rabbit view and the follow-up message and leaves the
		// next step to the tutorial.
		if(ro.userData.isTutorialEnabled) {
			ro.game.tutorial.nextAction(ro);
		}else {
			String title = ro.dataHolders.localizableStrings.getText("n23title", chara.getName(ro));
			// The name is supplied as two format arguments for n23content.
			String content = ro.dataHolders.localizableStrings.getText("n23content", chara.getName(ro), chara.getName(ro));
			if(!isCandy) {
				DrawObject iconLayer = ro.game.iconLayer;
				DrawObject farmLayer = ro.game.farmLayer;
				final GameState game = ro.game;
				// Hides the weather, farm and icon layers and pauses the farm while the rabbit
				// view is open. The modal's onDetach below restores exactly these four settings.
				ro.game.weatherLayer.isVisible = false;
				game.isFarmRunnable = false;
				farmLayer.isVisible = false;
				iconLayer.isVisible = false;
				RabbitDialog parent = new RabbitDialog(null);
				ModalLayer modal = new ModalLayer(100, parent) {
					@Override
					public void onAttach() {
						super.onAttach();
						// The detail dialog is built on attach so it shares the RabbitDialog
						// instance as its parent, and it goes on messageDialogLayer rather than
						// dialogLayer.
						Rabbit rabbit = new Rabbit(parent, -1, chara, true);
						RabbitDetailDialog dialog = new RabbitDetailDialog(parent, rabbit, true);
						ModalLayer modal = new ModalLayer(170, dialog);
						ro.game.messageDialogLayer.addChild(modal);
					}
					@Override
					public void onDetach() {
						super.onDetach();
						DrawObject iconLayer = ro.game.iconLayer;
						DrawObject farmLayer = ro.game.farmLayer;
						final GameState game = ro.game;
						ro.game.weatherLayer.isVisible = true;
						game.isFarmRunnable = true;
						farmLayer.isVisible = true;
						iconLayer.isVisible = true;				
					}
				};
				ro.game.dialogLayer.addChild(modal);
			}
			MotherMessageDialog dialog = new MotherMessageDialog(title, content) {
				@Override
				public void onOk() {
					closeDialog();
					if(isCandy) {
						int build_id = chara.required_sd_id;
						MarketSd msd = ro.dataHolders.marketSdHolder.findById(build_id);
						ro.game.isInstallation = true;
						ro.game.farm.moveCancelButton.isVisible = true;
						// The price starts at the character's spare1. An active sale of type 3
						// that names the character in any of its three id slots replaces it with
						// NumberUtil.getPrice, given sale_percentage/10 under integer division, so
						// a sale_percentage of 35 passes 3.
						int candy = chara.spare1;
						Sale s = ro.dataHolders.saleManager.getActiveSale();
						if(s != null && s.sale_type == 3 && 
								(s.sale_id1 == chara.id || s.sale_id2 == chara.id || s.sale_id3 == chara.id)) {
							candy = NumberUtil.getPrice(chara.spare1, s.sale_percentage/10);
						}
						ro.game.startMoveTool(ro, msd, false, 0, candy);
					}
				}
			};
			ModalLayer modal = new ModalLayer(150, dialog);
			// The message goes through windowQueue, while the rabbit modal above is added straight
			// to dialogLayer.
			ro.game.windowQueue.postWindow(modal);
		}			
	}
	
	@Override
	public int getTouchPriority() {
		return 191;
	}
	
	@Override
	public void onSelectedChanged(boolean isSelected) {
		
	}
	
	@Override
	public int[] getTouchArea() {
		return area;
	}
	
	@Override
	public void onClick() {
		closeDialog();
	}
	
	/**
	 * Expects a ModalLayer as its direct parent and removes that whole layer from the layer's own
	 * parent.
	 */
	public void closeDialog() {
		RootObject rootObject  = (RootObject)getRootObject();
		ModalLayer modal = (ModalLayer)this.getParentObject();
		DrawObject parent = modal.getParentObject();
		parent.removeChild(modal);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
