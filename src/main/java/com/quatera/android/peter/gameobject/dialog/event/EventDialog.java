/*
 * Shows a limited-time event screen and drives its data loading and user actions. On attach it
 * reads the cached event files, then chains three requests (Api2 for the event property, Api4 for
 * the user's rank entries, Api8 for the server point total). Each request checks a hash built from
 * response fields plus EVENT_KEY and starts the next only on success. After the last one, onLoad
 * runs on the game thread to build the widgets, play the opening story once, and refresh status.
 * Any failure in that chain shows a network error and closes the dialog. The buttons read the
 * shared data fields: ranking fetches Api5 lazily, and the action button runs Api1 before opening
 * player selection.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.WebViewDialog;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.PrimitiveSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.event.data.EventPoint;
import com.quatera.android.peter.gameobject.dialog.event.data.EventProperty;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRank;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRankMy;
import com.quatera.android.peter.gameobject.dialog.event.data.EventStatus;
import com.quatera.android.peter.model.AnimationCharaManager;
import com.quatera.android.peter.model.Constants;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.LimitedEventNetwork;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.UserDataEvent;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.LimitedEvent;
import com.quatera.android.peter.model.data.LimitedEventStory;

/**
 * Must be attached inside a ModalLayer, because closeDialog casts its parent to ModalLayer and
 * removes that layer from the layer's own parent. Through DialogBack, the back key closes it the
 * same way.
 */
public class EventDialog extends DrawObject implements DialogBack {
    SpriteObject bg = new SpriteObject();
    SpriteObject peter = new SpriteObject();

    /**
     * Design-space {x, y} offsets, one row per stage 1..3, indexed by stage - 1 and passed through
     * dialogI before use. movePeter interpolates between two of these rows.
     */
    private static final int[][] PETER_LOCATION = {{-245, 195}, {-315, 5}, {-205, -130}};

    // salt appended before hashing server responses for verification
    private static final String EVENT_KEY = "EVENT_HASH_SALT";

    /**
     * The image and label shown inside the character-select button. updateHelpChara swaps the
     * image key and name, and updateSelectedStar replaces the star sprites hung under help.
     */
    SpriteObject help = new SpriteObject();
    TextObject helpText = new TextObject();

    /**
     * eventText shows the milestone text of the current stage and pointText the saved point total.
     * updateStatus refreshes both after the setup and after each player-selection round.
     */
    TextObject eventText = new TextObject();
    TextObject pointText = new TextObject();

    /**
     * Cooldown widgets on the action button. updateStatus shows shortTimeText and candy while the
     * cooldown runs and shows goLabel otherwise.
     */
    TextObject shortTimeText = new TextObject();
    TextObject goLabel = new TextObject();
    SpriteObject candy = new SpriteObject();

    /**
     * limitedEvent and limitedEventStory come from loadLocalFile, and eventProperty, eventRankMy
     * and eventPoint from the Api2/Api4/Api8 chain, all before onLoad runs. eventRankTop10 stays
     * null until the ranking button's first Api5 fetch succeeds.
     */
    private LimitedEvent limitedEvent;
    private LimitedEventStory[] limitedEventStory;
    private EventProperty eventProperty;
    private EventPoint eventPoint;
    private EventRank[] eventRankTop10;
    private EventRankMy[] eventRankMy;

    /**
     * True while the action cooldown is running. Only updateStatus sets it. The action button
     * reads it, and Api1 passes it on to EventSelectPlayer.
     */
    boolean shortTime;

    /**
     * Stage number used to index milestone_ja and PETER_LOCATION. updateStatus derives it from the
     * saved progress divided by 100, so progress 200 means stage 2.
     */
    int currentStage = 1;

    /**
     * Set by updateHelpChara. The saved selection itself lives in eventData.selectedCharaId, which
     * is what the action button checks.
     */
    Chara selectedChara;

    /**
     * Built in onAttach but run only by Api8 on the game thread, so every field it reads is
     * already filled and hash-checked.
     */
    Runnable onLoad;

    /**
     * Sizes the dialog to a 960x632 design frame and adds the background. If the local event file
     * fails to load, it closes at once. Otherwise it shows the wait layer and starts the request
     * chain, whose final step runs onLoad.
     */
    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        // The farm layer is hidden while the dialog is open; onDetach makes it visible again.
        ro.game.farmLayer.isVisible = false;

        w = dialogI(960f);
        h = dialogI(632f);

        bg.key = "LEBackground_Top.png";
        bg.x = 480;
        bg.y = ro.game_height / 2;

        bg.scaleX = bg.scaleY = dialogF40(2f);
        bg.isDirectPosition = false;
        addChild(bg);

        loadLocalFile(ro);
        // A missing or unreadable event file reads as null.
        if (limitedEvent == null) {
            closeDialog();
            return;
        }

        onLoad = new Runnable() {
            @Override
            public void run() {
                // Finds the entry whose code matches the user's invite code. For example, rank
                // "12" gives 12. The rank stays 0 when no entry matches or when the rank string is
                // not a number, such as "-".
                int rank = 0;
                for (EventRankMy er : eventRankMy) {
                    if (er.code.equals(ro.userData.getInviteCode())) {
                        Platform.debugLog("my code=" + er.code);
                        try {
                            rank = Integer.parseInt(er.rank);
                        } catch (NumberFormatException e) {
                        }
                        break;
                    }
                }
                // The rank is stored before initDrawObjects because the limited_event10 label is
                // formatted from eventData.rank.
                ro.userData.eventData.rank = rank;
                ro.dataHolders.saveDataManager.saveImpl(ro.userData); //ダイアログ開くときにも保存しちゃう。
                ro.game.waitLayer.isVisible = false;
                // initDrawObjects sets default label text and Peter's position. The calls after it
                // replace those defaults with the saved character, the story state and the current
                // stage.
                initDrawObjects(ro, bg);

                // updateHelpChara ignores a null result, so an unknown or unset character id keeps
                // the default help label.
                final Chara chara = ro.dataHolders.charaHolder.findById(ro.userData.eventData.selectedCharaId);
                updateHelpChara(chara);
                // initStory goes first because on a first visit it writes progress 100, which
                // updateStatus then reads to pick the stage.
                initStory(ro);
                updateStatus();
            }
        };

        // The wait layer stays up during the request chain. onLoad hides it, and so does
        // showNetworkErrorAndClose on failure.
        ro.game.waitLayer.isVisible = true;

        // In debug mode a reset button is added even before the data arrives, so the cached files
        // can be cleared when loading keeps failing.
        if (ro.userData.isDebugMode()) {
            setupDebugButton();
        }

        // Only Api2 is started here. Api4 and Api8 are created in the previous step's onSuccess,
        // so the three requests run strictly one after another.
        Api2 api2 = new Api2(ro);
        api2.connect();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        ro.game.farmLayer.isVisible = true;
    }

    /**
     * Adds every label and button under bg. It needs limitedEvent and eventProperty loaded, and
     * milestone_score is read at indexes 0 to 2, so it must hold at least three entries.
     */
    private void initDrawObjects(final RootObject ro, SpriteObject bg) {
        SpriteObject banner = new SpriteObject();
        banner.key = "EventBanner.png";
        banner.scaleX = banner.scaleY = dialogF(1.0f);
        banner.x = 0;
        banner.y = -ro.game_height / 2 + dialogI(63f);
        bg.addChild(banner);

        TextObject to = new TextObject();
        // The period line is the localized prefix, then the start date, a full-width tilde and the
        // end date, taken from the event file as they stand.
        String period = ro.dataHolders.localizableStrings.getText("period", "") + " " + limitedEvent.start_date + " \uff5e " + limitedEvent.end_date;
        to.text = period;
        to.x = dialogI(250f);
        to.y = dialogI(-200f);
        to.width = dialogI(350f);
        to.size = dialogF(22f);
        to.align = 1;
        to.color = 0xff000000;
        bg.addChild(to);

        TextObject to2 = new TextObject();
        to2.text = limitedEvent.name_of_score_ja;
        to2.x = dialogI(30f);
        to2.y = dialogI(-150f);
        to2.width = dialogI(250f);
        to2.size = dialogF(20f);
        to2.align = 0;
        to2.color = 0xff000000;
        bg.addChild(to2);
        // pointText sits on the same row as the score-name label above it, and updateStatus
        // overwrites its text later.
        pointText.align = 2;
        pointText.text = Integer.toString(ro.userData.eventData.point);
        pointText.x = dialogI(210f);
        pointText.y = dialogI(-120f);
        pointText.width = dialogI(250f);
        pointText.size = dialogF(20f);
        pointText.color = 0xff000000;
        bg.addChild(pointText);

        to2 = new TextObject();
        String text = ro.dataHolders.localizableStrings.getText("limited_event2", "");
        to2.text = text;
        to2.x = dialogI(250f);
        to2.y = dialogI(-150f);
        to2.width = dialogI(250f);
        to2.size = dialogF(20f);
        to2.align = 0;
        to2.color = 0xff000000;
        bg.addChild(to2);
        to2 = new TextObject();

        // Formats the rank stored by onLoad just before this method was called.
        text = ro.dataHolders.localizableStrings.getText("limited_event10", ro.userData.eventData.rank);
        to2.text = text;
        to2.x = dialogI(420f);
        to2.y = dialogI(-120f);
        to2.width = dialogI(250f);
        to2.size = dialogF(20f);
        to2.align = 2;
        to2.color = 0xff000000;
        bg.addChild(to2);

        // Each stage label carries its milestone score as a child, so the score's offset (125, 25)
        // is relative to its stage label, not to bg.
        TextObject stage1 = new TextObject();
        text = ro.dataHolders.localizableStrings.getText("limited_event3", 1);
        stage1.text = text;
        stage1.x = dialogI(-445f);
        stage1.y = dialogI(228f);
        stage1.width = dialogI(250f);
        stage1.size = dialogF(18f);
        stage1.align = 0;
        stage1.color = 0xff000000;
        bg.addChild(stage1);
        TextObject stage1Point = new TextObject();
        stage1Point.text = Integer.toString(limitedEvent.milestone_score[0]);
        stage1Point.x = dialogI(125f);
        stage1Point.y = dialogI(25f);
        stage1Point.width = dialogI(250f);
        stage1Point.size = dialogF(18f);
        stage1Point.align = 2;
        stage1Point.color = 0xff000000;
        stage1.addChild(stage1Point);

        TextObject stage2 = new TextObject();
        text = ro.dataHolders.localizableStrings.getText("limited_event3", 2);
        stage2.text = text;
        stage2.x = dialogI(-240f);
        stage2.y = dialogI(70f);
        stage2.width = dialogI(250f);
        stage2.size = dialogF(18f);
        stage2.align = 0;
        stage2.color = 0xff000000;
        bg.addChild(stage2);
        TextObject stage2Point = new TextObject();
        stage2Point.text = Integer.toString(limitedEvent.milestone_score[1]);
        stage2Point.x = dialogI(125f);
        stage2Point.y = dialogI(25f);
        stage2Point.width = dialogI(250f);
        stage2Point.size = dialogF(18f);
        stage2Point.align = 2;
        stage2Point.color = 0xff000000;
        stage2.addChild(stage2Point);

        TextObject stage3 = new TextObject();
        text = ro.dataHolders.localizableStrings.getText("limited_event3", 3);
        stage3.text = text;
        stage3.x = dialogI(-398f);
        stage3.y = dialogI(-115f);
        stage3.width = dialogI(250f);
        stage3.size = dialogF(18f);
        stage3.align = 0;
        stage3.color = 0xff000000;
        bg.addChild(stage3);
        TextObject stage3Point = new TextObject();
        stage3Point.text = Integer.toString(limitedEvent.milestone_score[2]);
        stage3Point.x = dialogI(125f);
        stage3Point.y = dialogI(25f);
        stage3Point.width = dialogI(250f);
        stage3Point.size = dialogF(18f);
        stage3Point.align = 2;
        stage3Point.color = 0xff000000;
        stage3.addChild(stage3Point);

        // Character picker. It hides this dialog and opens EventSelectCharacter in a ModalLayer.
        // When that closes, the picked rabbit's character, if any, becomes the helper, and this
        // dialog is shown again.
        SpriteButtonObject select = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                key = "LECharaBack.png";
                x = dialogI(110f);
                y = dialogI(150f);
                w = dialogI(230f);
                h = dialogI(350f);
                scaleX = scaleY = dialogF40(2f);

                help.key = "";
                help.scaleX = help.scaleY = dialogF(1f);
                help.y = dialogI(10f);
                addChild(help);

                helpText.text = ro.dataHolders.localizableStrings.getText("limited_event4", "");
                helpText.y = dialogI(-150f);
                helpText.width = dialogI(250f);
                helpText.size = dialogF(22f);
                helpText.align = 1;
                helpText.color = 0xff000000;
                addChild(helpText);

                // The touch rectangle is centred on the button origin as {left, top, width,
                // height}. At a dialog scale of 1 this is {-115, -175, 230, 350}.
                area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                // Every button in this dialog, the close button included, uses priority 251.
                return 251;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                EventDialog.this.isVisible = false;
                // The character list is built from the event property and the event file, so the
                // picker shows the same data as this dialog.
                EventSelectCharacter dialog = new EventSelectCharacter(eventProperty, limitedEvent) {
                    @Override
                    public void onDetach() {
                        super.onDetach();
                        if (rabbit != null) {
                            EventDialog.this.updateHelpChara(rabbit.chara); //このタイミングの方が自然。
                        }
                        EventDialog.this.isVisible = true;
                    }
                };
                ModalLayer modal = new ModalLayer(300, dialog);
                ro.game.dialogLayer.addChild(modal);
            }
        };
        bg.addChild(select);

        // Opens the rules page in a WebViewDialog. It is added as a child of this dialog at (0,
        // 0), so it is drawn over the dialog's own widgets.
        SpriteButtonObject rule = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                key = "LEButton_1.png";
                x = dialogI(360f);
                y = dialogI(10f);
                w = dialogI(220f);
                h = dialogI(70f);
                scaleX = scaleY = dialogF40(2f);

                TextObject goLabel = new TextObject();
                goLabel.text = ro.dataHolders.localizableStrings.getText("limited_event6", "");
                goLabel.width = dialogI(250f);
                goLabel.size = dialogF(22f);
                goLabel.align = 1;
                goLabel.color = 0xff000000;
                goLabel.y = dialogI(-10f);
                addChild(goLabel);

                area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return 251;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                String url = Constants.LIMITED_EVENT.RULE_URL(ro.userData);
                WebViewDialog wvd = new WebViewDialog(ro, url, 350);
                EventDialog.this.addChild(wvd);
                wvd.x = 0;
                wvd.y = 0;
            }
        };
        bg.addChild(rule);

        // Ranking button. The first click fetches the top list through Api5 behind the wait layer;
        // later clicks reuse eventRankTop10 without a request.
        SpriteButtonObject rank = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                key = "LEButton_1.png";
                x = dialogI(360f);
                y = dialogI(80f);
                w = dialogI(220f);
                h = dialogI(70f);
                scaleX = scaleY = dialogF40(2f);

                TextObject goLabel = new TextObject();
                goLabel.text = ro.dataHolders.localizableStrings.getText("limited_event5", "");
                goLabel.width = dialogI(250f);
                goLabel.size = dialogF(22f);
                goLabel.align = 1;
                goLabel.color = 0xff000000;
                goLabel.y = dialogI(-10f);
                addChild(goLabel);

                area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return 251;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {

            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                if (eventRankTop10 == null) {
                    ro.game.waitLayer.isVisible = true;
                    Api5 api5 = new Api5();
                    api5.connect();
                } else {
                    //すでに取得済み
                    showRanking(ro);
                }
            }
        };
        bg.addChild(rank);

        eventText.text = limitedEvent.milestone_ja[currentStage - 1]; //0固定
        eventText.align = 0;
        eventText.x = dialogI(160f);
        eventText.y = dialogI(-50f);
        eventText.size = dialogF(16f);
        eventText.align = 1;
        eventText.color = 0xff000000;
        bg.addChild(eventText);

        //実行ボタン
        SpriteButtonObject exec = new SpriteButtonObject() {
            int[] area;

            // Builds the action button: the action name, the go label, the cooldown text with its
            // candy price, and the crop icon with the crop cost.
            @Override
            public void onAttach() {
                super.onAttach();
                key = "LEButton_2.png";
                x = dialogI(360f);
                y = dialogI(220f);
                w = dialogI(220f);
                h = dialogI(200f);
                scaleX = scaleY = dialogF40(1.85f);

                TextObject goLabel = new TextObject();
                goLabel.y = dialogI(-90f);
                goLabel.text = limitedEvent.name_of_action_button_ja;
                goLabel.width = dialogI(250f);
                goLabel.size = dialogF(22f);
                goLabel.align = 1;
                goLabel.color = 0xff000000;
                addChild(goLabel);

                // Reuses the field goLabel so that updateStatus can toggle it. The local label
                // added just above is a separate, fixed caption.
                goLabel = EventDialog.this.goLabel;
                goLabel.y = dialogI(0f);
                goLabel.text = ro.dataHolders.localizableStrings.getText("limited_event9", "");
                goLabel.width = dialogI(250f);
                goLabel.size = dialogF(32f);
                goLabel.align = 1;
                goLabel.color = 0xff000000;
                addChild(goLabel);

                shortTimeText.y = dialogI(50f);
                // Placeholder of 0 hours and 0 minutes until updateStatus fills in the remaining
                // time.
                shortTimeText.text = ro.dataHolders.localizableStrings.getText("limited_event8", 0, 0);
                shortTimeText.width = dialogI(250f);
                shortTimeText.size = dialogF(20f);
                shortTimeText.align = 1;
                shortTimeText.color = 0xff000000;
                addChild(shortTimeText);

                candy.key = "common_024.png";
                candy.x = dialogI(-20f);
                candy.y = dialogI(0f);
                candy.scaleX = candy.scaleY = dialogF40(1.5f);
                addChild(candy);
                TextObject to = new TextObject();
                to.text = eventProperty.sweet_price_for_paid_action;
                to.x = dialogI(30f);
                to.y = dialogI(-10f);
                to.size = 30f;
                to.color = 0xff000000;
                to.align = 0;
                candy.addChild(to);

                SpriteObject crops = new SpriteObject();
                crops.scaleX = crops.scaleY = scale40(0.4f);
                crops.x = dialogI(-70f);
                crops.y = dialogI(-20f);
                crops.key = "common_025.png";
                addChild(crops);

                // The crop cost is need_crops percent of the basket's crop limit. For example,
                // crop_limit 2000 and need_crops "15" give 300. needCrops is a long, so the
                // product is computed as a long before dividing. A non-numeric need_crops gives a
                // cost of 0.
                long needCrops = 0;
                try {
                    needCrops = Integer.parseInt(eventProperty.need_crops);
                } catch (NumberFormatException e) {
                }
                int cost = (int) (ro.userData.basket.crop_limit * needCrops / 100);

                TextObject text = new TextObject();
                text.x = dialogI(-70f);
                text.y = dialogI(10f);
                text.text = Integer.toString(cost);
                text.width = dialogI(250f);
                text.size = dialogF(18f);
                text.align = 1;
                text.color = 0xff000000;
                addChild(text);

                area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return 251;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {

            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            // Checks in order that a character is selected, that the harvest covers the crop cost,
            // and whether the cooldown is running. Each failed check shows a message and stops.
            @Override
            public void onClick() {
                // A selectedCharaId of 0 or less means no character has been chosen yet; the debug
                // reset sets it to 0.
                if (ro.userData.eventData.selectedCharaId <= 0) {
                    //選択していない
                    String title = ro.dataHolders.localizableStrings.getText("n137title", "");
                    String text = ro.dataHolders.localizableStrings.getText("n137content", "");
                    MessageDialog dialog = new MessageDialog(title, text) {
                        @Override
                        public void onOk() {

                        }
                    };
                    dialog.show(ro);
                    return;
                }
                long needCrops = 0;
                try {
                    needCrops = Integer.parseInt(eventProperty.need_crops);
                } catch (NumberFormatException e) {
                }
                // The cost is recomputed at click time from the current crop limit rather than
                // taken from the label drawn at attach time.
                int cost = (int) (ro.userData.basket.crop_limit * needCrops / 100);
                if (ro.userData.harvest < cost) {
                    String title = ro.dataHolders.localizableStrings.getText("n28title", "");
                    String text = ro.dataHolders.localizableStrings.getText("n28content", "");
                    MessageDialog dialog = new MessageDialog(title, text) {
                        @Override
                        public void onOk() {
                        }
                    };
                    dialog.show(ro);
                    return;
                }
                // During the cooldown the user must confirm a paid action. Then the candy balance
                // is compared with the property's price: a shortfall opens ShortCandyDialog,
                // otherwise the status check proceeds.
                if (shortTime) {
                    //短時間アクション
                    String title = ro.dataHolders.localizableStrings.getText("n138title", "");
                    String text = ro.dataHolders.localizableStrings.getText("n138content", "");
                    SelectDialog dialog = new SelectDialog(title, text, false) {
                        @Override
                        public void onOk() {
                            int shortCandy = Integer.parseInt(eventProperty.sweet_price_for_paid_action);
                            if (ro.userData.candy < shortCandy) {
                                //キャンディ不足
                                ShortCandyDialog scd = new ShortCandyDialog(ro, 280) {
                                    @Override
                                    public void onJewelDialogDetach() {
                                    }
                                };
                                scd.show(ro);
                            } else {
                                showSelectPlayer();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    dialog.show(ro);
                } else {
                    showSelectPlayer();
                }
            }

            // Player selection is not opened directly. Api1 first asks the server for the event
            // status and opens EventSelectPlayer only when the status is 1.
            private void showSelectPlayer() {
                Api1 api1 = new Api1(ro);
                api1.connect();
            }
        };
        bg.addChild(exec);

        CloseButton cb = new CloseButton();
        cb.touchPriority = 251;
        // The close button's 905,50 design position is scaled by DIALOG_SCALE and shifted by half
        // the dialog size. For example, with scale 1 and w 960, x is 905 - 480 = 425.
        cb.x = (int) (905f * ro.DIALOG_SCALE) - w / 2;
        cb.y = (int) (50f * ro.DIALOG_SCALE) - h / 2;
        cb.click = new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        };
        bg.addChild(cb);

        // Placed at the current stage's position; updateStatus repositions Peter once the saved
        // progress is known.
        peter.key = "body1.png";
        peter.x = dialogI(PETER_LOCATION[currentStage - 1][0]);
        peter.y = dialogI(PETER_LOCATION[currentStage - 1][1]);
        peter.scaleX = peter.scaleY = dialogF(1.0f);
        bg.addChild(peter);
    }

    /**
     * Redraws the selected character's strength as stars. character_effect is indexed by character
     * id - 1. Each full 500 points is one star and the remainder a partial star. For example,
     * effect 1250 gives full stars at x -80 and -48 and a half star (250/500) at -16. A parse or
     * index error leaves the effect at 0, so no stars are drawn.
     */
    private void updateSelectedStar(RootObject ro) {
        if (ro.userData.eventData.selectedCharaId > 0) {
            // Old stars are removed first so that repeated selections do not stack sprites.
            help.clearChild();
            int effect = 0;
            try {
                effect = Integer.parseInt(eventProperty.character_effect[ro.userData.eventData.selectedCharaId - 1]);
            } catch (Exception e) {
            }
            int fullStar = effect / 500;
            int lastStar = effect % 500;
            int i;
            for (i = 0; i < fullStar; i++) {
                drawStar(ro, help, dialogI(i * 32 - 80), dialogI(120), 1.0f);
            }
            if (lastStar > 0) {
                drawStar(ro, help, dialogI(i * 32 - 80), dialogI(120), lastStar / 500.0f);
            }
        }
    }

    /**
     * Crops the star texture by size: tw and w shrink by the same fraction while the height stays
     * full. A size of 0.5 therefore shows the half of the star that starts at the texture's x
     * origin, at half width.
     */
    private void drawStar(RootObject ro, DrawObject parent, int x, int y, float size) {
        Texture tex = ro.textureManager.findTexture("common_081.png");
        PrimitiveSpriteObject pso = new PrimitiveSpriteObject();
        pso.texFile = tex.texFile;
        pso.tx = tex.x;
        pso.ty = tex.y;
        pso.tw = (int) (tex.w * size);
        pso.th = tex.h;
        pso.x = x;
        pso.y = y;
        pso.w = dialogI(32f * size);
        pso.h = dialogI(32f);
        parent.addChild(pso);
    }

    /**
     * Hides the wait layer in case the dialog closes during loading, then removes the enclosing
     * ModalLayer from its parent, which detaches this dialog as well.
     */
    public void closeDialog() {
        RootObject ro = (RootObject) getRootObject();
        ro.game.waitLayer.isVisible = false;
        ModalLayer layer = (ModalLayer) getParentObject();
        DrawObject parent = layer.getParentObject();
        parent.removeChild(layer);
    }

    /**
     * Back behaves exactly like the close button.
     */
    @Override
    public int onBack() {
        closeDialog();
        return 0;
    }

    /**
     * Any exception sets limitedEvent to null. onAttach checks only that field, so a failed load
     * closes the dialog before any request is sent.
     */
    private void loadLocalFile(RootObject ro) {
        try {
            limitedEvent = ro.dataHolders.limitedEventManager.getLimitedEvent();
            limitedEventStory = ro.dataHolders.limitedEventManager.getLimitedEventStory();
        } catch (Exception e) {
            limitedEvent = null;
        }
    }

    /**
     * On the first visit to an event, no progress entry exists. It writes progress 100 (stage 1)
     * and saves before playing the opening story, and the point notice and status refresh wait
     * until the story closes. On later visits the point notice is shown at once.
     */
    private void initStory(RootObject ro) {
        UserDataEvent eventData = ro.userData.eventData;
        int eventId = eventData.eventId;
        Integer progress = eventData.progress.get(eventId);
        if (progress == null) {
            //初回はストーリー演出
            eventData.progress.put(eventId, 100);
            ro.dataHolders.saveDataManager.saveImpl(ro.userData);

            EventStory eventStory = new EventStory(limitedEventStory, EventStory.Mode.OPENING) {
                @Override
                public void onDetach() {
                    super.onDetach();
                    EventDialog.this.showGetcandyDialog();
                    EventDialog.this.updateStatus();
                }
            };
            ModalLayer modal = new ModalLayer(250, eventStory);
            ro.game.dialogLayer.addChild(modal);
        } else {
            showGetcandyDialog();
        }
    }

    /**
     * Compares the server point total with the saved total, and only an increase is adopted, saved
     * and announced. For example, saved 120 and server "150" give addPoint 30, so 150 is stored
     * and limited_event45 is shown with 30. A non-numeric server value reads as 0, which gives no
     * increase when the saved total is 0 or more.
     */
    public void showGetcandyDialog() {
        RootObject ro = (RootObject) getRootObject();
        int serverPoint = 0;
        try {
            serverPoint = Integer.parseInt(eventPoint.point);
        } catch (NumberFormatException e) {
        }
        int addPoint = serverPoint - ro.userData.eventData.point;
        if (addPoint > 0) {
            ro.userData.eventData.point = serverPoint;
            ro.dataHolders.saveDataManager.saveImpl(ro.userData);

            String title = ro.dataHolders.localizableStrings.getText("limited_event44", "");
            String text = ro.dataHolders.localizableStrings.getText("limited_event45", addPoint);
            MessageDialog dialog = new MessageDialog(title, text) {
                @Override
                public void onOk() {
                }
            };
            dialog.show(ro);
        }
    }

    /**
     * A null character is ignored. Otherwise the choice is saved right away and the star row is
     * redrawn for the new character id.
     */
    private void updateHelpChara(Chara chara) {
        final RootObject ro = (RootObject) getRootObject();
        if (chara != null) {
            selectedChara = chara;
            help.key = chara.body_image;
            helpText.text = chara.getName(ro);
            ro.userData.eventData.selectedCharaId = chara.id;
            ro.dataHolders.saveDataManager.saveImpl(ro.userData);
            updateSelectedStar(ro);
        }
    }

    /**
     * Refreshes points, stage, Peter's position and the cooldown. The cooldown lasts
     * time_to_action hours after prevActionDate. For example, 3 hours with the last action 1h30m
     * ago leaves 5,400,000 ms, so hh is 1 and mm is (5,400,000 - 3,600,000) / 60,000 = 30.
     */
    private void updateStatus() {
        final RootObject ro = (RootObject) getRootObject();
        pointText.text = Integer.toString(ro.userData.eventData.point);
        Integer progress = ro.userData.eventData.progress.get(ro.userData.eventData.eventId);
        eventText.text = limitedEvent.milestone_ja[0];
        if (progress != null) {
            currentStage = progress / 100;
            eventText.text = limitedEvent.milestone_ja[currentStage - 1];
            // Peter has only three positions, so the stage is capped at 3 before it indexes
            // PETER_LOCATION.
            if (currentStage > 3) {
                currentStage = 3;
            }
        }
        peter.x = dialogI(PETER_LOCATION[currentStage - 1][0]);
        peter.y = dialogI(PETER_LOCATION[currentStage - 1][1]);

        long now = System.currentTimeMillis();
        // A prevActionDate of 0, as after the debug reset, makes the elapsed time huge, so no
        // cooldown applies.
        long last = ro.userData.eventData.prevActionDate;
        long time = now - last;
        int hour = Integer.parseInt(eventProperty.time_to_action);
        if (time < hour * 60 * 60 * 1000) {
            //短時間
            shortTime = true;
            long nokori_ms = ((hour * 60 * 60 * 1000) - time);
            int hh = (int) (nokori_ms / (60 * 60 * 1000L));
            int mm = (int) ((nokori_ms - (hh * 60 * 60 * 1000)) / (60 * 1000L));
            shortTimeText.text = ro.dataHolders.localizableStrings.getText("limited_event8", hh, mm);
            candy.isVisible = shortTimeText.isVisible = true;
            goLabel.isVisible = false;
        } else {
            shortTime = false;
            candy.isVisible = shortTimeText.isVisible = false;
            goLabel.isVisible = true;
        }
    }

    /**
     * Used by the loading chain. The dialog cannot be built without that data, so pressing OK also
     * closes it.
     */
    private void showNetworkErrorAndClose() {
        final RootObject ro = (RootObject) getRootObject();
        ro.game.waitLayer.isVisible = false;
        NetworkErrorMessage dialog = new NetworkErrorMessage(ro) {
            @Override
            public void onOk() {
                super.onOk();
                EventDialog.this.closeDialog();
            }
        };
        dialog.show(ro);
    }

    /**
     * Debug-only reset: clears every event field in the save data, saves, and deletes the cached
     * event files. The message tells the user to go back to the farm screen.
     */
    private void setupDebugButton() {
        CommonButton btn = new CommonButton(251, "ALL Clear", new Runnable() {
            @Override
            public void run() {
                RootObject ro = (RootObject) getRootObject();
                ro.userData.eventData.eventId = 0;
                ro.userData.eventData.masterId = 0;
                ro.userData.eventData.point = 0;
                ro.userData.eventData.rank = 0;
                ro.userData.eventData.selectedCharaId = 0;
                ro.userData.eventData.myRankDate = 0;
                ro.userData.eventData.prevActionDate = 0;
                ro.userData.eventData.results.clear();
                ro.userData.eventData.progress.clear();
                ro.dataHolders.saveDataManager.saveImpl(ro.userData);

                ro.dataHolders.limitedEventManager.getBackgroundFile().delete();
                ro.dataHolders.limitedEventManager.getBannerFile().delete();
                ro.dataHolders.limitedEventManager.getEventDataFile().delete();
                ro.dataHolders.limitedEventManager.getEventStoryFile().delete();
                ro.dataHolders.limitedEventManager.getZipFile().delete();
                String text = "すべてのデータを初期化、zip系ファイル削除しました。\\nいったんファーム画面まで戻ってください。";
                MessageDialog msg = new MessageDialog("", text) {
                    @Override
                    public void onOk() {
                    }
                };
                msg.show(ro);
            }
        });
        btn.x = dialogI(150f);
        btn.y = dialogI(50f);
        addChild(btn);
    }

    /**
     * Checks the event status before an action. Status 1 opens EventSelectPlayer; statuses 0, 2, 3
     * and 4 show their own message. Any other value or a parse error goes to onFailure(-9999).
     */
    class Api1 extends HttpGetBinaryBase {
        private final RootObject ro;

        private Api1(RootObject ro) {
            this.ro = ro;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                final EventStatus eventStatus = ro.dataHolders.limitedEventManager.getEventStatus(data);
                int status = Integer.parseInt(eventStatus.status);
                // The wait layer shown by connect is hidden before any dialog is posted.
                ro.game.waitLayer.isVisible = false;
                Platform.debugLog("event status:" + status);
                if (status != 1) {
                    String title;
                    String text;
                    switch (status) {
                        case 0:
                            title = ro.dataHolders.localizableStrings.getText("limited_event12", "");
                            text = ro.dataHolders.localizableStrings.getText("limited_event40", "");
                            break;
                        case 2:
                            title = ro.dataHolders.localizableStrings.getText("limited_event13", "");
                            text = ro.dataHolders.localizableStrings.getText("limited_event42", "");
                            break;
                        case 3:
                        case 4:
                            title = ro.dataHolders.localizableStrings.getText("limited_event14", "");
                            text = ro.dataHolders.localizableStrings.getText("limited_event14", "");
                            break;
                        default:
                            // Throwing here lands in the catch below, so unknown statuses are
                            // reported the same way as a network failure.
                            throw new Exception("network error");
                    }
                    final String dialogTitle = title;
                    final String dialogText = text;
                    // Dialog creation is posted to the game thread, as in every response handler
                    // in this class.
                    Platform.runGameThread(ro, new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog msgDialog = new MessageDialog(dialogTitle, dialogText) {
                                @Override
                                public void onOk() {
                                }
                            };
                            msgDialog.show(ro);
                        }
                    });
                } else {
                    Platform.runGameThread(ro, new Runnable() {
                        @Override
                        public void run() {
                            // When player selection closes, updateStatus refreshes the points,
                            // stage and cooldown that the round may have changed.
                            EventSelectPlayer dialog = new EventSelectPlayer(EventDialog.this, limitedEvent, eventProperty, limitedEventStory, shortTime) {
                                @Override
                                public void onDetach() {
                                    super.onDetach();
                                    EventDialog.this.updateStatus();
                                }
                            };
                            ModalLayer modal = new ModalLayer(250, dialog);
                            ro.game.dialogLayer.addChild(modal);
                        }
                    });
                }
            } catch (Exception e) {
                onFailure(-9999);
            }
        }

        /**
         * Unlike the loading chain, this failure leaves the event dialog open and shows only the
         * error.
         */
        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    ro.game.waitLayer.isVisible = false;
                    NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                    dialog.show(ro);
                }
            });
        }

        /**
         * Shows the wait layer; onSuccess hides it directly, and onFailure hides it on the game
         * thread.
         */
        private void connect() {
            ro.game.waitLayer.isVisible = true;

            String url = LimitedEventNetwork.getStatusUrl(ro.userData, ro.userData.eventData.eventId);
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * First step of the loading chain: fetches the event property and checks its hash before
     * starting Api4.
     */
    class Api2 extends HttpGetBinaryBase {
        private final RootObject ro;

        public Api2(RootObject ro) {
            this.ro = ro;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                eventProperty = ro.dataHolders.limitedEventManager.getEventProperty(data);
                Platform.debugLog("api2-success");
                // The expected hash covers event_id, random and EVENT_KEY concatenated in that
                // order. A mismatch is thrown and handled like a network failure.
                String hash = Network.makePlainHash(eventProperty.event_id + eventProperty.random + EVENT_KEY);
                if (!hash.equals(eventProperty.hash)) {
                    throw new Exception("api2 Hash error");
                }
                Api4 api4 = new Api4(ro);
                api4.connect();
            } catch (Exception ex) {
                Platform.debugLog(ex.getMessage());
                onFailure(-9999);
            }
        }

        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    showNetworkErrorAndClose();
                }
            });
        }

        public void connect() {
            String url = LimitedEventNetwork.getPropertyUrl(ro.userData, ro.userData.eventData.eventId);
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * Second step: fetches the user's rank entries, checks the hash, then starts Api8.
     */
    class Api4 extends HttpGetBinaryBase {
        private final RootObject ro;

        public Api4(RootObject ro) {
            this.ro = ro;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                eventRankMy = ro.dataHolders.limitedEventManager.getEventRankMy(data);
                // only the first entry is verified
                for (EventRankMy er : eventRankMy) {
                    String hash = Network.makePlainHash(er.code + er.random + EVENT_KEY);
                    if (!hash.equals(er.hash)) {
                        throw new Exception("api4 hash error");
                    }
                    break;
                }
                Platform.debugLog("api4-success");
                Api8 api8 = new Api8(ro);
                api8.connect();
            } catch (Exception ex) {
                Platform.debugLog(ex.getMessage());
                onFailure(-9999);
            }
        }

        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    showNetworkErrorAndClose();
                }
            });
        }

        public void connect() {
            String url = LimitedEventNetwork.getRankMyUrl(ro.userData, ro.userData.eventData.eventId);
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * Last step: fetches the server point total, checks its hash, and on success runs onLoad on
     * the game thread.
     */
    class Api8 extends HttpGetBinaryBase {
        private final RootObject ro;

        public Api8(RootObject ro) {
            this.ro = ro;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                eventPoint = ro.dataHolders.limitedEventManager.getEventPoint(data);
                Platform.debugLog("api8-success");
                String hash = Network.makePlainHash(eventPoint.code + eventPoint.random + EVENT_KEY);
                if (!hash.equals(eventPoint.hash)) {
                    throw new Exception("api8 Hash error");
                }
                Platform.runGameThread(ro, new Runnable() {
                    @Override
                    public void run() {
                        onLoad.run();
                    }
                });
            } catch (Exception ex) {
                Platform.debugLog(ex.getMessage());
                onFailure(-9999);
            }
        }

        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    showNetworkErrorAndClose();
                }
            });
        }

        public void connect() {
            String url = LimitedEventNetwork.getPointUrl(ro.userData, ro.userData.eventData.eventId);
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * Hides the static Peter and adds a walking sprite that moves linearly from one stage position
     * to another over 5000 ms. When time reaches 5000 the sprite removes itself and shows the
     * static Peter again.
     */
    public void movePeter(final int fromStage, final int toStage) {
        peter.isVisible = false;
        SpriteObject movePeter = new SpriteObject() {
            long startTime;
            long lastTime;

            AnimationCharaManager.Animation anime;

            int current;

            @Override
            public void onAttach() {
                super.onAttach();
                RootObject ro = (RootObject) getRootObject();
                startTime = lastTime = System.currentTimeMillis();
                anime = ro.animationCharaManager.getAnimation(1);
                key = anime.walk[0];

                scaleX = scaleY = dialogF(1.5f);
                // Walking toward stage 3 uses the mirrored sprite.
                if (toStage == 3) {
                    isFlip = true;
                }
            }

            @Override
            public void run() {
                super.run();
                long now = System.currentTimeMillis();
                long time = now - startTime;
                // Walk frames advance every walk_time seconds and wrap to the first frame after
                // the last.
                if (now - lastTime > anime.walk_time * 1000f) {
                    current++;
                    lastTime = now;
                    if (current >= anime.walk.length) {
                        current = 0;
                    }
                    this.key = anime.walk[current];
                }

                int fromX = PETER_LOCATION[fromStage - 1][0];
                int fromY = PETER_LOCATION[fromStage - 1][1];
                int toX = PETER_LOCATION[toStage - 1][0];
                int toY = PETER_LOCATION[toStage - 1][1];
                // Linear interpolation in design units with truncating division. For example, from
                // stage 1 (-245, 195) to stage 2 (-315, 5) at 2500 ms, x = -122 + -157 = -279 and
                // y = 97 + 2 = 99.
                this.x = dialogI(fromX * (5000 - time) / 5000 + toX * time / 5000);
                this.y = dialogI(fromY * (5000 - time) / 5000 + toY * time / 5000);

                if (time >= 5000) {
                    peter.isVisible = true;
                    getParentObject().removeChild(this);
                }
            }
        };
        bg.addChild(movePeter);
    }

    /**
     * Hides this dialog while the ranking is shown; the ModalLayer's onDetach shows it again when
     * the ranking closes.
     */
    private void showRanking(final RootObject ro) {
        isVisible = false;
        EventRanking dialog = new EventRanking(limitedEvent, eventRankTop10, eventRankMy);
        ModalLayer modal = new ModalLayer(300, dialog) {
            @Override
            public void onDetach() {
                super.onDetach();
                EventDialog.this.isVisible = true;
            }
        };
        ro.game.dialogLayer.addChild(modal);
    }

    /**
     * Fetches the top ranking and keeps it in eventRankTop10, so later ranking clicks skip the
     * request. It holds no RootObject and takes one from this dialog when each callback runs.
     */
    class Api5 extends HttpGetBinaryBase {
        @Override
        public void onSuccess(byte[] data) {
            final RootObject ro = (RootObject) getRootObject();
            try {
                eventRankTop10 = ro.dataHolders.limitedEventManager.getEventRankAll(data);
                // This handler posts to the UI thread through runUIThread, where the loading chain
                // uses runGameThread.
                Platform.runUIThread(ro, new Runnable() {
                    @Override
                    public void run() {
                        showRanking(ro);
                        ro.game.waitLayer.isVisible = false;
                    }
                });
            } catch (Exception ex) {
                Platform.debugLog(ex.getMessage());
                onFailure(-9999);
            }
        }

        /**
         * A failure only shows an error, and eventRankTop10 stays null, so the next click sends
         * the request again.
         */
        @Override
        public void onFailure(int status) {
            final RootObject ro = (RootObject) getRootObject();
            Platform.runUIThread(ro, new Runnable() {
                @Override
                public void run() {
                    NetworkErrorMessage dialog = new NetworkErrorMessage(ro) {
                        @Override
                        public void onOk() {
                        }
                    };
                    dialog.show(ro);
                    ro.game.waitLayer.isVisible = false;
                }
            });
        }

        public void connect() {
            final RootObject ro = (RootObject) getRootObject();
            String url = LimitedEventNetwork.getRankAllUrl(ro.userData, ro.userData.eventData.eventId, 1, 10);
            connect(ro.contextHolder, url, false);
        }
    }

}
