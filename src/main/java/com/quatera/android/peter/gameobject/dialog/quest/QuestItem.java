/*
 * Draws one quest row in the quest list, built once in onAttach from the UserData.QuestProgress it
 * holds. Static sprites (a highlight background for type 22, a divider, a thumbnail for types 2
 * and 3, and coin and XP icons) go into one BatchSpriteObject. The texts are added as separate
 * children: name, coin and XP amounts, progress, and, for the quest tied to the moving character,
 * the time left. While the tutorial is on, run() makes that time-left text blink. The scroll area
 * reads getTouchArea() to hit-test rows and passes questProgress on to the dialog.
 */
package com.quatera.android.peter.gameobject.dialog.quest;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Quest;
import com.quatera.android.peter.util.TextFormatter;

public class QuestItem extends DrawObject implements ButtonInterface {
	TextObject progress = new TextObject();
	SpriteObject icon = new SpriteObject();
	/**
	 * Stays null unless the row belongs to the moving character's unlock. run() relies on that
	 * null check.
	 */
	TextObject move_time;
	private int[] area;

	/**
	 * Read by QuestDialog.onSelect to show the quest description.
	 */
	public final UserData.QuestProgress questProgress;

	public QuestItem(UserData.QuestProgress questProgress){
		this.questProgress = questProgress;
	}



	@Override
	public void onAttach() {
		super.onAttach();

		RootObject ro = (RootObject) getRootObject();

		w = dialogI(500);
		h = dialogI(140);

		// The batch is added first, so its sprites sit beneath the text children added after it.
		BatchSpriteObject batch = new BatchSpriteObject();
		addChild(batch);
		Quest quest = questProgress.quest;


		if(quest.quest_type.intValue() == 22){
			SpriteObject bg = new SpriteObject();
			bg.key = "common_058.png";
			bg.scaleX = dialogF40(2.0f);
			bg.scaleY = dialogF40(2.0f);
			bg.w = dialogI(508);
			bg.h = dialogI(96);
			bg.x = dialogI(0);
			bg.y = dialogI(0);
			batch.drawSprites.add(bg);
		}

		SpriteObject line = new SpriteObject();
		line.key = "common_074.png";
		line.x = dialogI(0);
		line.y = dialogI(0);
		line.scaleX = dialogF40(2.0f);
		line.scaleY = dialogF40(2.0f);
		batch.drawSprites.add(line);

		//対象アイテムのサムネイル表示
		switch(quest.quest_type){
		case 2:
		case 3:
			SpriteObject so = new SpriteObject();
			MarketSd msd = ro.dataHolders.marketSdHolder.findById(quest.sd_id);
			so.key = msd.thmb_file;
			so.scaleX = dialogF(0.5f);
			so.scaleY = dialogF(0.5f);
			so.x = dialogI(-280);
			batch.drawSprites.add(so);
			break;
		}

		//コイン表示
		SpriteObject coin = new SpriteObject();
		coin.key = "common_021.png";
		coin.x = dialogI(120);
		coin.y = dialogI(40);
		coin.scaleX = dialogF40(1.6f);
		coin.scaleY = dialogF40(1.6f);
		batch.drawSprites.add(coin);

		//経験値表示
		SpriteObject xp = new SpriteObject();
		xp.key = "common_049.png";
		xp.x = dialogI(230);
		xp.y = dialogI(40);
		xp.scaleX = dialogF40(1.2f);
		xp.scaleY = dialogF40(1.2f);
		batch.drawSprites.add(xp);

		//クエスト名
		TextObject to = new TextObject();
		to.color = Color.BLACK;
		to.size = dialogF(20);
		to.align = 0;
		to.text = quest.getName(ro);
		to.x = dialogI(-230);
		to.y = dialogI(-30);
		to.width = dialogI(450);
		addChild(to);

		//引っ越しキャラの残り時間表示
		if(ro.userData.move_chara != null && ro.userData.move_chara.unlock_sd_id1.intValue() == quest.sd_id.intValue()){
			// Seconds left equal the limit in milliseconds, minus the time elapsed since
			// move_chara_time, divided by 1000. For example, a 2-hour limit with 30 minutes gone
			// gives (7,200,000 - 1,800,000)/1000 = 5400. The result goes negative past the
			// deadline. It is computed only once, here, so the text does not count down while the
			// row stays attached.
			int time = (int) ((ro.userData.move_chara.build_limit_hour.intValue() * 60L * 60L * 1000L - (System.currentTimeMillis() - ro.userData.move_chara_time.getTime()))/1000);
			move_time = new TextObject();
			move_time.color = Color.BLACK;
			move_time.size = dialogF(20);
			move_time.align = 0;
			move_time.text = ro.dataHolders.localizableStrings.getText("remaining") + TextFormatter.getTimeLeftText(ro, time, false);
			move_time.x = dialogI(-230);
			move_time.y = dialogI(20);
			move_time.width = dialogI(450);
			addChild(move_time);
		}

		//コイン数
		to = new TextObject();
		to.color = Color.BLACK;
		to.size = dialogF(20);
		to.align = 0;
		to.text = Integer.toString(quest.coin);
		to.x = dialogI(150);
		to.y = dialogI(25);
		addChild(to);

		//経験値数
		to = new TextObject();
		to.color = Color.BLACK;
		to.size = dialogF(20);
		to.align = 0;
		to.text = Integer.toString(quest.xp);
		to.x = dialogI(260);
		to.y = dialogI(25);
		addChild(to);

		//達成度表示
		progress.color = Color.BLACK;
		progress.size = dialogF(22);
		progress.align = 2;
		// Type 13 shows progress as a whole-number percentage, so 3 of 8 gives 300/8 = 37%. Every
		// other type shows "3/8".
		if(quest.quest_type.intValue() == 13){
			progress.text = questProgress.progress*100/quest.required_number.intValue() + "%";
		}else{
			progress.text = questProgress.progress + "/" + quest.required_number;
		}
		progress.x = dialogI(280);
		progress.y = dialogI(-20);
		addChild(progress);

		// The touch rectangle is centred on the row's x,y. QuestScrollArea adds x, y and the
		// scroll position to it.
		area = new int[]{-w/2, -h/2, w, h};
	}


	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();
		if(ro.userData.isTutorialEnabled && move_time != null){
			// Dividing the remaining milliseconds by 500 gives half-second ticks, so the parity
			// check flips the colour between black and green every 500 ms.
			int time = (int) (ro.userData.move_chara.build_limit_hour.intValue() * 60L * 60L * 1000L - (System.currentTimeMillis() - ro.userData.move_chara_time.getTime()))/500;
			if(time % 2 ==0){
				move_time.color = Color.BLACK;
			}else{
				move_time.color = Color.GREEN;
			}
		}
	}


	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}

	@Override
	public void onClick() {
	}

}
