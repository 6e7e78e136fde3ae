/*
 * Builds the world map as a wide horizontal strip of five background tiles, three fixed houses and
 * up to ten friend houses for the current page. makeHouseIcon clears all children and rebuilds
 * them; it runs on attach and again when updateFriend or updateIndex changes the list or the page.
 * Tapping a farm house hides the parent dialog and opens a ViewFarmDialog in a ModalLayer on the
 * dialog layer, and the parent is shown again when that dialog detaches. Farm houses are darkened
 * when Platform.isConnected reports no connection, while showViewFarmDialog does nothing when
 * NetworkCheck.isConnected is false.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarmDialog;
import com.quatera.android.peter.model.Friend;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.util.NetworkCheck;

import java.util.ArrayList;
import java.util.Random;

/**
 * World map
 */
public class WorldMap extends DrawObject
{
    public ArrayList<Friend>   friendList = new ArrayList<Friend>();
    public int   pageIndex = 0;
    public static final int DARK_COLOR = 0xffc0c0c0;
    float             master_scale;
    private final WorldMapDialog parent;
    Random rand = new Random();

    public WorldMap(WorldMapDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        // Maps the 640-unit design height to the real height; for example, a game height of 960
        // gives 1.5.
        master_scale = ro.game_height / 640.0f;
        makeHouseIcon(ro);

    }

    private void makeHouseIcon(RootObject ro) {
        clearChild();

        //背景
        int wk_width = 0;
        this.h = 640;
        for (int i = 0; i < 5; i++) {
            SpriteObject bg = new SpriteObject();
            bg.key = "PK_013.png";
            // The 512x512 texture is stretched to a 960x640 design tile and then scaled by
            // master_scale.
            bg.scaleX = master_scale * (960f / 512f);
            bg.scaleY = master_scale * (640f / 512f);
            bg.w = (int) (960 * master_scale);
            bg.h = ro.game_height;
            bg.x = bg.w / 2 + wk_width;
            bg.y = bg.h / 2;
            // Each tile overlaps the one before it by one pixel. At scale 1 the tile centres are
            // 480, 1439, 2398 and so on.
            wk_width += bg.w - 1;
            addChild(bg);
        }

        // The label uses the literal backslash-n separator that HouseIcon splits on, and a weather
        // of -1 means this house gets no weather sprite.
        HouseIcon returnHouse = new HouseIcon("peterHouse.png", (int) (120 * master_scale), (int) (240 * master_scale), master_scale, "common_091.png", ro.dataHolders.localizableStrings.getText("ma1text1") + "\\nLEVEL" + ro.userData.lv, -1, new Runnable() {

            @Override
            public void run() {
                parent.closeDialog();
            }
        });
        addChild(returnHouse);
        HouseIcon recommendHouse = new HouseIcon("benjaminHouse.png", (int) (360 * master_scale), (int) (370 * master_scale), master_scale, "map_006.png", ro.dataHolders.localizableStrings.getText("ma1text4"), -1, new Runnable() {

            @Override
            public void run() {
                showViewFarmDialog(ViewFarmDialog.ViewMode.FEATURED, null);
                // Quest Progress Quest Type=15
                for (UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
                    if (qp.quest.quest_type == 15) {
                        ro.userData.progressQuest(ro, qp, 1);
                    }
                }
            }
        });
        addChild(recommendHouse);
        if (!Platform.isConnected(ro.contextHolder)) {
            recommendHouse.bar.color = DARK_COLOR;
            recommendHouse.color = DARK_COLOR;
        }

        HouseIcon randomHouse = new HouseIcon("gingerPicklesShop.png", (int) (600 * master_scale), (int) (240 * master_scale), master_scale, "map_004.png", ro.dataHolders.localizableStrings.getText("ma1text5"), -1, new Runnable() {

            @Override
            public void run() {
                RootObject ro = (RootObject) getRootObject();
                showViewFarmDialog(ViewFarmDialog.ViewMode.RANDOM, null);
            }
        });
        addChild(randomHouse);
        if (!Platform.isConnected(ro.contextHolder)) {
            randomHouse.bar.color = DARK_COLOR;
            randomHouse.color = DARK_COLOR;
        }

        makeFriendHouseIcon(ro);
        
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        // Frees the background texture's memory when the map leaves the tree.
        ro.textureManager.findTexture("PK_013.png").texFile.freeMemory();
    }

    public void updateFriend(RootObject ro, ArrayList<Friend> updateList) {
        friendList.clear();
        for (Friend f : updateList) {
            // Friends whose apply is "1" are left out; a null apply is kept, because
            // "1".equals(null) is false.
            if (!"1".equals(f.apply)) {
                friendList.add(f);
            }
        }
        // A new list always starts again at page 0.
        updateIndex(ro, 0);
    }

    public void updateIndex(RootObject ro, int index) {
        this.pageIndex = index;
        //children clear
        makeHouseIcon(ro);
    }

    private String randomHouseIcon() {
        String[] houseKeys = {"peterHouse.png","benjaminHouse.png","jemimaHouse.png","gingerPicklesShop.png","tabithaShop.png"};
        // A new random house is drawn on each rebuild, so a friend's house picture can change
        // whenever the map is rebuilt.
        int index = rand.nextInt(houseKeys.length);
        return houseKeys[index];
    }


    private void showViewFarmDialog(final ViewFarmDialog.ViewMode mode, final String other_code) {
        RootObject ro = (RootObject) getRootObject();
        if (NetworkCheck.isConnected(ro) == false) {
            return;

        }
        // The anonymous subclass shows the parent dialog again when the farm view is removed,
        // which undoes the hiding below.
        ViewFarmDialog dialog = new ViewFarmDialog(mode, other_code)
        {
            @Override
            public void onDetach() {
                super.onDetach();
                parent.isVisible = true;
            }
        };
        parent.isVisible = false;
        ModalLayer layer = new ModalLayer(150, dialog);
        ro.game.dialogLayer.addChild(layer);
    }

    private void makeFriendHouseIcon(final RootObject ro) {
        // Friend houses start at slot 3, after the fixed houses in slots 0 to 2, whose x values
        // are 120, 360 and 600 (slot × 240 + 120).
        int house_x = 3;
        for (int i = 0; i < 10; i++) {
            // Pages hold ten friends each: page 1 covers list indices 10 to 19, and the loop stops
            // early at the end of the list.
            final int index = i + pageIndex * 10;
            if (index >= friendList.size()) break;
            final Friend farm = friendList.get(index);
            String iconName = randomHouseIcon();
            int weather = 0;
            try {
                // A missing or non-numeric weather stays 0, which shows as sunny, since parseInt
                // throws NumberFormatException for null as well.
                weather = Integer.parseInt(farm.weather);
            } catch (NumberFormatException e) {
            }
            Platform.debugLog("lv=" + farm.lv + "/weather=" + farm.weather);
            // y alternates by slot: odd slots sit at 370 and even slots at 240, both times
            // master_scale, so slot 3 is at x 840 and y 370 at scale 1.
            HouseIcon friendHouse = new HouseIcon(iconName, (int) (((house_x * 240) + 120) * master_scale), (int) (((house_x % 2) * 130 + 240) * master_scale), master_scale, "common_091.png", farm.farm_name + "\\nLV" + farm.lv + "(" + farm.code + ")", weather, new Runnable() {

                @Override
                public void run() {
                    showViewFarmDialog(ViewFarmDialog.ViewMode.FRIEND, farm.code);
                }
            });
            addChild(friendHouse);
            if (!Platform.isConnected(ro.contextHolder)) {
                friendHouse.bar.color = DARK_COLOR;
                friendHouse.color = DARK_COLOR;
            }
            house_x++;
        }

        // The width covers every slot used and is at least 960. For example, five friends end with
        // house_x 8, which gives 1920 at scale 1.
        this.w = (int) (house_x * 240 * master_scale);
        if (this.w < 960) this.w = 960;
        Platform.debugLog("map count=" + house_x + "/w=" + this.w);
        Platform.debugLog("map scale=" + ro.SCREEN_SCALE);
        Platform.debugLog("map scale=" + ro.DIALOG_SCALE);
    }
}
