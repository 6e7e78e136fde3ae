package com.quatera.android.peter.gameobject.dialog.jewel;

import com.quatera.android.common.billing.BillingCallback;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.firstpaid.FirstPaidJewelDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Jewel;

import java.util.ArrayList;

/**
 * In-app purchase list: the candy packs (type 1) or coin packs (type 2) of the Jewel table that are
 * on sale, priced from RootObject.itemPrice. A pack is bought through RootObject.buyItem; what is
 * bought is granted only when billing hands the item over (onGetItem).
 */
public class JewelDialog extends DrawObject implements DialogBack {
	private final int type;
	private final int priority;
	/**
	 * Shows the first-purchase offer button while the offer still stands. The first-paid start
	 * dialog opens this dialog with false, as its offer was just shown.
	 */
	private final boolean isFirstPaid;

	public JewelDialog(int type) {
		this(type, 180, true);
	}

	public JewelDialog(int type, int priority) {
		this(type, priority, true);
	}

	public JewelDialog(int type, boolean isFirstPaid) {
		this(type, 180, isFirstPaid);
	}

	private JewelDialog(int type, int priority, boolean isFirstPaid) {
		this.type = type;
		this.priority = priority;
		this.isFirstPaid = isFirstPaid;
	}

	/**
	 * Expects to sit directly inside a ModalLayer and removes that whole layer.
	 */
	private void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		SpriteObject bg = new SpriteObject();
		bg.key = "common_030.png";
		bg.scaleX = dialogF40(2.8f);
		bg.scaleY = dialogF40(2.4f);
		addChild(bg);

		TextObject title = new TextObject();
		title.align = 1;
		title.color = 0xFF000000;
		title.size = dialogF(32);
		title.y = dialogI(-230);
		title.text = ro.dataHolders.localizableStrings.getText(type == 1 ? "jewel_text1" : "jewel_text2");
		addChild(title);

		CloseButton close = new CloseButton(true);
		close.touchPriority = priority + 1;
		close.x = dialogI(330);
		close.y = dialogI(-220);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);

		// Packs that are not on sale are left out. Three to a row, two rows.
		ArrayList<Jewel> jewels = ro.dataHolders.jewelHolder.findByType(type);
		int i = 0;
		for (Jewel jewel : jewels) {
			if (!jewel.sell_flag) {
				continue;
			}
			PackButton pack = new PackButton(jewel);
			pack.x = dialogI((i % 3) * 220 - 220);
			pack.y = dialogI((i / 3) * 180 - 100);
			addChild(pack);
			i++;
		}

		// The first-purchase offer holds until a first purchase is made (Title's rule).
		if (isFirstPaid && type == 1 && !ro.userData.firstPaidReceive && ro.userData.lastPurchaseTime == null) {
			SpriteButtonObject firstPaid = new SpriteButtonObject() {
				int[] area;

				@Override
				public void onAttach() {
					super.onAttach();
					key = "common_065.png";
					scaleX = scaleY = dialogF40(1.4f);
					x = dialogI(-300);
					y = dialogI(-210);
					area = new int[]{dialogI(-60), dialogI(-60), dialogI(120), dialogI(120)};
					TextObject text = new TextObject();
					text.align = 1;
					text.color = 0xFF000000;
					text.size = dialogF(20);
					text.y = dialogI(-12);
					text.text = ro.dataHolders.localizableStrings.getText("n147title");
					addChild(text);
				}

				@Override
				public int getTouchPriority() {
					return priority + 1;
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
					ro.soundManager.playSE("menuClose_Open.wav");
					// FirstPaidJewelDialog's OK button listens at 401.
					ro.game.messageDialogLayer.addChild(new ModalLayer(400, new FirstPaidJewelDialog()));
				}
			};
			addChild(firstPaid);
		}
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}

	/**
	 * Starts the purchase of one pack. The wait layer blocks input until billing answers; when
	 * there is no billing at all, buyItem runs remove instead.
	 */
	private void buy(final Jewel jewel) {
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		ro.game.waitLayer.isVisible = true;
		final Runnable remove = new Runnable() {
			@Override
			public void run() {
				ro.game.waitLayer.isVisible = false;
			}
		};
		ro.buyItem(jewel.product_id, new BillingCallback() {
			@Override
			public void onSuccess(String productId) {
				//NOP: the item is granted in onGetItem
			}

			@Override
			public void onRecover() {
				Platform.runGameThread(ro, remove);
			}

			@Override
			public void onPlayDialogClose(boolean isSuccess, String productId) {
				Platform.runGameThread(ro, remove);
			}

			@Override
			public void onFailure(String productId, int responseCode) {
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						remove.run();
						MessageDialog msg = new MessageDialog(ro.dataHolders.localizableStrings.getText("jewel_text3title"),
								ro.dataHolders.localizableStrings.getText("jewel_text3content")) {
							@Override
							public void onOk() {
							}
						};
						msg.show(ro);
					}
				});
			}

			@Override
			public void onCancel() {
				Platform.runGameThread(ro, remove);
			}

			@Override
			public void onGetItem(final String productId) {
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						remove.run();
						ro.userData.addBuyItem(ro, productId);
						ro.game.statusWindow.statusWindowText.refresh(ro.userData);
					}
				});
			}
		}, remove);
	}

	/**
	 * One pack: its amount, its icon and its store price, which appears once the price query has
	 * answered.
	 */
	class PackButton extends SpriteButtonObject {
		private final Jewel jewel;
		int[] area;

		PackButton(Jewel jewel) {
			this.jewel = jewel;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject) getRootObject();
			key = type == 1 ? "common_024.png" : "common_022.png";
			scaleX = scaleY = dialogF40(3);
			area = new int[]{dialogI(-100), dialogI(-80), dialogI(200), dialogI(160)};

			TextObject amount = new TextObject();
			amount.align = 1;
			amount.color = 0xFF000000;
			amount.size = dialogF(28);
			amount.y = dialogI(-80);
			amount.text = Integer.toString(jewel.virtual_currency);
			addChild(amount);

			TextObject price = new TextObject() {
				@Override
				public void run() {
					super.run();
					String price = ro.itemPrice.get(jewel.product_id);
					if (price != null) {
						text = price;
					}
				}
			};
			price.align = 1;
			price.color = 0xFF000000;
			price.size = dialogF(24);
			price.y = dialogI(50);
			price.text = "";
			addChild(price);
		}

		@Override
		public int getTouchPriority() {
			return priority + 1;
		}

		@Override
		public void onSelectedChanged(boolean isSelected) {
			scaleX = scaleY = dialogF40(isSelected ? 3.3f : 3);
		}

		@Override
		public int[] getTouchArea() {
			return area;
		}

		@Override
		public void onClick() {
			buy(jewel);
		}
	}
}
