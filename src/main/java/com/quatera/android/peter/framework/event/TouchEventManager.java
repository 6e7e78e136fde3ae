package com.quatera.android.peter.framework.event;

import com.quatera.android.peter.framework.drawobject.DrawObject;

import java.util.ArrayList;

/**
 * Hands each touch to the registered listeners, highest priority first (the newest first among
 * equal priorities). The first listener that returns true takes the event.
 */
public class TouchEventManager {
	private static class Entry {
		final DrawObject object;
		final TouchListener listener;
		final int priority;

		Entry(DrawObject object, TouchListener listener, int priority) {
			this.object = object;
			this.listener = listener;
			this.priority = priority;
		}
	}

	private final ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * One registration per object: registering it again replaces the earlier one.
	 */
	public synchronized void addListener(DrawObject object, TouchListener listener, int priority) {
		removeListener(object);
		int index = 0;
		while (index < entries.size() && entries.get(index).priority > priority) {
			index++;
		}
		entries.add(index, new Entry(object, listener, priority));
	}

	public synchronized void removeListener(DrawObject object) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).object == object) {
				entries.remove(i);
			}
		}
	}

	/**
	 * Listeners added or removed by a listener take effect from the next event; a listener
	 * removed during this one is skipped.
	 *
	 * @return true when a listener took the event
	 */
	public boolean dispatch(TouchEvent event) {
		final Entry[] snapshot;
		synchronized (this) {
			snapshot = entries.toArray(new Entry[0]);
		}
		for (Entry e : snapshot) {
			synchronized (this) {
				if (!entries.contains(e)) continue;
			}
			if (e.listener.onTouch(event)) {
				return true;
			}
		}
		return false;
	}
}
