/*
 * Lazily loads scout story rows from a named plist and groups them into lists keyed by story_id,
 * handing back one group sorted by orders. setPlist must come first; the map's overridden get both
 * builds the groups during loading and answers lookups.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScoutStoryHolder {
	// missing keys get an empty list that is stored in the map
	private SortedMap<Integer, ArrayList<ScoutStory>> scoutList = new TreeMap<Integer, ArrayList<ScoutStory>>() {
		@Override
		public ArrayList<ScoutStory> get(Object key) {
			ArrayList<ScoutStory> result = super.get(key);
			if(result == null) {
				result = new ArrayList<>();
				// Storing the new list lets load append rows to it, and also means looking up an
				// unknown key leaves an empty entry behind.
				put((Integer)key, result);
			}
			return result;
		}
	};

	private ContextHolder contextHolder;
	private String name;

	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	private void load() {
		// An empty map means not loaded yet; any stored key, even one holding an empty list, stops
		// later reloads.
		if(scoutList.size() > 0) return;

		try{
			PlistArray root = new PlistReader(ResourceReader.getStream(contextHolder, name), name).get(0).isArray();
			for(int i = 0; i < root.size(); i++) {
				PlistDictionary row = root.get(i).isDictionary();
ScoutStory data = new ScoutStory(row);
scoutList.get(data.story_id).add(data);
			}
			System.currentTimeMillis();
			Platform.debugLog("ScoutStory-record count="+ root.size());
		} catch(IOException e) {
			Platform.debugLog("ScoutStory.plist read error");
			System.exit(-1);
		}
	}

	public ArrayList<ScoutStory> findByCharaId(int charaId) {
		load();
		// The map is keyed by story_id, so charaId is matched against that field.
		ArrayList<ScoutStory> result = scoutList.get(charaId);
		// Sorts the stored list in place by ascending orders, so the caller gets and shares the
		// holder's own list.
		Collections.sort(result, new Comparator<ScoutStory>() {
			@Override
			public int compare(ScoutStory o1, ScoutStory o2) {
				return o1.orders - o2.orders;
			}
		});
		return result;
	}
}
