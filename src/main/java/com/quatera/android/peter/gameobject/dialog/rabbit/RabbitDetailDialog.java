package com.quatera.android.peter.gameobject.dialog.rabbit;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.NewSprite;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.scout.Move;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.NumberUtil;

/**
 * A character's page: body, name and description, and whether it lives on the farm. A character
 * for sale that does not live here can be moved in for candy (chara.spare1, less a character
 * sale), which goes through the candy variant of Move. Callers put it on a 170 layer.
 */
public class RabbitDetailDialog extends SpriteObject implements DialogBack {
	private final RabbitDialog dialog;
	private final Rabbit rabbit;
	/** True right after the character moved in: the page carries a NEW mark. */
	private final boolean isNew;

	public RabbitDetailDialog(RabbitDialog dialog, Rabbit rabbit, boolean isNew) {
		this.dialog = dialog;
		this.rabbit = rabbit;
		this.isNew = isNew;
	}

	private void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	/**
	 * The candy price of moving the character in: spare1, discounted while a character sale names
	 * it, as Move charges it.
	 */
	static int candyPrice(RootObject ro, Chara chara) {
		Sale sale = Rabbit.findSale(ro, chara);
		if (sale != null) {
			return NumberUtil.getPrice(chara.spare1, sale.sale_percentage / 10);
		}
		return chara.spare1;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		final Chara chara = rabbit.chara;

		key = "common_030.png";
		scaleX = dialogF40(2.8f);
		scaleY = dialogF40(2.4f);
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		CloseButton close = new CloseButton(true);
		close.touchPriority = 171;
		close.x = dialogI(330);
		close.y = dialogI(-220);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);

		SpriteObject body = new SpriteObject();
		body.key = chara.body_image;
		body.scaleX = body.scaleY = dialogF(1.8f);
		body.x = dialogI(-200);
		body.y = dialogI(170 - ro.textureManager.findTexture(body.key).sp_h * 0.9f);
		if (!rabbit.isEnabled) {
			body.color = 0xffaaaaaa;
		}
		addChild(body);

		TextObject name = new TextObject();
		name.color = 0xff000000;
		name.size = dialogF(32);
		name.x = dialogI(-60);
		name.y = dialogI(-200);
		name.text = chara.getName(ro);
		addChild(name);

		if (isNew) {
			NewSprite newSprite = new NewSprite();
			newSprite.x = dialogI(-90);
			newSprite.y = dialogI(-185);
			addChild(newSprite);
		}

		TextObject desc = new TextObject();
		desc.color = 0xff000000;
		desc.size = dialogF(20);
		desc.width = dialogI(360);
		desc.x = dialogI(-60);
		desc.y = dialogI(-140);
		desc.text = chara.getDesc(ro);
		addChild(desc);

		TextObject state = new TextObject();
		state.color = 0xff000000;
		state.size = dialogF(22);
		state.x = dialogI(-60);
		state.y = dialogI(60);
		addChild(state);

		boolean isMoving = ro.userData.move_chara != null && ro.userData.move_chara.id.intValue() == chara.id.intValue();
		if (isMoving) {
			state.text = ro.dataHolders.localizableStrings.getText("chara_text2", chara.getName(ro));
		} else if (rabbit.isEnabled) {
			state.text = ro.dataHolders.localizableStrings.getText("chara_text1", chara.getName(ro));
		} else if (chara.sell_flag.intValue() == 0) {
			// 非売品: met only by scouting
			state.text = ro.dataHolders.localizableStrings.getText("chara_text3", chara.getName(ro));
		} else {
			final int price = candyPrice(ro, chara);
			state.text = ro.dataHolders.localizableStrings.getText("chara_text4", chara.getName(ro));
			CommonButton buy = new CommonButton(171, ro.dataHolders.localizableStrings.getText("button15_BUY"), new Runnable() {
				@Override
				public void run() {
					moveIn(price);
				}
			}, true);
			buy.x = dialogI(160);
			buy.y = dialogI(160);
			addChild(buy);

			SpriteObject candy = new SpriteObject();
			candy.key = "common_024.png";
			candy.scaleX = candy.scaleY = dialogF40(1.5f);
			candy.x = dialogI(-40);
			candy.y = dialogI(160);
			addChild(candy);

			TextObject priceText = new TextObject();
			priceText.color = 0xff000000;
			priceText.size = dialogF(32);
			priceText.x = dialogI(-10);
			priceText.y = dialogI(140);
			priceText.text = Integer.toString(price);
			addChild(priceText);
		}
	}

	/**
	 * With too little candy the top-up offer opens. Otherwise the list closes and the candy
	 * move-in window is queued; its message starts placing the character's house, and the candy is
	 * paid when the house is placed.
	 */
	void moveIn(int price) {
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		if (ro.userData.candy < price) {
			ShortCandyDialog shortCandy = new ShortCandyDialog(ro) {
				@Override
				public void onJewelDialogDetach() {
					dialog.status.refresh();
				}
			};
			shortCandy.show(ro);
			return;
		}
		closeDialog();
		dialog.closeDialog();
		ro.game.windowQueue.postWindow(new ModalLayer(190, new Move(rabbit.chara, true)));
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
