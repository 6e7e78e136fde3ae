/*
 * Converts a Friend into a flat JSON-serialisable record. Every profile field is kept as a string,
 * and the create and update timestamps become epoch-millisecond numbers. The no-argument
 * constructor serves JSON reading, and the Friend constructor serves saving.
 */
package com.quatera.android.peter.model.savedata.v1;

import com.quatera.android.peter.model.Friend;

import org.codehaus.jackson.annotate.JsonProperty;

public class SaveFriend {
    @JsonProperty("name")
    public String name;
    @JsonProperty("weather")
    public String weather;
    @JsonProperty("lv")
    public String lv;
    @JsonProperty("icon")
    public String icon;
    @JsonProperty("icon_id")
    public String icon_id;
    @JsonProperty("code")
    public String code;
    @JsonProperty("app_ver")
    public String app_ver;
    @JsonProperty("apply")
    public String apply;
    @JsonProperty("add_type")
    public String add_type;
    @JsonProperty("farm_name")
    public String farm_name;
    @JsonProperty("farm_comment")
    public String farm_comment;
    @JsonProperty("action_type")
    public String action_type;
    @JsonProperty("gender")
    public String gender;
    /**
     * Boxed Long rather than long, so a missing timestamp is stored as null instead of being
     * turned into zero.
     */
    @JsonProperty("create")
    public Long create;
    @JsonProperty("update")
    public Long update;

    public SaveFriend() {
    }

    /**
     * Copies the string fields by reference as they are, with no checks for null or format; only
     * the two timestamps are converted.
     */
    public SaveFriend(Friend friend) {
        this.name = friend.name;
        this.weather = friend.weather;
        this.lv = friend.lv;
        this.icon = friend.icon;
        this.icon_id = friend.icon_id;
        this.code = friend.code;
        this.app_ver = friend.app_ver;
        this.apply = friend.apply;
        this.add_type = friend.add_type;
        this.farm_name = friend.farm_name;
        this.farm_comment = friend.farm_comment;
        this.action_type = friend.action_type;
        this.gender = friend.gender;
        // A null source date stays null, and any other date is stored as its getTime() millisecond
        // value.
        if(friend.create == null) this.create = null;
        else this.create = friend.create.getTime();
        if(friend.update == null) this.update = null;
        else this.update = friend.update.getTime();
    }

}
