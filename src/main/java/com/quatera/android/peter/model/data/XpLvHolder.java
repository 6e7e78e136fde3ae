/*
 * Lazily loads level rows from a named plist into a map sorted by unlocking_lv and serves them by
 * level or as a whole; setPlist must be called before the first lookup.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

public class XpLvHolder {
	private SortedMap<Integer, XpLv> xplvs = new TreeMap<Integer, XpLv>();
	private ContextHolder contextHolder;
	private String name;

	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	private void load() {
		// An empty map means not loaded yet; a read failure logs and exits the process.
		if(xplvs.size() > 0) return;

		try{
			PlistArray root = new PlistReader(ResourceReader.getStream(contextHolder, name), name).get(0).isArray();
			for(int i = 0; i < root.size(); i++) {
				PlistDictionary row = root.get(i).isDictionary();
				XpLv data = new XpLv(row);
				xplvs.put(data.unlocking_lv, data);
			}
			Platform.debugLog("XpLv-record count="+ root.size());
		} catch(IOException e) {
			Platform.debugLog("XpLv.plist read error");
			System.exit(-1);
		}
	}

	public XpLv findByLv(int lv) {
		load();
		// Returns null for a level with no row, which QuestHolder.getAllQuest checks for so it can
		// skip missing levels.
		return xplvs.get(lv);
	}

	public SortedMap<Integer, XpLv> findAll() {
		load();
		// The live map is returned, not a copy.
		return xplvs;
	}
}
