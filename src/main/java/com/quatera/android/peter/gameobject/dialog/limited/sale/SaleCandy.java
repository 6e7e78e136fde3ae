/*
 * Builds the sale dialog panel for jewel (candy) products. Each of up to three sale ids becomes a
 * card showing a title, a live store price, a discounted price and a pulsing "off" badge. run() on
 * the panel turns the time since attach into blink_alpha. The cards' anonymous badge sprites and
 * text read that value on every frame to scale themselves. Price labels poll ro.itemPrice each
 * frame and update once a price string is available.
 */
package com.quatera.android.peter.gameobject.dialog.limited.sale;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.data.Jewel;
import com.quatera.android.peter.model.data.Sale;

public class SaleCandy extends DrawObject {

	long baseTime;
	float blink_alpha;
	private final SaleDialog parent;
	private final Sale sale;

	public SaleCandy(SaleDialog parent, Sale sale) {
		this.parent = parent;
		this.sale = sale;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// Slot positions are fixed: i advances even for ids of 0 or less, so ids 1 to 3 sit at x
		// -250, 0 and 250. For example, if only sale_id2 is set, that card is centered at 0.
		int[] ids = new int[]{sale.sale_id1, sale.sale_id2, sale.sale_id3};
		int i = 0;
		for (int id : ids) {
			if (id > 0) {
				SaleItem item = new SaleItem(id);
				item.x = dialogI(-250 + i * 250);
				item.y = dialogI(-50);
				addChild(item);
			}
			i++;
		}

		baseTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		super.run();

		long now = System.currentTimeMillis();
		long a = (360 * ((now - baseTime) % 2000)) / 2000;
		// Despite its name, the value is used as a scale factor. It swings between 1.2 and 1.8
		// over 2000 ms, peaking at the start of each cycle.
		blink_alpha = (float) Math.cos(Math.toRadians(a)) * 3 / 10 + 1.5f;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private class SaleItem extends SpriteObject {
		private final int id;
		Jewel jewel;
		StaticTextObject offText;
		TextObject price;

		public SaleItem(int id) {
			this.id = id;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();
			jewel = ro.dataHolders.jewelHolder.findById(id);
			Platform.debugLog(id + ":" + jewel.description_ja + "/"+jewel.virtual_currency+"/"+jewel.discount_percentage+"%");

			// A jewel whose spare1 is exactly 1 uses common_024.png; any other value uses
			// common_022.png.
			if (jewel.spare1 == 1) {
				key = "common_024.png";
			} else {
				key = "common_022.png";
			}

			scaleX = scaleY = dialogF40(3);

			TextObject title = new TextObject();
			title.align = 1;
			title.color = 0xFF000000;
			title.text = ro.dataHolders.localizableStrings.getText("sa_text5", "");
			title.x = dialogI(0);
			title.y = dialogI(-130);
			title.size = dialogF(24);
			addChild(title);

			// Starts with the currency text and no price. Each frame it looks up the product's
			// price string and appends it once one exists.
			price = new TextObject() {
				@Override
				public void run() {
					super.run();
					String price = ro.itemPrice.get(jewel.product_id);
					if (price != null) {
						this.text = jewel.virtual_currency + ro.dataHolders.localizableStrings.getText("sa_text7", "") + price;
					}
				}
			};
			price.align = 1;
			price.color = 0xFF000000;
			price.text = jewel.virtual_currency + ro.dataHolders.localizableStrings.getText("sa_text7", "");
			price.x = dialogI(0);
			price.y = dialogI(-100);
			price.size = dialogF(24);
			addChild(price);

			TextObject title1 = new TextObject();
			title1.align = 1;
			title1.color = 0xFF000000;
			title1.text = ro.dataHolders.localizableStrings.getText("sa_text6", "");
			title1.x = dialogI(-40);
			title1.y = dialogI(80);
			title1.size = dialogF(24);
			addChild(title1);

			TextObject title2 = new TextObject() {
				@Override
				public void run() {
					super.run();
					String key;
					// sale_percentage is divided by 10 with integer division, so 200 gives 20 and
					// selects the spare4 product key. Any other result, such as 19 from 199, uses
					// spare5.
					int rate = sale.sale_percentage / 10;
					if (rate == 20) {
						key = jewel.spare4;
					}else{
						key = jewel.spare5;
					}
					String price = ro.itemPrice.get(key);
					if (price != null) {
						this.text = price;
					}
				}
			};
			title2.align = 1;
			title2.color = 0xFF000000;
			title2.text = "";
			title2.x = dialogI(-30);
			title2.y = dialogI(120);
			title2.size = dialogF(32);
			addChild(title2);

			SpriteObject so = new SpriteObject() {
				@Override
				public void run() {
					super.run();
					// Pulses the badge with the outer blink_alpha, from dialogF40(1.2) to
					// dialogF40(1.8). This replaces the static 2 set below as soon as run
					// executes.
					scaleX = scaleY = dialogF40(blink_alpha);
				}
			};
			so.key = "common_064.png";
			so.x = dialogI(80);
			so.y = dialogI(100);
			so.scaleX = so.scaleY = dialogF40(2);
			addChild(so);

			offText = new StaticTextObject() {
				@Override
				public void run() {
					super.run();
					// Scales the badge text to 0.8 times the blink value, which ranges from 0.96
					// to 1.44. Its offset then moves with the scale, so at scale 1.2 it sits at
					// -12,-24 before dialogI.
					scale = dialogF(0.8f * blink_alpha);
					offText.x = dialogI(-10 * scale);
					offText.y = dialogI(-20 * scale);
				}
			};
			// Each card gets its own texture keyed by jewel id; onDetach frees it.
			offText.tex = ro.textureManager.createTexture("sale-candy-offtext-" + id, 64, 64);
			offText.align = 1;
			offText.color = 0xFF000000;
			offText.text = sale.sale_percentage / 10 + "%\\noff";
			offText.x = dialogI(-20);
			offText.y = dialogI(-40);
			offText.angle = 335;
			offText.size = 20;
			offText.scale = dialogF(1);
			offText.width = 200;
			so.addChild(offText);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			offText.tex.texFile.freeMemory();
		}
	}
}
