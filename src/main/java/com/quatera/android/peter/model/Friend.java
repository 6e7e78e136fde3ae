/*
 * Holds one friend's profile as strings and dates, built either from saved data or from a plist
 * fetched from the server. loadFrinedList requests the list, parses the reply with make on the
 * game thread and hands the result to a FriendResponse. make builds each entry with the private
 * dictionary constructor.
 */
package com.quatera.android.peter.model;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.http.HttpGetBase;
import com.quatera.android.peter.model.savedata.v1.SaveFriend;

import java.util.ArrayList;
import java.util.Date;

public class Friend {
    public final String name;                   // 名前
    public final String weather;                // 天気
    public final String lv;                     // レベル
    public final String icon;                   // アイコン画像
    public final String icon_id;                // アイコンID
    public final String code;                   // フレンドコード
    public final String app_ver;                // アプリバージョン
    public String apply;                  // 申請状態
    public final String add_type;               // 追加手段
    public final String farm_name;              // 牧場名
    public final String farm_comment;           // 牧場メッセージ
    public final String action_type;            // 最近のアクション名
    public final String gender;                 // 性別
    public final Date create;     //登録日
    public final Date update;     //更新日


    /**
     * Copies the saved fields. create and update are rebuilt as new Date objects from their
     * millisecond values, and a null saved value stays null.
     */
    public Friend(SaveFriend saveFriend) {
        this.name = saveFriend.name;
        this.weather = saveFriend.weather;
        this.lv = saveFriend.lv;
        this.icon = saveFriend.icon;
        this.icon_id = saveFriend.icon_id;
        this.code = saveFriend.code;
        this.app_ver = saveFriend.app_ver;
        this.apply = saveFriend.apply;
        this.add_type = saveFriend.add_type;
        this.farm_name = saveFriend.farm_name;
        this.farm_comment = saveFriend.farm_comment;
        this.action_type = saveFriend.action_type;
        this.gender = saveFriend.gender;
        this.create = saveFriend.create==null ? null : new Date(saveFriend.create.longValue());
        this.update = saveFriend.update==null ? null : new Date(saveFriend.update.longValue());
    }

    /**
     * Every key must be present and of the cast plist type. A missing key or a different type
     * throws, which makes the whole make call fail.
     */
    private Friend(NSDictionary row) {
        this.name = ((NSString) row.objectForKey("name")).getContent();
        this.weather = ((NSString) row.objectForKey("weather")).getContent();
        this.lv = ((NSString) row.objectForKey("lv")).getContent();
        this.icon = ((NSString) row.objectForKey("icon")).getContent();
        this.icon_id = ((NSString) row.objectForKey("icon_id")).getContent();
        this.code = ((NSString) row.objectForKey("code")).getContent();
        this.app_ver = ((NSString) row.objectForKey("app_ver")).getContent();
        this.apply = ((NSString) row.objectForKey("apply")).getContent();
        this.add_type = ((NSString) row.objectForKey("add_type")).getContent();
        this.farm_name = ((NSString) row.objectForKey("farm_name")).getContent();
        this.farm_comment = ((NSString) row.objectForKey("farm_comment")).getContent();
        this.action_type = ((NSString) row.objectForKey("action_type")).getContent();
        this.gender = ((NSString) row.objectForKey("gender")).getContent();
        this.create = ((NSDate) row.objectForKey("create")).getDate();
        this.update = ((NSDate) row.objectForKey("update")).getDate();
    }

    /**
     * Parses the text as UTF-8; the root must be an array whose elements are all dictionaries. The
     * result is all-or-nothing: one bad entry is logged and rethrown, so no partial list is
     * returned. An empty array gives an empty list.
     */
    public static ArrayList<Friend> make(final String plistText) throws Exception {
        try {
            NSArray root = (NSArray) PropertyListParser.parse(plistText.getBytes("UTF-8"));
            final ArrayList<Friend> result = new ArrayList<>();
            for (final NSObject obj : root.getArray()) {
                final NSDictionary row = (NSDictionary) obj;
                result.add(new Friend(row));
            }
            return result;
        } catch (Exception ex) {
            Platform.debugLog("plist format error");
            throw ex;
        }
    }

    /**
     * Without an invite code the call returns at once, so the response is never called and the
     * wait layer is not shown. Otherwise the request time is recorded, and the wait layer stays
     * visible until either callback hides it on the game thread.
     */
    public static void loadFrinedList(final RootObject ro, final FriendResponse response) {
        if (ro.userData.getInviteCode() == null || ro.userData.getInviteCode().length() == 0) {
            return;
        }
        ro.game.friendListLoadTime = System.currentTimeMillis();
        ro.game.waitLayer.isVisible = true;
        final HttpGetBase http = new HttpGetBase() {
            @Override
            public void onSuccess(final String data) {
                Platform.debugLog("http success data='" + data + "'");
                Platform.runGameThread(ro, new Runnable() {
                    @Override
                    public void run() {
                        ro.game.waitLayer.isVisible = false;
                        ArrayList<Friend> newList;
                        try {
                            // A reply that fails to parse is reported as success with an empty
                            // list, so callers cannot tell it apart from having no friends.
                            newList = make(data);
                        } catch (Exception e) {
                            Platform.debugLog("plist data error");
                            newList = new ArrayList<>();
                        }
                        response.onSuccess(newList);
                    }
                });
            }

            @Override
            public void onFailure(final int status) {
                Platform.debugLog("http failure status=\n" + status);

                Platform.runGameThread(ro, new Runnable() {
                    @Override
                    public void run() {
                        ro.game.waitLayer.isVisible = false;
                        // The HTTP status is only logged; onFailure carries no detail.
                        response.onFailure();
                    }
                });
            }
        };
        final String url = Network.getFriendListUrl(ro.userData, ro.game);
        http.connect(ro.contextHolder, url, false);
    }

    /**
     * Both callbacks run on the game thread, after the wait layer has been hidden.
     */
    public interface FriendResponse {
        void onSuccess(ArrayList<Friend> result);

        void onFailure();
    }


}
