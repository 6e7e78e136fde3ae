/*
 * Builds the horizontal row of character cards for the event dialog and controls which cards are
 * shown. refreshItems rebuilds every card from the character holder, decides each card's enabled
 * flag and effect value, and places the cards 300 units apart. setVisibleItem then shows a window
 * of five consecutive cards as the scroll area reports its position.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.model.data.Chara;

public class EventRabbitList extends DrawObject {
	private static final int PETER_CHARA_ID = 1;
	private static final int PETER_MOTHER_CHARA_ID = 2;
	int group_code = 1;
	int old_from = -1;

	private final EventSelectCharacter dialog;

	public EventRabbitList(EventSelectCharacter dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		refreshItems();
	}

	public void refreshItems() {
		RootObject ro = (RootObject) getRootObject();
		clearChild();

		// キャラが何種類いる
		int totalCharNum = dialog.eventProperty.character_effect.length;

		// i is both the index passed to EventRabbit and the card's slot; card i is centred at
		// i*300+150, so i=2 sits at 750 before dialog scaling.
		int i = 0;
		for (Chara chara : ro.dataHolders.charaHolder.findAll().values()) {
			// A character is enabled only if it is for sale, is not the moving character, is not
			// id 1 or 2, and appears in living_chara.
			boolean isEnabled = false;

			// 非売品
			if (chara.sell_flag.intValue() == 0) {
				isEnabled = false;
			} else if (ro.userData.move_chara != null && (chara.id.intValue() == ro.userData.move_chara.id.intValue())) {
				isEnabled = false;
			} else if (chara.id.intValue() == PETER_CHARA_ID || chara.id.intValue() == PETER_MOTHER_CHARA_ID) {
				isEnabled = false;
			} else {

				// 飼育しているキャラ
				for (Chara livingChara : ro.userData.living_chara) {
					if (livingChara.id.intValue() == chara.id.intValue()) {
						isEnabled = true;
						break;
					}
				}

			}

			int effect = 0;
			// Effects are indexed by id - 1, so ids above the array length get no effect and stay
			// disabled. An unparsable entry also disables the card and leaves effect at 0.
			if (chara.id.intValue() <= totalCharNum) {
				String strEffect = dialog.eventProperty.character_effect[chara.id.intValue() - 1];
				try {
					effect = Integer.valueOf(strEffect);
				} catch (NumberFormatException e) {
					Platform.debugLog("Invalid character_effect from API.");
					Platform.debugLog("id: " + chara.id);
					Platform.debugLog("character_effect: " + strEffect);
					isEnabled = false;
				}
			} else {
				// character効果なし
				isEnabled = false;
			}

			EventRabbit rabbit = new EventRabbit(dialog, i, chara,
					isEnabled, effect);
			rabbit.x = dialogI(i * 300 + 150);
			rabbit.y = dialogI(220);
			addChild(rabbit);
			i++;
		}
		w = dialogI(i * 300);
	}

	public void setVisibleItem(int from) {
		// Nothing changes when the window start is the same as last time.
		if(from != old_from) {
		old_from = from;
		int i = 0;
		for (DrawObject obj : getChildAllSnapshot()) {
			if (obj instanceof EventRabbit) {
				EventRabbit rabbit = (EventRabbit) obj;
				// Cards from through from+4 are shown, so from 3 shows cards 3 to 7. A shown
				// card's name is flagged for repaint because names share five textures by index
				// modulo 5.
				if (i < from || i >= (from + 5)) {
					rabbit.isVisible = false;
				} else {
					rabbit.name.isRepaint = true;
					rabbit.isVisible = true;
				}
			}
			i++;
			}
		}
	}
}
