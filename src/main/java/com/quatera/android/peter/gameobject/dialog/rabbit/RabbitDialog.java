/*
 * Shows every character as a horizontally scrolled row of Rabbit cards over a black background.
 * onAttach builds the background, the title, the mini status, the close button and a
 * RabbitScrollArea around a RabbitList. The scroll area turns the scroll position into the first
 * visible card and hides the others. It also finds the card under a tap, which onSelect opens as a
 * RabbitDetailDialog in a ModalLayer at 170. closeDialog removes the ModalLayer that holds this
 * list; the detail page also calls it before a move-in.
 */
package com.quatera.android.peter.gameobject.dialog.rabbit;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.MiniStatus;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.ScrollAreaH;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Chara;

/**
 * Character list: a card for every character, the ones living on the farm in colour. A card opens
 * the character's page. Callers put it on a 100 or 150 layer, so its controls listen at 151.
 */
public class RabbitDialog extends DrawObject implements DialogBack {
	/**
	 * Shown in the list header; the detail page refreshes it when a candy top-up closes.
	 */
	MiniStatus status = new MiniStatus();

	/**
	 * @param parent always null
	 */
	public RabbitDialog(Object parent) {
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		RectangleObject bgcolor = new RectangleObject() {
			@Override
			public void onAttach() {
				super.onAttach();
				x = dialogI(-ro.screen_width / 2 - 1);
				y = dialogI(-ro.screen_height / 2 - 1);
				w = ro.screen_width / 2 + 1;
				h = ro.screen_height / 2 + 1;
				color = 0xFF000000;
			}
		};
		addChild(bgcolor);

		SpriteObject bgImage = new SpriteObject();
		bgImage.key = "PK_015.png";
		bgImage.scaleX = dialogF(3.75f / 2f);
		bgImage.scaleY = dialogF(2.5f / 2f);
		addChild(bgImage);

		TextObject title = new TextObject();
		title.text = ro.dataHolders.localizableStrings.getText("menu1text7");
		title.size = dialogF(40f);
		title.y = dialogI(-280f);
		title.align = 1;
		title.color = 0xFF000000;
		bgImage.addChild(title);

		status.x = dialogI(-480f);
		status.y = dialogI(-320f);
		bgImage.addChild(status);

		CloseButton close = new CloseButton(true);
		close.touchPriority = 151;
		close.x = dialogI(425);
		close.y = dialogI(-275f);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		bgImage.addChild(close);

		RabbitScrollArea scrollArea = new RabbitScrollArea(new RabbitList());
		scrollArea.x = -480;
		scrollArea.y = dialogI(-220);
		scrollArea.w = 960;
		scrollArea.h = dialogI(440);
		addChild(scrollArea);
	}

	/**
	 * Opens the page of the chosen character above this list.
	 */
	public void onSelect(Rabbit rabbit) {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		RabbitDetailDialog dialog = new RabbitDetailDialog(this, rabbit, false);
		// Added straight to the message layer instead of being queued, so the page opens at once,
		// at 170, above the list's 151 controls.
		ro.game.messageDialogLayer.addChild(new ModalLayer(170, dialog));
	}

	/**
	 * Removes the enclosing ModalLayer and refreshes the status window for candy spent here.
	 */
	public void closeDialog() {
		RootObject ro = (RootObject) getRootObject();
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
		ro.game.statusWindow.statusWindowText.refresh(ro.userData);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}

	/**
	 * All characters in id order, 300 units apart.
	 */
	class RabbitList extends DrawObject {
		int old_from = -1;

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();
			int i = 0;
			// Cards follow the order of findAll's values, and i is both the card's no and its
			// slot: card 2 is centred at 2 * 300 + 150 = 750 before dialog scaling.
			for (Chara chara : ro.dataHolders.charaHolder.findAll().values()) {
				Rabbit rabbit = new Rabbit(RabbitDialog.this, i, chara, ro.userData.isLiving(chara));
				rabbit.x = dialogI(i * 300 + 150);
				rabbit.y = dialogI(220);
				addChild(rabbit);
				i++;
			}
			// The list is as wide as the card count times the 300-unit pitch, scaled.
			w = dialogI(i * 300);
		}

		/**
		 * Shows only the cards that can be on screen: the five from "from".
		 */
		public void setVisibleItem(int from) {
			// Skips the pass while the first visible card stays the same, so scrolling within one
			// card changes nothing.
			if (from != old_from) {
				old_from = from;
				for (DrawObject obj : getChildAllSnapshot()) {
					Rabbit rabbit = (Rabbit) obj;
					// Visibility goes by each card's no, which matches its slot in the list.
					rabbit.isVisible = rabbit.no >= from && rabbit.no < from + 5;
				}
			}
		}
	}

	class RabbitScrollArea extends ScrollAreaH<RabbitList> {
		RabbitScrollArea(RabbitList list) {
			super(list, 151);
		}

		@Override
		public void onAttach() {
			super.onAttach();
			scroll_start = 30;
			setPosition(0);
		}

		@Override
		public void onPosition(int position) {
			RootObject ro = (RootObject) getRootObject();
			// The position turns negative as the list moves left; dividing by DIALOG_SCALE and by
			// the 300-unit pitch gives the first visible card. Position -600 at scale 1 gives card
			// 2.
			content.setVisibleItem((int) (-position / ro.DIALOG_SCALE / 300f));
		}

		@Override
		public void onClick(int eventX, int eventY) {
			// The touch is converted to this area's coordinates. Each card's relative touch area
			// is then shifted by the card's position and by the scroll position.
			int[] result = ScreenUtil.toObjXY(this, eventX, eventY);
			int[] abs_touch_area = new int[4];
			for (DrawObject o : content.getChildAllSnapshot()) {
				Rabbit rabbit = (Rabbit) o;
				abs_touch_area[0] = rabbit.getTouchArea()[0] + getPosition() + rabbit.x;
				abs_touch_area[1] = rabbit.getTouchArea()[1] + rabbit.y;
				abs_touch_area[2] = rabbit.getTouchArea()[2];
				abs_touch_area[3] = rabbit.getTouchArea()[3];
				// Hidden cards are skipped; the first visible card whose area contains the touch
				// has its page opened.
				if (rabbit.isVisible && isArea(result, abs_touch_area)) {
					onSelect(rabbit);
					return;
				}
			}
		}
	}
}
