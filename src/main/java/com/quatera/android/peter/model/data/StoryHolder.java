/*
 * Lazily loads story rows from a named plist into lists keyed by lv and returns one level's rows
 * sorted by orders. The map's overridden get builds the lists during loading, answers lookups and
 * hides the levels listed in DISABLED_STORY_LV.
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

public class StoryHolder {
	private SortedMap<Integer, ArrayList<Story>> stories = new TreeMap<Integer, ArrayList<Story>>() {
		@Override
		public ArrayList<Story> get(Object key) {
			ArrayList<Story> result;

			// disabled levels always yield a fresh, unstored empty list
			for(int lv : DISABLED_STORY_LV) {
				// The list for a disabled level is never stored, so rows that load adds for level
				// 10 are dropped and findByLv(10) always comes back empty.
				if(((Integer) key) == lv) {
					result = new ArrayList<>();
					return result;
				}
			}

			result = super.get(key);
			if(result == null) {
				result = new ArrayList<>();
				put((Integer)key, result);
			}
			return result;
		}
	};

	/**
	 * Read by the map's get, which only runs after construction has set this field.
	 */
	private final int[] DISABLED_STORY_LV = { 10 };

	private ContextHolder contextHolder;
	private String name;

	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	private void load() {
		// An empty map means not loaded yet, so if every row had a disabled level the plist would
		// be read again on each call.
		if(stories.size() > 0) return;

		try{
			PlistArray root = new PlistReader(ResourceReader.getStream(contextHolder, name), name).get(0).isArray();
			for(int i = 0; i < root.size(); i++) {
				PlistDictionary row = root.get(i).isDictionary();
				Story data = new Story(row);
				stories.get(data.lv).add(data);
			}
			Platform.debugLog("Story-record count="+ root.size());
		} catch(IOException e) {
			Platform.debugLog("Story.plist read error");
			System.exit(-1);
		}
	}

	public ArrayList<Story> findByLv(int lv) {
		load();
		ArrayList<Story> result = stories.get(lv);
		// Sorts the holder's own list in place by ascending orders; callers share that list.
		Collections.sort(result, new Comparator<Story>() {
			@Override
			public int compare(Story o1, Story o2) {
				return o1.orders - o2.orders;
			}
		});
		return result;
	}
}
