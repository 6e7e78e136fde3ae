/*
 * Shows a banner announcing a completed quest that slides up from the bottom of the screen, stays,
 * then slides back down and removes itself. show() arms the timer and adds the window to the
 * quest-complete layer. onAttach builds the quest thumbnail, title, quest name and coin and XP
 * readouts, then parks the window one height below its resting place, hidden. Each run() call then
 * moves it along a timeline: 500 ms in, 3000 ms held, 500 ms out, then detach. Its touch area
 * covers the whole window, but clicks do nothing.
 */
package com.quatera.android.peter.gameobject.dialog.quest;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.data.Quest;

public class QuestCompleteWindow extends SpriteButtonObject {
	private final Quest quest;
	int[] touchArea;
	private int base_y;

	public QuestCompleteWindow(Quest quest) {
		this.quest = quest;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		RootObject ro = (RootObject) getRootObject();

		this.w = dialogI(472);
		this.h = dialogI(156);
		this.x = 480;
		// The resting y puts the window's bottom edge on the screen bottom, since children and the
		// touch area are laid out around x,y as the centre.
		this.base_y = ro.game_height - h/2;
		this.scaleX = this.scaleY = dialogF40(2.0f);
		this.key = "common_054.png";

		SpriteObject so = new SpriteObject();
		so.scaleX = so.scaleY = dialogF(1.0f);
		// Only quest types 2 and 3 get a thumbnail from the market data; any other type leaves the
		// sprite key unset.
		switch(quest.quest_type){
		case 2:
			so.key = ro.dataHolders.marketSdHolder.findById(quest.sd_id).thmb_file;
			break;
		case 3:
			so.key = ro.dataHolders.marketSdHolder.findById(quest.sd_id).thmb_file;
			break;
		}
		so.x = dialogI(-170);
		so.y = dialogI(0);
		this.addChild(so);

		TextObject title = new TextObject();
		title.align = 1;
		title.color = Color.BLACK;
		title.text = ro.dataHolders.localizableStrings.getText("q_text3");
		title.size = dialogF(24);
		title.y = dialogI(-64);
		this.addChild(title);

		TextObject note = new TextObject();
		note.align = 1;
		note.color = Color.BLACK;
		note.text = quest.getName(ro);
		note.size = dialogF(18);
		note.width = dialogI(200);
		note.y = dialogI(-36);
		this.addChild(note);

		//コイン表示
		SpriteObject so1 = new SpriteObject();
		so1.scaleX = so1.scaleY = dialogF40(1.0f);
		so1.key = "common_022.png";
		so1.x = dialogI(-80);
		so1.y = dialogI(50);
		this.addChild(so1);

		TextObject note1 = new TextObject();
		note1.color = Color.BLACK;
		note1.text = Integer.toString(quest.coin);
		note1.size = dialogF(28);
		note1.x = dialogI(-60);
		note1.y = dialogI(32);
		this.addChild(note1);

		//経験値表示
		so = new SpriteObject();
		so.scaleX = so.scaleY = dialogF40(1.6f);
		so.key = "common_049.png";
		so.x = dialogI(50);
		so.y = dialogI(50);
		this.addChild(so);

		TextObject note2 = new TextObject();
		note2.color = Color.BLACK;
		note2.text = Integer.toString(quest.xp);
		note2.size = dialogF(28);
		note2.x = dialogI(80);
		note2.y = dialogI(32);
		this.addChild(note2);

		// The rectangle is centred on x,y, as {left, top, width, height}.
		touchArea = new int[]{-w/2, -h/2, w, h};

		// The window starts one height below base_y, which matches step_y from show() (both 156
		// dialog units), so the first animated frame starts from the same spot.
		this.y = base_y + h;
		isVisible = false;
	}

	/**
	 * step_y is the slide distance and step_count the percentage of it still left to travel, 100
	 * down to 0.
	 */
	private int step_y;
	private int step_count;
	private long startTime;
	@Override
	public void run() {
		super.run();
		// show() sets startTime to -2 as a marker, so the first frame after show() records the
		// real start time and makes the window visible.
		if(startTime < 0){
			startTime = System.currentTimeMillis();
			isVisible = true;
		}else{
			long now = System.currentTimeMillis();
			if(startTime + 500 > now){
				// Maps the 0–500 ms elapsed onto 0–90 degrees, so cos*100 falls from 100 to 0. For
				// example, at 250 ms, ms=45, step_count=70, and y = base_y + 0.70*step_y.
				long ms = (now - startTime) * 90/ 500;
				step_count = (int) (Math.cos(ms*Math.PI/180.0f)*100);
				y = base_y + step_y * step_count/100;
			}else if(startTime + 500 + 3000 > now){
				y = base_y;
			}else if(startTime + 500 + 3000 + 500 > now){
				// The exit maps the last 500 ms onto 90–180 degrees, so step_count falls from 0 to
				// -100. The subtraction then pushes y back down by up to step_y.
				long ms = (now - startTime - 3500)*90/500 + 90;
				step_count = (int) (Math.cos(ms*Math.PI/180.0f)*100);
				y = base_y - step_y * step_count/100;
			}else{
				// Once all 4000 ms have passed, the window removes itself from whatever parent
				// holds it.
				this.getParentObject().removeChild(this);
			}
		}
	}

	public void show(RootObject ro){
		startTime = -2;
		ro.game.questCompleteLayer.addChild(this);
		step_y = dialogI(156);
		step_count = 100;
	}

	@Override
	public int getTouchPriority() {
		return 199;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}

	@Override
	public int[] getTouchArea() {
		return touchArea;
	}

	@Override
	public void onClick() {
	}

}
