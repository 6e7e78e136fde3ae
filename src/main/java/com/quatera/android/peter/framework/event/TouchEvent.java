package com.quatera.android.peter.framework.event;

/**
 * One touch, in game units (the 960-wide game space, not screen pixels).
 */
public class TouchEvent {
	public enum Type {DOWN, UP, MOVE}

	public final Type type;
	public final int x;
	public final int y;
	/** uptime in ms, as MotionEvent.getEventTime() gives it */
	public final long eventTime;

	public TouchEvent(Type type, int x, int y, long eventTime) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.eventTime = eventTime;
	}
}
