/*
 * Loads area rows lazily from one plist resource and groups them by area1_id in a sorted map of
 * lists. setPlist only records where to read, and the first find call triggers load. An empty map
 * is the only sign that loading has not happened yet.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class AreaHolder {
	/**
	 * This get never returns null. A missing key gets a new empty list that is also stored, so
	 * load can append with get(...).add, and findByArea1Id(99) for an absent id returns an empty
	 * list while adding key 99 to the map that findAll returns.
	 */
	private SortedMap<Integer, ArrayList<Area>> areas = new TreeMap<Integer, ArrayList<Area>>() {
		@Override
		public ArrayList<Area> get(Object key) {
			ArrayList<Area> result = super.get(key);
			if(result == null) {
				result = new ArrayList<Area>();
				put((Integer) key, result);
			}
			return result;
		}
	};
	private ContextHolder contextHolder;
	private String name;
	/**
	 * リソースのパスを設定する.
	 * 名前を渡すのみで本メソッド内では処理されない。
	 * @param contextHolder
	 * @param name
	 */
	public void setPlist(ContextHolder contextHolder, String name) {
		this.contextHolder = contextHolder;
		this.name = name;
	}

	/**
	 * リソースを読み込む
	 */
	private void load() {
		// A resource with no rows leaves the map empty, so it is read again on the next call. A
		// lookup miss then inserts a key, and that stops any further reloads.
		if(areas.size() <= 0) {
			try{
				InputStream is = ResourceReader.getStream(contextHolder, name);
				PlistArray root = new PlistReader(is, name).get(0).isArray();

				for(int i = 0; i < root.size(); i++) {
					PlistDictionary row = root.get(i).isDictionary();
					Area data = new Area(row);
					areas.get(data.area1_id).add(data);
				}
				Platform.debugLog("Area-record count=" + root.size());
			} catch(IOException e) {
				Platform.debugLog("Area.plist read error");
				// System.exit ends the process, so no caller goes on with area data after a read
				// error.
				System.exit(-1);
			}
		}
	}

	/**
	 * エリアを取得する
	 * @param id
	 * @return
	 */
	public ArrayList<Area> findByArea1Id(int id) {
		load();
		return areas.get(id);
	}

	/**
	 * 全てのレコードを取得する
	 * @return
	 */
	public SortedMap<Integer, ArrayList<Area>> findAll() {
		load();
		return areas;
	}
}
