/*
 * Shows the level-up dialog: a sprite with a close button and a scroll area holding the unlock
 * items for the player's current level. On attach it hides its parent layer and stops the BGM, and
 * run reveals the parent and plays the level-up sound once a second has passed. Closing removes
 * the parent ModalLayer and either queues a story dialog for the level or resumes the farm BGM,
 * and at level 8 it also queues a rating popup. onDetach shows the farm layer again, advances the
 * tutorial when it is enabled, and frees the dialog texture.
 */
package com.quatera.android.peter.gameobject.dialog.lvup;

import com.quatera.android.peter.framework.FrameworkWorkspace;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.RatingPopup;
import com.quatera.android.peter.gameobject.dialog.story.StoryDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Story;

import java.util.ArrayList;

public class LvUpDialog extends SpriteObject implements DialogBack {
    public static final String LVUP512X512PNG = "levelup-512x512.png";
    private long startTime;

    private void closeDialog() {
        // The cast requires this dialog to be placed directly inside a ModalLayer.
        ModalLayer parent = (ModalLayer) getParentObject();
        parent.getParentObject().removeChild(parent);

        final RootObject ro = (RootObject) getRootObject();

        //レベルアップダイアログが消えたときにストーリー会話を表示する
        ArrayList<Story> story = ro.dataHolders.storyHolder.findByLv(ro.userData.lv);
        // When stories exist, the farm BGM resumes only after the story dialog detaches, so the
        // music stays stopped through the story; otherwise it resumes right away.
        if (story.size() > 0) {
            StoryDialog storyDialog = new StoryDialog(story) {
                @Override
                public void onDetach() {
                    super.onDetach();
                    ro.soundManager.playBGM("FarmBGM.m4a");
                }
            };
            ModalLayer modal = new ModalLayer(100, storyDialog);
            ro.game.windowQueue.postInterruptWindow(0, modal);
        } else {
            ro.soundManager.playBGM("FarmBGM.m4a");
        }

        // Only an exact level of 8 queues the rating popup.
        if (ro.userData.lv == 8) {
            ModalLayer modalLayer = new ModalLayer(100, new RatingPopup());
            ro.game.windowQueue.postWindow(modalLayer);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        FrameworkWorkspace fw = ro.frameworkWorkspace;

        this.w = 960;
        this.h = dialogI(640f);
        this.x = 480;
        this.y = ro.game_height / 2;
        this.scaleX = dialogF(2.21875f) / 1.0f;
        this.scaleY = dialogF(1.25f) / 1.0f;
        this.key = LVUP512X512PNG;

        CloseButton close = new CloseButton(true);
        close.touchPriority = 171;
        close.x = dialogI(425.0f);
        close.y = dialogI(-260f);
        close.click = new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        };
        addChild(close);

        LvUpItemList list = new LvUpItemList();

        LvUpItemScrollArea scroll = new LvUpItemScrollArea(this, list);
        scroll.x = dialogI(-405f);
        scroll.y = dialogI(72f);
        scroll.w = dialogI(800f);
        scroll.h = dialogI(270f);
        addChild(scroll);
        scroll.setPosition(0);
        // The whole modal stays hidden until run finds that one second has passed.
        getParentObject().isVisible = false;
        startTime = System.currentTimeMillis();

        ro.soundManager.stopBGM();
    }

    @Override
    public void run() {
        super.run();
        // Once the parent becomes visible this check fails on later calls, so the sound plays only
        // once.
        if (!getParentObject().isVisible) {
            long now = System.currentTimeMillis();
            if ((now - startTime) >= 1000l) {
                getParentObject().isVisible = true;
                RootObject ro = (RootObject) getRootObject();
                ro.soundManager.playSE("LevelUp.wav");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        ro.game.farmLayer.isVisible = true;
        if (ro.userData.isTutorialEnabled) {
            ro.game.tutorial.nextAction(ro);
        }
        ro.textureManager.findTexture(LVUP512X512PNG).texFile.freeMemory();
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }
}
