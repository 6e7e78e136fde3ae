/*
 * Loads book rows lazily from four plist resources and keeps one list per resource, keyed by its
 * position 0 to 3 in the names given to setPlist. Each list is sorted by ascending id after it is
 * read, and findByBookIndex returns the list for one position.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public class BookHolder {
	/**
	 * get creates and stores an empty list for an unknown key, so load can append directly.
	 * findByBookIndex(5) therefore returns an empty list and adds key 5 to the map.
	 */
	private SortedMap<Integer, ArrayList<Book>> bookMap = new TreeMap<Integer, ArrayList<Book>>() {
		@Override
		public ArrayList<Book> get(Object key) {
			ArrayList<Book> result = super.get(key);
			if(result == null) {
				result = new ArrayList<Book>();
				put((Integer) key, result);
			}
			return result;
		}
	};
	private ContextHolder contextHolder;
	private String[] names;

	/**
	 * リソースのパスを設定する.
	 * 名前を渡すのみで本メソッド内では処理されない。
	 * @param contextHolder
	 * @param names
	 */
	public void setPlist(ContextHolder contextHolder, String... names) {
		this.contextHolder = contextHolder;
		this.names = names;
	}

	/**
	 * リソースを読み込む
	 */
	private void load() {
		if(bookMap.size() <= 0) {
			try{
				// Reads exactly four resources, so setPlist must have received at least four
				// names. After one pass the map holds four keys even if every file was empty, so
				// load never runs again.
				for(int bookIndex = 0; bookIndex < 4; bookIndex++) {
					InputStream is = ResourceReader.getStream(contextHolder, names[bookIndex]);
					PlistArray root = new PlistReader(is, names[bookIndex]).get(0).isArray();
					for(int i = 0; i < root.size(); i++) {
						PlistDictionary row = root.get(i).isDictionary();
						Book data = new Book(row);
						bookMap.get(bookIndex).add(data);
					}
					Collections.sort(bookMap.get(bookIndex), new Comparator<Book>() {
						@Override
						public int compare(Book o1, Book o2) {
							return o1.id - o2.id;
						}
					});
				}
				Platform.debugLog("Book-record count=" + bookMap.size());
			} catch(IOException e) {
				Platform.debugLog("book.plist read error");
				System.exit(-1);
			}
		}
	}

	/**
	 * レコードを取得する
	 * @param type
	 * @return
	 */
	public ArrayList<Book> findByBookIndex(int type) {
		load();
		ArrayList<Book> result = bookMap.get(type);
		return result;
	}
}
