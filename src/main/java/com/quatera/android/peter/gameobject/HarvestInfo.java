/*
 * Shows a short floating reward readout of coin, xp, crop and candy amounts, one icon-and-number
 * row per amount that is shown. onAttach builds the rows as child sprites, each carrying a black
 * number label, then stacks them and records the start position and time. Each frame, run lifts
 * the whole group from that start and removes it from its parent after two seconds.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

public class HarvestInfo extends DrawObject {

	private final int xp;
	private final int coin;
	private final int crop;
	private final int candy;

	public HarvestInfo(int xp, int coin, int crop, int candy) {
		this.xp = xp;
		this.coin = coin;
		this.crop = crop;
		this.candy = candy;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		// Coin is shown when negative too: a gain reads "+5", while a loss keeps
		// Integer.toString's own minus sign, as in "-5".
		if (coin != 0) {
			SpriteObject sp = new SpriteObject();
			sp.x = -30;
			sp.key = "common_022.png";
			sp.scaleX = sp.scaleY = scale40(1.6f);
			addChild(sp);

			TextObject to = new TextObject();
			to.x = 40;
			to.y = -20;
			to.color = 0xff000000;
			to.size = 34;
			if (coin > 0) {
				to.text = "+" + coin;
			} else {
				to.text = Integer.toString(coin);
			}
			sp.addChild(to);
		}

		// Only a positive xp gets a row, unlike the other amounts, which appear whenever they are
		// non-zero.
		if (xp > 0) {
			SpriteObject sp = new SpriteObject();
			sp.key = "common_049.png";
			sp.x = -30;
			sp.scaleX = sp.scaleY = scale40(1.7f);
			addChild(sp);

			TextObject to = new TextObject();
			to.x = 40;
			to.y = -20;
			to.color = 0xff000000;
			to.size = 34;
			to.text = "+" + xp;
			sp.addChild(to);
		}

		if (crop != 0) {
			SpriteObject sp = new SpriteObject();
			sp.key = "common_025.png";
			sp.scaleX = scale40(0.75f);
			sp.scaleY = scale40(0.75f);
			sp.x = -30;
			addChild(sp);

			TextObject to = new TextObject();
			to.x = 10;
			to.color = 0xff000000;
			to.size = 34;
			to.x = 40;
			to.y = -20;
			to.text = "+" + crop;
			sp.addChild(to);
		}

		if (candy != 0) {
			SpriteObject sp = new SpriteObject();
			sp.key = "common_024.png";
			sp.scaleX = sp.scaleY = scale40(1.3f);
			sp.x = -30;
			addChild(sp);

			TextObject to = new TextObject();
			to.x = 10;
			to.color = 0xff000000;
			to.size = 34;
			to.x = 40;
			to.y = -20;
			// Candy uses no "+" prefix, so a positive 3 reads "3".
			to.text = Integer.toString(candy);
			sp.addChild(to);
		}

		// Two to four rows are spread 40 apart; a single row keeps its starting y.
		switch(getChildAllSnapshot().length) {
		// Cases fall through, so rows are added in the order coin, xp, crop, candy and get y 0,
		// 40, 80 and 120.
		case 4:
			getChildAllSnapshot()[3].y = 120;
		case 3:
			getChildAllSnapshot()[2].y = 80;
		case 2:
			getChildAllSnapshot()[0].y = 0;
			getChildAllSnapshot()[1].y = 40;
			break;
		}

		// The starting y must already be set when onAttach runs, because run measures all movement
		// from this base.
		base_y = y;
		base_time = System.currentTimeMillis();
	}

	long base_time;
	float base_y;
	int count;

	@Override
	public void run() {
		super.run();
		RootObject rootObject = (RootObject)getRootObject();
		long now = System.currentTimeMillis();

		// float upwards and disappear after two seconds
		y = (int) (base_y - (now - base_time) / 30);
		if (now - base_time > 2000) {
			getParentObject().removeChild(this);
		}
	}

}
