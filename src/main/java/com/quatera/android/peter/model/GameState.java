/*
 * Holds the mutable state shared by the farm screen: draw layers, touch and pinch input, the
 * farm's scroll offset, bounds and scale, HUD icons and dialogs, and the animated character lists.
 * reCalcFarmScrollArea derives the decoration margins and scroll bounds, which later feed
 * scrollRange clamping and the udlr arrays passed to character creation. Placing or moving an item
 * is a two-step session: a startMoveTool overload fills moveToolTile and shows the tool, then one
 * of endMoveTool, endMoveTool(tile) or endMoveToolWarehourse applies the result and runs the same
 * teardown. Pinch zoom needs beginFarmScale before setFarmScale, and the sowing tool pairs
 * startSowingTool with endSowingTool.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.CandyIcon;
import com.quatera.android.peter.gameobject.CropInfoWindow;
import com.quatera.android.peter.gameobject.FullScreenIcon;
import com.quatera.android.peter.gameobject.HarvestInfo;
import com.quatera.android.peter.gameobject.LimitedEventIcon;
import com.quatera.android.peter.gameobject.LimitedShopIcon;
import com.quatera.android.peter.gameobject.MailIcon;
import com.quatera.android.peter.gameobject.PrologueStory;
import com.quatera.android.peter.gameobject.QuestIcon;
import com.quatera.android.peter.gameobject.SellIcon;
import com.quatera.android.peter.gameobject.ShopIcon;
import com.quatera.android.peter.gameobject.StatusWindow;
import com.quatera.android.peter.gameobject.Title;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.dialog.event.eventview.EventViewFarm;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarm;
import com.quatera.android.peter.gameobject.dialog.quest.QuestDialog;
import com.quatera.android.peter.gameobject.dialog.sell.SellDialog;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.gameobject.main.DragLayer;
import com.quatera.android.peter.gameobject.main.Farm;
import com.quatera.android.peter.gameobject.main.MoveTool;
import com.quatera.android.peter.gameobject.main.SowingIcon;
import com.quatera.android.peter.gameobject.main.WeaserLayer;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.InviteCampaign;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Quest;
import com.quatera.android.peter.model.data.QuestHolder;
import com.quatera.android.peter.model.log.S3OperationLog;
import com.quatera.android.peter.util.LocalizableStrings;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class GameState {
	/**
	 * Starts as English; the code here never changes it.
	 */
	public LocalizableStrings.Lang lang = LocalizableStrings.Lang.EN;

	/**
	 * Assigned elsewhere. isFarmOnly reads the children of dialogLayer and messageDialogLayer, the
	 * move tool methods hide and restore iconLayer, and harvestLayer receives the floating cost
	 * and refund effects.
	 */
	public DrawObject gameRootLayer;
	public DrawObject farmLayer;
	public DrawObject harvestLayer;
	public DrawObject iconLayer;
	public DrawObject dialogLayer;
	public DrawObject messageDialogLayer;
	public DrawObject moveToolLayer;
	public WeaserLayer weatherLayer;
	public DrawObject logoLayer;
	public DrawObject inputBlockerLayer;
	public DrawObject waitLayer;
	public DrawObject lvupLayer;
	public DrawObject questCompleteLayer;
	public DrawObject debugLayer;

	/**
	 * start_x, start_y and startScale are captured by beginFarmScale at the start of a pinch and
	 * passed unchanged to every setFarmScale call until the next begin.
	 */
	public long downTime;
	public int touch_x;
	public int touch_y;
	public float start_x;
	public float start_y;
	public float startSpan;
	public float startScale;

	/**
	 * Scroll offset of the main farm. scrollRange clamps it and draws the farm at its negation,
	 * and every tile-to-screen formula below subtracts it.
	 */
	public float farm_x = 984;
	public float farm_y = -16f;

	/**
	 * Defaults until reCalcFarmScrollArea overwrites them; stored in the order x min, y min, x
	 * max, y max.
	 */
	public int farm_x_min = 976;
	public int farm_y_min = -64;
	public int farm_x_max = 1952;
	public int farm_y_max = 584;
	public float farm_scale = 1.25f;

	/**
	 * Margins in up, down, left, right order; each method that needs them packs them into an int[]
	 * udlr in that same order.
	 */
	public int deco_u = 39;
	public int deco_d = 64;
	public int deco_l = 11;
	public int deco_r = 11;

	public boolean isTouchDown = false;
	public boolean isScroll = false;
	public Farm farm;                       //今見ている農場
	public ViewFarm viewFarm;               //今見ているFarm
	public EventViewFarm eventViewFarm;     //イベント限定Farm
	public boolean isFullScreen = false;
	public boolean isShowCropInfo = false;
	public boolean isFarmRunnable = true;
	/**
	 * Non-null while the sowing tool is active and holds the chosen item; startMoveTool(ro, tileX,
	 * tileY) and endSowingTool set it back to null.
	 */
	public MarketSd isSowing = null;
	/**
	 * moveToolTile is the tile being placed and exists only between a startMoveTool call and the
	 * end of the session. The backup copy is made only when an existing tile is moved, so a cancel
	 * can restore it.
	 */
	public TileData moveToolTile;
	public TileData moveToolBackupTile;
	/**
	 * Read by endMoveTool to choose between a paid placement and a simple move; every end method
	 * resets it to false.
	 */
	public boolean isInstallation = false;
	public boolean isDrag = false;
	public boolean isPinch = false;

	public int shop_tab_index = 1;
	/**
	 * One saved scroll value for each of seven shop tabs.
	 */
	public int[] shop_tab_scroll = new int[7];
	public Tutorial tutorial = new Tutorial();
	public PopupStack popupStack = new PopupStack();

	public long friendListLoadTime;

	/**
	 * Insertion-ordered, so kept characters stay ahead of newly created ones after syncChara.
	 * flyingInfos can hold several entries for the same market item.
	 */
	public LinkedHashSet<AnimationCharaInfo> charaInfos = new LinkedHashSet<>();
	public ArrayList<AnimationCharaInfo> flyingInfos = new ArrayList<>();

	public PeterActionQueue peterActionQueue = new PeterActionQueue();
	public WindowQueue windowQueue = new WindowQueue();
	public QuestCompleteQueue questCompleteQueue = new QuestCompleteQueue();
	public LimitedShopIcon presentBoxIcon;
	public SellIcon sellIcon;
	public ShopIcon shopIcon;
	public QuestIcon questIcon;
	public CandyIcon candyIcon;
	public MailIcon mailIcon;
	public SowingIcon sowingIcon;
	public LimitedEventIcon limitedEventIcon;

	public ShopDialog shopDialog;
	public SellDialog sellDialog;
	public QuestDialog questDialog;
	public Title title;
	public PrologueStory prologueStory;
	public CropInfoWindow cropInfoWindow;
	public StatusWindow statusWindow;
	/**
	 * While above zero, the move tool for a new item allows selling, and finishInviteCampaign pays
	 * out candy at the end of the session.
	 */
	public int inviteCampaignCount = 0;
	public FullScreenIcon fullscreenIcon;

	public boolean isEventEnabled;
	public boolean isLimitedDecoMode;

	/**
	 * FarmSizeManager returns the margins as up, down, left, right and the scroll bounds as x min,
	 * y min, x max, y max. Run this before scrollRange or the character methods so they use the
	 * new values.
	 */
	public void reCalcFarmScrollArea(DataHolders dataHolders, UserData userData) {
		int[] size = FarmSizeManager.calcSize(dataHolders, userData);
		deco_u = size[0];
		deco_d = size[1];
		deco_l = size[2];
		deco_r = size[3];

		int[] scroll = FarmSizeManager.calcScrollArea(size);
		farm_x_min = scroll[0];
		farm_y_min = scroll[1];
		farm_x_max = scroll[2];
		farm_y_max = scroll[3];

		Platform.debugLogF("u=%d d=%d l=%d r=%d%n", deco_u, deco_d, deco_l, deco_r);
		Platform.debugLogF("min=(%d , %d) max=(%d , %d)%n", farm_x_min, farm_y_min, farm_x_max, farm_y_max);
	}

	/**
	 * Clears the set and adds character id 1 first, walking, with both its from and to tiles at
	 * (28, 28) and its drawn position at (0, 1120). syncCharaInfo then rebuilds the set from the
	 * user data.
	 */
	public void initCharaInfo(RootObject ro) {
		int[] udlr = {deco_u, deco_d, deco_l, deco_r};
		this.charaInfos.clear();
		Chara ch = ro.dataHolders.charaHolder.findById(1);    //まずはピーター。
		AnimationCharaInfo peterInfo = ro.animationCharaManager.createCharaInfo(ro, ch.id, udlr, ro.userData.tiles);
		peterInfo.setAnimationMode(ro, AnimationCharaInfo.AnimationMode.WALK, udlr, ro.userData.tiles);
		peterInfo.x = 0;
		peterInfo.y = 1120;
		peterInfo.toTX = peterInfo.fromTX = 28;
		peterInfo.toTY = peterInfo.fromTY = 28;
		this.charaInfos.add(peterInfo);

		syncCharaInfo(ro, ro.userData);
	}

	/**
	 * 連れ戻されたりもどってきた時にCharaInfoの状態を修復します.
	 *
	 * @param ro
	 * @param user
	 */
	public void syncCharaInfo(RootObject ro, UserData user) {
		// Both passes use the same snapshot of the current margins. They rebuild separate lists,
		// so their order does not matter.
		int[] udlr = {deco_u, deco_d, deco_l, deco_r};

		syncChara(user, ro, udlr);
		syncFlying(user, ro, udlr);
	}

	/**
	 * Scans the set as it was before syncChara replaces it. A living character that already has an
	 * info is therefore not created a second time.
	 */
	private boolean isLivingInfo(int charaId) {
		for (AnimationCharaInfo aci : this.charaInfos) {
			if (aci.chara != null && aci.chara.id == charaId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when neither dialog layer has a child and the move tool is hidden. farm must
	 * already be set.
	 */
	public boolean isFarmOnly() {
		int dialogCount = messageDialogLayer.getChildAllSnapshot().length + dialogLayer.getChildAllSnapshot().length;
		return (dialogCount + (farm.moveTool.isVisible ? 1 : 0)) == 0;
	}

	/**
	 * Shows the sowing icon with the item's thumbnail and hides the status window and seven HUD
	 * icons; the mail icon is left as it is. The local variables are only aliases of the fields.
	 */
	public void startSowingTool(MarketSd msd) {
		this.isSowing = msd;
		sowingIcon.key = msd.thmb_file;
		sowingIcon.isVisible = true;

		LimitedShopIcon presentBoxIcon = this.presentBoxIcon;
		SellIcon sellIcon = this.sellIcon;
		ShopIcon shopIcon = this.shopIcon;
		QuestIcon questIcon = this.questIcon;
		CandyIcon candyIcon = this.candyIcon;
		FullScreenIcon fullscreenIcon = this.fullscreenIcon;
		LimitedEventIcon limitedEventIcon = this.limitedEventIcon;

		this.statusWindow.isVisible = false;
		limitedEventIcon.isVisible = false;
		fullscreenIcon.isVisible = false;
		candyIcon.isVisible = false;
		questIcon.isVisible = false;
		shopIcon.isVisible = false;
		sellIcon.isVisible = false;
		presentBoxIcon.isVisible = false;
	}

	/**
	 * Hides the sowing icon in both branches. During the tutorial only the status window and the
	 * shop and sell icons come back; otherwise everything hidden by startSowingTool is shown
	 * again.
	 */
	public void endSowingTool(RootObject ro) {
		isSowing = null;
		sowingIcon.isVisible = false;

		if (ro.userData.isTutorialEnabled) {
			SellIcon sellIcon = this.sellIcon;
			ShopIcon shopIcon = this.shopIcon;
			statusWindow.isVisible = true;
			shopIcon.isVisible = true;
			sellIcon.isVisible = true;
		} else {
			LimitedShopIcon presentBoxIcon = this.presentBoxIcon;
			SellIcon sellIcon = this.sellIcon;
			ShopIcon shopIcon = this.shopIcon;
			QuestIcon questIcon = this.questIcon;
			LimitedEventIcon limitedEventIcon = this.limitedEventIcon;
			CandyIcon candyIcon = this.candyIcon;
			FullScreenIcon fullscreenIcon = this.fullscreenIcon;

			statusWindow.isVisible = true;
			fullscreenIcon.isVisible = true;
			candyIcon.isVisible = true;
			limitedEventIcon.isVisible = true;
			questIcon.isVisible = true;
			shopIcon.isVisible = true;
			sellIcon.isVisible = true;
			presentBoxIcon.isVisible = true;
		}
	}

	/**
	 * 配置用ムーブツールを表示します。
	 *
	 * @param ro
	 */
	public void startMoveTool(RootObject ro, MarketSd msd, boolean isCancelEnable, int coin, int candy) {
		// 中央座標を計算する
		int[] p = ScreenUtil.getTilePointer(ro, (int) (480 / ro.game.farm_scale) - farm.x + 50,
				(int) (ro.game_height / 2 / ro.game.farm_scale) - farm.y + 12);

		// p holds the tile under the screen centre: 480 divided by the scale, and half the game
		// height divided by the scale, shifted by the farm position and by 50 and 12 pixels.
		int tileX = p[0];
		int tileY = p[1];

		// Tutorial steps 4, 14 and 56 place the item on fixed tiles; every other step keeps the
		// centre tile. endMoveTool checks the same three steps.
		if(ro.userData.isTutorialEnabled) {
			Platform.debugLog("tutorial progress=" + tutorial.progress);
			switch(tutorial.progress) {
				case 4:
					tileX = 21;
					tileY = 27;
					break;
				case 14:
					tileX = 25;
					tileY = 25;
					break;
				case 56:
					tileX = 26;
					tileY = 30;
					break;
			}
		}


		MoveTool moveTool = farm.moveTool;

		// Selling a newly bought item is allowed only in limited deco mode or while an invite
		// campaign count is pending.
		moveTool.setSellEnabled(isLimitedDecoMode || inviteCampaignCount > 0);
		moveTool.setCancelEnabled(isCancelEnable);
		moveTool.setWarehouseMode(false);
		moveTool.isVisible = true;
		// Isometric tile-to-screen mapping: each tileX step moves 40 px right and 20 px down, and
		// each tileY step moves 40 px left and 20 px down. Example with tile (21, 27), farm_x 984,
		// farm_y -16 and scale 1.25: x = (1472 - 984 + 840 - 1080) * 1.25 = 310 and y = (-768 + 16
		// + 420 + 540) * 1.25 = 260.
		moveTool.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		moveTool.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);

		// The drag layer sits at exactly the tool's position, so dragging starts where the tool is
		// drawn.
		DragLayer dragLayer = farm.dragLayer;
		dragLayer.isVisible = true;
		dragLayer.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		dragLayer.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);

		// The coin and candy given here are what endMoveTool deducts on a paid placement.
		moveToolTile = new TileData(msd, coin, candy);
		ro.game.farm.moveTool.refresh(tileX, tileY, moveToolTile);
		ro.game.farm.dragLayer.refresh(tileX, tileY, moveToolTile);

		// Hidden for the whole session; each end method shows it again.
		iconLayer.isVisible = false;
	}


	/**
	 * 既存ムーブツールを表示します。
	 *
	 * @param ro
	 * @param tileX
	 * @param tileY
	 */
	public void startMoveTool(RootObject ro, int tileX, int tileY) {
		// Tiles with gid 0 or 11 cannot be moved, and the method returns before changing any
		// state.
		TileData td = ro.userData.tiles.find(tileX, tileY);
		switch (td.gid) {
			case 0:
			case 11:
				return;
		}

		MoveTool moveTool = farm.moveTool;

		// An existing tile can always be sold or cancelled, unlike a new placement.
		moveTool.setSellEnabled(true);
		moveTool.setCancelEnabled(true);
		moveTool.isVisible = true;
		moveTool.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		moveTool.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);

		// Warehouse mode is on by default and turned off for group_code 1 items and for ids 302,
		// 330 and 338.
		moveTool.setWarehouseMode(true);
		MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
		if (msd.group_code == 1) {
			moveTool.setWarehouseMode(false);
		} else {
			switch (msd.id) {
				case 302:
				case 330:
				case 338:
					moveTool.setWarehouseMode(false);
			}
		}

		DragLayer dragLayer = farm.dragLayer;
		dragLayer.isVisible = true;
		dragLayer.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		dragLayer.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);

		// Two copies are made: one is edited while dragging, and the backup keeps the original x
		// and y so a cancel in endMoveTool can put the tile back.
		moveToolTile = new TileData(td);
		moveToolBackupTile = new TileData(moveToolTile);

		// Lifts the tile off the map while it is moved. endMoveTool puts it at the new spot or
		// back from the backup, while the sell and warehouse ends leave it off.
		ro.userData.tiles.removeAutoBlocker(tileX, tileY);

		ro.game.farm.moveTool.refresh(tileX, tileY, moveToolTile);
		ro.game.farm.dragLayer.refresh(tileX, tileY, moveToolTile);

		// Opening the move tool also cancels any sowing session.
		iconLayer.isVisible = false;
		sowingIcon.isVisible = false;
		isSowing = null;
	}


	/**
	 * Three outcomes. On a confirmed new placement the item is paid for and applied; on a
	 * confirmed move only type 11 quests advance; on a cancel of an existing tile the backup is
	 * restored. A cancelled new placement puts nothing on the map. All paths end with the same
	 * teardown.
	 */
	public void endMoveTool(RootObject ro, boolean isOk) {
		Platform.debugLog("move tool end:" + isOk);
		if (isOk) {
			final boolean isWarehourse;
			// A stock count above zero means the item comes out of the warehouse, so it costs
			// nothing and the stock drops by one below. The count is read before that decrement.
			final int warehouseAfter = ro.userData.getWarehourse(moveToolTile.id);
			if (warehouseAfter > 0) isWarehourse = true;
			else isWarehourse = false;

			// Both new and moved tiles land at the tool's final tile.
			ro.userData.tiles.putAutoBlocker(farm.moveTool.newTileX, farm.moveTool.newTileY, moveToolTile);

			if (isInstallation) {
				if(ro.userData.isTutorialEnabled) {
					// At step 14 the placed tile's position is saved in hatake_x and hatake_y
					// before the tutorial advances.
					switch(tutorial.progress) {
						case 4:
						case 56:
							tutorial.nextAction(ro);
							break;
						case 14:
							tutorial.hatake_x = moveToolTile.x;
							tutorial.hatake_y = moveToolTile.y;
							tutorial.nextAction(ro);
							break;
					}
				}

				ro.soundManager.playSE("bur_sell.wav");

				final MarketSd msd = ro.dataHolders.marketSdHolder.findById(moveToolTile.id);

				// 残り時間のリセット
				moveToolTile.time = new Date();
				// Restarts the production timer from now with the item's full generate_frequency.
				moveToolTile.timeLeft = msd.generate_frequency;

				// Only sd_type 0 and 8 queue an action for the character to walk to the placed
				// tile; the flag is true when the item was paid for.
				switch (msd.sd_type) {
					case 0:
					case 8: {
						// 配置した位置へのピーターのアクションを追加する
						PeterActionQueue.PeterAction action = new PeterActionQueue.PeterAction(moveToolTile.x, moveToolTile.y, isWarehourse == false);
						peterActionQueue.postAction(ro, action);
						break;
					}
				}

				Platform.debugLog("consume " + moveToolTile.coin + "/" + moveToolTile.candy
						+ "/" + ro.userData.isTutorialEnabled);
				if (isWarehourse == false) {
					// エフェクト表示
					HarvestInfo hi = new HarvestInfo(0, -moveToolTile.coin, 0, -moveToolTile.candy);
					int tileX = moveToolTile.x;
					int tileY = moveToolTile.y;

					hi.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
					hi.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);
					ro.game.harvestLayer.addChild(hi);

					// For effect codes 30 to 32 the timer is backdated by generate_frequency
					// seconds, so the item can be harvested at once. Example: 600 gives a time
					// 600,000 ms in the past.
					if ((msd.effect_code >= 30) && (msd.effect_code <= 32)) {
						// すぐに収穫できる状態にする
						moveToolTile.time = new Date(System.currentTimeMillis() - msd.generate_frequency * 1000);
					}
					// 交換モードの場合キャラを移動させる
					if (farm.moveCancelButton.isVisible) {
						int chara_id = msd.id - 1000;
						Chara chara = ro.dataHolders.charaHolder.findById(chara_id);
						ro.userData.move(ro, chara, false, new Runnable() {
									@Override
									public void run() {

									}
								});
						S3OperationLog.sendLog(ro, (chara.id + 900), 0, chara.spare1, 0, 0);
					}
					// sd_type 8 items make their character a resident: it is added to
					// living_chara, removed from scout, and cleared as move_chara if it was the
					// one moving.
					if (msd.sd_type == 8) {
						int chara_id = msd.id - 1000;
						Chara chara = ro.dataHolders.charaHolder.findById(chara_id);
						ro.userData.living_chara.add(chara);
						ro.userData.scout.remove(chara.id);
						ro.userData.refreshQuest(ro.dataHolders, this);
						if ((ro.userData.move_chara != null) && (ro.userData.move_chara.id.intValue() == chara.id.intValue())) {
							ro.userData.move_chara = null;
							ro.userData.move_chara_time = null;
						}
					}
				}

				// 配置した分だけの金を減らす
				UserData user = ro.userData;
				//倉庫から出したものは配置した分だけの金は必要ないので、在庫を減らす
				if (isWarehourse == false) {
					// Paid placements deduct the stored cost; warehouse placements deduct nothing
					// and remove one from stock instead.
					user.coin -= moveToolTile.coin;
					user.candy -= moveToolTile.candy;
				} else {
					ro.userData.addWareHouse(moveToolTile.id, -1);
				}

				user.buyFlag.add(msd.id);
				// The purchase log is skipped in exchange mode, because that case already logged a
				// character id above.
				if (farm.moveCancelButton.isVisible == false) {
					S3OperationLog.sendLog(ro, msd.id, msd.cost, msd.jewel, 0, 0);
				}

				ro.game.statusWindow.statusWindowText.refresh(user);

				// Runs after the status text refresh, using the new coin and candy totals.
				ro.userData.recalcLv(ro.dataHolders, ro.game);

	            /* 「installedflag」クエストを完了 */
				if (isWarehourse == false) {
					// The first active type 3 quest for this item advances by one. If none is
					// active, the first enabled type 3 quest with a positive matching sd_id that
					// is not yet in the progress set is added and advanced, and the quest count is
					// refreshed.
					boolean isForceUnlock = true;
					for (UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
						if ((qp.quest.quest_type == 3) && (qp.quest.sd_id.intValue() == msd.id.intValue())) {
							ro.userData.progressQuest(ro, qp, 1);
							isForceUnlock = false;
							break;
						}
					}
					if (isForceUnlock) {
						QuestHolder qh = ro.dataHolders.questHolder;
						for (Quest q : qh.findAll().values()) {
							if (qh.isEnabled(q)) {
								if ((q.quest_type == 3) && (q.sd_id > 0) && (q.sd_id.intValue() == msd.id.intValue())) {
									UserData.QuestProgress qp = new UserData.QuestProgress();
									qp.quest = q;
									if (ro.userData.questProgressSet.contains(qp) == false) {
										ro.userData.questProgressSet.add(qp);
										ro.userData.progressQuest(ro, qp, 1);
										ro.game.questIcon.questCount.refresh();
										break;
									}
								}
							}
						}
					}
				}

				// Any placement pays pending invite-campaign candy and ends limited deco mode; a
				// roulette_deco of -1 clears the roulette item.
				finishInviteCampaign(ro);
				ro.game.isLimitedDecoMode = false;
				ro.userData.roulette_deco = -1;

				ro.dataHolders.saveDataManager.requestSave();
			} else {
				// A confirmed move of an existing tile advances every active type 11 quest by one,
				// with no break.
				for (UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
					if (qp.quest.quest_type == 11) {
						ro.userData.progressQuest(ro, qp, 1);
					}
				}
			}
		} else if (isInstallation == false) {
			//新規の配置でなければバックアップデータを元の位置に戻す
			ro.userData.tiles.putAutoBlocker(moveToolBackupTile.x, moveToolBackupTile.y, moveToolBackupTile);
		}

		// Teardown shared with the other two end methods. moveToolBackupTile is not cleared here.
		moveToolTile = null;
		MoveTool moveTool = farm.moveTool;
		DragLayer dragLayer = farm.dragLayer;
		CloseButton moveCancelButton = farm.moveCancelButton;
		farm.decoCancelButton.isVisible = false;
		moveCancelButton.isVisible = false;
		dragLayer.isVisible = false;
		moveTool.isVisible = false;
		moveTool.setSellEnabled(true);
		isInstallation = false;
		isDrag = false;
		ro.dataHolders.saveDataManager.requestSave();

		iconLayer.isVisible = true;
		setFullScreenMode(ro, false);
	}

	/**
	 * Sells the tile for half its cost, rounded down by integer division. Tiles with gid 4 to 8 or
	 * 12 use the dummy entry 0 instead. Example: cost 151 refunds 75 coin.
	 */
	public void endMoveTool(RootObject ro, TileData tile) {
		MarketSd msd = ro.dataHolders.marketSdHolder.findById(tile.id);
		switch (tile.gid) {
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12: {
				msd = ro.dataHolders.marketSdHolder.findById(0);        // ダミーの0番にする
				break;
			}
		}

		//追加した分のお金をバックさせる
		int coin = msd.cost / 2;

		// エフェクト表示
		HarvestInfo hi = new HarvestInfo(0, coin, 0, 0);
		int tileX = tile.x;
		int tileY = tile.y;

		hi.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		hi.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);
		ro.game.harvestLayer.addChild(hi);

		// 売却した分の金を増やす
		UserData user = ro.userData;
		user.coin += coin;

		// A sale also pays out pending invite-campaign candy.
		finishInviteCampaign(ro);
		ro.game.isLimitedDecoMode = false;
		ro.userData.roulette_deco = -1;

		ro.game.statusWindow.statusWindowText.refresh(user);

		ro.dataHolders.saveDataManager.requestSave();

		moveToolTile = null;
		MoveTool moveTool = farm.moveTool;
		DragLayer dragLayer = farm.dragLayer;
		CloseButton moveCancelButton = farm.moveCancelButton;
		farm.decoCancelButton.isVisible = false;
		moveCancelButton.isVisible = false;
		dragLayer.isVisible = false;
		moveTool.isVisible = false;
		moveTool.setSellEnabled(true);
		isInstallation = false;
		isDrag = false;

		iconLayer.isVisible = true;
		setFullScreenMode(ro, false);
	}

	/**
	 * Returns the tile to the warehouse by adding one to its stock; no coin changes.
	 */
	public void endMoveToolWarehourse(RootObject ro, TileData tile) {
		ro.userData.addWareHouse(tile.id, 1);
		ro.dataHolders.saveDataManager.requestSave();

		moveToolTile = null;
		MoveTool moveTool = farm.moveTool;
		DragLayer dragLayer = farm.dragLayer;
		CloseButton moveCancelButton = farm.moveCancelButton;
		farm.decoCancelButton.isVisible = false;
		moveCancelButton.isVisible = false;
		dragLayer.isVisible = false;
		moveTool.isVisible = false;
		moveTool.setSellEnabled(true);
		isInstallation = false;
		isDrag = false;

		iconLayer.isVisible = true;
		setFullScreenMode(ro, false);
	}

	public void setFullScreenMode(RootObject ro, boolean isFullScreen) {
		// During the tutorial nothing changes, not even isFullScreen.
		if (ro.userData.isTutorialEnabled) return;

		this.isFullScreen = isFullScreen;

		LimitedShopIcon presentBoxIcon = this.presentBoxIcon;
		SellIcon sellIcon = this.sellIcon;
		ShopIcon shopIcon = this.shopIcon;
		QuestIcon questIcon = this.questIcon;
		CandyIcon candyIcon = this.candyIcon;
		LimitedEventIcon limitedEventIcon = this.limitedEventIcon;

		this.statusWindow.isVisible = this.isFullScreen == false;
		limitedEventIcon.isVisible = this.isFullScreen == false;
		candyIcon.isVisible = this.isFullScreen == false;
		questIcon.isVisible = this.isFullScreen == false;
		shopIcon.isVisible = this.isFullScreen == false;
		sellIcon.isVisible = this.isFullScreen == false;
		presentBoxIcon.isVisible = this.isFullScreen == false;
		// The full-screen icon stays visible and is flipped vertically when full screen is on, by
		// a negative scaleY times TEXTURE_SCALE40.
		fullscreenIcon.scaleY = (this.isFullScreen ? -1 : 1) * ro.TEXTURE_SCALE40;
	}

	/**
	 * Uses the first farm that exists, in the order viewFarm, eventViewFarm, then the main farm;
	 * setFarmScale uses the same order. If reading them throws, the scale falls back to 1 and
	 * start_x and start_y may keep their earlier values.
	 */
	public void beginFarmScale(RootObject ro) {
		try {
			if (viewFarm != null) {
				start_x = viewFarm.listener.farm_x;
				start_y = viewFarm.listener.farm_y;
				startScale = viewFarm.scale;
			} else if (eventViewFarm != null) {
				start_x = eventViewFarm.listener.farm_x;
				start_y = eventViewFarm.listener.farm_y;
				startScale = eventViewFarm.scale;
			} else {
				start_x = farm_x;
				start_y = farm_y;
				startScale = farm.scale;
			}
		} catch (Exception e) {
			// 取得できなかった場合は等倍にする
			startScale = 1.0f;
		}
	}

	/**
	 * Passes val with the start values saved by beginFarmScale, so the scale is worked out from
	 * the pinch start, not from the previous call.
	 */
	public void setFarmScale(RootObject ro, float val) {
		if (viewFarm != null) {
			FarmSizeManager.setFarmScale(ro, viewFarm, val, startScale, start_x, start_y);
		} else if (eventViewFarm != null) {
			FarmSizeManager.setFarmScale(ro, eventViewFarm, val, startScale, start_x, start_y);
		} else {
			FarmSizeManager.setFarmScale(ro, farm, val, startScale, start_x, start_y);
		}
	}

	public void scrollRange(RootObject ro) {
		// Copied into arrays so FarmSizeManager can write the clamped offset back; the values are
		// then read back into the fields.
		float[] farm_xy = {farm_x, farm_y};
		int[] farm_min = {farm_x_min, farm_y_min};
		int[] farm_max = {farm_x_max, farm_y_max};
		FarmSizeManager.scrollRange(ro, farm_xy, farm_min, farm_max, farm_scale);
		farm_x = farm_xy[0];
		farm_y = farm_xy[1];

		// The farm is drawn at the negated scroll offset, truncated to int.
		this.farm.x = (int) -farm_x;
		this.farm.y = (int) -farm_y;
		this.farm.scale = farm_scale;
	}

	private void finishInviteCampaign(RootObject ro) {
		// Pays out only when the count is positive and campaign data exists. It records the
		// campaign id and count in the user data and then resets the count; if the data is null
		// the count is kept for the next call.
		if (inviteCampaignCount > 0) {
			InviteCampaign ic = ro.dataHolders.inviteCampaignManager.getInviteCampaignData();
			if (ic != null) {
				int addCandy = ro.userData.getCampaignCandy(ic, inviteCampaignCount);
				ro.userData.candy += addCandy;
				statusWindow.statusWindowText.refresh(ro.userData);
				ro.userData.invite_campaign_id = ic.id;
				ro.userData.invite_campaign_count = inviteCampaignCount;
				Platform.debugLogF("campaign id:%d, invite:%d, addCandy:%d, sd_id:%d", ic.id, inviteCampaignCount, addCandy, ic.sd_id);
                inviteCampaignCount = 0;
			}
		}
	}

	private void syncChara(UserData user, RootObject ro, int[] udlr) {

		// Keeps each info whose character is move_chara or in living_chara, drops infos with no
		// character, and then appends new infos for whichever of those have none in the old set.
		ArrayList<AnimationCharaInfo> newInfos = new ArrayList<>();

		//userdataと一致しない場合は取り除く。
		for (AnimationCharaInfo info : this.charaInfos) {
			if (info.chara == null) continue;    //peter以外

			if ((user.move_chara != null) && (user.move_chara.id.intValue() == info.chara.id.intValue())) {
				newInfos.add(info);
				continue;
			}

			for (Chara chara : user.living_chara) {
				if (chara.id.intValue() == info.chara.id.intValue()) {
					newInfos.add(info);
					break;
				}
			}
		}

		//足りないやつを追加する。
		//移送状態のやつ
		if (user.move_chara != null) {
			if (isLivingInfo(user.move_chara.id) == false) {
				AnimationCharaInfo info = ro.animationCharaManager.createCharaInfo(ro, user.move_chara.id, udlr, user.tiles);
				newInfos.add(info);
			}
		}

		//生き走りしているキャラのやつ
		for (Chara ch : user.living_chara) {
			if (isLivingInfo(ch.id) == false) {
				AnimationCharaInfo info = ro.animationCharaManager.createCharaInfo(ro, ch.id, udlr, user.tiles);
				newInfos.add(info);
			}
		}
		this.charaInfos.clear();
		this.charaInfos.addAll(newInfos);
	}

	private void syncFlying(UserData user, RootObject ro, int[] udlr) {

		// Counts the field's flying infos per market id and then matches each id in user.flying.
		// If the saved count is at least the field count, all existing infos are kept and the
		// missing ones are created. If it is lower, the first saved-count infos are kept. Example:
		// saved 3, field 1 keeps 1 and creates 2; saved 1, field 3 keeps the first. Ids missing
		// from user.flying are dropped.
		ArrayList<AnimationCharaInfo> newFlyingInfos = new ArrayList<>();
		LinkedHashMap<Integer, Integer> flyCounts = new LinkedHashMap<>();

		//飛んでるやつをバラバラにして数える。
		for (AnimationCharaInfo info : this.flyingInfos) {
			if (info.msd == null) continue;

			Integer count = flyCounts.get(info.msd.id);
			if (count == null) count = 0;
			count++;
			flyCounts.put(info.msd.id, count);
		}

		//userdataに格納されている数と比較する。
		for (Map.Entry<Integer, Integer> e : user.flying.entrySet()) {
			int saveCount = e.getValue();
			//フィールドにあるやつ。
			Integer farmCount = flyCounts.get(e.getKey());
			if (farmCount == null) farmCount = 0;

			if (saveCount >= farmCount) {
				//飛ばす数が足りなければもう一巡しなくて良いのでそのまま追加してよい
				for (AnimationCharaInfo info : this.flyingInfos) {
					if (info.msd == null) continue;
					if (info.msd.id.intValue() == e.getKey().intValue()) {
						newFlyingInfos.add(info);
					}
				}
			}

			if (saveCount > farmCount) {
				//足りないぶんだけ生成する。
				int addCount = saveCount - farmCount;
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(e.getKey());
				for (int i = 0; i < addCount; i++) {
					AnimationCharaInfo newData = ro.animationCharaManager.createFlyingInfo(ro, msd, udlr, user.tiles);
					newFlyingInfos.add(newData);
				}
			} else if (saveCount < farmCount) {
				//足りてる中で超えた分だけ削る。
				int count = 0;
				for (AnimationCharaInfo info : this.flyingInfos) {
					if (info.msd == null) continue;
					if (info.msd.id.intValue() == e.getKey().intValue()) {
						newFlyingInfos.add(info);
						count++;
						if (count >= saveCount) break;
					}
				}
			}
		}

		this.flyingInfos.clear();
		this.flyingInfos.addAll(newFlyingInfos);
	}
}
