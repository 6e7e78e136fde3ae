/*
 * Holds one book row read from a plist dictionary: its id plus English and Japanese descriptions.
 * BookHolder sorts these rows by id.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistDictionary;

public class Book {
	public final int id;
	public final String description_en;
	public final String description_ja;

	public Book(PlistDictionary row) {
		id = (int) row.get("id").asInteger();
		description_en = row.get("description_en").asString();
		description_ja = row.get("description_ja").asString();
	}
}
