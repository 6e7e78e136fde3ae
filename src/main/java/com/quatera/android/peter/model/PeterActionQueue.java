/*
 * Queues the player's actions in first-in, first-out order, and on each post places the character
 * with chara id 1 on the action's target tile.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.RootObject;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class PeterActionQueue {

	private Queue<PeterAction> queue = new LinkedList<PeterAction>();

	public void postAction(final RootObject ro, final PeterAction action) {
		queue.add(action);
		// Only the first character with id 1 is changed; its from and to tiles both become the
		// target, so no in-between path remains.
		for(final AnimationCharaInfo info : ro.game.charaInfos) {
			if(info.chara.id == 1) {
				info.fromTX = info.toTX = action.tx;
				info.fromTY = info.toTY = action.ty;
				break;
			}
		}
	}

	public PeterAction peekAction() {
		return queue.peek();
	}

	public PeterAction removeAction() {
		return queue.poll();
	}

	public static class PeterAction {
		public final int tx;
		public final int ty;
		public final boolean isMove;
		public Date startTime;

		public int fromX;
		public int fromY;

		/**
		 * Starts at -1; nothing in this class changes it.
		 */
		public int state = -1;

		public PeterAction(final int x, final int y, final boolean isMove) {
			this.tx = x;
			this.ty = y;
			this.isMove = isMove;
		}
	}
}
