/*
 * Puts the card row in a horizontal scroll area, turns the scroll position into the first visible
 * card, and turns clicks into a card selection or a message. On a click, each card's touch
 * rectangle is shifted by the scroll position and the card's own position, then tested against the
 * touch point in this object's coordinates. The first card hit ends the search.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.common.ScrollAreaH;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;

public class EventRabbitScrollArea extends ScrollAreaH<EventRabbitList> {
	private final EventSelectCharacter dialog;

	public EventRabbitScrollArea(EventSelectCharacter dialog,
			EventRabbitList itemList) {
		super(itemList, 301);
		this.dialog = dialog;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		scroll_start = 30;
		setPosition(0);
	}

	@Override
	public void onPosition(int position) {
		RootObject ro = (RootObject) getRootObject();
		// The position is negated, so it is expected to be zero or less. For example, -900 with
		// DIALOG_SCALE 1.5 gives 900/1.5/300 = 2, which shows cards 2 to 6.
		int position_object = (int) (-position / ro.DIALOG_SCALE / 300f);
		content.setVisibleItem(position_object);
	}

	@Override
	public void onClick(int eventX, int eventY) {
		int[] result = ScreenUtil.toObjXY(this, eventX, eventY);
		int[] abs_touch_area = new int[4];
		for (DrawObject o : content.getChildAllSnapshot()) {
			if (o instanceof EventRabbit) {
				EventRabbit rabbit = (EventRabbit) o;
				abs_touch_area[0] = rabbit.getTouchArea()[0]
						+ getPosition() + rabbit.x;
				abs_touch_area[1] = rabbit.getTouchArea()[1] + rabbit.y;
				abs_touch_area[2] = rabbit.getTouchArea()[2];
				abs_touch_area[3] = rabbit.getTouchArea()[3];
				if (isArea(result, abs_touch_area)) {
					// Enabled cards go to the dialog. A disabled card shows a message whose body
					// is limited_event38 if its effect is positive and limited_event37 if not.
					if (rabbit.isEnabled) {
						dialog.onSelect(rabbit);
					} else {
						if (rabbit.effect > 0) {
							//効果あり、選択不可
							RootObject ro = (RootObject) getRootObject();
							MessageDialog messageDialog = new MessageDialog(ro.dataHolders.localizableStrings.getText("limited_event36"),
									ro.dataHolders.localizableStrings.getText("limited_event38")) {
								@Override
								public void onOk() {
								}
							};
							messageDialog.show(ro);
						} else {
							//サブ効果なし
							RootObject ro = (RootObject) getRootObject();
							MessageDialog messageDialog = new MessageDialog(ro.dataHolders.localizableStrings.getText("limited_event36"),
									ro.dataHolders.localizableStrings.getText("limited_event37")) {
								@Override
								public void onOk() {
								}
							};
							messageDialog.show(ro);
						}
					}
					return;
				}
			}
		}
	}
}
