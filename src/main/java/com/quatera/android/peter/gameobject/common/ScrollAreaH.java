/*
 * Provides a horizontally scrolling clip area whose single content child is moved by setting its x
 * to a non-positive position. onTouch turns drags into direct scrolling plus a fling velocity v.
 * Once the finger is lifted, autoScroll keeps moving the content while slowing v; it must be
 * called each frame and returns whether anything moved. run makes two arrow sprites pulse, and
 * setPosition hides each arrow near its end. Subclasses receive every position change through
 * onPosition and short taps through onClick.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.ClipObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;

public abstract class ScrollAreaH<T extends DrawObject> extends ClipObject implements TouchListener {
    public final T content;
    private final int priority;
    private int old_x;
    private long touch_time;
    /**
     * v is the fling velocity in pixels per 50 ms of drag, clamped to ±350.
     */
    public float v;
    int down_x;
    int down_y;

    /**
     * This is the drag threshold radius. With the default 0, the tap check d² < 0 never holds, so
     * onClick is reached only after a subclass sets a positive value.
     */
    protected int scroll_start = 0;
    private boolean isMoveMode;
    private boolean isDown;
    private int position;
    SpriteObject left;
    SpriteObject right;
    private long scroll_time;
    long startTime;
    float arrow_x;

    public ScrollAreaH(T content, int priority) {
        left = new SpriteObject();
        right = new SpriteObject();
        this.content = content;
        this.priority = priority;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        ro.eventManager.addListener(this, this, priority);
        addChild(content);

        left.key = "common_051.png";
        left.isFlip = false;
        left.scaleX = dialogF40(2.0f);
        left.scaleY = dialogF40(2.0f);
        addChild(left);

        right.key = "common_051.png";
        right.isFlip = true;
        right.scaleX = dialogF40(2.0f);
        right.scaleY = dialogF40(2.0f);
        addChild(right);

        // The arrows sit 45 units in from each edge, shifted by the current pulse offset.
        left.x = dialogI(45 + arrow_x);
        right.x = w - dialogI(45 + arrow_x);
        left.y = right.y = dialogI(h / 2);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        ro.eventManager.removeListener(this);
    }

    @Override
    public void run() {
        super.run();
        RootObject rootObject = (RootObject) getRootObject();
        long now = System.currentTimeMillis();
        // The angle in degrees is elapsed * 90 / 500, so the cosine completes a cycle every 2000
        // ms. For example, 500 ms gives 90°, so arrow_x is 0, and 1000 ms gives 180°, so arrow_x
        // is -16.
        long ms = ((now - startTime) * 90 / 500);
        arrow_x = (int) (16 * Math.cos(ms * Math.PI / 180.0));
        left.x = dialogI(45 + arrow_x);
        right.x = w - dialogI(45 + arrow_x);
        left.y = right.y = dialogI(h / 2);
    }

    /**
     * @return 再描画が必要かどうか
     */
    public boolean autoScroll() {
        boolean scrolled = false;

        // The content coasts only while the finger is up and |v| is at least 1.
        if (!isDown && Math.abs(v) >= 1) {
            long now = System.currentTimeMillis();

            // Whole 16.6 ms frames have passed since scroll_time. For example, 40 ms gives 2
            // frames, and the 6 ms left over is kept by moving scroll_time to now - 6.
            int frame = (int) ((now - scroll_time) / 16.6f);

            if (frame >= 1) {
                for (int i = 0; i < frame; i++) {
                    v = v * 0.99f;
                    // The cast applies before the division, so v = 99.0 scrolls (99)/2 = 49 units.
                    scroll((int) v / 2);
                }
                int addTime = (int) (now - scroll_time - frame * 16.6f);
                scroll_time = now - addTime;
                scrolled = true;
            }
        }
        return scrolled;
    }

    @Override
    public boolean onTouch(TouchEvent event) {
        RootObject ro = (RootObject) getRootObject();
        DrawObject obj = this;
        // If the area or any ancestor up to the root is hidden, the touch is ignored.
        while (obj != ro) {
            if (!obj.isVisible) {
                return false;
            }
            obj = obj.getParentObject();
        }
        // result is the touch point in this object's coordinates. It is tested against the clip
        // rectangle 0..w by 0..h.
        int[] result = ScreenUtil.toObjXY(this, event.x, event.y);
        int[] area = new int[] {0, 0, w, h};
        switch (event.type) {
            case DOWN:
                this.down_x = event.x;
                this.down_y = event.y;
                touch_time = event.eventTime;
                // A press inside the area stops any fling and arms dragging. Outside the area,
                // only the press position and time are recorded.
                if (isArea(result, area)) {
                    v = 0;
                    isDown = true;
                    old_x = event.x;
                    isMoveMode = false;
                    return true;
                }
                break;
            case UP:
                isDown = false;
                touch_time = -1;
                // A release counts as a tap only if no drag happened, the touch is inside the
                // area, and the finger stayed within scroll_start of where it went down.
                if (!isMoveMode) {
                    if (isArea(result, area)) {
                        if ((down_x - event.x) * (down_x - event.x) + (down_y - event.y)
                                * (down_y - event.y) < scroll_start * scroll_start) {
                            onClick(event.x, event.y);
                        }
                    }
                }
                break;
            case MOVE:
                // A drag starts once the finger moves scroll_start from the press point, and then
                // continues for the rest of the gesture.
                if (isMoveMode || (down_x - event.x) * (down_x - event.x) + (down_y - event.y)
                        * (down_y - event.y) >= scroll_start * scroll_start) {
                    if (isDown) {
                        long now = event.eventTime;
                        if (touch_time > 0) {
                            int v_time = (int) (now - touch_time);
                            // Samples under 10 ms apart are skipped without updating old_x, so the
                            // next sample covers the whole movement.
                            if (v_time >= 10) {
                                // The new velocity is 20% of the old one plus 80% of dx scaled to
                                // 50 ms. For example, dx 20 over 20 ms gives 50, and from v 0 the
                                // result is 40.
                                v = v * 0.2f + (event.x - old_x) * (50f / v_time) * 0.8f;
                                if (v > 350) {
                                    v = 350;
                                }
                                if (v < -350) {
                                    v = -350;
                                }
                                if (v > -10 && v < 10) {
                                    v = 0;
                                }
                                scroll(event.x - old_x);
                                old_x = event.x;
                                touch_time = now;
                                isMoveMode = true;
                                // autoScroll compares against currentTimeMillis, so this uses wall
                                // time rather than the event time.
                                scroll_time = System.currentTimeMillis();
                            }
                        }
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    private void scroll(int vx) {
        this.position += vx;
        // Position runs from 0 down to w - content.w. For content narrower than the area the
        // upper clamp runs last, keeping the content at the left edge.
        if (position <= -((DrawObject) content).w + w) {
            position = -((DrawObject) content).w + w;
        }
        if (position > 0) {
            position = 0;
        }
        setPosition(position);
    }

    /**
     * setPosition does not clamp the value, so callers must pass a position between w - content.w
     * and 0.
     */
    public void setPosition(int position) {
        this.position = position;
        content.x = position;

        // For example, with w 600 and content.w 1000, position ranges from 0 to -400. The left
        // arrow shows at -30 or below, and the right arrow shows at -370 or above.
        left.isVisible = position <= -(30);
        right.isVisible = position >= -((DrawObject) content).w + w + 30;

        onPosition(position);
    }


    public abstract void onPosition(int position);

    public abstract void onClick(int x, int y);

    protected boolean isArea(int[] result, int area[]) {
        // The rectangle is half-open in offset-and-size form, so {0, 0, w, h} accepts x from 0 to
        // w - 1.
        return result[0] >= area[0] && result[0] < area[0] + area[2]
                && result[1] >= area[1] && result[1] < area[1] + area[3];
    }

    public int getPosition() {
        return position;
    }
}
