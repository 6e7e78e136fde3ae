/*
 * Clips a child and scrolls it vertically by touch drag, with momentum after release. onTouch
 * tracks DOWN, MOVE and UP, sets the velocity v and calls scroll. autoScroll lets v decay frame by
 * frame once the finger is up. scroll clamps the offset, and setPosition writes it to content.y,
 * sets arrow visibility and calls onPosition. run bobs the two arrow sprites; onAttach registers
 * the touch listener and adds the children, and onDetach unregisters it.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.ClipObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RotateSpriteObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;

public abstract class ScrollAreaV<T extends DrawObject> extends ClipObject
		implements TouchListener {

	/**
	 * Squared-distance threshold from the DOWN point that separates a drag from a tap; at 0 every
	 * move drags, and onClick can never fire because the distance squared is never below 0.
	 */
	protected int scroll_start = 0;

	public final T content;
	private final int priority;
	private final boolean isShowArrow;

	/**
	 * Offset of content.y: 0 at the top, down to h - content.h at the bottom.
	 */
	private int position;

	private long touch_time;
	private int old_y;

	/**
	 * Fling velocity, clamped to ±350 while dragging; each inertia frame scrolls by v/2.
	 */
	public float v;

	private long scroll_time;

	RotateSpriteObject top = new RotateSpriteObject();
	RotateSpriteObject bottom = new RotateSpriteObject();

	public ScrollAreaV(T content, int priority, boolean isShowArrow) {
		this.content = content;
		this.priority = priority;
		this.isShowArrow = isShowArrow;
	}

	public ScrollAreaV(T content, int priority) {
		this(content, priority, false);
	}

	private int touch_x;
	private int touch_y;
	private boolean isMoveMode;
	private boolean isDown;

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		// priority decides where this listener sits among the other listeners.
		ro.eventManager.addListener(this, this, priority);
		addChild(content);

		top.key = "common_051.png";
		top.isFlip = false;
		top.scale = dialogF(2);
		top.angle = 90;
		top.x = w / 2;
		top.y = dialogI(50);
		addChild(top);

		bottom.key = "common_051.png";
		bottom.isFlip = true;
		bottom.scale = dialogF(2);
		bottom.angle = 90;
		bottom.x = w / 2;
		bottom.y = h - dialogI(50);
		addChild(bottom);
		
		if(!isShowArrow) {
			top.isVisible = false;
			bottom.isVisible = false;
		}
		// Clamps the starting offset and applies it to the content and arrows.
		scroll(0);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		final RootObject ro = (RootObject) getRootObject();
		ro.eventManager.removeListener(this);
	}

	long startTime;
	int arrow_v;
	int arrow_y;
	
	@Override
	public void run() {
		super.run();
		RootObject rootObject = (RootObject) getRootObject();
		final long now = System.currentTimeMillis();
		// Gives degrees at 90 per 500 ms, so one cosine cycle lasts 2 s and arrow_y swings between
		// -16 and 16.
		final long ms = ((now - startTime) * 90) / 500;
		arrow_y = (int) (16 * Math.cos(ms * Math.PI / 180));
		top.y = dialogI(arrow_y + 70) / 2;
		bottom.y = h - dialogI(arrow_y + 70) / 2;
		top.x = bottom.x = w / 2;
	}

	public boolean autoScroll() {
		if (!isDown && Math.abs(v) >= 1) {
			final long now = System.currentTimeMillis();
			// Counts the 16.6 ms frames that have passed; after 40 ms that is 2 frames, and 6 ms
			// of the remainder is kept in scroll_time.
			int frame = (int) ((now - scroll_time) / 16.6f);
			if (frame >= 1) {
				for (int i = 0; i < frame; i++) {
					// Decays v by 1% per frame; coasting ends once |v| drops below 1.
					v *= 0.99f;
					scroll((int) v / 2);
				}
				int addTime = (int) (now - scroll_time - frame * 16.6f);
				scroll_time = now - addTime;
				return true;
			}
		}
		return false;
	}

	int down_x;
	int down_y;

	@Override
	public boolean onTouch(TouchEvent event) {
		final RootObject ro = (RootObject) getRootObject();

		DrawObject obj = this;
		// Ignores the touch if this object or any of its ancestors is hidden.
		while (obj != ro) {
			if (!obj.isVisible) {
				return false;
			}
			obj = obj.getParentObject();
		}

		int[] result = ScreenUtil.toObjXY(this, event.x, event.y);
		int[] area = new int[] { 0, 0, w, h };
		switch (event.type) {
		case DOWN:
			down_x = event.x;
			down_y = event.y;
			touch_time = event.eventTime;
			// Only a DOWN inside the bounds starts tracking, but down_x and down_y are recorded
			// either way.
			if (isArea(result, area)) {
				v = 0;
				isDown = true;
				old_y = event.y;
				isMoveMode = false;
				return true;
			}
			break;
		case UP:
			scroll_time = System.currentTimeMillis();
			isDown = false;
			touch_time = -1;
			// Counts as a tap only if no drag happened, the release is inside the area and it lies
			// within scroll_start of the DOWN point.
			if (!isMoveMode && isArea(result, area) && (down_x - event.x)
					* (down_x - event.x) + (down_y - event.y)
					* (down_y - event.y) < scroll_start * scroll_start) {
				onClick(event.x, event.y);
			}
			break;
		case MOVE:
			if (isMoveMode
					|| (down_x - event.x) * (down_x - event.x) + (down_y - event.y)
							* (down_y - event.y) >= scroll_start * scroll_start) {
				if (isDown) {
					final long now = event.eventTime;
					// touch_time is -1 after UP, so no move is processed until a DOWN has set it.
					if (touch_time > 0) {
						int v_time = (int) (now - touch_time);
						// Moves under 10 ms apart are skipped and old_y stays put, so their
						// distance is counted on the next accepted move.
						if (v_time >= 10) {
							// Blends 20% of the old velocity with 80% of the new displacement
							// scaled to 50 ms; 12 px over 20 ms from v=0 gives 12×2.5×0.8=24.
							v = v * 0.2f
									+ (event.y - old_y) * (50 / (float) v_time)
									* 0.8f;
							if (v > 350)
								v = 350;
							if (v < -350)
								v = -350;
							// Near-still releases get no momentum.
							if (v > -10 && v < 10)
								v = 0;
							scroll(event.y - old_y);
							touch_time = now;
							old_y = event.y;
							scroll_time = now;
							touch_x = event.x;
							touch_y = event.y;
							isMoveMode = true;
						}
					}
					return true;
				}
			}
			break;
		}

		return false;
	}

	public abstract void onClick(int x, int y);

	private void scroll(int vy) {
		position += vy;
		// Content no taller than the view stays at 0; otherwise the offset is clamped to [h -
		// content.h, 0], for example -600..0 when h=400 and content.h=1000.
		if (content.h <= h) {
			// 移動なし
			position = 0;
		} else {
			// 上端
			if (position > 0) {
				position = 0;
			}
			// 下避け
			if (position <= -content.h + h) {
				position = -content.h + h;
			}
		}
		setPosition(position);
	}

	public void setPosition(int position) {
		this.position = position;
		content.y = position;
		if (isShowArrow) {
			// Each arrow shows only while the content is at least 30 px away from that end.
			top.isVisible = position <= -30;
			bottom.isVisible = position < -content.h + h + 30 ? false : true;
		}
		onPosition(position);
	}

	public abstract void onPosition(int position);

	protected boolean isArea(int[] result, int[] area) {
		// Half-open test of a point against an {x, y, w, h} rectangle.
		return result[0] >= area[0] && result[0] < area[0] + area[2]
				&& result[1] >= area[1] && result[1] < area[1] + area[3];
	}

	public int getPosition() {
		return position;
	}
}
