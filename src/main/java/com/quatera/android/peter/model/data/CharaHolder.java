/*
 * Loads character rows lazily from one plist resource into a map keyed and sorted by id. setPlist
 * only stores the resource, and the first findById or findAll call triggers load. An empty map
 * marks the data as not yet loaded.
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
import java.util.SortedMap;
import java.util.TreeMap;

public class CharaHolder {
	private SortedMap<Integer, Chara> charas = new TreeMap<Integer, Chara>();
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
		if(charas.size() <= 0) {
			try{
				InputStream is = ResourceReader.getStream(contextHolder, name);
				PlistArray root = new PlistReader(is, name).get(0).isArray();

				for(int i = 0; i < root.size(); i++) {
					PlistDictionary row = root.get(i).isDictionary();
					Chara data = new Chara(row);
					// A later row with an id that is already present replaces the earlier one.
					charas.put(data.id, data);
				}
				Platform.debugLog("Chara-record count=" + root.size());
			} catch(IOException e) {
				Platform.debugLog("Chara.plist read error");
				// A read error ends the process instead of leaving lookups to return null.
				System.exit(-1);
			}
		}
	}

	/**
	 * idでキャラを取得する
	 * @param id
	 * @return
	 */
	public Chara findById(int id) {
		load();
		return charas.get(id);
	}

	/**
	 * 全てのレコードを取得する
	 * @return
	 */
	public SortedMap<Integer, Chara> findAll() {
		load();
		return charas;
	}
}
