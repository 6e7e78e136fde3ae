/*
 * Loads basket rows lazily from one plist resource into a map sorted by required_lv, so findAll
 * iterates baskets in ascending level order. setPlist must run before the first find call, which
 * triggers load. findById scans the map's values, while findByLv is a direct key lookup.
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

public class BasketHolder {
	private SortedMap<Integer, Basket> basketList = new TreeMap<Integer, Basket>();
	private ContextHolder contextHolder;
	private String name;

	/**
	 * リソースのパスを設定する.
	 * 名前を渡すのみで本メソッド内では処理されない。
	 * @param ch
	 * @param name
	 */
	public void setPlist(ContextHolder ch, String name) {
		this.contextHolder = ch;
		this.name = name;
	}

	/**
	 * リソースを読み込む
	 */
	private void load() {
		if(basketList.size() <= 0) {
			try{
				InputStream is = ResourceReader.getStream(contextHolder, name);
				PlistArray root = new PlistReader(is, name).get(0).isArray();

				for(int i = 0; i < root.size(); i++) {
					PlistDictionary row = root.get(i).isDictionary();
					Basket data = new Basket(row);
					// Rows are keyed by required_lv, not id, so of two rows with the same level
					// only the later one is kept.
					basketList.put(data.required_lv, data);
				}
				Platform.debugLog("Basket-record count=" + root.size() + "件");
			} catch(IOException e) {
				// A read error is only logged. The map stays empty, so every later call tries the
				// read again, and lookups return null until a read succeeds.
				Platform.debugLog("Basket.plist read error");
			}
		}
	}
	/**
	 * カゴを取得する
	 * @param id
	 * @return
	 */
	public Basket findById(int id) {
		load();
		Basket result = null;
		for (Basket basket : findAll().values()){
			if (basket.id == id){
				result = basket;
				break;
			}
		}
		return result;
	}
	/**
	 * カゴを取得する
	 * @param lv
	 * @return
	 */
	public Basket findByLv(int lv) {
		// Matches the level exactly, so a level that falls between two baskets' levels returns
		// null.
		load();
		return basketList.get(lv);
	}

	/**
	 * 全てのレコードを取得する
	 * @return
	 */
	public SortedMap<Integer, Basket> findAll() {
		load();
		return basketList;
	}
}
