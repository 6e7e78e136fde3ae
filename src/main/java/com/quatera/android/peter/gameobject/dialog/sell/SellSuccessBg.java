/*
 * Shows a full-screen sale result panel for SellDialog. show() stores the area, index, harvest
 * amount and 30% flag and makes the panel visible. run() then reveals the sold sprite with the
 * coin amount 1500 ms later, and pulses the "30 % UP!" label while the flag is set. Clicks do
 * nothing until that reveal; after it, a click hides the panel, closes the dialog and queues a
 * follow-up window chosen from the area and the daily event type.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.scout.ScoutDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Area;

import java.util.Random;

public class SellSuccessBg extends SpriteButtonObject implements DialogBack {
    public static final String GOTOSELL512X512PNG = "gotosell-512x512.png";
    public int plusCoin = 1;
    long startTime;
    /**
     * Time of the latest show(); run() compares against it to hold back the sold sprite for 1500
     * ms.
     */
    long showTime;
    private final SellDialog dialog;
    private SpriteObject sold = new SpriteObject();
    private int[] touchArea;
    private TextObject text = new TextObject();
    private StaticTextObject text30up = new StaticTextObject();
    private Area area;
    private int index;
    boolean is30up;
    Random rand = new Random();

    public SellSuccessBg(SellDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The reveal delay only applies if the sold sprite is hidden, as onAttach and onClick leave
     * it. The timer restarts from now on each call.
     */
    public void show(Area area, int index, int harvest, boolean is30up) {
        this.area = area;
        this.index = index;
        this.is30up = is30up;
        if (is30up) {
            text30up.isVisible = true;
            startTime = System.currentTimeMillis();
        }
        plusCoin = harvest;
        this.isVisible = true;
        this.showTime = System.currentTimeMillis();
    }


    @Override
    public void onAttach() {
        super.onAttach();

        final RootObject ro = (RootObject) getRootObject();

        this.key = GOTOSELL512X512PNG;
        this.scaleX = this.dialogF(2.21875f) / 1.0f;
        this.scaleY = this.dialogF(1.25f) / 1.0f;
        this.w = this.dialogI(1136);
        this.h = this.dialogI(640);
        this.x = 0;
        this.y = 0;
        this.isVisible = false;

        // Touch region for the whole panel: minus half the width, minus half the height, then the
        // full width and height. It is computed once from w and h, so it must follow their
        // assignment.
        this.touchArea = new int[]{
                -w / 2,
                -h / 2,
                w,
                h
        };

        // Hidden at attach; its visibility both marks the reveal and gates onClick.
        sold.key = "PK_008.png";
        sold.scaleX = dialogF40(2.8f);
        sold.scaleY = dialogF40(2.8f);
        sold.w = dialogI(566);
        sold.h = dialogI(352);
        sold.x = 0;
        sold.y = 0;
        sold.isVisible = false;
        addChild(sold);

        SpriteObject coin = new SpriteObject();
        coin.scaleX = coin.scaleY = dialogF40(2f);
        coin.key = "common_022.png";
        coin.x = dialogI(150);
        coin.y = dialogI(58);
        sold.addChild(coin);

        text.text = "+" + 1;
        text.color = 0xFF000000;
        text.size = dialogF(40);
        text.x = dialogI(190);
        text.y = dialogI(35);
        sold.addChild(text);

        text30up.align = 1;
        text30up.text = "30 % UP!";
        text30up.color = 0xFFFFFF99;
        text30up.size = 60;
        text30up.x = dialogI(200);
        text30up.y = dialogI(90);
        text30up.scale = dialogF(1.2f);
        text30up.tex = ro.textureManager.createTexture("30%UPText", 256, 64);
        text30up.isVisible = false;
        sold.addChild(text30up);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        final RootObject ro = (RootObject) getRootObject();
        // Frees the texture memory of the background, the sold sprite and the 30% label.
        // text30up.tex is only assigned in onAttach, so this relies on onAttach having run.
        ro.textureManager.findTexture(GOTOSELL512X512PNG).texFile.freeMemory();
        ro.textureManager.findTexture("PK_008.png").texFile.freeMemory();
        text30up.tex.texFile.freeMemory();
    }

    @Override
    public int getTouchPriority() {
        return 152;
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {

    }

    @Override
    public int[] getTouchArea() {
        return touchArea;
    }

    @Override
    public void run() {
        super.run();
        final RootObject rootObject = (RootObject) getRootObject();
        long now = System.currentTimeMillis();
        // The reveal happens once: after sold turns visible this block is skipped until onClick
        // hides it. Example: show() at t, run at t+1499 does nothing, run at t+1500 shows it.
        if (this.isVisible && !sold.isVisible) {
            if (System.currentTimeMillis() >= showTime + 1500) {
                sold.isVisible = true;
                text.text = "＋" + plusCoin;
            }
        }

        if (is30up) {
            text30up.isVisible = true;

            // Two-second cycle: fade in over 0–799 ms, full alpha from 800–1199, fade out from
            // 1200–1999. Example: 1600 gives 1 - 400/800 = 0.5, and 400 gives 400/800 = 0.5.
            int time = (int) (now - startTime) % 2000;
            float alpha = 1.0f;
            if (time < 800) {
                alpha = (float) time / 800f;
            } else if (time >= 1200) {
                alpha = 1.0f - (float) (time - 1200) / 800f;
            }
            text30up.glColorA = alpha;

        }
    }

    @Override
    public int onBack() {
        // While the tutorial is enabled, back leaves the dialog open and returns 2. Otherwise it
        // closes the dialog and returns 1.
        final RootObject ro = (RootObject) getRootObject();
        if (ro.userData.isTutorialEnabled) {
            return 2;
        } else {
            dialog.closeDialog();
            return 1;
        }
    }

    @Override
    public void onClick() {

        final RootObject ro = (RootObject) getRootObject();
        // Clicks before the reveal are ignored, so the 1500 ms delay cannot be skipped.
        if (sold.isVisible) {
            this.isVisible = false;
            sold.isVisible = false;

            dialog.closeDialog();

            // Area 6 picks the follow-up by the event type of the dialog's first target. Each
            // window is wrapped in a ModalLayer with 100 and queued rather than shown directly.
            if (area.area1_id == 6) {
                switch (dialog.target1.daily.eventType) {
                    case BOOK:
                        ScoutDialog storyDialog = new ScoutDialog(ro, area, index, true);
                        final ModalLayer layerm6 = new ModalLayer(100, storyDialog);
                        ro.game.windowQueue.postWindow(layerm6);

                        break;
                    case DECO:
                        BlackMarketDialog black = new BlackMarketDialog();
                        final ModalLayer layerB = new ModalLayer(100, black);
                        ro.game.windowQueue.postWindow(layerB);

                        break;
                    case FILL:
                        // nextInt(100) yields 0–99, so 0–24 open the crop fill dialog, a 25 in 100
                        // chance. Otherwise no window follows.
                        if (rand.nextInt(100) < 25) {
                            CropFillDialog cropfill = new CropFillDialog();
                            final ModalLayer layerF = new ModalLayer(100, cropfill);
                            ro.game.windowQueue.postWindow(layerF);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // All other areas open the scout dialog with false as its last argument, unlike
                // the BOOK case.
                ScoutDialog storyDialog = new ScoutDialog(ro, area, index, false);

                final ModalLayer layer2 = new ModalLayer(100, storyDialog);

                ro.game.windowQueue.postWindow(layer2);
            }
        }
    }
}
