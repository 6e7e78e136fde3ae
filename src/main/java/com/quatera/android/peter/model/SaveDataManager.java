/*
 * Converts UserData to and from a Jackson-mapped SaveData and keeps it in one JSON file with a
 * single backup. load tries the main file, then the backup, then makes a new player. Every path
 * ends by recomputing the farm scroll area. Writes go through write(), which builds a temporary
 * file and swaps it in. saveImpl, getSaveFile and putSaveFile synchronize on this object, so a
 * transfer reading or replacing the raw bytes never overlaps a game save. read() starts from
 * UserData.init defaults, so fields a file lacks keep a new player's values.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.file.FileAccess;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.model.data.Basket;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Quest;
import com.quatera.android.peter.model.savedata.v1.SaveBook;
import com.quatera.android.peter.model.savedata.v1.SaveData;
import com.quatera.android.peter.model.savedata.v1.SaveEvent;
import com.quatera.android.peter.model.savedata.v1.SaveFriend;
import com.quatera.android.peter.model.savedata.v1.SaveMapChip;
import com.quatera.android.peter.model.savedata.v1.SaveQuestProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The save file: UserData as JSON (savedata.v1.SaveData) in the app's own files. Each write
 * keeps the file it replaces as a backup, and a save that cannot be read falls back to it.
 * requestSave only marks; saveRnnnableCheck, run once a frame, writes what was marked.
 */
public class SaveDataManager {
	static final String SAVE_FILE = "savedata.json";
	static final String BACKUP_FILE = "savedata.json.bak";

	private final ContextHolder contextHolder;
	private final FileAccess fileAccess;
	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Cleared at the start of saveImpl, so a request made while a write is running marks the flag
	 * again and is written on the next check.
	 */
	private boolean isSaveRequested;

	public SaveDataManager(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
		this.fileAccess = new FileAccess(contextHolder);
	}

	public UserData load(DataHolders dataHolders, GameState game) {
		// The non-strict path falls back to the backup or a new player and never throws on broken
		// data.
		return load(dataHolders, game, false);
	}

	/**
	 * Reads the save file. With no save yet a new player is made and saved. A broken file falls back
	 * to the backup, or, with isStrict, throws instead (the data transfer checks a downloaded file
	 * this way and puts the old one back itself).
	 */
	public UserData load(DataHolders dataHolders, GameState game, boolean isStrict) {
		UserData ud = null;
		if (fileAccess.exsists(SAVE_FILE)) {
			try {
				ud = read(dataHolders, fileAccess.load(SAVE_FILE));
			} catch (Exception e) {
				Platform.debugLog("save data broken: " + e);
				// Throws before the backup is tried and before anything is written, so in strict
				// mode both files stay exactly as they were.
				if (isStrict) {
					throw new IllegalStateException("broken save data", e);
				}
			}
		}
		// Also reached when the main file is simply missing, so a lone backup is still picked up.
		if (ud == null && fileAccess.exsists(BACKUP_FILE)) {
			try {
				ud = read(dataHolders, fileAccess.load(BACKUP_FILE));
				Platform.debugLog("save data restored from backup");
			} catch (Exception e) {
				Platform.debugLog("backup broken: " + e);
			}
		}
		if (ud == null) {
			ud = newUserData(dataHolders);
			// Saved at once so the next start finds a file. If the main file existed but was
			// broken, this write makes the broken file the new backup and deletes the old one.
			saveImpl(ud);
		}
		// Done on every path, including a fresh player, so the scroll bounds always match the
		// loaded farm.
		game.reCalcFarmScrollArea(dataHolders, ud);
		return ud;
	}

	public void requestSave() {
		isSaveRequested = true;
	}

	/**
	 * Meant to run every frame; it costs nothing unless requestSave was called since the last
	 * write.
	 */
	public void saveRnnnableCheck(UserData userData) {
		if (isSaveRequested) {
			saveImpl(userData);
		}
	}

	public synchronized void saveImpl(UserData userData) {
		// Cleared even if the write below fails. A failed save is only logged and is not retried
		// until something requests a save again.
		isSaveRequested = false;
		try {
			write(mapper.writeValueAsBytes(toSave(userData)));
		} catch (IOException e) {
			Platform.debugLog("save error: " + e);
		}
	}

	/**
	 * The save file's bytes, or null when there is none.
	 */
	public synchronized byte[] getSaveFile() {
		try {
			// Any IOException, including a missing file, turns into null.
			return fileAccess.load(SAVE_FILE);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Puts the given bytes in place of the save file, as they are.
	 */
	public synchronized void putSaveFile(byte[] data) {
		try {
			// The bytes are written unchecked; a later load with isStrict is what detects a broken
			// file.
			write(data);
		} catch (IOException e) {
			Platform.debugLog("save error: " + e);
		}
	}

	/**
	 * Writes to a new file first; the old save becomes the backup only when the new one is whole.
	 */
	private void write(byte[] data) throws IOException {
		File tmp = fileAccess.getFile(SAVE_FILE + ".tmp");
		// Because the new data goes to "savedata.json.tmp" first, a crash mid-write leaves the
		// real save intact.
		fileAccess.save(tmp.getName(), data, false);
		File save = fileAccess.getFile(SAVE_FILE);
		File backup = fileAccess.getFile(BACKUP_FILE);
		// The current save becomes the backup only if no backup exists or the old one could be
		// deleted; otherwise the current save is left in place rather than moved.
		if (save.isFile() && (!backup.exists() || backup.delete())) {
			save.renameTo(backup);
		}
		// A failed rename throws; the data stays in the temporary file, and the caller only logs
		// the error.
		if (!tmp.renameTo(save)) {
			throw new IOException("rename failed: " + save);
		}
	}

	UserData newUserData(DataHolders dh) {
		UserData ud = new UserData();
		// A random UUID, with the creation time set to now; init then receives the default farm.
		ud.uuid = UUID.randomUUID().toString();
		ud.createDate = System.currentTimeMillis();
		ud.init(dh, createDefaultMap(dh));
		return ud;
	}

	/**
	 * A new player's farm, built from the default map: fields empty and ready, every item built.
	 */
	TileHolder createDefaultMap(DataHolders dh) {
		TileHolder tiles = new TileHolder();
		// Each row of DefaultMap.plist gives a MarketSd id and an x, y anchor.
		DefaultMapHolder map = new DefaultMapHolder(contextHolder, DataHolders.DIR + "DefaultMap.plist");
		for (int i = 0; i < map.rootArray.size(); i++) {
			PlistDictionary row = map.rootArray.get(i).isDictionary();
			MarketSd msd = dh.marketSdHolder.findById(row.get(DefaultMapHolder.ID).asInteger());
			TileData td = new TileData(msd, 0, 0);
			// The TileData constructor sets gid 11 for sd_type 0 and 8. A field (sd_type 0)
			// therefore starts as 4, an empty field, and a house (sd_type 8) starts as 9, built,
			// instead of waiting to be built.
			if (td.gid == 11) {
				td.gid = msd.sd_type == 0 ? 4 : 9;
			}
			// Also writes the blocker cells of a 2x2 item.
			tiles.putAutoBlocker(row.get(DefaultMapHolder.X).asInteger(), row.get(DefaultMapHolder.Y).asInteger(), td);
		}
		return tiles;
	}

	private SaveData toSave(UserData ud) {
		SaveData sd = new SaveData();
		sd.uuid = ud.uuid;
		sd.inviteCode = ud.inviteCode;
		sd.name = ud.name;
		sd.note = ud.note;
		sd.createDate = ud.createDate;
		sd.lv = ud.lv;
		sd.xp = ud.xp;
		sd.coin = ud.coin;
		sd.candy = ud.candy;
		sd.free_candy = ud.free_candy;
		sd.harvest = ud.harvest;
		// The basket is saved by id; 0 when the player has none.
		sd.basket_id = ud.basket == null ? 0 : ud.basket.id;
		sd.currentWeather = ud.currentWeather;
		sd.isNight = ud.isNight;
		sd.buyWeather.addAll(ud.buyWeather);
		sd.isTutorialEnabled = ud.isTutorialEnabled;
		sd.isSoundEnabled = ud.isSoundEnabled;
		sd.isNotifyPlowedEnabled = ud.isNotifyPlowedEnabled;
		sd.isNotifyEventEnabled = ud.isNotifyEventEnabled;
		sd.isNotifyMoveEnabled = ud.isNotifyMoveEnabled;
		sd.debugMode = ud.debugMode;
		sd.isCropFill = ud.isCropFill;
		sd.isMiniGame2Story = ud.isMiniGame2Story;
		sd.lastPurchaseTime = ud.lastPurchaseTime;
		sd.firstPaidTime = ud.firstPaidTime;
		sd.firstPaidReceive = ud.firstPaidReceive;
		sd.updateBonusVer = ud.updateBonusVer;
		sd.dataMoveId = ud.dataMoveId;
		sd.gcm_reg_id = ud.gcm_reg_id;
		sd.notice = ud.notice;
		sd.icon_id = ud.icon_id;
		sd.star = ud.star;
		for (TileData[] row : ud.tiles.findAll()) {
			for (TileData td : row) {
				// Empty cells and the cells a 2x2 item blocks are rebuilt on load.
				if (td.gid > 3) {
					// For example, a 2x2 item anchored at (10,10) is saved as one chip;
					// putAutoBlocker recreates its cells (9,9), (9,10) and (10,9) on load.
					sd.map.add(new SaveMapChip(td));
				}
			}
		}
		for (Map.Entry<Integer, UserData.BookInfo> e : ud.books.entrySet()) {
			sd.books.add(new SaveBook(e));
		}
		for (UserData.QuestProgress qp : ud.questProgressSet) {
			sd.quests.add(new SaveQuestProgress(qp));
		}
		for (Friend f : ud.friends) {
			sd.friends.add(new SaveFriend(f));
		}
		sd.event = new SaveEvent();
		sd.event.update(ud.eventData);
		sd.warehouse.putAll(ud.warehouse);
		sd.flying.putAll(ud.flying);
		sd.buyFlag.addAll(ud.buyFlag);
		sd.collaboration.addAll(ud.collaboration);
		sd.favorite.addAll(ud.favorite);
		sd.farmSize.addAll(ud.farmSize);
		for (Chara c : ud.living_chara) {
			sd.living_chara.add(c.id);
		}
		// Characters are saved by id and dates as milliseconds; null stays null in both.
		sd.move_chara = ud.move_chara == null ? null : ud.move_chara.id;
		sd.move_chara_time = ud.move_chara_time == null ? null : ud.move_chara_time.getTime();
		for (Map.Entry<Integer, UserData.ScoutInfo> e : ud.scout.entrySet()) {
			SaveData.SaveScout ss = new SaveData.SaveScout();
			ss.count = e.getValue().count;
			// Stored by enum name and read back with valueOf, so renaming a ScoutState constant
			// makes older saves fail to read and fall back to the backup.
			ss.state = e.getValue().state.name();
			sd.scout.put(e.getKey(), ss);
		}
		sd.roulette_deco = ud.roulette_deco;
		sd.roulette_mode = ud.roulette_mode;
		sd.roulette_plist_id = ud.roulette_plist_id;
		sd.sale_mode = ud.sale_mode;
		sd.sale_plist_id = ud.sale_plist_id;
		sd.invite_campaign_id = ud.invite_campaign_id;
		sd.invite_campaign_count = ud.invite_campaign_count;
		sd.invite_campaign_mode = ud.invite_campaign_mode;
		sd.invite_campaign_plist_id = ud.invite_campaign_plist_id;
		return sd;
	}

	/**
	 * Builds UserData from save bytes; anything that cannot be read throws.
	 */
	private UserData read(DataHolders dh, byte[] data) throws IOException {
		// Jackson throws on malformed JSON. A null result or a missing uuid is treated the same
		// way, so load moves on to the backup.
		SaveData sd = mapper.readValue(data, SaveData.class);
		if (sd == null || sd.uuid == null) {
			throw new IOException("no save data");
		}
		UserData ud = new UserData();
		// Defaults first, so values the file lacks are a new player's.
		ud.init(dh, new TileHolder());
		ud.uuid = sd.uuid;
		ud.inviteCode = sd.inviteCode;
		ud.name = sd.name;
		ud.note = sd.note;
		ud.createDate = sd.createDate;
		ud.lv = sd.lv;
		ud.xp = sd.xp;
		ud.coin = sd.coin;
		ud.candy = sd.candy;
		ud.free_candy = sd.free_candy;
		ud.harvest = sd.harvest;
		// An unknown basket id keeps the basket init assigned.
		Basket basket = dh.basketHolder.findById(sd.basket_id);
		if (basket != null) {
			ud.basket = basket;
		}
		ud.currentWeather = sd.currentWeather;
		ud.isNight = sd.isNight;
		ud.buyWeather.addAll(sd.buyWeather);
		ud.isTutorialEnabled = sd.isTutorialEnabled;
		ud.isSoundEnabled = sd.isSoundEnabled;
		ud.isNotifyPlowedEnabled = sd.isNotifyPlowedEnabled;
		ud.isNotifyEventEnabled = sd.isNotifyEventEnabled;
		ud.isNotifyMoveEnabled = sd.isNotifyMoveEnabled;
		ud.debugMode = sd.debugMode;
		ud.isCropFill = sd.isCropFill;
		ud.isMiniGame2Story = sd.isMiniGame2Story;
		ud.lastPurchaseTime = sd.lastPurchaseTime;
		ud.firstPaidTime = sd.firstPaidTime;
		ud.firstPaidReceive = sd.firstPaidReceive;
		ud.updateBonusVer = sd.updateBonusVer;
		ud.dataMoveId = sd.dataMoveId;
		ud.gcm_reg_id = sd.gcm_reg_id;
		ud.notice = sd.notice;
		ud.icon_id = sd.icon_id;
		ud.star = sd.star;
		for (SaveMapChip chip : sd.map) {
			TileData td = new TileData(chip.x, chip.y);
			td.id = chip.id;
			td.gid = chip.gid;
			td.candy = chip.candy;
			td.coin = chip.coin;
			td.size = chip.size;
			td.isFlip = chip.flip;
			td.time = chip.time == null ? null : new Date(chip.time);
			td.timeLeft = chip.time_left;
			// putAutoBlocker re-creates the blocker cells the save skipped; the stored time, in
			// milliseconds, becomes a Date again.
			ud.tiles.putAutoBlocker(chip.x, chip.y, td);
		}
		for (SaveBook sb : sd.books) {
			UserData.BookInfo bi = new UserData.BookInfo();
			// Copies up to the shorter array length, with nonzero meaning true. Extra saved pages
			// are dropped, and missing ones keep their default.
			for (int i = 0; i < bi.pages.length && i < sb.pages.length; i++) {
				bi.pages[i] = sb.pages[i] != 0;
			}
			ud.books.put(sb.id, bi);
		}
		// Cleared so that only saved quests remain, whatever init added. Saved quest ids no longer
		// in the quest table are dropped.
		ud.questProgressSet.clear();
		for (SaveQuestProgress sq : sd.quests) {
			Quest q = dh.questHolder.findById(sq.quest_id);
			if (q != null) {
				UserData.QuestProgress qp = new UserData.QuestProgress();
				qp.quest = q;
				qp.progress = sq.progress;
				qp.isComplete = sq.complete;
				ud.questProgressSet.add(qp);
			}
		}
		for (SaveFriend f : sd.friends) {
			ud.friends.add(new Friend(f));
		}
		if (sd.event != null) {
			// A file without an event block keeps init's event data.
			ud.eventData = sd.event.load();
		}
		ud.warehouse.putAll(sd.warehouse);
		ud.flying.putAll(sd.flying);
		ud.buyFlag.addAll(sd.buyFlag);
		ud.collaboration.addAll(sd.collaboration);
		ud.favorite.addAll(sd.favorite);
		ud.farmSize.addAll(sd.farmSize);
		// Replaced with a new list; ids missing from the chara table are dropped instead of
		// failing the load.
		ud.living_chara = new ArrayList<>();
		for (Integer id : sd.living_chara) {
			Chara c = dh.charaHolder.findById(id);
			if (c != null) {
				ud.living_chara.add(c);
			}
		}
		// An unknown id gives null, so no character is moving in.
		ud.move_chara = sd.move_chara == null ? null : dh.charaHolder.findById(sd.move_chara);
		ud.move_chara_time = sd.move_chara_time == null ? null : new Date(sd.move_chara_time);
		for (Map.Entry<Integer, SaveData.SaveScout> e : sd.scout.entrySet()) {
			UserData.ScoutInfo si = new UserData.ScoutInfo(e.getKey());
			si.count = e.getValue().count;
			// An unknown or null state name throws here. That fails the whole read, and load falls
			// back to the backup.
			si.state = UserData.ScoutInfo.ScoutState.valueOf(e.getValue().state);
			ud.scout.put(e.getKey(), si);
		}
		ud.roulette_deco = sd.roulette_deco;
		ud.roulette_mode = sd.roulette_mode;
		ud.roulette_plist_id = sd.roulette_plist_id;
		ud.sale_mode = sd.sale_mode;
		ud.sale_plist_id = sd.sale_plist_id;
		ud.invite_campaign_id = sd.invite_campaign_id;
		ud.invite_campaign_count = sd.invite_campaign_count;
		ud.invite_campaign_mode = sd.invite_campaign_mode;
		ud.invite_campaign_plist_id = sd.invite_campaign_plist_id;
		return ud;
	}
}
