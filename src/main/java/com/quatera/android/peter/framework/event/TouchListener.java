package com.quatera.android.peter.framework.event;

public interface TouchListener {
	/**
	 * @return true when the event is taken; listeners of lower priority then never see it.
	 */
	boolean onTouch(TouchEvent event);
}
