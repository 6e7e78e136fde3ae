package com.quatera.android.peter.model.social;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.http.HttpPostBase;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Chara;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Snapshot of a farm as other players see it: the placed tiles, the characters walking on it, the
 * flying decorations and the land expansions. It travels as an XML plist dict whose tile rows use
 * the save file's map chip keys (x, y, i, gi, f, ca, co, ti, tl); blocker cells are not sent.
 */
public class FarmData {
	public TileHolder tiles = new TileHolder();
	public ArrayList<Integer> rabbits = new ArrayList<Integer>();
	public ArrayList<Integer> animationdeco = new ArrayList<Integer>();
	public int farmLevelLeft;
	public int farmLevelRight;
	public int farmLevelY;
	private String name = "";
	private String comment = "";
	private int lv;

	/** An empty farm. */
	public FarmData() {
	}

	/** The player's own farm as it is now. */
	public FarmData(RootObject ro) {
		final UserData ud = ro.userData;
		tiles = ud.tiles;
		name = ud.name;
		comment = ud.note;
		lv = ud.lv;
		// Peter always walks on the farm (GameState.initCharaInfo), then the characters living
		// there or moving in.
		rabbits.add(1);
		final ArrayList<Chara> charas = new ArrayList<Chara>(ud.living_chara);
		if(ud.move_chara != null) {
			charas.add(ud.move_chara);
		}
		for(Chara chara : charas) {
			if(!rabbits.contains(chara.id)) {
				rabbits.add(chara.id);
			}
		}
		for(Map.Entry<Integer, Integer> e : ud.flying.entrySet()) {
			for(int i = 0; i < e.getValue(); i++) {
				animationdeco.add(e.getKey());
			}
		}
		// Land expansions by kind, as FarmSizeManager.calcSize counts them.
		for(Integer sdId : ud.farmSize) {
			switch(ro.dataHolders.marketSdHolder.findById(sdId).sd_type) {
			case 10:
				farmLevelLeft++;
				break;
			case 6:
				farmLevelRight++;
				break;
			case 11:
				farmLevelY++;
				break;
			}
		}
	}

	/** Another player's farm from the bytes the server sent; tile sizes come from the master data. */
	public FarmData(DataHolders dataHolders, byte[] data) throws Exception {
		final NSDictionary root = (NSDictionary) PropertyListParser.parse(data);
		farmLevelLeft = intOf(root, "farmLevelLeft");
		farmLevelRight = intOf(root, "farmLevelRight");
		farmLevelY = intOf(root, "farmLevelY");
		for(NSObject o : ((NSArray) root.objectForKey("rabbits")).getArray()) {
			rabbits.add(((NSNumber) o).intValue());
		}
		for(NSObject o : ((NSArray) root.objectForKey("animationdeco")).getArray()) {
			animationdeco.add(((NSNumber) o).intValue());
		}
		for(NSObject o : ((NSArray) root.objectForKey("tiles")).getArray()) {
			final NSDictionary row = (NSDictionary) o;
			final int x = intOf(row, "x");
			final int y = intOf(row, "y");
			final TileData td = new TileData(tiles.find(x, y));
			td.id = intOf(row, "i");
			td.gid = intOf(row, "gi");
			td.size = dataHolders.marketSdHolder.findById(td.id).size;
			td.isFlip = ((NSNumber) row.objectForKey("f")).boolValue();
			td.candy = intOf(row, "ca");
			td.coin = intOf(row, "co");
			td.time = row.objectForKey("ti") == null ? null : new Date(((NSNumber) row.objectForKey("ti")).longValue());
			td.timeLeft = intOf(row, "tl");
			tiles.putAutoBlocker(x, y, td);
		}
	}

	private static int intOf(NSDictionary dict, String key) {
		return ((NSNumber) dict.objectForKey(key)).intValue();
	}

	/** Uploads this farm as the player's (needs an invite code, which names the farm on the server). */
	public void send(RootObject ro) {
		final String code = ro.userData.getInviteCode();
		if(code == null || code.isEmpty()) {
			return;
		}
		final NSDictionary root = new NSDictionary();
		root.put("name", name == null ? "" : name);
		root.put("comment", comment == null ? "" : comment);
		root.put("lv", lv);
		root.put("farmLevelLeft", farmLevelLeft);
		root.put("farmLevelRight", farmLevelRight);
		root.put("farmLevelY", farmLevelY);
		root.put("rabbits", NSObject.fromJavaObject(rabbits));
		root.put("animationdeco", NSObject.fromJavaObject(animationdeco));
		final ArrayList<NSDictionary> rows = new ArrayList<NSDictionary>();
		for(TileData[] line : tiles.findAll()) {
			for(TileData td : line) {
				// empty ground and the blocker cells of 2x2 items are rebuilt by the reader
				if(td.gid <= 3) continue;
				final NSDictionary row = new NSDictionary();
				row.put("x", td.x);
				row.put("y", td.y);
				row.put("i", td.id);
				row.put("gi", td.gid);
				row.put("f", td.isFlip);
				row.put("ca", td.candy);
				row.put("co", td.coin);
				if(td.time != null) row.put("ti", td.time.getTime());
				row.put("tl", td.timeLeft);
				rows.add(row);
			}
		}
		root.put("tiles", new NSArray(rows.toArray(new NSObject[0])));
		final String plist = root.toXMLPropertyList();
		final HttpPostBase http = new HttpPostBase() {
			@Override
			public void onSuccess(String data) {
				Platform.debugLog("farm data send:" + data);
			}

			@Override
			public void onFailure(int status) {
				Platform.debugLog("farm data send error:" + status);
			}
		};
		http.connect(ro.contextHolder, Network.getMapUploadUrl(ro.userData), false, plist);
	}
}
