/*
 * Reads the market plist once, on the first lookup, and keeps every row in memory keyed by id.
 * setPlist records where to read from. findById, findAll and findByFlyingDeco each call load
 * before answering, so no caller has to trigger loading itself. An IOException during the read is
 * logged and ends the process.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lazily loads the market table and keys it by id, in the table's row order (the shop's order).
 * setPlist must be called first.
 */
public class MarketSdHolder {
	/**
	 * LinkedHashMap iterates in insertion order. A repeated id overwrites the value but keeps the
	 * slot of its first row.
	 */
	private Map<Integer, MarketSd> items = new LinkedHashMap<Integer, MarketSd>();
	private ContextHolder contextHolder;
	private String name;

	/**
	 * リソースのパスを設定する.
	 * 名前を渡すのみで本メソッド内では処理されない。
	 */
	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	private void load() {
		// A non-empty map is the loaded marker, so an empty table is parsed again on every call.
		if(items.size() > 0) return;

		try{
			PlistArray root = new PlistReader(ResourceReader.getStream(contextHolder, name), name).get(0).isArray();
			for(int i = 0; i < root.size(); i++) {
				MarketSd data = new MarketSd(root.get(i).isDictionary());
				items.put(data.id, data);
			}
			Platform.debugLog("MarketSd-record count=" + root.size());
		} catch(IOException e) {
			Platform.debugLog("MarketSd.plist read error");
			System.exit(-1);
		}
	}

	public MarketSd findById(int id) {
		load();
		return items.get(id);
	}

	public Map<Integer, MarketSd> findAll() {
		load();
		// This is the cache map itself, so any change a caller makes to it is seen by every later
		// lookup.
		return items;
	}

	/** The flying decorations (sd_type 5), in row order. */
	public ArrayList<MarketSd> findByFlyingDeco() {
		load();
		ArrayList<MarketSd> result = new ArrayList<MarketSd>();
		for(MarketSd msd : items.values()) {
			if(msd.sd_type == 5) {
				result.add(msd);
			}
		}
		return result;
	}
}
