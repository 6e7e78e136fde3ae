/*
 * Builds the sale dialog panel for decoration items. Each of up to three sale ids is looked up as
 * a MarketSd and shown as its image scaled to fit 240 units, with its name, a currency icon, a
 * discounted price and a pulsing "off" badge. The panel's run() computes blink_alpha from the time
 * since attach. The anonymous badge sprite and badge text on every card read that value each frame
 * to resize themselves.
 */
package com.quatera.android.peter.gameobject.dialog.limited.sale;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.NumberUtil;

public class SaleDeco extends DrawObject {

	long baseTime;
	float blink_alpha;
	private final SaleDialog parent;
	private final Sale sale;

	public SaleDeco(SaleDialog parent, Sale sale) {
		this.parent = parent;
		this.sale = sale;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// i advances for every slot, including those with an id of 0 or less, so each card's x
		// depends only on its slot: -250, 0 or 250.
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
		// Gives a scale factor between 1.2 and 1.8 that repeats every 2000 ms, equal to 1.8 at the
		// start of each cycle.
		blink_alpha = (float) Math.cos(Math.toRadians(a)) * 3 / 10 + 1.5f;
	}

	private class SaleItem extends SpriteObject {
		private final int id;
		StaticTextObject offText;

		public SaleItem(int id) {
			this.id = id;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();
			MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
			key = msd.getDefaultImageKey();
			// fit the image into 240 on its longer side
			float scale = 1.3f;
			int tex_w = ro.textureManager.findTexture(key).w;
			int tex_h = ro.textureManager.findTexture(key).h;
			if(tex_w > tex_h){
				if(tex_w * scale > 240f) {
					scale = 240f / tex_w;
				}
			}else{
				if(tex_h * scale > 240f) {
					scale = 240f / tex_h;
				}
			}
			scaleX = scaleY = dialogF(scale);

			TextObject title = new TextObject();
			title.align = 1;
			title.color = 0xFF000000;
			title.text = msd.getName(ro);
			title.x = dialogI(0);
			title.y = dialogI(-130);
			title.size = dialogF(24);
			addChild(title);

			TextObject title1 = new TextObject();
			title1.align = 1;
			title1.color = 0xFF000000;
			title1.text = ro.dataHolders.localizableStrings.getText("sa_text6", "");
			title1.x = dialogI(-40);
			title1.y = dialogI(80);
			title1.size = dialogF(24);
			addChild(title1);

			SpriteObject candy = new SpriteObject();
			// Any item with a positive jewel cost shows common_024.png; other items show
			// common_022.png.
			if (msd.jewel > 0) {
				candy.key = "common_024.png";
			} else {
				candy.key = "common_022.png";
			}
			candy.scaleX = candy.scaleY = dialogF40(1.5f);
			candy.x = dialogI(-85);
			candy.y = dialogI(140);
			addChild(candy);

			// The base price sums jewel and cost. The sale percentage is reduced by integer
			// division by 10 before NumberUtil.getPrice applies it.
			int base = msd.jewel + msd.cost;
			int per = sale.sale_percentage / 10;
			int price = NumberUtil.getPrice(base, per);

			TextObject title2 = new TextObject();
			title2.align = 1;
			title2.color = 0xFF000000;
			title2.text = Integer.toString(price);
			title2.x = dialogI(-15);
			title2.y = dialogI(120);
			title2.size = dialogF(32);
			addChild(title2);

			SpriteObject so = new SpriteObject() {
				@Override
				public void run() {
					super.run();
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
					// Scales the badge text to 0.8 times the pulse, and the offsets of -10 and -20
					// follow that scale.
					this.scale = dialogF(0.8f * blink_alpha);
					offText.x = dialogI(-10 * this.scale);
					offText.y = dialogI(-20 * this.scale);
				}
			};
			// The texture name includes the market item id, so each card gets a separate texture.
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
	}
}
