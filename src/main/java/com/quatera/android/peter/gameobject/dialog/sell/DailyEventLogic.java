/*
 * Derives the day's sell-area event from the device clock when constructed: the weekday, the hours
 * left until midnight, and an event type fixed by weekday. setDaylyEvent then writes the day
 * label, remaining hours, crop figure, event image and event text into a SellAreaOrder.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

import java.util.Calendar;

public class DailyEventLogic {
	public static enum EventType {
		COIN,
		DECO,
		BOOK,
		FILL,
	}

	public final long now;

	public final int dow;
	/**
	 * Hours left in the day, counting the current hour as whole, e.g. 9 at 15:30 and 24 just after
	 * midnight.
	 */
	public final int last;

	public final EventType eventType;

	public DailyEventLogic() {
		final Calendar cal = Calendar.getInstance();
		// All fields come from one Calendar snapshot, so now, dow and last agree with each other.
		now = cal.getTimeInMillis();
		dow = cal.get(Calendar.DAY_OF_WEEK);
		//cal.get(Calendar.HOUR) => 12時間表記
		last = (24 - cal.get(Calendar.HOUR_OF_DAY));
		// Monday and Wednesday give COIN, Tuesday and Thursday DECO, Friday BOOK, and the weekend
		// FILL.
		switch (dow) {
			case Calendar.MONDAY:
			case Calendar.WEDNESDAY:
				eventType = EventType.COIN;
				break;
			case Calendar.TUESDAY:
			case Calendar.THURSDAY:
				eventType = EventType.DECO;
				break;
			case Calendar.FRIDAY:
				eventType = EventType.BOOK;
				break;
			case Calendar.SUNDAY:
			case Calendar.SATURDAY:
			default:
				eventType = EventType.FILL;
				break;
		}
	}

	public int crop(final RootObject ro) {
		// Ninety percent of the basket's crop limit, truncated, e.g. 105 gives 94.
		return (int) (ro.userData.basket.crop_limit * 0.9f);
	}

	public void setDaylyEvent(final RootObject ro, final SellAreaOrder sellAreaOrder) {
		// Ordered to match Calendar's day numbers, from SUNDAY as 1 to SATURDAY as 7, hence the
		// dow - 1 index.
		final String[] dow_keys = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

		sellAreaOrder.area2_name.text = ro.dataHolders.localizableStrings.getText(dow_keys[dow - 1]) +
				ro.dataHolders.localizableStrings.getText("Only") + "(" +
				ro.dataHolders.localizableStrings.getText("remaining_hour", last) + ")";

		sellAreaOrder.cropText.text = Integer.toString(crop(ro));

		sellAreaOrder.dailyText.isVisible = true;
		sellAreaOrder.dailyImage.isVisible = true;
		// Both daily widgets are made visible before the switch; each case sets the image key, its
		// scale and the text.
		switch (eventType) {
			case COIN:
				sellAreaOrder.dailyImage.key = "common_075.png";
				sellAreaOrder.dailyImage.scaleX = sellAreaOrder.dailyImage.scaleY = ScreenUtil.getDialogScaleFloat(1.5f, ro)
						* ro.TEXTURE_SCALE40;
				// Two more sprites copying the image's key and scale are added as its children,
				// offset left and right, so three copies of the texture appear.
				final SpriteObject coin2 = new SpriteObject();
				final SpriteObject coin3 = new SpriteObject();
				coin2.scaleX = coin2.scaleY = coin3.scaleX = coin3.scaleY = sellAreaOrder.dailyImage.scaleX;
				coin2.key = coin3.key = sellAreaOrder.dailyImage.key;

				coin2.x = ScreenUtil.getDialogScaleInt(-40, ro);
				coin3.x = ScreenUtil.getDialogScaleInt(40, ro);
				coin2.y = ScreenUtil.getDialogScaleInt(30, ro);
				coin3.y = ScreenUtil.getDialogScaleInt(25, ro);
				sellAreaOrder.dailyImage.addChild(coin2);
				sellAreaOrder.dailyImage.addChild(coin3);
				sellAreaOrder.dailyText.text = ro.dataHolders.localizableStrings.getText("daily_event2");
				break;
			case DECO:
				sellAreaOrder.dailyImage.key = "Scout3_002.png";
				sellAreaOrder.dailyImage.scaleX = sellAreaOrder.dailyImage.scaleY = ScreenUtil.getDialogScaleFloat(1.3f, ro);
				sellAreaOrder.dailyText.text = ro.dataHolders.localizableStrings.getText("daily_event3");
				break;
			case BOOK:
				sellAreaOrder.dailyImage.key = "common_034.png";
				sellAreaOrder.dailyImage.scaleX = sellAreaOrder.dailyImage.scaleY = ScreenUtil.getDialogScaleFloat(1.0f, ro)
						* ro.TEXTURE_SCALE40;
				sellAreaOrder.dailyText.text = ro.dataHolders.localizableStrings.getText("daily_event1");
				break;
			case FILL:
			default:
				sellAreaOrder.dailyImage.key = "PK_019.png";
				sellAreaOrder.dailyImage.scaleX = sellAreaOrder.dailyImage.scaleY = ScreenUtil.getDialogScaleFloat(0.7f, ro);
				sellAreaOrder.dailyText.text = ro.dataHolders.localizableStrings.getText("daily_event4");
				break;
		}
	}

}
