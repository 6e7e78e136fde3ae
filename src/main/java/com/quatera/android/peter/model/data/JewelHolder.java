/*
 * Reads the purchase-pack plist once, on the first findById or findByType, and serves later
 * lookups from memory. setPlist only stores the context and resource name. load walks the root
 * array, builds a Jewel from each dictionary and keys it by id. A read error is logged and the
 * process exits.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Lazily loads the purchase packs and keys them by id. setPlist must be called first.
 */
public class JewelHolder {
	/**
	 * The TreeMap keeps ids ascending, which is what gives findByType its id order. A row whose id
	 * repeats replaces the earlier one.
	 */
	private SortedMap<Integer, Jewel> jewels = new TreeMap<Integer, Jewel>();
	private ContextHolder contextHolder;
	private String name;

	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	private void load() {
		// The only guard is a non-empty map, so a table with no rows is read again on every
		// lookup.
		if(jewels.size() > 0) return;

		try{
			PlistArray root = new PlistReader(ResourceReader.getStream(contextHolder, name), name).get(0).isArray();
			for(int i = 0; i < root.size(); i++) {
				Jewel data = new Jewel(root.get(i).isDictionary());
				jewels.put(data.id, data);
			}
			Platform.debugLog("Jewel-record count=" + root.size());
		} catch(IOException e) {
			Platform.debugLog("Jewel.plist read error");
			System.exit(-1);
		}
	}

	public Jewel findById(int id) {
		load();
		return jewels.get(id);
	}

	/** The packs of one jewel_type, in id order. */
	public ArrayList<Jewel> findByType(int type) {
		load();
		ArrayList<Jewel> result = new ArrayList<Jewel>();
		for(Jewel j : jewels.values()) {
			if(j.jewel_type == type) {
				result.add(j);
			}
		}
		return result;
	}
}
