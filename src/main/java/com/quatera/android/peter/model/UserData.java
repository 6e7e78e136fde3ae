package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.lvup.LvUpDialog;
import com.quatera.android.peter.gameobject.dialog.scout.GetPictureBookDialog;
import com.quatera.android.peter.gameobject.dialog.sell.DailyEventLogic;
import com.quatera.android.peter.gameobject.dialog.sell.SellAreaOrder;
import com.quatera.android.peter.gameobject.dialog.sell.SellDialog;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.model.data.Basket;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.DecoSeries;
import com.quatera.android.peter.model.data.InviteCampaign;
import com.quatera.android.peter.model.data.Jewel;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.PremiumRoulette;
import com.quatera.android.peter.model.data.Quest;
import com.quatera.android.peter.model.data.QuestHolder;
import com.quatera.android.peter.model.data.XpLv;
import com.quatera.android.peter.model.data.XpLvHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The player's state and the rules that change it. SaveDataManager writes it to the save file and
 * reads it back.
 */
public class UserData {
	/** Coins and candy a new player starts with. */
	static final int START_COIN = 500;
	static final int START_CANDY = 10;
	/** Candy price of a whole picture book (BookSelectDialog.BUY_COST). */
	static final int BOOK_COST = 10;
	/** Candy price of moving a character in at once (MoveCancelDialog). */
	static final int MOVE_CANDY = 5;
	static final int BOOK_COUNT = 4;
	static final int BOOK_PAGES = 24;

	public String uuid;
	public Long createDate;
	public String name;
	public String note;
	public int icon_id;
	public int star;

	public int lv;
	public int xp;
	public int coin;
	public int candy;
	public int free_candy;
	public int harvest;
	public Basket basket;

	public int currentWeather;
	public boolean isNight;
	public Set<Integer> buyWeather;

	public boolean isTutorialEnabled;
	public boolean isSoundEnabled;
	public boolean isNotifyPlowedEnabled;
	public boolean isNotifyEventEnabled;
	public boolean isNotifyMoveEnabled;
	/** Set from the debug panel; read through isDebugMode(). */
	public boolean debugMode;
	public boolean isCropFill;
	public boolean isMiniGame2Story;

	public Long lastPurchaseTime;
	public long firstPaidTime;
	public boolean firstPaidReceive;
	public String updateBonusVer;
	public String dataMoveId;
	public String gcm_reg_id;

	public TileHolder tiles;
	public Map<Integer, UserData.BookInfo> books;
	public Set<UserData.QuestProgress> questProgressSet;
	public ArrayList<Friend> friends;
	public UserDataEvent eventData;

	public Map<Integer, Integer> flying;
	public Set<Integer> buyFlag;
	public Set<String> collaboration;
	public Set<String> favorite;
	public ArrayList<Integer> farmSize;

	public ArrayList<Chara> living_chara;
	public Chara move_chara;
	public Date move_chara_time;
	public Map<Integer, UserData.ScoutInfo> scout;

	public int roulette_deco;
	public int roulette_mode;
	public int roulette_plist_id;
	public int sale_mode;
	public int sale_plist_id;
	public int invite_campaign_id;
	public int invite_campaign_count;
	public int invite_campaign_mode;
	public int invite_campaign_plist_id;

	String inviteCode;
	/** The last title notice opened automatically. */
	String notice;
	/** Warehouse stock by MarketSd id; only positive counts are kept. */
	Map<Integer, Integer> warehouse;

	private final Random rand = new Random();

	/**
	 * Sets every game value to a new player's: level 1 with the tutorial on, the given map, the
	 * first basket, the characters owned from the start, the four empty picture books and the
	 * level 1 quests. The player's identity (uuid, invite code, creation date, registration id) is
	 * left as it is.
	 */
	void init(DataHolders dh, TileHolder map) {
		name = "";
		note = "";
		icon_id = 0;
		star = 0;
		lv = 1;
		xp = 0;
		coin = START_COIN;
		candy = START_CANDY;
		free_candy = 0;
		harvest = 0;
		basket = dh.basketHolder.findAll().isEmpty() ? null : dh.basketHolder.findAll().values().iterator().next();
		currentWeather = 0;
		isNight = false;
		buyWeather = new LinkedHashSet<>();
		isTutorialEnabled = true;
		isSoundEnabled = true;
		isNotifyPlowedEnabled = true;
		isNotifyEventEnabled = true;
		isNotifyMoveEnabled = true;
		isCropFill = false;
		isMiniGame2Story = false;
		firstPaidTime = 0;
		firstPaidReceive = false;
		updateBonusVer = null;
		dataMoveId = null;
		notice = null;
		tiles = map;
		books = new LinkedHashMap<>();
		for (int i = 1; i <= BOOK_COUNT; i++) {
			books.put(i, new BookInfo());
		}
		questProgressSet = new LinkedHashSet<>();
		friends = new ArrayList<>();
		eventData = new UserDataEvent();
		warehouse = new LinkedHashMap<>();
		flying = new LinkedHashMap<>();
		buyFlag = new LinkedHashSet<>();
		collaboration = new LinkedHashSet<>();
		favorite = new LinkedHashSet<>();
		farmSize = new ArrayList<>();
		living_chara = new ArrayList<>();
		for (Chara chara : dh.charaHolder.findAll().values()) {
			if (chara.default_flag != null && chara.default_flag == 1) {
				living_chara.add(chara);
			}
		}
		move_chara = null;
		move_chara_time = null;
		scout = new LinkedHashMap<>();
		roulette_deco = -1;
		roulette_mode = 0;
		roulette_plist_id = 0;
		sale_mode = 0;
		sale_plist_id = 0;
		invite_campaign_id = 0;
		invite_campaign_count = 0;
		invite_campaign_mode = 0;
		invite_campaign_plist_id = 0;
		addNewQuests(dh);
	}

	/**
	 * Resets the game to a new player's state (the option screen's restart); the save is requested
	 * by the caller.
	 */
	public void initData(RootObject ro) {
		init(ro.dataHolders, ro.dataHolders.saveDataManager.createDefaultMap(ro.dataHolders));
		ro.game.tutorial.progress = 0;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String code) {
		this.inviteCode = code;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * True when a purchase was made within the given number of days.
	 */
	public boolean isAdDisabled(int days) {
		return lastPurchaseTime != null
				&& System.currentTimeMillis() - lastPurchaseTime < days * 24L * 60L * 60L * 1000L;
	}

	/**
	 * "1" for a player who has bought something, else "0".
	 */
	public String getVipText() {
		return lastPurchaseTime == null ? "0" : "1";
	}

	/**
	 * True once for each new notice text, so the info page opens by itself only the first time.
	 */
	public boolean updateNotice(RootObject ro, String text) {
		if (text == null || text.equals(notice)) {
			return false;
		}
		notice = text;
		ro.dataHolders.saveDataManager.requestSave();
		return true;
	}

	// ---------------------------------------------------------------- level and quests

	public void addXp(RootObject ro, int add) {
		// xp stops at the cap row's required_xp, so a top-level player's XP bar stays full.
		XpLvHolder table = ro.dataHolders.xpLvHolder;
		xp = Math.min(xp + add, table.findByLv(table.findAll().lastKey()).required_xp);
		recalcLv(ro.dataHolders, ro.game);
	}

	/**
	 * Sets the level from xp: the highest level whose required_xp has been reached. The table's
	 * last row is the cap: it is never reached and gives the level before it the xp to the next
	 * one (the status window's XP %). Each level gained pays its jewel reward in candy, unlocks its
	 * quests and shows the level-up dialog. The farm's scroll area follows the bought land.
	 */
	public void recalcLv(DataHolders dh, GameState game) {
		int newLv = lv;
		int cap = dh.xpLvHolder.findAll().lastKey();
		for (XpLv row : dh.xpLvHolder.findAll().values()) {
			if (row.required_xp != null && xp >= row.required_xp && row.unlocking_lv > newLv && row.unlocking_lv < cap) {
				newLv = row.unlocking_lv;
			}
		}
		if (newLv > lv) {
			for (int l = lv + 1; l <= newLv; l++) {
				XpLv row = dh.xpLvHolder.findByLv(l);
				if (row != null && row.jewel != null) {
					candy += row.jewel;
				}
			}
			Platform.debugLog("level up " + lv + " -> " + newLv);
			lv = newLv;
			if (addNewQuests(dh)) {
				markNewQuest(game);
			}
			game.windowQueue.postWindow(new ModalLayer(170, new LvUpDialog(), game.lvupLayer));
			dh.saveDataManager.requestSave();
		}
		game.reCalcFarmScrollArea(dh, this);
	}

	/**
	 * Adds the quests of every level reached so far that have no progress entry yet.
	 */
	public void refreshQuest(DataHolders dh, GameState game) {
		if (addNewQuests(dh)) {
			markNewQuest(game);
		}
	}

	private boolean addNewQuests(DataHolders dh) {
		boolean isAdded = false;
		// getAllQuest reads one level past the one given, so lv - 1 gives the quests of 1..lv.
		for (Quest q : dh.questHolder.getAllQuest(dh.xpLvHolder, lv - 1)) {
			isAdded |= addQuest(q);
		}
		return isAdded;
	}

	private boolean addQuest(Quest q) {
		QuestProgress qp = new QuestProgress();
		qp.quest = q;
		return questProgressSet.add(qp);
	}

	/**
	 * Makes the quest icon blink for a new quest and its badge count it, once the farm is shown.
	 */
	private void markNewQuest(GameState game) {
		if (game.questIcon != null) {
			game.questIcon.isNew = true;
			game.questIcon.questCount.refresh();
		}
	}

	/**
	 * The quests not yet complete.
	 */
	public ArrayList<UserData.QuestProgress> getActiveQuest() {
		ArrayList<QuestProgress> result = new ArrayList<>();
		for (QuestProgress qp : questProgressSet) {
			if (!qp.isComplete) {
				result.add(qp);
			}
		}
		return result;
	}

	/**
	 * Advances a quest. On reaching required_number it completes: its coins and xp are paid, it is
	 * posted to the quest-complete queue and the quest it unlocks becomes active.
	 */
	public void progressQuest(RootObject ro, UserData.QuestProgress qp, int add) {
		if (qp.isComplete) {
			return;
		}
		qp.progress += add;
		if (qp.progress >= qp.quest.required_number) {
			qp.progress = qp.quest.required_number;
			qp.isComplete = true;
			Platform.debugLog("quest complete " + qp.quest.id);
			QuestHolder qh = ro.dataHolders.questHolder;
			if (qp.quest.unlock_quest_id != null && qp.quest.unlock_quest_id > 0) {
				Quest next = qh.findById(qp.quest.unlock_quest_id);
				if (next != null && qh.isEnabled(next) && addQuest(next)) {
					markNewQuest(ro.game);
				}
			}
			ro.game.questCompleteQueue.postQuestComplete(qp.quest);
			coin += qp.quest.coin;
			addXp(ro, qp.quest.xp);
			if (ro.game.statusWindow != null) {
				ro.game.statusWindow.statusWindowText.refresh(this);
			}
			if (ro.game.questIcon != null) {
				ro.game.questIcon.questCount.refresh();
			}
		}
		ro.dataHolders.saveDataManager.requestSave();
	}

	// ---------------------------------------------------------------- selling and books

	/**
	 * Sells an area order: the order's crops leave the harvest and are paid in coins, 30% more on
	 * the daily coin day, and in xp; then the sold panel shows. An order that is locked, or more
	 * than the harvest holds, sells nothing.
	 */
	public void sellCrop(RootObject ro, SellDialog dialog, SellAreaOrder order) {
		Area area = order.area;
		if (area == null || area.sell_flag <= 0 || lv < area.required_lv) {
			return;
		}
		boolean isDaily = area.area1_id == 6;
		int crop = isDaily ? order.daily.crop(ro) : area.required_crop;
		if (harvest < crop) {
			Platform.debugLog("not enough crop " + harvest + "/" + crop);
			return;
		}
		boolean is30up = isDaily && order.daily.eventType == DailyEventLogic.EventType.COIN;
		int addCoin = is30up ? crop * 13 / 10 : crop;
		harvest -= crop;
		coin += addCoin;
		addXp(ro, crop);
		dialog.successBg.show(area, order.index, addCoin, is30up);
		ro.dataHolders.saveDataManager.requestSave();
	}

	/**
	 * Marks page (1 to 24) of book as owned, showing the new page when isShow is set.
	 */
	public void addPictureBook(RootObject ro, int book, int page, boolean isShow) {
		BookInfo bi = books.get(book);
		if (bi == null) {
			bi = new BookInfo();
			books.put(book, bi);
		}
		bi.pages[page - 1] = true;
		if (isShow) {
			ro.game.windowQueue.postWindow(new ModalLayer(190, new GetPictureBookDialog(book, page)));
		}
		ro.dataHolders.saveDataManager.requestSave();
	}

	/**
	 * Buys every page of a book (index 0 to 3) for candy.
	 */
	public void buyBook(RootObject ro, int bookIndex) {
		BookInfo bi = books.get(bookIndex + 1);
		Arrays.fill(bi.pages, true);
		candy -= BOOK_COST;
		ro.dataHolders.saveDataManager.requestSave();
	}

	// ---------------------------------------------------------------- items

	public int getWarehourse(int id) {
		Integer count = warehouse.get(id);
		return count == null ? 0 : count;
	}

	public void addWareHouse(int id, int add) {
		int count = getWarehourse(id) + add;
		if (count > 0) {
			warehouse.put(id, count);
		} else {
			warehouse.remove(id);
		}
	}

	/**
	 * How many of an item the player owns: placed on the map, flying and in the warehouse.
	 */
	public int getItemCount(Integer id) {
		int count = getWarehourse(id);
		Integer fly = flying.get(id);
		if (fly != null) {
			count += fly;
		}
		for (TileData[] row : tiles.findAll()) {
			for (TileData td : row) {
				if (td.id == id && td.gid > 3) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * How many different items of the series the player owns.
	 */
	public int getSeriesCount(DecoSeries series) {
		int count = 0;
		for (int id : series.deco_list) {
			if (getItemCount(id) > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Pays for an item (or takes it from the warehouse), counting it as bought.
	 */
	private void pay(MarketSd msd, int cost, int jewel) {
		if (getWarehourse(msd.id) > 0) {
			addWareHouse(msd.id, -1);
		} else {
			coin -= cost;
			candy -= jewel;
		}
		buyFlag.add(msd.id);
	}

	/**
	 * Buys a land expansion; the farm's bounds grow at once.
	 */
	public void upgradeFarm(RootObject ro, MarketSd msd, int cost, int jewel) {
		pay(msd, cost, jewel);
		farmSize.add(msd.id);
		ro.game.reCalcFarmScrollArea(ro.dataHolders, this);
		ro.soundManager.playSE("upgrade.wav");
		ro.game.statusWindow.statusWindowText.refresh(this);
		ro.dataHolders.saveDataManager.requestSave();
	}

	/**
	 * Buys a flying decoration; it starts flying over the farm at once.
	 */
	public void buyFlyingDeco(RootObject ro, MarketSd msd, int cost, int jewel) {
		pay(msd, cost, jewel);
		Integer count = flying.get(msd.id);
		flying.put(msd.id, count == null ? 1 : count + 1);
		ro.game.syncCharaInfo(ro, this);
		ro.soundManager.playSE("bur_sell.wav");
		ro.game.statusWindow.statusWindowText.refresh(this);
		ro.dataHolders.saveDataManager.requestSave();
	}

	/**
	 * One spin of the premium roulette: a decoration of the series, drawn with the roulette's
	 * amounts as weights (amounts[i] for deco_list[i]; all alike when it has none), goes to the
	 * warehouse and its id is returned. With isRare set only the series' rare items are drawn.
	 */
	public int decoRouletteRun(RootObject ro, DecoSeries series, PremiumRoulette roulette, boolean isRare) {
		int[] weights = new int[series.deco_list.length];
		int total = 0;
		for (int pass = 0; pass < 2 && total == 0; pass++) {
			for (int i = 0; i < weights.length; i++) {
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(series.deco_list[i]);
				boolean isDrawn = !isRare || pass > 0 || (msd != null && msd.rare != null && msd.rare > 0);
				int amount = roulette != null && roulette.amounts != null && i < roulette.amounts.length ? roulette.amounts[i] : 0;
				weights[i] = isDrawn ? amount : 0;
				total += weights[i];
			}
		}
		int index = 0;
		if (total == 0) {
			index = rand.nextInt(weights.length);
		} else {
			int r = rand.nextInt(total);
			while (r >= weights[index]) {
				r -= weights[index];
				index++;
			}
		}
		int id = series.deco_list[index];
		addWareHouse(id, 1);
		return id;
	}

	/**
	 * Grants an in-app purchase: the candy (type 1) or coins (type 2) of the product bought, under
	 * its own id or its sale ids. Saved at once.
	 */
	public void addBuyItem(RootObject ro, String productId) {
		for (int type = 1; type <= 2; type++) {
			for (Jewel j : ro.dataHolders.jewelHolder.findByType(type)) {
				if (productId.equals(j.product_id) || productId.equals(j.spare4) || productId.equals(j.spare5)) {
					if (type == 1) {
						candy += j.virtual_currency;
					} else {
						coin += j.virtual_currency;
					}
					lastPurchaseTime = System.currentTimeMillis();
					ro.dataHolders.saveDataManager.saveImpl(this);
					ro.game.statusWindow.statusWindowText.refresh(this);
					return;
				}
			}
		}
		Platform.debugLog("unknown product " + productId);
	}

	// ---------------------------------------------------------------- invite campaign

	/**
	 * The reward step of an invite count: 1, 2, 3, then 4 for every count above.
	 */
	private int campaignReward(InviteCampaign ic, int count) {
		switch (Math.min(count, 4)) {
			case 1:
				return ic.reward1;
			case 2:
				return ic.reward2;
			case 3:
				return ic.reward3;
			case 4:
				return ic.reward4;
			default:
				return 0;
		}
	}

	/**
	 * True when the invite count has a reward not yet received from this campaign.
	 */
	public boolean isCampaignItem(InviteCampaign ic, int count) {
		return count > 0 && (invite_campaign_id != ic.id || count > invite_campaign_count);
	}

	public int getCampaignCandy(InviteCampaign ic, int count) {
		return campaignReward(ic, count);
	}

	/**
	 * The campaign's item comes once, with the fourth step's reward (4 or more friends); the other
	 * rewards are candy only.
	 */
	public boolean isCandyOnly(InviteCampaign ic, int count) {
		return ic.sd_id <= 0 || count < 4 || (invite_campaign_id == ic.id && invite_campaign_count >= 4);
	}

	// ---------------------------------------------------------------- characters

	public boolean isLiving(Chara chara) {
		return living_chara.contains(chara);
	}

	/**
	 * A character starts moving in: it walks on the farm and its house becomes a quest, to be built
	 * within the character's build_limit_hour. With isCandy the move costs candy.
	 */
	public void move(RootObject ro, Chara chara, boolean isCandy, Runnable onMove) {
		if (isCandy) {
			candy -= MOVE_CANDY;
		}
		move_chara = chara;
		move_chara_time = new Date();
		QuestHolder qh = ro.dataHolders.questHolder;
		for (Quest q : qh.findAll().values()) {
			if (q.quest_type == 3 && chara.unlock_sd_id1 != null && q.sd_id.intValue() == chara.unlock_sd_id1.intValue()
					&& qh.isEnabled(q)) {
				if (addQuest(q)) {
					markNewQuest(ro.game);
				}
				break;
			}
		}
		ro.game.syncCharaInfo(ro, this);
		ro.dataHolders.saveDataManager.requestSave();
		onMove.run();
	}

	// ---------------------------------------------------------------- nested records

	public static class BookInfo {
		public boolean[] pages = new boolean[BOOK_PAGES];
	}

	/**
	 * Progress of one quest; two entries are equal when they are for the same quest.
	 */
	public static class QuestProgress {
		public Quest quest;
		public int progress;
		public boolean isComplete;

		@Override
		public boolean equals(Object o) {
			return o instanceof QuestProgress && ((QuestProgress) o).quest.id.intValue() == quest.id.intValue();
		}

		@Override
		public int hashCode() {
			return quest.id;
		}
	}

	/**
	 * Scouting of one character: count is the attempts since the last success.
	 */
	public static class ScoutInfo {
		public final Integer chara_id;
		public int count;
		public ScoutState state = ScoutState.STATE1_1;

		public ScoutInfo(Integer charaId) {
			this.chara_id = charaId;
		}

		public enum ScoutState {
			STATE1_1, STATE1_2, STATE1_3, STATE2_4, STATE2_2, STATE2_5
		}
	}
}
