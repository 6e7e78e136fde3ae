package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.HarvestInfo;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCoinDialog;
import com.quatera.android.peter.gameobject.dialog.quest.QuestCompleteWindow;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.GameState;
import com.quatera.android.peter.model.PeterActionQueue;
import com.quatera.android.peter.model.QuestCompleteQueue;
import com.quatera.android.peter.model.RewardCalculate;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.WindowQueue;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

/**
 * The player's own farm. It stacks the ground, road/field, crop/furniture/character and flying
 * layers, puts the move tool on the screen-space move tool layer, and takes touches through
 * FarmTouchListener. Each frame it grows the crops, steps animated decorations, sends Peter to his
 * queued jobs, walks the characters, lifts an item into the move tool on a long press, shows the
 * head of the window queue when nothing else is open and the quest-complete banners, and moves the
 * tutorial on where it waits for the farm.
 *
 * Field tiles go 11 (placed) -> built by Peter 4 -> tilled 5 -> sown 6 -> 7 at half time -> ripe 8
 * -> harvested 4. Other items are 11 until built, then 9; roads are 14.
 */
public class Farm extends ScaleObject {
	/** A press held this long without scrolling lifts the item under the finger into the move tool. */
	static final long LONG_PRESS = 1000;
	/** How long Peter works at a tile once he is there. */
	static final long WORK_TIME = 1500;

	public FarmAction action = new Action();
	public MoveTool moveTool = new MoveTool();
	public DragLayer dragLayer = new DragLayer();
	public SpriteObject selectTile = new SpriteObject();
	/** Cancels a candy move-in placement (Move), whose move tool has no cancel. */
	public CloseButton moveCancelButton = new CloseButton();
	/** Cancels a black market placement, whose move tool has no cancel. */
	public CloseButton decoCancelButton = new CloseButton();

	/** Tiles in draw order, shared by the land and field layers and refilled in place. */
	final ArrayList<TileData> sortedTiles = new ArrayList<TileData>();
	FarmTouchListener listener;
	private FarmDeco deco;
	private long longPressDown;
	/** shown windows that closed while another window stood before them in the queue */
	private final HashSet<WindowQueue.WindowObject> closedWindows = new HashSet<WindowQueue.WindowObject>();

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		final GameState game = ro.game;
		TileHolder tiles = ro.userData.tiles;

		RectangleObject rect = new RectangleObject();
		rect.color = 0xfff4edcf;
		rect.w = 4096;
		rect.h = 2048;
		rect.y = -100;
		addChild(rect);
		BatchSpriteObject batch = new BatchSpriteObject();
		for (int i = 0; i < 3; i++) {
			SpriteObject sp = new SpriteObject();
			sp.x = 1920 - i * 960;
			sp.y = -64;
			sp.scaleX = sp.scaleY = scale40(1f);
			sp.key = "farm_bkg.png";
			sp.isDirectPosition = true;
			batch.drawSprites.add(sp);
		}
		addChild(batch);
		addChild(new BaseLayer());
		addChild(new LandLayer(tiles, sortedTiles, true));
		addChild(new HatakeLayer(tiles, game.charaInfos, sortedTiles, true));
		addChild(new FlyingLayer(game.flyingInfos, true));
		selectTile.key = "common_072.png";
		addChild(selectTile);
		selectTile.isVisible = false;
		deco = new FarmDeco(tiles);

		game.moveToolLayer.addChild(dragLayer);
		game.moveToolLayer.addChild(moveTool);
		dragLayer.isVisible = false;
		moveTool.isVisible = false;
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				if (game.moveToolTile != null) {
					game.endMoveTool(ro, false);
				}
			}
		};
		for (CloseButton button : new CloseButton[]{moveCancelButton, decoCancelButton}) {
			button.x = 900;
			button.y = 60;
			button.touchPriority = 50;
			button.click = cancel;
			game.moveToolLayer.addChild(button);
			button.isVisible = false;
		}

		listener = new FarmTouchListener(this);
		// Below every icon and dialog: the farm takes only the touches nothing else wants.
		ro.eventManager.addListener(this, listener, -1);

		game.reCalcFarmScrollArea(ro.dataHolders, ro.userData);
		game.scrollRange(ro);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		ro.eventManager.removeListener(this);
		// the move tool layer outlives the farm (removeGame keeps it)
		DrawObject layer = ro.game.moveToolLayer;
		layer.removeChild(dragLayer);
		layer.removeChild(moveTool);
		layer.removeChild(moveCancelButton);
		layer.removeChild(decoCancelButton);
	}

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();
		GameState game = ro.game;
		// the first run comes from addChild inside setupGame, before the icons exist
		if (listener == null || game.statusWindow == null) {
			return;
		}
		showWindows(ro);
		if (!game.isFarmRunnable) {
			return;
		}
		listener.autoScroll();
		updateTiles(ro);
		deco.run(ro);
		int[] udlr = {game.deco_u, game.deco_d, game.deco_l, game.deco_r};
		runPeterAction(ro, udlr);
		for (AnimationCharaInfo info : game.charaInfos) {
			info.run(ro, udlr, ro.userData.tiles);
		}
		for (AnimationCharaInfo info : game.flyingInfos) {
			info.run(ro, udlr, ro.userData.tiles);
		}
		checkLongPress(ro);
		runTutorial(ro);
	}

	/**
	 * The head of the window queue goes on its layer (the dialog layer when it names none) once no
	 * dialog and no move tool is open, and leaves the queue when it closes. Quest-complete banners
	 * are shown one at a time.
	 */
	private void showWindows(final RootObject ro) {
		final GameState game = ro.game;
		WindowQueue.WindowObject head = game.windowQueue.peekWindow();
		while (head != null && closedWindows.remove(head)) {
			game.windowQueue.removeWindow();
			head = game.windowQueue.peekWindow();
		}
		if (head != null && !head.isShow && game.isFarmOnly()) {
			final WindowQueue.WindowObject wo = head;
			wo.isShow = true;
			wo.window.setOnClose(new Runnable() {
				@Override
				public void run() {
					if (game.windowQueue.peekWindow() == wo) {
						game.windowQueue.removeWindow();
					} else {
						closedWindows.add(wo);
					}
				}
			});
			DrawObject layer = wo.window.getLayer();
			if (layer == null) {
				layer = game.dialogLayer;
			}
			layer.addChild((DrawObject) wo.window);
		}

		QuestCompleteQueue.QuestObject qo = game.questCompleteQueue.peek();
		if (qo != null) {
			if (!qo.isShow) {
				qo.isShow = true;
				new QuestCompleteWindow(qo.quest).show(ro);
			} else if (game.questCompleteLayer.getChildAllSnapshot().length == 0) {
				game.questCompleteQueue.remove();
			}
		}
	}

	/**
	 * Grows the sown fields by their time and refills the draw order (furthest diagonal first; a
	 * size_type 3 item one step earlier). Tiles 1-3 are the covered parts of 2x2 items.
	 */
	private void updateTiles(RootObject ro) {
		long now = System.currentTimeMillis();
		sortedTiles.clear();
		for (TileData[] row : ro.userData.tiles.findAll()) {
			for (TileData td : row) {
				if (td == null) continue;
				switch (td.gid) {
					case 0:
					case 1:
					case 2:
					case 3:
						continue;
					case 6:
					case 7:
						long grow = td.timeLeft * 1000L;
						long elapsed = now - td.time.getTime();
						td.gid = elapsed >= grow ? 8 : (elapsed * 2 >= grow ? 7 : 6);
						break;
				}
				td.sort = (td.x + td.y) * 2;
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
				if (msd != null && msd.size_type == 3) {
					td.sort--;
				}
				sortedTiles.add(td);
			}
		}
		Collections.sort(sortedTiles, new Comparator<TileData>() {
			@Override
			public int compare(TileData o1, TileData o2) {
				return o1.sort - o2.sort;
			}
		});
	}

	/**
	 * Peter walks to the tile of the first queued job, works there for WORK_TIME and then finishes
	 * it: an item placed but not yet built (gid 11) is then built. A job without walking (an item
	 * from the warehouse) is finished at once.
	 */
	private void runPeterAction(RootObject ro, int[] udlr) {
		PeterActionQueue queue = ro.game.peterActionQueue;
		PeterActionQueue.PeterAction a = queue.peekAction();
		if (a == null) {
			return;
		}
		AnimationCharaInfo peter = null;
		for (AnimationCharaInfo info : ro.game.charaInfos) {
			if (info.chara != null && info.chara.id == 1) {
				peter = info;
			}
		}
		if (peter == null || !a.isMove) {
			finishAction(ro, a);
			queue.removeAction();
			return;
		}
		if (a.state == -1) {
			peter.toTX = a.tx;
			peter.toTY = a.ty;
			if (peter.isArrived()) {
				a.state = 0;
				a.startTime = new Date();
				a.fromX = peter.x;
				a.fromY = peter.y;
				peter.setAnimationMode(ro, AnimationCharaInfo.AnimationMode.WORK, udlr, ro.userData.tiles);
			}
		} else if (System.currentTimeMillis() - a.startTime.getTime() >= WORK_TIME) {
			peter.setAnimationMode(ro, AnimationCharaInfo.AnimationMode.WALK, udlr, ro.userData.tiles);
			finishAction(ro, a);
			queue.removeAction();
		}
	}

	private void finishAction(RootObject ro, PeterActionQueue.PeterAction a) {
		TileData td = ro.userData.tiles.find(a.tx, a.ty);
		if (td != null && td.gid == 11) {
			MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
			// built: a field is then an empty field to till, anything else a finished item
			td.gid = msd != null && msd.sd_type == 0 ? 4 : 9;
			ro.dataHolders.saveDataManager.requestSave();
		}
	}

	private void checkLongPress(RootObject ro) {
		GameState game = ro.game;
		if (!game.isTouchDown || game.isScroll || game.isDrag || longPressDown == game.downTime
				|| game.moveToolTile != null || game.isSowing != null || ro.userData.isTutorialEnabled
				|| System.currentTimeMillis() - game.downTime < LONG_PRESS) {
			return;
		}
		longPressDown = game.downTime;
		int[] p = ScreenUtil.getTilePointer(ro, game.touch_x - x + 50, game.touch_y - y + 12);
		TileData td = ro.userData.tiles.find(p[0], p[1]);
		if (td == null) {
			return;
		}
		// a press on a covered part of a 2x2 item lifts the item from its anchor tile
		switch (td.gid) {
			case 1:
				p[0]++;
				p[1]++;
				break;
			case 2:
				p[0]++;
				break;
			case 3:
				p[1]++;
				break;
		}
		if (game.isShowCropInfo) {
			game.cropInfoWindow.close();
		}
		game.startMoveTool(ro, p[0], p[1]);
	}

	/**
	 * Tutorial steps that wait for the farm: after Peter has built the house (5) and the field (15),
	 * when the sown field is ripe (30) and after the harvest (33), each once the farm is idle.
	 */
	private void runTutorial(RootObject ro) {
		GameState game = ro.game;
		if (!ro.userData.isTutorialEnabled || !game.isFarmOnly() || game.windowQueue.peekWindow() != null
				|| game.peterActionQueue.peekAction() != null || game.lvupLayer.getChildAllSnapshot().length > 0
				|| game.isSowing != null || game.isShowCropInfo) {
			return;
		}
		switch (game.tutorial.progress) {
			case 5:
			case 15:
			case 33:
				game.tutorial.nextAction(ro);
				break;
			case 30:
				for (TileData td : sortedTiles) {
					if (td.gid == 8) {
						game.tutorial.nextAction(ro);
						break;
					}
				}
				break;
		}
	}

	/** Screen position of a tile, as the move tool and HarvestInfo use it. */
	static void toScreen(RootObject ro, DrawObject obj, int tileX, int tileY) {
		obj.x = (int) ((1472.0f - ro.game.farm_x + tileX * 40 - tileY * 40) * ro.game.farm_scale);
		obj.y = (int) ((-768.0f - ro.game.farm_y + tileX * 20 + tileY * 20) * ro.game.farm_scale);
	}

	/** The farm's rules for a tap on a tile and a drag of the move tool. */
	class Action implements FarmAction {

		@Override
		public void onMove(RootObject ro, int ex, int ey, int tx, int ty) {
			GameState game = ro.game;
			if (game.moveToolTile != null && (moveTool.newTileX != tx || moveTool.newTileY != ty)) {
				moveTool.refresh(tx, ty, game.moveToolTile);
				dragLayer.refresh(tx, ty, game.moveToolTile);
			}
		}

		@Override
		public void onTap(RootObject ro, int ex, int ey, int tx, int ty) {
			GameState game = ro.game;
			// the move tool is placed by dragging and closed by its own buttons
			if (game.moveToolTile != null) {
				return;
			}
			if (game.isShowCropInfo) {
				game.cropInfoWindow.close();
				return;
			}
			TileData td = ro.userData.tiles.find(tx, ty);
			if (game.isSowing != null) {
				if (td != null && td.gid == 5) {
					sow(ro, td, game.isSowing);
				} else {
					game.endSowingTool(ro);
				}
				return;
			}
			if (td == null || td.gid == 0) {
				return;
			}
			MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
			if (msd == null) {
				return;
			}
			switch (td.gid) {
				case 4:
				case 12:
					till(ro, td);
					break;
				case 5:
					// an empty field opens the shop on its crops (the shop icon's own tutorial rules)
					game.shopIcon.open(true);
					break;
				case 8:
					harvest(ro, td);
					break;
				default:
					boolean isMiniGame = msd.effect_code >= 30 && msd.effect_code <= 32;
					if (!isMiniGame && td.gid == 9 && msd.generate_frequency > 0
							&& System.currentTimeMillis() - td.time.getTime() >= td.timeLeft * 1000L) {
						collect(ro, td, msd);
					} else {
						game.cropInfoWindow.show(td, tx, ty);
					}
			}
		}

		private void till(RootObject ro, TileData td) {
			td.gid = 5;
			td.id = 0;
			td.time = new Date();
			td.timeLeft = 0;
			ro.game.peterActionQueue.postAction(ro, new PeterActionQueue.PeterAction(td.x, td.y, true));
			ro.dataHolders.saveDataManager.requestSave();
		}

		/** Sowing costs the seed's price; sowing goes on until a tap off a tilled field. */
		private void sow(RootObject ro, TileData td, MarketSd seed) {
			final UserData user = ro.userData;
			if (user.coin < seed.cost) {
				ShortCoinDialog dialog = new ShortCoinDialog(ro) {
					@Override
					public void onJewelDialogDetach() {
					}
				};
				dialog.show(ro);
				return;
			}
			user.coin -= seed.cost;
			td.id = seed.id;
			td.gid = 6;
			td.time = new Date();
			td.timeLeft = seed.seconds;
			showInfo(ro, td, new HarvestInfo(0, -seed.cost, 0, 0));
			ro.dataHolders.saveDataManager.requestSave();
			if (user.isTutorialEnabled) {
				ro.game.endSowingTool(ro);
				if (ro.game.tutorial.progress == 24) {
					ro.game.tutorial.nextAction(ro);
				}
			}
		}

		/**
		 * Crop and xp from the crop itself, raised by the percentages of whole-farm decorations and
		 * of effect-12 decorations around the field. A full basket refuses the harvest; a basket
		 * with some room takes what fits.
		 */
		private void harvest(RootObject ro, TileData td) {
			UserData user = ro.userData;
			if (user.harvest >= user.basket.crop_limit) {
				MessageDialog dialog = new MessageDialog(ro.dataHolders.localizableStrings.getText("n5title"),
						ro.dataHolders.localizableStrings.getText("n5content")) {
					@Override
					public void onOk() {
					}
				};
				dialog.show(ro);
				return;
			}
			RewardCalculate.Reward base = RewardCalculate.cropBase(ro, td.x, td.y);
			RewardCalculate.Reward all = RewardCalculate.cropAll(ro);
			RewardCalculate.Reward area = RewardCalculate.cropFieldArea(ro, td.x, td.y);
			int crop = base.crop * (100 + all.crop + area.crop) / 100;
			int xp = base.xp * (100 + all.xp + area.xp) / 100;
			crop = Math.min(crop, user.basket.crop_limit - user.harvest);
			user.harvest += crop;
			td.gid = 4;
			td.id = 0;
			td.time = new Date();
			td.timeLeft = 0;
			ro.soundManager.playSE("get.wav");
			user.addXp(ro, xp);
			showInfo(ro, td, new HarvestInfo(xp, 0, crop, 0));
			ro.dataHolders.saveDataManager.requestSave();
			if (user.isTutorialEnabled && ro.game.tutorial.progress == 32) {
				ro.game.tutorial.nextAction(ro);
			}
		}

		/** Coins and xp of a producing decoration, plus its neighbours' bonus; its timer restarts. */
		private void collect(RootObject ro, TileData td, MarketSd msd) {
			RewardCalculate.Reward base = RewardCalculate.decoBase(ro, td.x, td.y);
			RewardCalculate.Reward all = RewardCalculate.decoAll(ro);
			RewardCalculate.Reward area = RewardCalculate.decoFieldArea(ro, td.x, td.y);
			int coin = base.coin + all.coin + area.coin;
			int xp = base.xp + all.xp + area.xp;
			ro.userData.coin += coin;
			td.time = new Date();
			td.timeLeft = msd.generate_frequency;
			ro.soundManager.playSE("get.wav");
			ro.userData.addXp(ro, xp);
			showInfo(ro, td, new HarvestInfo(xp, coin, 0, 0));
			ro.dataHolders.saveDataManager.requestSave();
		}

		private void showInfo(RootObject ro, TileData td, HarvestInfo hi) {
			toScreen(ro, hi, td.x, td.y);
			ro.game.harvestLayer.addChild(hi);
			ro.game.statusWindow.statusWindowText.refresh(ro.userData);
		}
	}
}
