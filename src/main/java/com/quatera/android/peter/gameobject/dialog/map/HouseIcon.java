/*
 * A tappable house sprite for the map, with a label bar above it that holds a small icon and a
 * text, plus optional weather sprites. The constructor only stores values; onAttach builds the
 * children and the touch area, so bar and touchArea are null until then. A tap runs the Runnable
 * given at construction. A negative weather adds no weather sprite, 0 to 3 adds one at x=80, and
 * values above 3 add a night sprite at x=20 as well as one at x=80.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;

/**
 * House Icon
 */
public class HouseIcon extends SpriteObject implements ButtonInterface
{
    private int[] touchArea;
    private final float scale;
    private final String text;
    private final int weather;
    private final Runnable onClick;
    public SpriteObject bar;
    private final String iconKey;

    public HouseIcon(String key, int x, int y, float scale, String iconKey, String text, int weather, Runnable onClick) {
        this.y = y;
        this.scale = scale;
        this.text = text;
        this.weather = weather;
        this.onClick = onClick;
        this.key = key;
        this.x = x;
        this.y = y;
        this.iconKey = iconKey;
    }

    @Override
    public void onAttach()
    {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        ro.textureManager.findTexture(key);
        float adj = 1.3f;
        scaleX = scaleY = scale * adj;
        // The touch square is 156 units times the scale, centred on the sprite. With scale 1,
        // scaleX is 1.3, so the area starts at dialogI(-101.4) and is dialogI(202.8) wide.
        this.touchArea = new int[] { dialogI(-156 * scaleX / 2), dialogI(-156 * scaleY / 2), dialogI(156 * scaleX), dialogI(156 * scaleY) };

        bar = new SpriteObject();
        bar.key = "map_001.png";
        bar.scaleX = bar.scaleY = 0.49f;
        bar.y = -110;
        addChild(bar);
        //icon
        {
            SpriteObject subIcon = new SpriteObject();
            subIcon.key = iconKey;
            // Scales the sub-icon to 52 units wide; a texture 104 wide gets a scale of 0.5.
            subIcon.scaleX = subIcon.scaleY = 52.0f / ro.textureManager.findTexture(iconKey).w;
            subIcon.x = -75;
            subIcon.y = 5;
            bar.addChild(subIcon);
        }
        //text
        {
            TextObject to = new TextObject();
            to.align = 1;
            to.color = 0xFF000000;
            to.text = text;
            to.size = 14;
            to.width = 400;
            to.x = 20;
            to.y = -14;
            // The pattern "\\\\n" matches a literal backslash followed by n, which is the
            // two-character separator callers put in their text. With three or more such lines,
            // the text is moved up 10.
            String[] lines = text.split("\\\\n");
            if (lines.length >= 3) {
                to.y -= 10;
            }
            bar.addChild(to);
        }
        //weather
        if (weather < 0) return;
        if (weather <= 3) {
            createWeather(80);
        } else {
            {
                SpriteObject subIcon = new SpriteObject();
                subIcon.key = "night.png";
                subIcon.x = 20;
                subIcon.y = -40;
                subIcon.scaleX = subIcon.scaleY = dialogF(0.35f);
                addChild(subIcon);
            }
            createWeather(80);
        }
    }

    @Override
    public void onSelectedChanged(boolean cancel) {
    }

    @Override
    public int[] getTouchArea() {
        return touchArea;
    }

    @Override
    public void onClick() {
        onClick.run();
    }

    private void createWeather(int x) {
        SpriteObject weatherObj = new SpriteObject();
        weatherObj.scaleY = 0.35f;
        weatherObj.scaleX = 0.35f;
        // weather % 3 picks the sprite. For example, 0 gives sunny, 3 and 6 give night, 1 and 4
        // give rainy, and 2 and 5 give snowy, and rainy and snowy are drawn a little smaller.
        switch (weather % 3) {
            case 0:
                if (weather < 3) {
                    weatherObj.key = "sunny.png";
                } else {
                    weatherObj.key = "night.png";
                }
                break;
            case 1:
                weatherObj.key = "rainy.png";
                weatherObj.scaleY = 0.30f;
                weatherObj.scaleX = 0.30f;
                break;
            case 2:
                weatherObj.key = "snowy.png";
                weatherObj.scaleY = 0.30f;
                weatherObj.scaleX = 0.30f;
                break;
        }
        weatherObj.x = x;
        weatherObj.y = -40;
        addChild(weatherObj);
    }
}
