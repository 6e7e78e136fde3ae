/*
 * Runs the second minigame as a full-screen dialog. On attach it builds the layered background,
 * score and time labels, three vegetables, Benjamin and Peter, registers for touch events, shows
 * the instruction popup in a modal, and stops the BGM. Each frame is delegated to
 * MiniGame2Logic.run, and a touch DOWN goes to logic.onTouch. The close button and the back key
 * both suspend a running game and ask through a SelectDialog whether to quit or resume. On detach
 * it ends the logic, unregisters the listener and frees the distant background texture. It must
 * sit directly inside a ModalLayer, which closeDialog removes.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.util.LocalizableStrings;

import java.util.ArrayList;
import java.util.List;

public class MiniGame2Dialog extends DrawObject implements TouchListener, DialogBack {

    // sub objects
    DrawObject cabbage1Layer = new DrawObject();
    DrawObject cabbage3Layer = new DrawObject();
    /**
     * These fields are package-private so the logic and the result dialog can reach them.
     */
    DrawObject grandLayer = new DrawObject();
    TextObject scoreText = new TextObject();

    // management
    MiniGame2Logic logic = new MiniGame2Logic(this);
    MG2Peter peter = new MG2Peter();
    MG2Benjamin benjamin = new MG2Benjamin();
    /**
     * A round starts with 60000 ms on the clock.
     */
    MG2TimeText timeText = new MG2TimeText(60000L);
    MG2Vegetable[] vegetables = {
            new MG2Vegetable(MG2Vegetable.CARROT),
            new MG2Vegetable(MG2Vegetable.ONION),
            new MG2Vegetable(MG2Vegetable.STRAWBERRY)
    };
    List<MG2Obstacle> obstacles = new ArrayList<MG2Obstacle>();

    /**
     * The result dialog reads isPractice to hide rewards, and reads td to place the reward popup
     * over that farm tile.
     */
    final boolean isPractice;
    final TileData td;

    public MiniGame2Dialog(boolean isPractice, TileData td) {
        this.isPractice = isPractice;
        this.td = td;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        Platform.debugLog("練習モードかどうか: " + isPractice);

        // 座標
        final RootObject ro = (RootObject) getRootObject();
        x = ro.game_width / 2;
        y = ro.game_height / 2;

        // イベントに登録
        ro.eventManager.addListener(this, this, 101);

        // ゲーム中のオブジェクトのセットアップ
        setupGameObject();

        { // close button
            CloseButton close = new CloseButton();
            // This priority differs from the dialog's own 101 listener.
            close.touchPriority = 102;
            close.x = dialogI(420);
            close.y = dialogI(-260);
            close.click = new Runnable() {

                @Override
                public void run() {
                    suspendGame();
                }

            };
            addChild(close);
        }

        // ポップアップを表示
        MG2InstructionDialog inst = new MG2InstructionDialog(this);
        // The instructions open in a separate modal at priority 150 inside the game's dialog
        // layer, not as a child of this dialog.
        ModalLayer modal = new ModalLayer(150, inst);
        ro.game.dialogLayer.addChild(modal);

        // BGMを停止
        ro.soundManager.stopBGM();

    }

    @Override
    public void run() {
        super.run();

        // ゲームロジック実行中
        logic.run();
    }

    // ゲーム中の絵を準備
    private void setupGameObject() {
        final RootObject ro = (RootObject) getRootObject();

        // 背景設定
        {
            // 画面全体青空
            RectangleObject bg = new RectangleObject();
            // This dialog sits at the screen center, so offsetting the sky by half the screen
            // makes it cover the whole display. Children are added from back to front: sky,
            // cabbage3Layer, distant view, cabbage1Layer, grandLayer.
            bg.color = 0xff6cebf1;
            bg.w = ro.game_width;
            bg.h = ro.game_height;
            bg.x = -ro.game_width / 2;
            bg.y = -ro.game_height / 2;
            this.addChild(bg);

            // キャベツ繋ぎ
            SpriteObject bg1 = new SpriteObject();
            bg1.key = "bg-cabbage3-append.png";
            bg1.scaleX = dialogF(2f);
            bg1.scaleY = dialogF(2f);
            bg1.x = dialogI(0);
            bg1.y = dialogI(0);
            cabbage3Layer.addChild(bg1);
            this.addChild(cabbage3Layer);

            // 遠景
            bg1 = new SpriteObject();
            bg1.key = "bg-distant.png";
            bg1.scaleX = dialogF(2.5f);
            bg1.scaleY = dialogF(2.2f);
            bg1.x = 0;
            bg1.y = dialogI(110);
            this.addChild(bg1);

            // キャベツ
            bg1 = new SpriteObject();
            bg1.key = "bg-cabbage1-append.png";
            bg1.scaleX = dialogF(1.8f);
            bg1.scaleY = dialogF(1.8f);
            bg1.x = 0;
            bg1.y = dialogI(100);
            cabbage1Layer.addChild(bg1);
            this.addChild(cabbage1Layer);

            // グランドレイヤー
            this.addChild(grandLayer);

            // 地面
            bg1 = new SpriteObject();
            bg1.key = "bg-grand-append.png";
            bg1.scaleX = dialogF(2f);
            bg1.scaleY = dialogF(2f);
            bg1.x = 0;
            bg1.y = dialogI(260);
            grandLayer.addChild(bg1);

            // 生け垣
            bg1 = new SpriteObject();
            bg1.key = "bg-hedge-append.png";
            bg1.scaleX = dialogF(2f);
            bg1.scaleY = dialogF(2f);
            bg1.x = 0;
            bg1.y = dialogI(155);
            grandLayer.addChild(bg1);
        }

        // スコアテキスト
        {
            scoreText.size = dialogF(40f);
            scoreText.align = 1;
            scoreText.color = 0xffffffff;
            // The score sits 100 units in from the left edge, measured from the centered origin.
            scoreText.x = -ro.game_width / 2 + 100;
            scoreText.y = dialogI(-280f);
            addChild(scoreText);
        }

        // 残り時間テキスト
        {
            timeText.size = dialogF(40f);
            timeText.color = 0xffffffff;
            timeText.x = 0;
            timeText.y = dialogI(-280f);
            addChild(timeText);
        }

        // 練習モードメッセージ
        if (isPractice) {
            final LocalizableStrings ls = ro.dataHolders.localizableStrings;
            final TextObject text = new TextObject();
            text.text = ls.getText("button9_PRACTICE", "");
            text.size = dialogF(40f);
            text.color = 0xfff0f000;
            // The practice label sits 340 units in from the right edge.
            text.x = ro.game_width / 2 - 340;
            text.y = dialogI(-280f);
            addChild(text);
        }

        // 野菜を配置
        for (int i = 0, len = vegetables.length; i < len; i++) {
            // The vegetables are added before Benjamin and Peter, which come last in the child
            // list.
            addChild(vegetables[i]);
        }

        // ベンジャミン
        addChild(benjamin);

        // ピーター
        addChild(peter);

        // The score label starts at "0" until the logic reports a score.
        refreshScore(0);
    }

    public void refreshScore(int score) {
        scoreText.text = String.valueOf(score);
    }

    @Override
    public void onDetach() {
        // should stop logic
        super.onDetach();
        // The logic is ended on detach whether the round finished or was quit.
        logic.end();

        // イベントから削除
        final RootObject ro = (RootObject) getRootObject();
        ro.eventManager.removeListener(this);

        // 背景を開放して再読み込みさせる
        ro.textureManager.findTexture("bg-distant.png").texFile.freeMemory();
    }

    // ゲームを一時中断
    private void suspendGame() {
        final RootObject ro = (RootObject) getRootObject();

        // ゲーム進行中の場合
        if (logic.isGamePlaying) {
            // 中断
            logic.onSuspend();

            SelectDialog dialog = new SelectDialog("n48title", "n48content") {

                @Override
                public void onOk() {
                    // OK quits the minigame, and Cancel resumes the suspended logic.
                    MiniGame2Dialog.this.closeDialog();
                }

                @Override
                public void onCancel() {
                    MiniGame2Dialog.this.logic.onResume();
                }
            };
            dialog.show(ro);
        }
    }

    // 戻るボタンが押された場合
    @Override
    public int onBack() {
        suspendGame();
        // Returns 0, unlike the result dialog's 1.
        return 0;
    }

    public void closeDialog() {
        // Assumes the direct parent is a ModalLayer.
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
        Platform.debugLog("minigame2 close");
    }

    @Override
    public boolean onTouch(TouchEvent event) {
        switch (event.type) {
            case DOWN:
                logic.onTouch();
                break;
            default:
                break;
        }
        // Every touch is consumed, but only DOWN reaches the logic.
        return true;
    }
}
