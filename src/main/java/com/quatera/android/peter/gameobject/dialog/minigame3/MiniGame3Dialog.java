/*
 * Full-screen whack-a-mole dialog: it builds the scene and owns the ten holes and the text
 * displays. Each frame it hands control to MiniGame3Logic, which reads the holes and calls the
 * refresh methods back. onAttach centres the dialog on screen, so child coordinates are offsets
 * from the centre, and opens an instruction dialog in a modal layer. Play does not begin in that
 * method. The close button and the back key both pause through suspendGame, and confirming there
 * removes the enclosing modal layer, while onDetach switches music through the logic and releases
 * a background texture.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.util.LocalizableStrings;

public class MiniGame3Dialog extends DrawObject implements DialogBack {

    private String scoreFormat;
    private String comboFormat;
    private static final String TIMER_FORMAT = "%02d";
    DrawObject grandLayer = new DrawObject();
    TextObject scoreText = new TextObject();
    TextObject comboText = new TextObject();
    TextObject timeText = new TextObject();
    /**
     * Ten holes, indexed 0 to 9. setupGameObject adds them in rows of 3, 4 and 3.
     */
    MG3Hole[] holes = {
            new MG3Hole(0),
            new MG3Hole(1),
            new MG3Hole(2),
            new MG3Hole(3),
            new MG3Hole(4),
            new MG3Hole(5),
            new MG3Hole(6),
            new MG3Hole(7),
            new MG3Hole(8),
            new MG3Hole(9),
    };

    MiniGame3Logic logic = new MiniGame3Logic(this);
    /**
     * Practice rounds skip saving the time on td and skip the xp and coin calculation in the
     * logic.
     */
    final boolean isPractice;
    final TileData td;

    public MiniGame3Dialog(boolean isPractice, TileData td) {
        this.isPractice = isPractice;
        this.td = td;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();
        x = ro.game_width / 2;
        y = ro.game_height / 2;

        final LocalizableStrings ls = ro.dataHolders.localizableStrings;
        // A localized label followed by a number: a score of 1200 renders as the label, then
        // ":1200".
        scoreFormat = ls.getText("scoreString", "") + ":%d";
        comboFormat = ls.getText("comboString", "") + ":x%02d";

        setupGameObject();
        CloseButton close = new CloseButton();
        close.touchPriority = 102;
        close.x = ro.game_width / 2 - 45;
        // On screens 600 or more tall a dialog-scaled position is used. Shorter screens pin the
        // button 40 px below the top edge, measured from the centred origin.
        close.y = (ro.game_height >= 600) ? dialogI(-260) : -ro.game_height / 2 + 40;
        close.click = new Runnable() {
            @Override
            public void run() {
                suspendGame();
            }
        };
        addChild(close);

        final MG3InstructionDialog inst = new MG3InstructionDialog(this);
        ModalLayer modal = new ModalLayer(150, inst);
        ro.game.dialogLayer.addChild(modal);

        // Music stops while the instructions show, and the logic starts its own track in start().
        ro.soundManager.stopBGM();
    }

    @Override
    public void run() {
        super.run();
        logic.run();
    }

    /**
     * Children are added in this order: black fill, backdrop 6.png, holes 0-2, layers 5 and 4,
     * holes 3-6, layers 3 and 2, holes 7-9, layer 1, then the texts. Each row of holes thus sits
     * between two background layers, and changing the order changes what overlaps the targets.
     */
    private void setupGameObject() {
        RootObject ro = (RootObject) getRootObject();
        RectangleObject bg = new RectangleObject();
        bg.color = 0xFF000000;
        bg.w = ro.game_width;
        bg.h = ro.game_height;
        bg.x = -ro.game_width / 2;
        bg.y = -ro.game_height / 2;
        addChild(bg);

        SpriteObject bg1 = new SpriteObject();
        bg1.key = "6.png";
        bg1.scaleX = 2;
        bg1.scaleY = 1.875f;
        bg1.x = 0;
        bg1.y = 0;
        addChild(bg1);

        for (int i = 0; i < 3; i++) {
            addChild(holes[i]);
        }

        SpriteObject bg2 = new SpriteObject();
        bg2.key = "5.png";
        bg2.scaleX = 2;
        bg2.scaleY = 1.875f;
        bg2.x = 0;
        bg2.y = 0;
        addChild(bg2);

        SpriteObject bg3 = new SpriteObject();
        bg3.key = "4.png";
        bg3.scaleX = 2;
        bg3.scaleY = 1.875f;
        bg3.x = 0;
        bg3.y = 0;
        addChild(bg3);


        for (int i = 3; i < 7; i++) {
            addChild(holes[i]);
        }


        SpriteObject bg4 = new SpriteObject();
        bg4.key = "3.png";
        bg4.scaleX = 2;
        bg4.scaleY = 1.875f;
        bg4.x = 0;
        bg4.y = 0;
        addChild(bg4);

        SpriteObject bg5 = new SpriteObject();
        bg5.key = "2.png";
        bg5.scaleX = 2;
        bg5.scaleY = 1.875f;
        bg5.x = 0;
        bg5.y = 0;
        addChild(bg5);

        for (int i = 7; i < 10; i++) {
            addChild(holes[i]);
        }

        SpriteObject bg6 = new SpriteObject();
        bg6.key = "1.png";
        bg6.scaleX = 2;
        bg6.scaleY = 1.875f;
        bg6.x = 0;
        bg6.y = 0;
        addChild(bg6);


        scoreText.size = dialogF(45);
        scoreText.color = 0xFF4B3219;
        scoreText.x = -ro.game_width / 2 + 8;
        scoreText.y = (ro.game_height >= 600) ? dialogI(-290) : -ro.game_height / 2 + 5;
        addChild(scoreText);

        comboText.size = dialogF(45);
        comboText.align = 2;
        comboText.color = 0xFF4B3219;
        comboText.x = ro.game_width / 2 - 100;
        comboText.y = (ro.game_height >= 600) ? dialogI(-290) : -ro.game_height / 2 + 5;
        addChild(comboText);

        timeText.size = dialogF(50);
        timeText.color = 0xFF4B3219;
        timeText.x = -ro.game_width / 2 + 8;
        timeText.y = (ro.game_height >= 600) ? dialogI(245) : ro.game_height / 2 - 50;
        timeText.text = "00";
        addChild(timeText);

        refreshScore(0);
        refreshCombo(0);
    }

    public void refreshScore(int score) {
        scoreText.text = String.format(scoreFormat, score);

    }

    /**
     * Zero-padded to two digits, e.g. a combo of 3 shows as x03.
     */
    public void refreshCombo(int score) {
        comboText.text = String.format(comboFormat, score);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        logic.end();
        final RootObject ro = (RootObject) getRootObject();
        ro.eventManager.removeListener(this);
        // Releases the backdrop texture's memory once the dialog is gone.
        ro.textureManager.findTexture("6.png").texFile.freeMemory();
    }

    /**
     * Does nothing while play is stopped, e.g. after time-up clears isGamePlaying. Otherwise it
     * pauses first, then OK closes the dialog and Cancel resumes with the paused time excluded.
     */
    private void suspendGame() {
        RootObject ro = (RootObject) getRootObject();
        if (logic.isGamePlaying) {
            logic.onSuspend();
            SelectDialog dialog = new SelectDialog("n48title", "n48content") {
                @Override
                public void onOk() {
                    MiniGame3Dialog.this.closeDialog();
                }

                @Override
                public void onCancel() {
                    MiniGame3Dialog.this.logic.onResume();
                }
            };
            dialog.show(ro);
        }
    }

    @Override
    public int onBack() {
        suspendGame();
        return 0;
    }

    public void closeDialog() {
        // Assumes the dialog sits in a ModalLayer, since removing that layer takes the dialog off
        // screen with it.
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
        Platform.debugLog("minigame2 close");
    }

    /**
     * Integer division truncates toward zero, so 29999 ms shows 29 and a value just under zero at
     * time-up shows 00.
     */
    void refreshTime(int timeLeft) {
        timeText.text = String.format(TIMER_FORMAT, timeLeft / 1000);

    }
}
