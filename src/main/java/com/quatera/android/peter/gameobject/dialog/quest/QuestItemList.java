/*
 * Builds the scrollable content of the quest panel: a title followed by one QuestItem per active
 * quest, sorted and stacked 140 dialog units apart. refreshItems clears and rebuilds everything
 * and resizes the list height to fit. setVisibleItem, called by the scroll area, hides every child
 * outside a window of TEMP entries.
 */
package com.quatera.android.peter.gameobject.dialog.quest;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuestItemList extends DrawObject {
	@Override
	public void onAttach() {
		super.onAttach();
		refreshItems();
	}

	public void refreshItems(){
		RootObject ro = (RootObject) getRootObject();
		// Clearing first makes repeated refreshes rebuild the rows instead of stacking duplicates.
		clearChild();

		//タイトル表示
		TextObject title = new TextObject();
		title.color = Color.BLACK;
		title.x = dialogI(300);
		title.y = dialogI(30);
		title.size = dialogI(45);
		title.align = 1;
		title.text = ro.dataHolders.localizableStrings.getText("q_text1");
		addChild(title);

		int i = 0;
		// Sorts a new list, so the order of the collection returned by getActiveQuest is left
		// untouched.
		ArrayList<UserData.QuestProgress> items = new ArrayList<>(ro.userData.getActiveQuest());

		//ソート
		Collections.sort(items, new Comparator<UserData.QuestProgress>() {
			@Override
			public int compare(UserData.QuestProgress o1, UserData.QuestProgress o2) {
				Quest quest1 = o1.quest;
				Quest quest2 = o2.quest;
				int type1 = 0;
				int type2 = 0;
				switch(quest1.quest_type){
				case 22:
					type1 = 1; break;
				case 2:
					type1 = 2; break;
				case 3:
					if(quest1.sd_id >= 1000){
						type1 = 1;
					}else{
						type1 = 3;
					}
					break;
				default: type1 = 3;
				}
				switch(quest2.quest_type){
				case 22:
					type2 = 1; break;
				case 2:
					type2 = 2; break;
				case 3:
					if(quest2.sd_id >= 1000){
						type2 = 1;
					}else{
						type2 = 3;
					}
					break;
				default: type2 = 3;
				}
				int type = type1 - type2;
				if(type == 0){
					return quest1.orders - quest2.orders;
				}else{
					return type;
				}
			}
		});

		for(UserData.QuestProgress qp:items){
			QuestItem questItem = new QuestItem(qp);
			questItem.x = dialogI(320);
			questItem.y = dialogI(i*140+150);
			addChild(questItem);
			i++;
		}
		// Height covers the 150-unit header plus 140 per row. Four quests give dialogI(710).
		this.h = dialogI(i*140 +150);
	}

	//表示数
	static final int TEMP = 5;
	public void setVisibleItem(int from){
		int i = 1;
		// Children are counted from 1 in snapshot order, with the title as the first one added.
		// from=1 keeps the title and the first four rows visible, and from=3 keeps children 3
		// through 7.
		for(DrawObject obj:getChildAllSnapshot()){
			if(i >= from &&  i < from + TEMP){
				obj.isVisible = true;
			}else{
				obj.isVisible = false;
			}
			i++;
		}
	}

}
