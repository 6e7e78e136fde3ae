/*
 * Tracks open dialogs as a stack so the back key acts on the newest one first. attach pushes a
 * dialog on top, detach removes a given dialog from any position, and back asks the top dialog
 * what to do.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;

import java.util.LinkedList;

public class PopupStack {

	private LinkedList<DialogBack> stack = new LinkedList<DialogBack>();

	/**
	 * @return 空かどうか.
	 */
	public boolean isEmpty() {
		return stack.isEmpty();
	}

	public void clearStack() {
		stack.clear();
	}

	public void attach(final DialogBack b) {
		stack.push(b);
		Platform.debugLog("stack attach " + stack.size() + "/" + b);
	}

	public void detach(final DialogBack b) {
		if(!stack.isEmpty()) {
			Platform.debugLog("stack detach :" + b);
			remove(b);
		}
	}

	/**
	 * 押された戻るキーのスタックを処理。
	 */
	public int back() {
		// peek reads the head, where push inserts, so this is the most recently attached dialog;
		// an empty stack returns 0.
		final DialogBack backTarget = stack.peek();
		if(backTarget == null) {
			Platform.debugLog("!!! stack blank !!!");
			return 0;
		}
		Platform.debugLog("stack backClick :" + backTarget);
		final int result = backTarget.onBack();
		// Only result 1 removes the dialog; 0, 2 and any other value leave it in place and are
		// returned to the caller.
		switch(result) {
		case 0:
			Platform.debugLog("stack none ");
			break;
		case 1:
			remove(backTarget);
			break;
		case 2:
			Platform.debugLog("stack title ");
			break;
		default:
			Platform.debugLog("stack failure? result=" + result);
			break;
		}
		return result;
	}

	private void remove(final DialogBack tgt) {
		if(tgt == null) return;
		// Matches by identity, starting from the top; a dialog attached twice loses only its
		// newest entry.
		for(int i = 0; i < stack.size(); i++) {
			final DialogBack b = stack.get(i);
			if(tgt == b) {
				stack.remove(i);
				Platform.debugLog("stack remove " + stack.size() + "/" + tgt);
				return;
			}
		}
		Platform.debugLog("stack remove not found " + tgt);
	}
}
