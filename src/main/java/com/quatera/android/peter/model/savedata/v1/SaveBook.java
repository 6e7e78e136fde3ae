/*
 * Holds the saved form of one book's page flags, storing each page as the integer 1 or 0 under the
 * JSON keys "id" and "pages". The empty constructor is for JSON reading, and the other constructor
 * copies a user-data map entry.
 */
package com.quatera.android.peter.model.savedata.v1;

import com.quatera.android.peter.model.UserData;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class SaveBook {

    @JsonProperty("id")
    public int id;

    /**
     * The array always has 24 slots, and the copy constructor fills exactly that many.
     */
    @JsonProperty("pages")
    public int[] pages = new int[24];

    public SaveBook() {
    }

    /**
     * The source flag array must hold at least 24 entries or the loop throws an index exception.
     * Flags beyond the first 24 are dropped.
     */
    public SaveBook(Map.Entry<Integer, UserData.BookInfo> bi) {
        this.id = bi.getKey();
        boolean[] pages = bi.getValue().pages;
        for (int i = 0; i < this.pages.length; ++i) {
            this.pages[i] = pages[i] ? 1 : 0;
        }
    }
}
