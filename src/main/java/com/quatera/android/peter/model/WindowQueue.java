/*
 * Holds windows waiting to be shown, in a FIFO list. Posting appends a window, and interrupt
 * posting inserts it at a chosen position. peekWindow and removeWindow read from the head and
 * return null when the list is empty.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.gameobject.dialog.WindowClosable;

import java.util.LinkedList;

public class WindowQueue {
	private LinkedList<WindowObject> queue = new LinkedList<WindowObject>();

	public void postWindow(final WindowClosable wc) {
		WindowObject wo = new WindowObject();
		wo.window = wc;
		queue.add(wo);
		Platform.debugLog("post " + wc.getClass());
	}

	public void postInterruptWindow(final int index,final WindowClosable wc) {
		WindowObject wo = new WindowObject();
		wo.window = wc;
		// When index equals the size, the window is appended. An index past the end also appends
		// instead of failing. A negative index makes LinkedList.add throw
		// IndexOutOfBoundsException.
		if(queue.size() >= index) {
			queue.add(index, wo);
		} else {
			queue.add(wo);
		}
		Platform.debugLog("post [intrrupt] " + wc.getClass());
	}

	public WindowObject peekWindow() {
		return queue.peek();
	}

	public WindowObject removeWindow() {
		if(queue.peek() != null) {
			Platform.debugLog("remove queue " + queue.peek().window.getClass());
		}
		return queue.poll();
	}

	public static class WindowObject {
		public WindowClosable window;
		/**
		 * Flag carried with each window; this class never reads or sets it.
		 */
		public boolean isShow;
	}
}
