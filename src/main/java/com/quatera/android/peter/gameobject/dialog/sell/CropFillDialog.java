/*
 * Runs a four-line story that ends by filling the user's harvest to the basket limit. onAttach
 * queues the localized lines and shows the first; each click completes typing text or shows the
 * next line. The final line appears in a separate window that hides the faces and message box. The
 * click after that sets harvest to crop_limit, saves, refreshes the status text and closes the
 * dialog.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.MessageWindow;
import com.quatera.android.peter.gameobject.common.ModalLayer;

import java.util.ArrayList;
import java.util.Random;

public class CropFillDialog extends SpriteButtonObject {
	int[] touchArea;

	public MessageWindow messageWindow = new MessageWindow();

	SpriteObject face1 = new SpriteObject();
	SpriteObject face2 = new SpriteObject();
	SpriteObject lastMessageWindow = new SpriteObject();
	TextObject lastMessage = new TextObject();

	Random rand = new Random();

	/**
	 * Lines not yet shown; nextMessageText removes from the front, so the list empties after the
	 * fourth line.
	 */
	ArrayList<String> stories = new ArrayList<>();

	@Override
	public void onAttach() {
		super.onAttach();

		final RootObject ro = (RootObject) getRootObject();
		key = randomBgKey();
		//サイズ調整
		final int image_w = ro.textureManager.findTexture(key).sp_w;
		final int image_h = ro.textureManager.findTexture(key).sp_h;
		scaleX = dialogF(1136F / image_w) / 1.0f;
		scaleY = dialogF(640F / image_h) / 1.0f;

		w = dialogI(1136);
		h = dialogI(640);
		x = 480;
		y = ro.game_height / 2;
		color = 0xFFEEEEEE;
		//メッセージようウインドウ
		messageWindow.y = h / 2 - dialogI(160);

		addChild(messageWindow);
		//画面装飾系
		face1.isFlip = true;
		face1.scaleX = face1.scaleY = dialogF(2.0f);
		face1.key = "face1.png";
		final Texture tex = ro.textureManager.findTexture(face1.key);
		face1.x = dialogI(-360);
		face1.y = h / 2 - dialogI(1 * tex.sp_h);

		addChild(face1);

		face2.isFlip = false;
		face2.scaleX = face2.scaleY = dialogF(2.0f);
		face2.key = "face102.png";
		face2.x = dialogI(360);
		face2.y = h / 2 - dialogI(150);
		addChild(face2);

		//タッチ可能範囲の設定
		touchArea = new int[] { -w / 2, -h / 2, w, h };

		//随時表示するオブジェクトを作成
		lastMessageWindow.x = 0;
		lastMessageWindow.y = 0;
		lastMessageWindow.scaleX = lastMessageWindow.scaleY = ro.TEXTURE_SCALE40 * 1.4f;
		lastMessageWindow.key = "window.png";
		// Hidden until the last story line, which is shown here instead of in messageWindow.
		lastMessageWindow.isVisible = false;
		addChild(lastMessageWindow);

		final SpriteObject image = new SpriteObject();
		image.scaleY = image.scaleX = 1.5f;
		image.key = "PK_019.png";
		image.y = -10;
		lastMessageWindow.addChild(image);

		lastMessage.text = "";
		lastMessage.x = 0;
		lastMessage.y = 150;
		lastMessage.size = 20;
		lastMessage.color = 0xFF000000;
		lastMessage.align = 1;
		lastMessageWindow.addChild(lastMessage);

		stories.add(ro.dataHolders.localizableStrings.getText("daily_event4_story1", ""));
		stories.add(ro.dataHolders.localizableStrings.getText("daily_event4_story2", ""));
		stories.add(ro.dataHolders.localizableStrings.getText("daily_event4_story3", ""));
		stories.add(ro.dataHolders.localizableStrings.getText("daily_event4_story4", ""));

		nextMessageText(ro);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		final RootObject ro = (RootObject) getRootObject();
		// Frees the memory of the randomly chosen background texture when the dialog leaves the
		// tree; key still holds that texture's name.
		ro.textureManager.findTexture(key).texFile.freeMemory();
	}

	public void closeDialog() {
		final ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public int getTouchPriority() {
		return 150;
	}

	@Override
	public void onSelectedChanged(final boolean isSelected) {
	}

	@Override
	public int[] getTouchArea() {
		return touchArea;
	}

	@Override
	public void onClick() {
		// The message window's completion state still gates the click after the last line,
		// although that window is hidden by then.
		if (!messageWindow.isComplete) {
			messageWindow.completeText();
		} else {
			final RootObject ro = (RootObject) getRootObject();
			// Emptiness is checked before showing: the click that shows the fourth line leaves the
			// list empty, so only the next click fills the harvest.
			if (stories.size() > 0) {
				nextMessageText(ro);
			} else {
				final int limit = ro.userData.basket.crop_limit;
				// Harvest is set to the limit outright, e.g. 120 with crop_limit 120, whatever it
				// held before.
				ro.userData.harvest = limit;
				// A save of the changed user data is requested before the dialog closes.
				ro.dataHolders.saveDataManager.requestSave();
				ro.game.statusWindow.statusWindowText.refresh(ro.userData);
				closeDialog();
			}
		}
	}

	private void nextMessageText(final RootObject ro) {
		// Precondition: the list is non-empty, since remove(0) on an empty ArrayList throws
		// IndexOutOfBoundsException.
		final String text = stories.remove(0);
		if (stories.isEmpty()) {
			face1.isVisible = face2.isVisible = messageWindow.isVisible = false;
			lastMessageWindow.isVisible = true;
			lastMessage.text = text;
		} else {
			messageWindow.setText(text);
		}
	}

	private String randomBgKey() {
		final String[] bgName = { "PK_009.png", "PK_010.png", "PK_011.png" };
		return bgName[rand.nextInt(bgName.length)];
	}
}
