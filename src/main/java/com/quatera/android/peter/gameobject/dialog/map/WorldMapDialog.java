/*
 * Shows the world map as a full-screen dialog. On attach it hides the farm, icon and weather
 * layers, pauses farm updates and wraps a WorldMap in a horizontal scroll area. If the user has a
 * non-empty invite code, it also adds a friend-refresh button and four menu buttons; each menu
 * button opens its dialog in a ModalLayer and hides this one until that dialog detaches. The page
 * arrows move worldMap.pageIndex, and refreshPageing relabels them from the friend count at ten
 * friends per page. onDetach restores the layers and sets isEnd, so a friend load that finishes
 * late puts back the old list and leaves the map alone.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.map.invite.InviteDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Friend;
import com.quatera.android.peter.model.GameState;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.InviteCampaign;
import com.quatera.android.peter.model.social.FarmData;
import com.quatera.android.peter.util.NetworkCheck;

import java.util.ArrayList;

/**
 * ワールドマップ
 */
public class WorldMapDialog extends DrawObject implements DialogBack {
    /**
     * Created only when the invite code is non-empty, so it stays null otherwise; run() checks for
     * that.
     */
    RefreshButton refreshButton;
    SpriteButtonObject minusButton;
    SpriteButtonObject plusButton;

    TextObject pageText = new TextObject();
    private WorldMap worldMap;
    /**
     * Time of the last accepted refresh press; run() returns the refresh button to full alpha once
     * 5000 ms have passed since it.
     */
    private long base_time;
    /**
     * Set by onDetach and read by both friend-load callbacks, so a response that arrives after
     * closing does not change the map or show an error.
     */
    private boolean isEnd = false;

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();

        final DrawObject iconLayer = ro.game.iconLayer;
        final DrawObject farmLayer = ro.game.farmLayer;
        final GameState game = ro.game;
        // The same three layers and the farm flag are restored in onDetach, so any layer hidden
        // here must also be shown there.
        ro.game.weatherLayer.isVisible = false;
        game.isFarmRunnable = false;
        farmLayer.isVisible = false;
        iconLayer.isVisible = false;

        w = 960;
        h = ro.game_height;

        // The map keeps a reference to this dialog, and the scroll area only wraps it; the map is
        // what gets updated later through updateFriend and updateIndex.
        worldMap = new WorldMap(this);
        final WorldMapScrollArea scrollArea = new WorldMapScrollArea(worldMap);
        addChild(scrollArea);

        boolean isVisibleButton = false;
        // The refresh button and the four menu buttons all depend on this flag, so a user with a
        // null or empty invite code sees only the map and the page arrows.
        if (ro.userData.getInviteCode() != null && ro.userData.getInviteCode().length() > 0) isVisibleButton = true;

        //Friend再読み込みボタン
        if (isVisibleButton) {
            refreshButton = new RefreshButton(135, new Runnable() {
                @Override
                public void run() {
                    // Alpha below 1 marks the 5-second cooldown, during which a press does
                    // nothing. Example: a press at time t sets alpha to 0.5; run() still sees 0.5
                    // at t+4999 and restores 1 at t+5000, even if the load has not returned yet.
                    if (!(refreshButton.alpha < 1f)) {
                        // The list is emptied before the request; the previous list is put back
                        // if the load fails or the dialog closes first.
                        final ArrayList<Friend> previousFriends = new ArrayList<Friend>(ro.userData.friends);
                        ro.userData.friends.clear();
                        refreshButton.alpha = 0.5f;
                        base_time = System.currentTimeMillis();
                        Friend.loadFrinedList(ro, new Friend.FriendResponse() {
                            @Override
                            public void onSuccess(ArrayList<Friend> newList) {
                                // The dialog closed while the request was running, so the fetched
                                // list is discarded and the snapshot is put back.
                                if (isEnd) {
                                    Platform.debugLog("friend refresh - cancel");
                                    ro.userData.friends = previousFriends;
                                    return;
                                }
                                ro.userData.friends = newList;
                                // The new list is saved only when it is accepted; the restore
                                // paths do not save.
                                ro.dataHolders.saveDataManager.requestSave();
                                worldMap.updateFriend(ro, ro.userData.friends);
                            }

                            @Override
                            public void onFailure() {
                                // The old list is restored before the isEnd check, so it comes
                                // back whether or not the dialog is still open.
                                ro.userData.friends = previousFriends;
                                if (isEnd) {
                                    Platform.debugLog("friend refresh - cancel");
                                    return;
                                }
                                Platform.debugLog("failure");
                                NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                                dialog.show(ro);
                            }
                        });
                    }
                }
            });
            refreshButton.x = 810;
            refreshButton.y = ro.game_height - 70;
            addChild(refreshButton);

            // The label is a child of the refresh button, so it moves with the button and sits 30
            // units below its origin.
            TextObject to = new TextObject();
            to.align = 1;
            to.color = 0xff000000;
            to.text = ro.dataHolders.localizableStrings.getText("map_text1");
            to.size = dialogF(24);
            to.x = 0;
            to.y = 30;
            refreshButton.addChild(to);
        }
        if (isVisibleButton) {
            MapMenuButton button = new MapMenuButton(ro.dataHolders.localizableStrings.getText("map_text2"), new Runnable() {
                @Override
                public void run() {
                    // Friends can change inside the friend list, so on close this override shows
                    // the map again and redraws the friend markers from the current list.
                    FriendListDialog dialog = new FriendListDialog(WorldMapDialog.this) {
                        @Override
                        public void onDetach() {
                            super.onDetach();
                            WorldMapDialog.this.isVisible = true;
                            WorldMapDialog.this.worldMap.updateFriend(ro, ro.userData.friends);
                        }
                    };
                    ModalLayer modal = new ModalLayer(150, dialog);
                    ro.game.dialogLayer.addChild(modal);
                    // This dialog hides while the modal is up; each dialog opened here shows it
                    // again through its onDetach override.
                    isVisible = false;

                }
            });
            button.x = 80;
            button.y = ro.game_height - 70;
            addChild(button);
        }
        if (isVisibleButton) {
            MapMenuButton button = new MapMenuButton(ro.dataHolders.localizableStrings.getText("map_text3"), new Runnable() {
                @Override
                public void run() {
                    FriendCheckDialog dialog = new FriendCheckDialog() {
                        @Override
                        public void onDetach() {
                            super.onDetach();
                            WorldMapDialog.this.isVisible = true;
                        }
                    };
                    ModalLayer modal = new ModalLayer(150, dialog);
                    ro.game.dialogLayer.addChild(modal);
                    isVisible = false;
                }
            });
            // The four menu buttons sit on one row, spaced dialogI(140) apart: at 80,
            // 80+dialogI(140), 80+dialogI(280) and 80+dialogI(420).
            button.x = 80 + dialogI(140);
            button.y = ro.game_height - 70;
            addChild(button);
        }
        if (isVisibleButton) {
            MapMenuButton button = new MapMenuButton(ro.dataHolders.localizableStrings.getText("map_text4"), new Runnable() {
                @Override
                public void run() {
                    // With no connection the press does nothing and this dialog stays visible.
                    if (NetworkCheck.isConnected(ro)) {
                        FriendAppendDialog dialog = new FriendAppendDialog() {
                            @Override
                            public void onDetach() {
                                super.onDetach();
                                WorldMapDialog.this.isVisible = true;
                            }
                        };
                        ModalLayer modal = new ModalLayer(150, dialog);
                        ro.game.dialogLayer.addChild(modal);
                        isVisible = false;
                    }
                }
            });
            button.x = 80 + dialogI(280);
            button.y = ro.game_height - 70;
            addChild(button);
        }
        if (isVisibleButton) {
            MapMenuButton button = new MapMenuButton(ro.dataHolders.localizableStrings.getText("map_text5"), new Runnable() {
                @Override
                public void run() {
                    if (NetworkCheck.isConnected(ro)) {
                        // Every press that has a connection advances each active quest of type 17
                        // by one, before the campaign is checked.
                        for (final UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
                            if (qp.quest.quest_type.intValue() == 17) {
                                ro.userData.progressQuest(ro, qp, 1);
                            }
                        }

                        InviteCampaign inviteCampaign = ro.dataHolders.inviteCampaignManager.getInviteCampaignData();
                        // While a campaign is open, InviteDialog is added to messageDialogLayer
                        // instead of dialogLayer; otherwise a plain message with the user's invite
                        // code is shown.
                        if (isCampaingOpen(inviteCampaign)) {
                            InviteDialog dialog = new InviteDialog(WorldMapDialog.this, inviteCampaign) {
                                @Override
                                public void onDetach() {
                                    super.onDetach();
                                    WorldMapDialog.this.isVisible = true;
                                }
                            };
                            ModalLayer modal = new ModalLayer(150, dialog);
                            ro.game.messageDialogLayer.addChild(modal);
                            isVisible = false;
                        } else {
                            String title = ro.dataHolders.localizableStrings.getText("n127title");
                            // The separator is the two characters backslash and n, not a newline
                            // character; the text is shown by MessageDialog as built.
                            String text = ro.dataHolders.localizableStrings.getText("n127content")
                                    + "\\n"
                                    + ro.dataHolders.localizableStrings.getText("invite_text6")
                                    + ((ro.userData.getInviteCode() == null) ? "" : ro.userData.getInviteCode());
                            // Closing the message with OK runs no extra action.
                            MessageDialog dialog = new MessageDialog(title, text) {
                                @Override
                                public void onOk() {
                                }
                            };
                            dialog.show(ro);
                        }
                    }
                }
            });
            button.x = 80 + dialogI(420);
            button.y = ro.game_height - 70;
            addChild(button);
        }

        {
            //ページ切り替え
            SpriteObject page = new SpriteObject();
            // The page indicator sprite at (820, 60) is the parent of pageText and both arrows, so
            // their coordinates are relative to it.
            page.key = "map_009.png";
            page.scaleX = page.scaleY = 0.5f;
            page.x = 820;
            page.y = 60;
            addChild(page);

            pageText.color = 0xff000000;
            pageText.align = 1;
            pageText.size = dialogF(24);
            pageText.text = "1/1";
            pageText.x = 0;
            pageText.y = -10;
            page.addChild(pageText);

            // The left arrow uses the same texture as the right one, flipped and placed at x -75
            // instead of 75.
            minusButton = new SpriteButtonObject() {
                {
                    key = "map_011.png";
                    x = -75;
                    y = 10;
                    isFlip = true;
                    scaleX = scaleY = 0.5f;
                }

                int[] touchArea;

                @Override
                public void onAttach() {
                    super.onAttach();
                    // The touch area is built in onAttach, so getTouchArea returns null until the
                    // button is attached.
                    touchArea = new int[]{-38, -59, 76, 119};
                }

                @Override
                public int getTouchPriority() {
                    return 135;
                }

                @Override
                public void onSelectedChanged(boolean isSelected) {
                }

                @Override
                public int[] getTouchArea() {
                    return touchArea;
                }

                @Override
                public void onClick() {
                    // refreshPageing hides this arrow on page 0, so after a redraw it cannot be
                    // pressed from the first page.
                    WorldMapDialog.this.worldMap.updateIndex(ro, WorldMapDialog.this.worldMap.pageIndex - 1);
                    refreshPageing();
                }
            };

            plusButton = new SpriteButtonObject() {
                {
                    key = "map_011.png";
                    x = 75;
                    y = 10;
                    scaleX = scaleY = 0.5f;
                }

                int[] touchArea;

                @Override
                public void onAttach() {
                    super.onAttach();
                    touchArea = new int[]{-38, -59, 76, 119};
                }

                @Override
                public int getTouchPriority() {
                    return 135;
                }

                @Override
                public void onSelectedChanged(boolean isSelected) {
                }

                @Override
                public int[] getTouchArea() {
                    return touchArea;
                }

                @Override
                public void onClick() {
                    // refreshPageing hides this arrow on the last page computed from the current
                    // friend count.
                    WorldMapDialog.this.worldMap.updateIndex(ro, WorldMapDialog.this.worldMap.pageIndex + 1);
                    refreshPageing();
                }
            };

            page.addChild(minusButton);
            page.addChild(plusButton);
        }
        // Sets the page label and arrow visibility from the friend list as it stands at attach
        // time.
        refreshPageing();
        scrollArea.setPosition(0);
        // 農場データ送信
        final FarmData farmData = new FarmData(ro);
        farmData.send(ro);

        // Draws friend markers from the stored list right away; a refresh replaces them later
        // through the callback.
        worldMap.updateFriend(ro, ro.userData.friends);

    }

    @Override
    public void run() {
        super.run();
        //リフレッシュボタンが時間経過で復活
        if (System.currentTimeMillis() - base_time >= 5000 && refreshButton != null) {
            refreshButton.alpha = 1;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set before the layers are restored, so any friend callback that runs afterwards takes
        // its cancel branch.
        isEnd = true;
        final RootObject ro = (RootObject) getRootObject();
        final DrawObject iconLayer = ro.game.iconLayer;
        final DrawObject farmLayer = ro.game.farmLayer;
        final GameState game = ro.game;
        ro.game.weatherLayer.isVisible = true;
        game.isFarmRunnable = true;
        farmLayer.isVisible = true;
        iconLayer.isVisible = true;
    }

    /**
     * Menu button that sizes itself from the common_085.png texture, shows a centred label, plays
     * a sound and then runs the given action.
     */
    private static class MapMenuButton extends SpriteButtonObject {
        private final String text;
        private final Runnable onClick;
        private int[] touchArea;

        public MapMenuButton(final String text, Runnable onClick) {
            this.text = text;
            this.onClick = onClick;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            final RootObject ro = (RootObject) getRootObject();
            key = "common_085.png";
            // The size is the texture size times 2 times TEXTURE_SCALE40, passed through dialogI,
            // and the touch area is centred on the origin.
            w = dialogI(ro.textureManager.findTexture(key).w * 2 * ro.TEXTURE_SCALE40);
            h = dialogI(ro.textureManager.findTexture(key).h * 2 * ro.TEXTURE_SCALE40);
            scaleX = scaleY = dialogF40(2);
            touchArea = new int[]{-w / 2, -h / 2, w, h};

            TextObject to = new TextObject();
            to.align = 1;
            to.color = 0xff000000;
            to.text = text;
            to.size = dialogF(22);
            to.x = 0;
            to.y = -20;
            to.width = 400;
            addChild(to);
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
        }

        @Override
        public int getTouchPriority() {
            return 135;
        }

        @Override
        public int[] getTouchArea() {
            return touchArea;
        }

        @Override
        public void onClick() {
            final RootObject ro = (RootObject) getRootObject();
            // The click sound plays before the action runs, so it plays even when the action does
            // nothing because there is no connection.
            ro.soundManager.playSE("menuClose_Open.wav");
            onClick.run();
        }
    }

    private void refreshPageing() {
        final RootObject ro = (RootObject) getRootObject();
        // Gives the zero-based index of the last page at ten friends per page. Examples: 0 friends
        // gives -1/10, which is 0 in Java, so the label reads 1/1; 10 friends gives 0; 11 friends
        // gives 1, so the label reads x/2.
        int total_page = (ro.userData.friends.size() - 1) / 10;
        if (total_page < 0) total_page = 0;

        // The left arrow shows on every page except the first, and the right arrow shows while a
        // later page exists.
        minusButton.isVisible = (worldMap.pageIndex != 0);
        plusButton.isVisible = (worldMap.pageIndex < total_page);
        pageText.text = (worldMap.pageIndex + 1) + "/" + (total_page + 1);
    }

    public void closeDialog() {
        // Expects to sit inside a container such as a ModalLayer and removes that container from
        // its own parent, not just this dialog.
        final DrawObject modal = getParentObject();
        modal.getParentObject().removeChild(modal);
    }

    @Override
    public int onBack() {
        // Back closes the dialog the same way as closeDialog and reports 1 to the caller.
        closeDialog();
        return 1;
    }


    /**
     * A campaign is open when now lies in [updated_at, updated_at + hour hours], both ends
     * included; null means closed. Example: hour 24 keeps it open until exactly 24 hours after
     * updated_at. The long literals make the millisecond product long.
     */
    private boolean isCampaingOpen(final InviteCampaign inviteCampaign) {
        if (inviteCampaign != null) {
            long fromDate = inviteCampaign.updated_at.getTime();
            long limitDate = fromDate + (inviteCampaign.hour * 60L * 60L * 1000L);
            long now = System.currentTimeMillis();
            return (limitDate >= now && fromDate <= now);
        }
        return false;
    }

}
