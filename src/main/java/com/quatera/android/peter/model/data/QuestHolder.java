/*
 * Lazily loads quest rows from a named plist into a map sorted by id and answers lookups by id, by
 * sd_id and by player level. setPlist must be called before the first lookup, because every public
 * method calls load, which reads the resource on first use. getAllQuest walks XpLvHolder's level
 * rows and passes each listed quest through isEnabled.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class QuestHolder {
	private SortedMap<Integer, Quest> quests = new TreeMap<Integer, Quest>();
	private ContextHolder contextHolder;
	private String name;
	private final static int[] DISABLED_QUESTS = { 51,52,53 };

	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	private void load() {
		// An empty map means not loaded yet, so a plist with no rows is read again on every call.
		if(quests.size() > 0) return;

		try{
			PlistArray root = new PlistReader(ResourceReader.getStream(contextHolder, name), name).get(0).isArray();
			for(int i = 0; i < root.size(); i++) {
				PlistDictionary row = root.get(i).isDictionary();
				Quest data = new Quest(row);
				// A repeated id replaces the earlier row.
				quests.put(data.id, data);
			}
			System.currentTimeMillis();
			Platform.debugLog("Quest-record count="+ root.size());
		} catch(IOException e) {
			Platform.debugLog("Quest.plist read error");
			// A read failure logs and ends the whole process instead of leaving the holder empty.
			System.exit(-1);
		}
	}

	public Quest findById(int id) {
		load();
		return quests.get(id);
	}

	public Quest findBySdId(int sdId) {
		load();
		Quest result = null;
		// Values are visited in ascending id order, so with several matches the lowest id wins;
		// null comes back when none match.
		for(Quest q: quests.values()) {
			if(q.sd_id == sdId) {
				result = q;
				break;
			}
		}
		return result;
	}

	public SortedMap<Integer, Quest> findAll() {
		load();
		// Returns the live map, not a copy, so changes made by the caller show up in later
		// lookups.
		return quests;
	}

	public Set<Quest> getAllQuest(XpLvHolder xlh, int lv) {
		load();
		LinkedHashSet<Quest> result = new LinkedHashSet<Quest>();
		// Scans one level past lv: for lv 3 it reads levels 1 to 4. The LinkedHashSet keeps
		// level-then-slot order and drops a quest listed twice.
		for(int i = 1; i <= lv + 1; i++) {
			XpLv xplv = xlh.findByLv(i);
			if(xplv != null) {
				addQuest(result, xplv.unlocking_quest1);
				addQuest(result, xplv.unlocking_quest2);
				addQuest(result, xplv.unlocking_quest3);
				addQuest(result, xplv.unlocking_quest4);
				addQuest(result, xplv.unlocking_quest5);
				addQuest(result, xplv.unlocking_quest6);
				addQuest(result, xplv.unlocking_quest7);
			}
		}
		return result;
	}

	private void addQuest(LinkedHashSet<Quest> result, Integer id) {
		// Null and non-positive ids mark an empty slot and are skipped.
		if(id != null && id > 0) {
			Quest q = findById(id);
			if(isEnabled(q)) {
				result.add(q);
			}
		}
	}

	public boolean isEnabled(Quest q) {
		boolean result = false;
		// Enabled means a non-zero sell_flag and an id outside DISABLED_QUESTS; for example id 52
		// with sell_flag 1 gives false.
		if(q.sell_flag != 0) {
			result = true;
			for(int disabledId: DISABLED_QUESTS) {
				if(q.id == disabledId) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
}
