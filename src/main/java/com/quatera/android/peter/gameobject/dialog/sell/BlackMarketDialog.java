/*
 * Runs a clicked-through story in which a random market item is offered at a discount. onAttach
 * picks the item and its price. Each click on the full-screen area first completes the typing
 * text, then moves progress through 0, 1 and 2, where a BlackMarketSelect modal opens. Its buy and
 * cancel callbacks set progress to 100 or 50, and the next click either starts placing the item at
 * the discounted cost or just closes the dialog.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.MessageWindow;
import com.quatera.android.peter.gameobject.common.MiniStatus;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;
import java.util.Random;

public class BlackMarketDialog extends SpriteButtonObject {
	int[] touchArea;

	MarketSd targetDeco;
	int targetCost;

	MiniStatus status = new MiniStatus();

	public MessageWindow messageWindow = new MessageWindow();

	SpriteObject face1 = new SpriteObject();
	SpriteObject face2 = new SpriteObject();

	Random rand = new Random();

	/**
	 * Story step; for any value other than 0, 1, 2, 50 and 100, a click on completed text does
	 * nothing.
	 */
	int progress = 0;

	@Override
	public void onAttach() {
		super.onAttach();

		final RootObject ro = (RootObject) getRootObject();
		key = randomBgKey();

		//サイズ調整
		final int image_w = ro.textureManager.findTexture(key).sp_w;
		final int image_h = ro.textureManager.findTexture(key).sp_h;
		// 1136F / image_w is the factor that stretches the texture to 1136 design pixels wide,
		// e.g. 2.0 for a 568-wide image, before dialogF adjusts it; the height uses 640 the same
		// way.
		scaleX = dialogF(1136F / image_w) / 1.0f;
		scaleY = dialogF(640F / image_h) / 1.0f;

		w = dialogI(1136);
		h = dialogI(640);
		x = 480;
		y = ro.game_height / 2;
		color = 0xFFEEEEEE;

		// The dialog sits centered at (480, game_height / 2), so this offset puts the status
		// child's origin at the screen's top-left corner.
		status.x = -960 / 2;
		status.y = -ro.game_height / 2;
		addChild(status);

		messageWindow.y = h / 2 - dialogI(160);
		addChild(messageWindow);

		//画面装飾系
		face1.key = "face1.png";
		face1.isFlip = true;
		face1.scaleX = face1.scaleY = dialogF(2.0f);
		face1.x = dialogI(-370);
		face1.y = h / 2 - dialogI(1 * ro.textureManager.findTexture(face1.key).sp_h);
		addChild(face1);

		face2.isFlip = false;
		face2.scaleX = face2.scaleY = dialogF(2.0f);
		face2.x = dialogI(380);
		addChild(face2);

		//タッチ可能範囲の設定
		touchArea = new int[] { -w / 2, -h / 2, w, h };

		targetDeco = blackCheckItem();
		// The offer price is 75% of the list cost, truncated, e.g. 250 becomes 187.
		targetCost = (int) (targetDeco.cost * 0.75f);

		messageWindow.setText(ro.dataHolders.localizableStrings.getText("daily_event3_story1"));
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
		// A first click finishes the typing text; only a click on completed text advances the
		// story.
		if (!messageWindow.isComplete) {
			messageWindow.completeText();
		} else {
			final RootObject ro = (RootObject) getRootObject();
			switch (progress) {
				case 0:
					key = "PK_020.png";
					//サイズ調整
					final int image_w = ro.textureManager.findTexture(key).sp_w;
					final int image_h = ro.textureManager.findTexture(key).sp_h;
					scaleX = dialogF(1136F / image_w) / 1.0f;
					scaleY = dialogF(640F / image_h) / 1.0f;

					messageWindow.setText(ro.dataHolders.localizableStrings.getText("daily_event3_story2", targetDeco.getName(ro)));

					face2.key = "face103.png";
					// face2 gets its texture only at this step, offset from the bottom edge by its
					// texture height.
					face2.y = h / 2 - dialogI(1 * ro.textureManager.findTexture(face2.key).sp_h);

					progress = 1;
					break;
				case 1:
					messageWindow.setText(ro.dataHolders.localizableStrings.getText("daily_event3_story3", ""));
					progress = 2;
					break;
				case 2:
					messageWindow.setText("");

					final BlackMarketSelect select = new BlackMarketSelect(this) {
						@Override
						public void onBuy() {
							//購買成功表示
							final BlackMarketComplete complete = new BlackMarketComplete(targetDeco) {
								@Override
								public void onDetach() {
									super.onDetach();
									BlackMarketDialog.this.messageWindow.setText(ro.dataHolders.localizableStrings.getText("daily_event3_story6"));
									// Setting progress to 100 only after the notice detaches makes
									// the next click start placement.
									BlackMarketDialog.this.progress = 100;
								}
							};
							final ModalLayer layer = new ModalLayer(160, complete);
							layer.x = -960 / 2;
							layer.y = -ro.game_height / 2;
							BlackMarketDialog.this.addChild(layer);
						}

						@Override
						public void onCancel() {
							BlackMarketDialog.this.messageWindow.setText(ro.dataHolders.localizableStrings.getText("daily_event3_story4"));
							BlackMarketDialog.this.progress = 50;
						}
					};
					final ModalLayer layer = new ModalLayer(160, select);
					addChild(layer);
					layer.x = -960 / 2;
					layer.y = -ro.game_height / 2;
					break;
				case 50:
					closeDialog();
					break;
				case 100:
					ro.game.isInstallation = true;
					ro.game.farm.decoCancelButton.isVisible = true;
					ro.game.startMoveTool(ro, targetDeco, false, targetCost, 0);
					closeDialog();
					break;
				default:
			}
		}
	}

	private String randomBgKey() {
		final String[] bgName = { "PK_009.png", "PK_010.png", "PK_011.png" };
		return bgName[rand.nextInt(bgName.length)];
	}

	private MarketSd blackCheckItem() {
		final RootObject ro = (RootObject) getRootObject();
		final ArrayList<MarketSd> items = new ArrayList<>();
		// Eligible items have a positive cost, a nonzero sell flag, a group code from 3 to 5, and
		// either no purchase limit (0) or fewer owned than the limit; with limit 2 and 2 owned the
		// item is skipped and logged.
		for (final MarketSd msd : ro.dataHolders.marketSdHolder.findAll().values()) {
			if ((msd.cost > 0) && (msd.sell_flag > 0) && ((msd.group_code >= 3) && (msd.group_code <= 5))) {
				if (msd.purchase_limit == 0) {
					items.add(msd);
				} else {
					final int count = ro.userData.getItemCount(msd.id);
					if (count < msd.purchase_limit) {
						items.add(msd);
					} else {
						Platform.debugLog("buy limit" + msd.purchase_limit + "/item count=" + count);
					}
				}
			}
		}

		// At least one item must pass the filter, since Random.nextInt throws
		// IllegalArgumentException for a bound of zero.
		final int index = rand.nextInt(items.size());
		final MarketSd selectMsd = items.get(index);
		return selectMsd;
	}

}
