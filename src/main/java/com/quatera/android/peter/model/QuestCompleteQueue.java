/*
 * Holds completed quests in first-in, first-out order, each wrapped with a flag for whether its
 * animation has started.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.model.data.Quest;

import java.util.LinkedList;
import java.util.Queue;

/**クエストアイテムキュー*/
public class QuestCompleteQueue {
	private Queue<QuestObject> queue = new LinkedList<QuestObject>();

	/**クエストアイテムポスト*/
	public void postQuestComplete(final Quest quest) {
		final QuestObject qo = new QuestObject();
		qo.quest = quest;
		queue.add(qo);
	}

	public QuestObject peek() {
		return queue.peek();
	}

	public QuestObject remove() {
		// Queue.remove throws NoSuchElementException on an empty queue, unlike peek, which returns
		// null.
		return queue.remove();
	}

	public static class QuestObject {
		/** アニメーション開始済みフラグ */
		public boolean isShow;
		/** 達成アイテム */
		public Quest quest;
	}
}
