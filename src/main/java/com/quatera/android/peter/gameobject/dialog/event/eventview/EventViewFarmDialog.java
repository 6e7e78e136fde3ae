/*
 * Shows the farms of event ranking entries one at a time inside a modal dialog, with the entry's
 * name, rank and points in a window over the farm view. onAttach builds the farm view, the text
 * window, a close button and a next button, picks the entry whose code matches defaultFriendCode,
 * and calls loadMapData. loadMapData fills the texts on the game thread and downloads that entry's
 * map bytes. The download result becomes a FarmData, or an empty one with a message when the data
 * is short or fails to parse, and is passed to farm.updateMap. A failed download closes the dialog
 * and shows a network error. The next button dims on each click and run brings it back 5000 ms
 * later, so clicks in between are ignored, and isEnd makes late download callbacks only hide the
 * wait layer.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.gameobject.LeafIcon;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRank;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.social.FarmData;

import java.io.UnsupportedEncodingException;

public class EventViewFarmDialog extends DrawObject implements DialogBack {
    public static enum ViewMode {
        FEATURED, RANDOM, FRIEND
    }

    private SpriteObject window = new SpriteObject();
    public EventViewFarm farm;
    private SpriteButtonObject nextButton;
    /**
     * Time in ms of the last next-button click; run compares it with the current time to restore
     * the button.
     */
    private long base_time;

    /**
     * Set in onDetach; both download callbacks check it so a response arriving after the dialog is
     * gone only hides the wait layer.
     */
    boolean isEnd = false;
    /** マップデータ */
    public FarmData farmData = new FarmData();

    private final int priority;
    private final EventRank[] eventRanks;

    /**
     * Index into eventRanks of the farm on screen; the next button wraps it back to 0 after the
     * last entry.
     */
    private int farmIndex = 0;

    TextObject pointTextObject = new TextObject();
    TextObject nameTextObject = new TextObject();
    TextObject rankTextObject = new TextObject();

    private String defaultFriendCode;

    public EventViewFarmDialog(int priority, EventRank[] eventRanks, String defaultFriendCode) {
        this.priority = priority;
        this.eventRanks = eventRanks;
        this.defaultFriendCode = defaultFriendCode;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Kept final so the anonymous buttons and the download callbacks can use the same root.
        final RootObject ro = (RootObject) getRootObject();
        // Assigned to the farm field that the download callback later fills through updateMap.
        addChild(farm = new EventViewFarm(priority));

        window.key = "common_027.png";
        window.x = 0;
        window.y = 0;
        window.scaleX = scale40(2);
        window.scaleY = scale40(2);
        window.isDirectPosition = true;
        window.alpha = 0.9f;
        addChild(window);

        // pos
        {
            SpriteObject icon = new SpriteObject();
            icon.x = 85;
            icon.y = 55;
            icon.key = "common_091.png";
            icon.scaleX = icon.scaleY = scale40(1.0f);
            window.addChild(icon);

            nameTextObject.text = "";
            nameTextObject.size = 16;
            nameTextObject.color = 0xFF000000;
            nameTextObject.x = 120;
            nameTextObject.y = 35;
            window.addChild(nameTextObject);

            rankTextObject.text = "";
            rankTextObject.size = 16;
            rankTextObject.color = 0xFF000000;
            rankTextObject.x = 120;
            rankTextObject.y = 60;
            window.addChild(rankTextObject);

            pointTextObject.text = "";
            pointTextObject.size = 16;
            pointTextObject.color = 0xFF000000;
            pointTextObject.width = 250;
            pointTextObject.x = 65;
            pointTextObject.y = 90;
            window.addChild(pointTextObject);
        }

        // close
        LeafIcon closeButton = new LeafIcon(false) {

            @Override
            public void onAttach() {
                super.onAttach();
                this.x = 50;
                this.y = ro.game_height - 50;
                this.isFlip = true;
                SpriteObject sp = new SpriteObject();
                sp.key = "common_015.png";
                sp.x = 0;
                sp.y = 0;
                sp.scaleX = scale40(2);
                sp.scaleY = scale40(2);
                this.addChild(sp);
            }

            @Override
            public int getTouchPriority() {
                // Touch priority is two above the dialog priority, the same value the next button
                // uses.
                return priority + 2;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public void onClick() {
                closeDialog();
            }
        };
        addChild(closeButton);

        nextButton = new SpriteButtonObject() {
            int[] touchArea;

            @Override
            public int[] getTouchArea() {
                return touchArea;
            }

            @Override
            public void onAttach() {
                super.onAttach();
                this.x = 910;
                this.y = ro.game_height - 50;
                key = "map_008.png";
                // Scales the sprite so it is drawn 96 pixels high whatever the texture size; a
                // texture height of 192 gives a scale of 0.5.
                scaleX = scaleY = 96f / (ro.textureManager.findTexture(key).sp_h);
                this.w = 128;
                this.h = 128;
                // Touch rectangle centred on the button position: offset -64,-64, size 128 by 128.
                touchArea = new int[] { -w / 2, -h / 2, w, h };
            }

            @Override
            public int getTouchPriority() {
                return priority + 2;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public void onClick() {
                // Alpha below 1 means the last click was under 5000 ms ago, so this click is
                // ignored.
                if (nextButton.alpha < 1.0f) return;
                nextButton.alpha = 0.5f;
                base_time = System.currentTimeMillis();

                // Wraps around: with 3 entries the index goes 2, then 3, which is reset to 0.
                farmIndex++;
                if (farmIndex >= eventRanks.length) {
                    farmIndex = 0;
                }
                ro.game.waitLayer.isVisible = true;
                loadMapData();
            }
        };
        addChild(this.nextButton);

        // The wait layer stays shown until a download callback or the empty-list close hides it.
        ro.game.waitLayer.isVisible = true;

        // defaultFriendCodeから開始Index検索
        farmIndex = 0;
        // Case-insensitive match on the entry code; if nothing matches, the first entry is shown.
        // With an empty array the loop does nothing and loadMapData closes the dialog.
        for (int i = 0; i < eventRanks.length; i++) {
            EventRank eventRank = eventRanks[i];
            if (eventRank.code.equalsIgnoreCase(defaultFriendCode)) {
                farmIndex = i;
                break;
            }
        }

        loadMapData();
    }

    @Override
    public void run() {
        super.run();
        long now = System.currentTimeMillis();
        // 5000 ms after the last next click the button becomes clickable again.
        if (now - base_time >= 5000) {
            nextButton.alpha = 1.0f;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.isEnd = true;
    }

    private void closeDialog() {
        // Assumes the dialog's parent is a ModalLayer and removes that whole modal from its own
        // parent, taking the dialog with it.
        ModalLayer modal = (ModalLayer) getParentObject();
        modal.getParentObject().removeChild(modal);
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }

    private void loadMapData() {
        final RootObject ro = (RootObject) getRootObject();
        // Reached only when eventRanks is empty, since the next button wraps the index and the
        // start search keeps it in range.
        if (eventRanks.length <= farmIndex) {
            ro.game.waitLayer.isVisible = false;
            closeDialog();
        } else {
            final EventRank info = eventRanks[farmIndex];
            // The texts are set and the request is started on the game thread.
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    int rank = 0;
                    int point = 0;
                    // An unparsable value leaves its number at 0; if rank fails, point is not
                    // parsed either and also stays 0.
                    try {
                        rank = Integer.parseInt(info.rank);
                        point = Integer.parseInt(info.point);
                    } catch (NumberFormatException ignore) {
                    }
                    nameTextObject.text = info.name;
                    // The localized rank text takes the parsed rank as its argument.
                    rankTextObject.text = ro.dataHolders.localizableStrings.getText("limited_event10", rank);
                    pointTextObject.text = ro.dataHolders.localizableStrings.getText("bee3text1") + " " + point;
                    HttpGetBinaryBase http = new HttpGetBinaryBase() {

                        @Override
                        public void onSuccess(final byte[] data) {
                            Platform.runGameThread(ro, new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog was detached before the response came back, so
                                    // the map is not drawn.
                                    if (isEnd) {
                                        Platform.debugLog("map data load - cancel");
                                        ro.game.waitLayer.isVisible = false;
                                        return;
                                    }
                                    // Fetches the root again from the dialog instead of using the
                                    // captured one.
                                    RootObject ro = (RootObject) EventViewFarmDialog.this.getRootObject();
                                    ro.game.waitLayer.isVisible = false;
                                    Platform.debugLog("MAP load...complete" + data.length + "bytes");

                                    // a very short response is not map data
                                    if (data.length < 50) {
                                        try {
                                            Platform.debugLog(new String(data, "UTF-8"));
                                        } catch (UnsupportedEncodingException ignore) {
                                        }
                                        // An empty FarmData is used so updateMap still runs and
                                        // clears the view, and the message tells the user.
                                        farmData = new FarmData();

                                        String title = ro.dataHolders.localizableStrings.getText("n21title");
                                        String content = ro.dataHolders.localizableStrings.getText("n21content");
                                        MessageDialog msg = new MessageDialog(title, content) {
                                            @Override
                                            public void onOk() {
                                            }
                                        };
                                        msg.show(ro);
                                    } else {
                                        try {
                                            // If parsing throws, farmData is reset to an empty
                                            // FarmData before updateMap below draws it.
                                            farmData = new FarmData(ro.dataHolders, data);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Platform.debugLog("plist parse error");
                                            farmData = new FarmData();

                                            String title = ro.dataHolders.localizableStrings.getText("n21title");
                                            String content = ro.dataHolders.localizableStrings.getText("n21content");
                                            MessageDialog msg = new MessageDialog(title, content) {
                                                @Override
                                                public void onOk() {
                                                }
                                            };
                                            msg.show(ro);
                                        }
                                    }
                                    // Runs for all three outcomes, with parsed,
                                    // empty-after-short-data or empty-after-error data, and the
                                    // entry the texts were filled from.
                                    farm.updateMap(ro, farmData, info);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status) {
                            // Runs outside the game thread; handleError posts its UI work to the
                            // game thread.
                            if (isEnd) {
                                Platform.debugLog("map data load - cancel");
                                ro.game.waitLayer.isVisible = false;
                                return;
                            }
                            handleError(status);
                        }
                    };
                    // The download URL is built from the user data and the shown entry's code.
                    String url = Network.getMapDownloadUrl(ro.userData, info.code);
                    http.connect(ro.contextHolder, url, false);
                }
            });
        }
    }

    /**
     * On the game thread it closes the dialog, hides the wait layer and shows a network error
     * dialog.
     */
    private void handleError(final int status) {
        final RootObject ro = (RootObject) getRootObject();
        Platform.debugLog("http error " + status);
        Platform.runGameThread(ro, new Runnable() {
            @Override
            public void run() {
                closeDialog();
                ro.game.waitLayer.isVisible = false;
                NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                dialog.show(ro);
            }
        });
    }
}
