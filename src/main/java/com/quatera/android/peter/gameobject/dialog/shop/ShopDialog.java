/*
 * Builds and runs an in-game shop that lives inside a ModalLayer. onAttach lays out a background
 * sprite carrying a close button, a mini status, shortcut icons, group tabs and a scrolling item
 * list, and it allocates per-slot label textures that onDetach later deletes. Picking an item
 * calls onSelect, which checks availability, applies an active sale discount, and then either
 * starts the matching game action and closes, or opens a coin or candy shortage dialog. The inner
 * icon classes hide the shop while their own dialog is open, then show it again and refresh the
 * status. Tutorial state in ro.userData and ro.game.tutorial blocks closing, hides icons and
 * chooses the opening tab.
 */
package com.quatera.android.peter.gameobject.dialog.shop;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.appdriver.AppDriverUtil;
import com.quatera.android.peter.framework.drawobject.ClipObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.tapjoy.TapjoyUtil;
import com.quatera.android.peter.gameobject.LeafIcon;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.MiniStatus;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.basket.BasketDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCoinDialog;
import com.quatera.android.peter.gameobject.dialog.flying.FlyingDecoDialog;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.LocalizableStrings;
import com.quatera.android.peter.util.NumberUtil;

public class ShopDialog extends ClipObject implements DialogBack {
	public ItemScrollArea scrollArea;
	public ItemList itemList;
	public GroupTab tab;
	public MiniStatus status = new MiniStatus();
	/**
	 * When true and the tutorial is off, onAttach opens tab 1 instead of the stored
	 * ro.game.shop_tab_index.
	 */
	private final boolean isCropTab;

	public ShopDialog() {
		// Defaults to false, so the shop reopens on whatever tab index the game last stored.
		this(false);
	}

	public ShopDialog(boolean isCropTab) {
		this.isCropTab = isCropTab;
	}

	public void closeDialog() {
		// The cast requires the shop to be the direct child of a ModalLayer. Removing that layer
		// from its own parent takes the wrapper and the dialog away together.
		ModalLayer layer = (ModalLayer)getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject)getRootObject();
		w = 960;
		h = dialogI(640f);
		//リストの後ろ
		x = ro.game_width/2 - w/2;
		// Centres the clip region on screen; for example, x becomes game_width/2 - 480 because w
		// is fixed at 960.
		y = ro.game_height/2 - h/2;

		//リストの背景
		SpriteObject bg = new SpriteObject();
		bg.x = ro.game_width/2;
		bg.y = ro.game_height/2;
		bg.key = SHOPBACK512X512PNG;
		bg.scaleX = dialogF(2.21875f);
		bg.scaleY = dialogF(1.25f);
		this.addChild(bg);

		//閉じるボタン
		CloseButton close = new CloseButton(true);
		// Priority 101 is the same value the shortcut icons return from getTouchPriority.
		close.touchPriority = 101;
		close.x = dialogI(425f);
		close.y = dialogI(-260f);
		close.click = new Runnable() {
			@Override
			public void run() {
				// Clicks are ignored during the tutorial so the scripted flow cannot be left
				// early.
				if(!ro.userData.isTutorialEnabled) {
					closeDialog();
				}
			}
		};
		bg.addChild(close);

		//ミニステータス
		status.x = dialogI(-480f);
		status.y = dialogI(-320f);
		bg.addChild(status);

		//キャンディアイコン
		CandyIcon candy = new CandyIcon();
		candy.x = dialogI(420f);
		candy.y = dialogI(270f);
		bg.addChild(candy);

		//バスケットアイコン
		BasketIcon basket = new BasketIcon();
		basket.x = dialogI(300f);
		basket.y = dialogI(270f);
		bg.addChild(basket);

		//本アイコン
		BookIcon book = new BookIcon();
		book.x = dialogI(180f);
		book.y = dialogI(270f);
		bg.addChild(book);

		//前衛ディザインアイコン
		FlyingIcon flying = new FlyingIcon();
		flying.x = dialogI(-420f);
		flying.y = dialogI(270f);
		bg.addChild(flying);

		// Creates SIZE (5) sets of per-slot textures, each named with the slot index. Every array
		// created here has a matching deleteTexture loop in onDetach, so a new array needs an
		// entry in both places.
		for(int i=0;i<SIZE;i++) {
			noteTextures[i] = ro.textureManager.createTexture("shop-note-"+i, 256, 64);
			nameTextures[i] = ro.textureManager.createTexture("shop-name-"+i, 256, 64);
			costTextures[i] = ro.textureManager.createTexture("shop-cost-"+i, 128, 32);
			lvTextures[i] = ro.textureManager.createTexture("shop-lv-"+i, 256, 32);
			lvTextures_bk[i] = ro.textureManager.createTexture("shop-lv-bk-"+i, 256, 32);
			xpTextures[i] = ro.textureManager.createTexture("shop-xp-"+i, 32, 32);
			timeTextures[i] = ro.textureManager.createTexture("shop-time-"+i, 64, 32);
			cropTextures[i] = ro.textureManager.createTexture("shop-crop-"+i, 32, 32);
		}
		limit = ro.textureManager.createTexture("shop-limit", 256, 32);
		limit_bk = ro.textureManager.createTexture("shop-limit-bk", 256, 32);
		lock = ro.textureManager.createTexture("shop-lock", 256, 32);
		lock_bk = ro.textureManager.createTexture("shop-lock-bk", 256, 32);

		// The same ItemList instance is passed to both GroupTab and ItemScrollArea, after the
		// textures above already exist.
		itemList = new ItemList(this);
		tab = new GroupTab(this, itemList);
		bg.addChild(tab);

		scrollArea = new ItemScrollArea(this, itemList);
		// x is the raw -480 (half of w) and is not passed through dialogI, while y and h are.
		scrollArea.x = -480;
		scrollArea.y = dialogI(-150);
		scrollArea.w = w;
		scrollArea.h = dialogI(350);
		bg.addChild(scrollArea);

		// Tutorial steps force a tab: progress 2 or 54 opens tab 2, and 12 or 22 opens tab 1. Any
		// other step keeps the stored index, and isCropTab is ignored while the tutorial runs.
		if(ro.userData.isTutorialEnabled) {
			switch(ro.game.tutorial.progress) {
			case 2: case 54: ro.game.shop_tab_index = 2; break;
			case 12: case 22: ro.game.shop_tab_index = 1; break;
			}
		}else if (isCropTab) {
			ro.game.shop_tab_index = 1;
		}

		tab.setSelectedGroup(ro.game.shop_tab_index, true);

		// The two offer buttons appear only for Japanese, outside the tutorial, and only when the
		// invite code is non-null and non-empty.
		if(ro.game.lang == LocalizableStrings.Lang.JA) {
			if(ro.userData.isTutorialEnabled != true) {
				String inviteCode = ro.userData.getInviteCode();
				if(inviteCode!= null && !inviteCode.isEmpty()) {
					{
						SpriteButtonObject appDriver = new SpriteButtonObject() {
							// Stays null until onAttach fills it, so getTouchArea returns null
							// before attach. The widths 290 and 100 are twice the offsets -145 and
							// -50.
							int[] touchArea;

							@Override
							public void onAttach() {
								super.onAttach();
								key="AppDriver.png";
								x = dialogI(-212);
								y = dialogI(276);
								scaleX = scaleY = dialogF40(1.8f);
								touchArea = new int[]{
										dialogI(-145),
										dialogI(-50),
										dialogI(290),
										dialogI(100)
								};
							}

							@Override
							public int getTouchPriority() {
								// 200 is above the 101 used by the close button and icons, so this
								// button ranks ahead of them.
								return 200;
							}

							// Left empty, so this button gets no scale feedback on selection,
							// unlike the icons.
							@Override
							public void onSelectedChanged(boolean selected) {
							}

							@Override
							public int[] getTouchArea() {
								return touchArea;
							}

							@Override
							public void onClick() {
								ro.soundManager.playSE("menuClose_Open.wav");
								Platform.debugLog("free candy-appdriver");
								AppDriverUtil.offer(ro);
							}
						};
						bg.addChild(appDriver);
					}

					{
						// Same size and touch box as the AppDriver button; only x (88 against
						// -212), the image and the offer call differ.
						SpriteButtonObject tapjoy = new SpriteButtonObject() {
							int[] touchArea;

							@Override
							public void onAttach() {
								super.onAttach();
								key="Tapjoy.png";
								x = dialogI(88);
								y = dialogI(276);
								scaleX = scaleY = dialogF40(1.8f);
								touchArea = new int[]{
										dialogI(-145),
										dialogI(-50),
										dialogI(290),
										dialogI(100)
								};
							}

							@Override
							public int getTouchPriority() {
								return 200;
							}

							@Override
							public void onSelectedChanged(boolean selected) {
							}

							@Override
							public int[] getTouchArea() {
								return touchArea;
							}

							@Override
							public void onClick() {
								ro.soundManager.playSE("menuClose_Open.wav");
								Platform.debugLog("free candy-tapjoy");
								TapjoyUtil.offer(ro);
							}
						};
						bg.addChild(tapjoy);
					}
				}
			}
		}
	}

	@Override
	public void run() {
		super.run();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Platform.debugLog("shop-onDetach");
		RootObject ro = (RootObject)getRootObject();
		//dialogBackgroundの画像解放の為、大きなもののみ解放
		ro.textureManager.findTexture("shopback-512x512.png").texFile.freeMemory();
		// Deletes every slot texture created in onAttach, plus the four single textures after the
		// loop.
		for(int i=0;i<SIZE;i++) {
			ro.textureManager.deleteTexture(noteTextures[i]);
			ro.textureManager.deleteTexture(nameTextures[i]);
			ro.textureManager.deleteTexture(costTextures[i]);
			ro.textureManager.deleteTexture(lvTextures[i]);
			ro.textureManager.deleteTexture(lvTextures_bk[i]);
			ro.textureManager.deleteTexture(cropTextures[i]);
			ro.textureManager.deleteTexture(timeTextures[i]);
			ro.textureManager.deleteTexture(xpTextures[i]);
		}
		ro.textureManager.deleteTexture(limit);
		ro.textureManager.deleteTexture(limit_bk);
		ro.textureManager.deleteTexture(lock);
		ro.textureManager.deleteTexture(lock_bk);
	}

	public void onSelect(Item item) {
		RootObject ro = (RootObject) getRootObject();
		// A disabled item shows only an OK message. The limit case includes the item name; sd_type
		// 8 gets its own text, and all other types share the n3 text.
		if(item.shopItem.isEnabled == false) {
			if(item.shopItem.isLimit) {
				MessageDialog m = new MessageDialog(ro.dataHolders.localizableStrings.getText("n46title"), ro.dataHolders.localizableStrings.getText("n46content", item.msd.getName(ro))) {
					@Override
					public void onOk() {
					}
				};
				m.show(ro);
			}else {
				if(item.msd.sd_type == 8) {
					MessageDialog m = new MessageDialog(ro.dataHolders.localizableStrings.getText("n84title"), ro.dataHolders.localizableStrings.getText("n84content")) {
						@Override
						public void onOk() {
						}
					};
					m.show(ro);
				}else {
					MessageDialog m = new MessageDialog(ro.dataHolders.localizableStrings.getText("n3title"), ro.dataHolders.localizableStrings.getText("n3content")) {
						@Override
						public void onOk() {
						}
					};
					m.show(ro);
				}
			}
		}else {
			// A non-zero warehouse count lets the item through without checking coins or candy.
			int ware = ro.userData.getWarehourse(item.msd.id);
			int cost = item.msd.cost;
			int jewel = item.msd.jewel;
			Sale s = ro.dataHolders.saleManager.getActiveSale();
			// Only sale type 2 discounts, and only items whose id matches one of the three sale
			// slots. The percentage is divided by 10 in integer math before getPrice, so 30 and 35
			// both pass 3.
			if(s != null && s.sale_type == 2) {
				if(s.sale_id1 == item.msd.id.intValue()
						|| s.sale_id2 == item.msd.id.intValue()
						|| s.sale_id3 == item.msd.id.intValue())
				{
					cost = NumberUtil.getPrice(cost, s.sale_percentage/10);
					jewel = NumberUtil.getPrice(jewel, s.sale_percentage/10);
				}
			}
			// Proceeds if stock exists, or if both discounted prices are covered.
			if(ware != 0 || (ro.userData.coin >= cost && ro.userData.candy >= jewel)) {

				if(ro.userData.isTutorialEnabled) {
					Platform.debugLog("select item Tutorial progress="+ro.game.tutorial.progress);
					// Steps 3, 13, 23 and 55 each directly follow the tab-forcing steps 2, 12, 22
					// and 54 in onAttach, so selecting an item advances the tutorial.
					switch(ro.game.tutorial.progress) {
					case 3: case 13: case 23: case 55:
						ro.game.tutorial.nextAction(ro);
						break;
					}
				}
				ro.soundManager.playSE("menuClose_Open.wav");
				// Checks run in order: sd_type 1 wins over group_code 6, which wins over sd_type
				// 5. Everything else becomes a placement.
				if(item.msd.sd_type == 1) { //播種ツールの場合
					ro.game.startSowingTool(item.msd);
				}else if(item.msd.group_code == 6) { //温室アップグレード
					ro.userData.upgradeFarm(ro, item.msd, cost, jewel);
				}else if(item.msd.sd_type == 5) { //前衛ディザイン
					ro.userData.buyFlyingDeco(ro, item.msd, cost, jewel);
				}else {
					//配置ツールの場合
					ro.game.isInstallation = true;
					// In the tutorial, placement gets false and zero cost and candy. Otherwise it
					// gets true and the discounted prices.
					ro.game.startMoveTool(ro, item.msd, ro.userData.isTutorialEnabled? false: true,
							ro.userData.isTutorialEnabled? 0: cost, ro.userData.isTutorialEnabled? 0: jewel);
				}
				// Every branch closes the shop after starting its action.
				this.closeDialog();
			}else {
				// The coin shortage is checked first, so when both coins and candy are short only
				// the coin dialog opens.
				if(ro.userData.coin < cost) {
					ShortCoinDialog dialog = new ShortCoinDialog(ro) {
						@Override
						public void onJewelDialogDetach() {
							// Refreshes the mini status when the shortage dialog's jewel dialog
							// detaches, so purchases made there show up.
							ShopDialog.this.status.refresh();
							Platform.debugLog("shop status refresh");
						}
					};
					dialog.show(ro);
				}else if(ro.userData.candy < jewel) {
					ShortCandyDialog dialog = new ShortCandyDialog(ro) {
						@Override
						public void onJewelDialogDetach() {
							ShopDialog.this.status.refresh();
							Platform.debugLog("shop status refresh");
						}
					};
					dialog.show(ro);
				}
			}
		}
	}

	@Override
	public int onBack() {
		RootObject ro = (RootObject) getRootObject();
		// During the tutorial it returns 2 and leaves the shop open. Otherwise it closes the shop
		// and returns 1.
		if(ro.userData.isTutorialEnabled) {
			return 2;
		}else {
			this.closeDialog();
		}
		return 1;
	}

	/**
	 * The icon and its sprite both rest at scale 2.0 and grow to 2.2 while selected. The icon is
	 * hidden during the tutorial.
	 */
	class CandyIcon extends LeafIcon {
		SpriteObject sp = new SpriteObject();

		public CandyIcon() {
			super(true);
		}

		@Override
		public void onAttach() {
			super.onAttach();
			scaleX = dialogF40(2f);
			scaleY = dialogF40(2f);
			sp.key = "common_013.png";
			sp.x = dialogI(0);
			sp.y = dialogI(0);
			sp.scaleX = dialogF40(2f);
			sp.scaleY = dialogF40(2f);
			addChild(sp);
			RootObject ro = (RootObject) getRootObject();
			if(ro.userData.isTutorialEnabled) {
				this.isVisible = false;
			}
		}

		@Override
		public int getTouchPriority() {
			return 101;
		}

		@Override
		public void onSelectedChanged(boolean selected) {
			if(selected){
				scaleX = dialogF40(2.2f);
				scaleY = dialogF40(2.2f);
				sp.scaleX = dialogF40(2.2f);
				sp.scaleY = dialogF40(2.2f);
			}else{
				scaleX = dialogF40(2.0f);
				scaleY = dialogF40(2.0f);
				sp.scaleX = dialogF40(2.0f);
				sp.scaleY = dialogF40(2.0f);
			}
		}

		@Override
		public void onClick() {
			RootObject ro = (RootObject)getRootObject();
			// The shop is hidden before JewelDialog(1) opens in its own ModalLayer on
			// messageDialogLayer. The overridden onDetach reverses this and refreshes the status.
			ShopDialog.this.isVisible = false;
			ro.soundManager.playSE("menuClose_Open.wav");
			JewelDialog dialog = new JewelDialog(1) {
				@Override
				public void onDetach() {
					super.onDetach();
					ShopDialog.this.status.refresh();
					Platform.debugLog("shop status refresh");
					ShopDialog.this.isVisible = true;
				}
			};

			ModalLayer layer  = new ModalLayer(150, dialog);
			ro.game.messageDialogLayer.addChild(layer);
		}
	}

	/**
	 * Uses the same scaling as CandyIcon, but a click only plays the sound.
	 */
	class BookIcon extends LeafIcon {
		SpriteObject sp = new SpriteObject();

		public BookIcon() {
			super(true);
		}

		@Override
		public void onAttach() {
			super.onAttach();
			scaleX = dialogF40(2f);
			scaleY = dialogF40(2f);
			sp.key = "common_090.png";
			sp.x = dialogI(0);
			sp.y = dialogI(0);
			sp.scaleX = dialogF40(2f);
			sp.scaleY = dialogF40(2f);
			addChild(sp);
			RootObject ro = (RootObject) getRootObject();
			if(ro.userData.isTutorialEnabled) {
				this.isVisible = false;
			}
			// This runs unconditionally, so the icon ends hidden whether or not the tutorial is
			// on.
			this.isVisible = false;
		}

		@Override
		public int getTouchPriority() {
			return 101;
		}

		@Override
		public void onSelectedChanged(boolean selected) {
			if(selected){
				scaleX = dialogF40(2.2f);
				scaleY = dialogF40(2.2f);
				sp.scaleX = dialogF40(2.2f);
				sp.scaleY = dialogF40(2.2f);
			}else{
				scaleX = dialogF40(2.0f);
				scaleY = dialogF40(2.0f);
				sp.scaleX = dialogF40(2.0f);
				sp.scaleY = dialogF40(2.0f);
			}
		}

		@Override
		public void onClick() {
			RootObject ro = (RootObject)getRootObject();
			ro.soundManager.playSE("menuClose_Open.wav");
		}
	}

	class BasketIcon extends LeafIcon {
		SpriteObject sp = new SpriteObject();

		public BasketIcon() {
			super(true);
		}

		@Override
		public void onAttach() {
			super.onAttach();
			scaleX = dialogF40(2f);
			scaleY = dialogF40(2f);
			sp.key = "common_017.png";
			sp.x = dialogI(0);
			sp.y = dialogI(0);
			sp.scaleX = dialogF40(2f);
			sp.scaleY = dialogF40(2f);
			addChild(sp);
			RootObject ro = (RootObject) getRootObject();
			if(ro.userData.isTutorialEnabled) {
				this.isVisible = false;
			}
		}

		@Override
		public int getTouchPriority() {
			return 101;
		}

		@Override
		public void onSelectedChanged(boolean selected) {
			if(selected){
				scaleX = dialogF40(2.2f);
				scaleY = dialogF40(2.2f);
				sp.scaleX = dialogF40(2.2f);
				sp.scaleY = dialogF40(2.2f);
			}else{
				scaleX = dialogF40(2.0f);
				scaleY = dialogF40(2.0f);
				sp.scaleX = dialogF40(2.0f);
				sp.scaleY = dialogF40(2.0f);
			}
		}

		@Override
		public void onClick() {
			RootObject ro = (RootObject)getRootObject();
			ro.soundManager.playSE("menuClose_Open.wav");
			// BasketDialog's onDetach shows the shop again and refreshes the status, undoing the
			// hide a few lines below.
			BasketDialog dialog = new BasketDialog() {
				@Override
				public void onDetach() {
					super.onDetach();
					ShopDialog.this.isVisible = true;
					ShopDialog.this.status.refresh();
				}
			};
			ShopDialog.this.isVisible = false;
			ModalLayer layer  = new ModalLayer(150, dialog);
			ro.game.messageDialogLayer.addChild(layer);
		}
	}

	/**
	 * Has no explicit constructor, so it uses LeafIcon's no-argument constructor, unlike the
	 * others, which pass true.
	 */
	class FlyingIcon extends LeafIcon {
		SpriteObject sp = new SpriteObject();
		@Override
		public int getTouchPriority() {
			return 101;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			scaleX = dialogF40(2f);
			scaleY = dialogF40(2f);
			sp.key = "common_038.png";
			sp.x = dialogI(0);
			sp.y = dialogI(0);
			// The inner sprite is smaller than the icon's own 2.0 scale. Selecting it sets
			// 1.6500001, which is 1.5 grown by ten percent, like 2.0 to 2.2.
			sp.scaleX = dialogF40(1.5f);
			sp.scaleY = dialogF40(1.5f);
			addChild(sp);
			RootObject ro = (RootObject) getRootObject();
			if(ro.userData.isTutorialEnabled) {
				this.isVisible = false;
			}
		}

		@Override
		public void onSelectedChanged(boolean selected) {
			if(selected){
				scaleX = dialogF40(2.2f);
				scaleY = dialogF40(2.2f);
				sp.scaleX = dialogF40(1.6500001f);
				sp.scaleY = dialogF40(1.6500001f);
			}else{
				scaleX = dialogF40(2.0f);
				scaleY = dialogF40(2.0f);
				sp.scaleX = dialogF40(1.5f);
				sp.scaleY = dialogF40(1.5f);
			}
		}

		@Override
		public void onClick() {
			RootObject ro = (RootObject)getRootObject();

			ro.soundManager.playSE("menuClose_Open.wav");

			// The dialog receives this shop. Hiding and showing are tied to the wrapping
			// ModalLayer's attach and detach rather than to the dialog itself.
			FlyingDecoDialog dialog = new FlyingDecoDialog(ShopDialog.this);

			ModalLayer modal = new ModalLayer(150, dialog) {
				@Override
				public void onAttach() {
					super.onAttach();
					ShopDialog.this.isVisible = false;
				}

				@Override
				public void onDetach() {
					super.onDetach();
					ShopDialog.this.isVisible = true;
					System.out.println("detach");
				}
			};
			ro.game.messageDialogLayer.addChild(modal);
		}
	}

	/**
	 * Each array holds one texture per visible item slot, indexed 0 to SIZE-1. They are filled in
	 * onAttach and deleted in onDetach.
	 */
	Texture[] nameTextures = new Texture[SIZE];
	Texture[] noteTextures = new Texture[SIZE];
	Texture[] costTextures = new Texture[SIZE];
	Texture[] lvTextures = new Texture[SIZE];
	Texture[] lvTextures_bk = new Texture[SIZE];
	Texture[] timeTextures = new Texture[SIZE];
	Texture[] xpTextures = new Texture[SIZE];
	Texture[] cropTextures = new Texture[SIZE];
	Texture limit;
	Texture limit_bk;
	Texture lock;
	Texture lock_bk;

	/**
	 * Sets the number of slots for every texture array above. Changing it changes how many
	 * textures are created and deleted.
	 */
	static final int SIZE = 5;
	/**
	 * Used as the background sprite key. onDetach looks up the same name to free its memory.
	 */
	public static final String SHOPBACK512X512PNG = "shopback-512x512.png";
}
