/*
 * Holds the player's whole state as a plain record that Jackson writes to and reads from JSON.
 * Each field is stored under the short key in its @JsonProperty, so the key, not the field name,
 * is what a stored file holds; changing a key leaves older files' value for it unread. A key
 * missing from a file leaves its field at the initializer: an empty collection, version 1, or the
 * Java default of 0, false or null.
 */
package com.quatera.android.peter.model.savedata.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Root of the save file: the player's whole state with short JSON keys. The map, books, quests,
 * friends and event are kept in their own records; characters, quests and the basket are kept by
 * id. SaveDataManager copies UserData to and from this record.
 */
public class SaveData {
    /**
     * A file's own "v" replaces this default when read, so only a file without "v" reads as 1.
     */
    @JsonProperty("v")
    public int version = 1;

    @JsonProperty("uuid")
    public String uuid;
    @JsonProperty("code")
    public String inviteCode;
    @JsonProperty("name")
    public String name;
    @JsonProperty("note")
    public String note;
    /**
     * Boxed, so a file without "cd" leaves null, not 0; the primitive fields below read as 0 or
     * false when their key is missing.
     */
    @JsonProperty("cd")
    public Long createDate;

    @JsonProperty("lv")
    public int lv;
    @JsonProperty("xp")
    public int xp;
    @JsonProperty("co")
    public int coin;
    @JsonProperty("ca")
    public int candy;
    @JsonProperty("fc")
    public int free_candy;
    @JsonProperty("hv")
    public int harvest;
    @JsonProperty("bk")
    public int basket_id;

    @JsonProperty("cw")
    public int currentWeather;
    @JsonProperty("ni")
    public boolean isNight;
    @JsonProperty("bw")
    public Set<Integer> buyWeather = new LinkedHashSet<Integer>();

    @JsonProperty("tu")
    public boolean isTutorialEnabled;
    @JsonProperty("so")
    public boolean isSoundEnabled;
    @JsonProperty("np")
    public boolean isNotifyPlowedEnabled;
    @JsonProperty("ne")
    public boolean isNotifyEventEnabled;
    @JsonProperty("nm")
    public boolean isNotifyMoveEnabled;
    @JsonProperty("db")
    public boolean debugMode;
    @JsonProperty("cf")
    public boolean isCropFill;
    @JsonProperty("m2")
    public boolean isMiniGame2Story;

    /**
     * Boxed and null until set, unlike firstPaidTime just below, which reads as 0 when "fpt" is
     * absent.
     */
    @JsonProperty("lp")
    public Long lastPurchaseTime;
    @JsonProperty("fpt")
    public long firstPaidTime;
    @JsonProperty("fpr")
    public boolean firstPaidReceive;
    @JsonProperty("ub")
    public String updateBonusVer;
    @JsonProperty("dm")
    public String dataMoveId;
    @JsonProperty("gcm")
    public String gcm_reg_id;
    @JsonProperty("ntc")
    public String notice;
    @JsonProperty("ic")
    public int icon_id;
    @JsonProperty("st")
    public int star;

    /**
     * Lists start empty, so code reading a file that lacks "map" or "books" gets an empty list
     * rather than null.
     */
    @JsonProperty("map")
    public List<SaveMapChip> map = new ArrayList<SaveMapChip>();
    @JsonProperty("books")
    public List<SaveBook> books = new ArrayList<SaveBook>();
    @JsonProperty("quests")
    public List<SaveQuestProgress> quests = new ArrayList<SaveQuestProgress>();
    @JsonProperty("friends")
    public List<SaveFriend> friends = new ArrayList<SaveFriend>();
    /**
     * The only record field with no initializer, so it is null when "event" is absent.
     */
    @JsonProperty("event")
    public SaveEvent event;

    /** Warehouse stock by MarketSd id. */
    @JsonProperty("wh")
    public Map<Integer, Integer> warehouse = new LinkedHashMap<Integer, Integer>();
    /** Flying decorations out on the farm, count by MarketSd id. */
    @JsonProperty("fl")
    public Map<Integer, Integer> flying = new LinkedHashMap<Integer, Integer>();
    /**
     * A set, so adding an id twice keeps one entry; insertion order is kept while the record is
     * held in memory.
     */
    @JsonProperty("bf")
    public Set<Integer> buyFlag = new LinkedHashSet<Integer>();
    @JsonProperty("col")
    public Set<String> collaboration = new LinkedHashSet<String>();
    @JsonProperty("fav")
    public Set<String> favorite = new LinkedHashSet<String>();
    /**
     * A list, so the same id may appear more than once and each appearance is kept.
     */
    @JsonProperty("fs")
    public List<Integer> farmSize = new ArrayList<Integer>();

    @JsonProperty("lc")
    public List<Integer> living_chara = new ArrayList<Integer>();
    /** Null when no character is moving in. */
    @JsonProperty("mc")
    public Integer move_chara;
    /**
     * Boxed like move_chara, so both can be null together.
     */
    @JsonProperty("mct")
    public Long move_chara_time;
    /**
     * JSON object keys are strings; Jackson turns them back into Integer keys when reading, e.g.
     * "3" becomes 3.
     */
    @JsonProperty("sc")
    public Map<Integer, SaveScout> scout = new LinkedHashMap<Integer, SaveScout>();

    /**
     * These ints read as 0 when their keys are missing.
     */
    @JsonProperty("rd")
    public int roulette_deco;
    @JsonProperty("rm")
    public int roulette_mode;
    @JsonProperty("rp")
    public int roulette_plist_id;
    @JsonProperty("sm")
    public int sale_mode;
    @JsonProperty("sp")
    public int sale_plist_id;
    @JsonProperty("ici")
    public int invite_campaign_id;
    @JsonProperty("icc")
    public int invite_campaign_count;
    @JsonProperty("icm")
    public int invite_campaign_mode;
    @JsonProperty("icp")
    public int invite_campaign_plist_id;

    /**
     * Static, so Jackson can create it without an enclosing SaveData instance; a non-static inner
     * class could not be built when reading.
     */
    public static class SaveScout {
        @JsonProperty("c")
        public int count;
        /** ScoutState name. */
        @JsonProperty("s")
        public String state;
    }
}
