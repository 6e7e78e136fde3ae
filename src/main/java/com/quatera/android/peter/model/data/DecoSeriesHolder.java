/*
 * Loads deco series rows lazily from one plist resource into a map keyed and sorted by series_id.
 * setPlist only stores the resource, and the first findById or findAll call runs load, which does
 * nothing while the map is non-empty.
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

public class DecoSeriesHolder {
	private SortedMap<Integer, DecoSeries> decoSeriesList = new TreeMap<Integer, DecoSeries>();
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
		if(decoSeriesList.size() <= 0) {
			try{
				InputStream is = ResourceReader.getStream(contextHolder, name);
				PlistArray root = new PlistReader(is, name).get(0).isArray();

				for(int i = 0; i < root.size(); i++) {
					PlistDictionary row = root.get(i).isDictionary();
					DecoSeries data = new DecoSeries(row);
					// If two rows share a series_id, only the later row is kept.
					decoSeriesList.put(data.series_id, data);
				}
				Platform.debugLog("DecoSeries-record count=" + root.size() + "件");
			} catch(IOException e) {
				// The error is only logged. The map stays empty, so the next call reads again, and
				// findById returns null until a read succeeds.
				Platform.debugLog("DecoSeries.plist read error");
			}
		}
	}
	/**
	 * デコシリーズを取得する
	 * @param id
	 * @return
	 */
	public DecoSeries findById(int id) {
		load();
		return decoSeriesList.get(id);
	}

	/**
	 * 全てのレコードを取得する
	 * @return
	 */
	public SortedMap<Integer, DecoSeries> findAll() {
		load();
		return decoSeriesList;
	}
}
