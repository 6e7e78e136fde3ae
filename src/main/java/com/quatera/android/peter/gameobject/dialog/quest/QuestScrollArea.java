/*
 * Provides the vertical scroll container for the quest list, placed and sized inside the
 * QuestDialog. Scroll changes are converted into the first visible child index for
 * QuestItemList.setVisibleItem. Clicks are hit-tested against the visible QuestItem rows, and the
 * first match is reported to the dialog.
 */
package com.quatera.android.peter.gameobject.dialog.quest;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.common.ScrollAreaV;

public class QuestScrollArea extends ScrollAreaV<QuestItemList> {
	private final QuestDialog dialog;

	public QuestScrollArea(QuestDialog dialog, QuestItemList itemList) {
		super(itemList, 151, false);
		this.dialog = dialog;
	}

	@Override
	public void onAttach() {
		this.x = dialogI(80);
		this.y = dialogI(100);
		this.w = dialogI(620);
		this.h = dialogI(438);
		super.onAttach();
		this.scroll_start = 15 * 2;
	}

	@Override
	public void onPosition(int position) {
		RootObject ro = (RootObject) getRootObject();
		// Subtracts the scroll position from a 76-unit offset, undoes the dialog scale and divides
		// by the 140-unit row pitch to get the first visible index.
		int positionObject = (int) ((dialogI(78-2) - position) / ro.DIALOG_SCALE / 140f);
		this.content.setVisibleItem(positionObject);
	}

	@Override
	public void onClick(int x, int y) {
		int[] result = ScreenUtil.toObjXY(this, x, y);

		int[] touchArea = new int[4];
		for(DrawObject obj : content.getChildAllSnapshot()){
			if(obj.isVisible && obj instanceof QuestItem){
				QuestItem questItem = (QuestItem) obj;
				// Moves each row's centred rectangle into this area's coordinates by adding the
				// row's x and y, plus the current scroll offset vertically.
				touchArea[0] = questItem.getTouchArea()[0] + questItem.x;
				touchArea[1] = questItem.getTouchArea()[1] + getPosition() + questItem.y;
				touchArea[2] = questItem.getTouchArea()[2];
				touchArea[3] = questItem.getTouchArea()[3];

				if(isArea(result, touchArea)){
					// Stops at the first visible row containing the touch, so at most one quest is
					// selected per click.
					dialog.onSelect(questItem);
					return;
				}
			}
		}
	}
}
