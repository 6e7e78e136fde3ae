/*
 * Character sprite for the minigame with a speech balloon above it. toBlue, toYellow and toRed
 * only swap the sprite image. onAttach builds the balloon with three alert layers: one alert icon,
 * two alert icons at x ±12, and the alert_3 image. It hides them all and starts with the first
 * image. setAlert shows the balloon and exactly one layer for 1 to 3. Nothing here hides the
 * balloon again.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

public class MG1McGregeorObject extends SpriteObject {
    /**
     * The balloon and layers are created with the object, so setAlert works on the same instances
     * that onAttach attaches.
     */
    SpriteObject hukidasi = new SpriteObject();
    DrawObject alert1Layer = new DrawObject();
    DrawObject alert2Layer = new DrawObject();
    DrawObject alert3Layer = new DrawObject();

    @Override
    public void onAttach() {
        super.onAttach();
        this.scaleX = dialogF(2);
        this.scaleY = dialogF(2);
        this.x = dialogI(145f * 2f);
        this.y = dialogI(-35f * 2f);

        hukidasi.key = "alertBalloon.png";
        hukidasi.scaleX = hukidasi.scaleY = dialogF(2);
        hukidasi.y = dialogI(-70f * 2f);
        this.addChild(hukidasi);


        //怒っているときの吹き出し
        hukidasi.addChild(alert1Layer);

        SpriteObject alert = new SpriteObject();
        alert.key = "alert.png";
        alert.scaleX = alert.scaleY = dialogF(2);
        alert.x = dialogI(0);
        alert1Layer.addChild(alert);


        hukidasi.addChild(alert2Layer);

        SpriteObject alert1 = new SpriteObject();
        alert1.key = "alert.png";
        alert1.scaleX = alert1.scaleY = dialogF(2);
        alert1.x = dialogI(12);
        alert2Layer.addChild(alert1);

        SpriteObject alert2 = new SpriteObject();
        alert2.key = "alert.png";
        alert2.scaleX = alert2.scaleY = dialogF(2);
        alert2.x = dialogI(-12);
        alert2Layer.addChild(alert2);


        hukidasi.addChild(alert3Layer);

        SpriteObject alert3 = new SpriteObject();
        alert3.key = "alert_3.png";
        alert3.scaleX = alert3.scaleY = dialogF(2);
        alert3Layer.addChild(alert3);



        // The balloon stays hidden until setAlert is called.
        hukidasi.isVisible = false;

        //怒っているときの吹き出し
        alert1Layer.isVisible = false;
        alert2Layer.isVisible = false;
        alert3Layer.isVisible = false;
        // Every attach resets the sprite to the first image.
        toBlue();
    }

    @Override
    public void run() {
        super.run();
    }

    public void toBlue() {
        this.key = "McGregor1.png";
    }

    public void toYellow() {
        this.key = "McGregor2.png";
    }

    public void toRed() {
        this.key = "McGregor3.png";
    }

    /**
     * For values other than 1, 2 or 3 the balloon is shown but the layer visibility is left as it
     * was.
     */
    public void setAlert(int num) {
        hukidasi.isVisible = true;

        switch (num) {
            case 1:
                alert1Layer.isVisible = true;
                alert2Layer.isVisible = false;
                alert3Layer.isVisible = false;
                break;

            //怒っているときの吹き出し
            case 2:
                alert1Layer.isVisible = false;
                alert2Layer.isVisible = true;
                alert3Layer.isVisible = false;
                break;

            case 3:
                alert1Layer.isVisible = false;
                alert2Layer.isVisible = false;
                alert3Layer.isVisible = true;
                break;

        }
    }
}
