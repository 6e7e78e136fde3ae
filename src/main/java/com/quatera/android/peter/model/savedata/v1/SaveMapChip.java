/*
 * Stores one map tile as a short-keyed JSON record. The TileData constructor copies position, ids,
 * amounts, size and flip state, and turns the tile's time into epoch milliseconds.
 */
package com.quatera.android.peter.model.savedata.v1;

import com.quatera.android.peter.model.TileData;

import org.codehaus.jackson.annotate.JsonProperty;

public class SaveMapChip {
    @JsonProperty("x")
    public int x;
    @JsonProperty("y")
    public int y;
    @JsonProperty("i")
    public int id;
    @JsonProperty("gi")
    public int gid;
    @JsonProperty("ca")
    public int candy;
    @JsonProperty("co")
    public int coin;
    @JsonProperty("si")
    public int size;
    @JsonProperty("f")
    public boolean flip;
    /**
     * Null means the tile had no time set; otherwise this holds the time in milliseconds.
     */
    @JsonProperty("ti")
    public Long time;
    @JsonProperty("tl")
    public int time_left;

    public SaveMapChip() {
    }

    public SaveMapChip(TileData td) {
        this.x = td.x;
        this.y = td.y;
        this.id = td.id;
        this.gid = td.gid;
        this.candy = td.candy;
        this.coin = td.coin;
        this.size = td.size;
        this.flip = td.isFlip;
        // The null check keeps a tile without a time from failing on getTime().
        if(td.time == null) this.time = null;
        else this.time = td.time.getTime();
        this.time_left = td.timeLeft;
    }
}
