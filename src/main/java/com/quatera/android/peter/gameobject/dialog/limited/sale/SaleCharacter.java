/*
 * Builds the sale dialog panel for characters. Each of up to three sale ids becomes a card with
 * the character body image, the name, a candy icon, a discounted price and a pulsing "off" badge.
 * Prices are computed once at attach from the character's spare1 and the sale percentage. Each
 * card's run() writes the shared outer blink_alpha, which the badge sprite and badge text read to
 * scale themselves.
 */
package com.quatera.android.peter.gameobject.dialog.limited.sale;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.NumberUtil;

class SaleCharacter extends DrawObject {

	long baseTime;
	float blink_alpha;
	private final SaleDialog parent;
	private final Sale sale;

	public SaleCharacter(SaleDialog parent, Sale sale) {
		this.parent = parent;
		this.sale = sale;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// Ids of 0 or less are skipped, but i still advances, so each sale slot keeps its own x of
		// -250, 0 or 250.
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
	}

	private class SaleItem extends DrawObject {
		private final int id;
		Chara chara;
		StaticTextObject offText;

		public SaleItem(int id) {
			this.id = id;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			RootObject ro = (RootObject) getRootObject();
			chara = ro.dataHolders.charaHolder.findById(id);

			SpriteObject image = new SpriteObject();
			image.key = chara.body_image;
			image.scaleX = image.scaleY = dialogF(1);
			Texture tex = ro.textureManager.findTexture(image.key);
			// Raises the body image by half its sprite height. For example, sp_h of 200 gives a y
			// of dialogI(-20).
			image.y = dialogI(80 - tex.sp_h / 2);
			addChild(image);

			TextObject to = new TextObject();
			to.align = 1;
			to.text = chara.getName(ro);
			to.y = dialogI(-140);
			to.size = dialogF(24);
			to.color = 0xFF000000;
			addChild(to);

			TextObject title = new TextObject();
			title.align = 1;
			title.color = 0xFF000000;
			title.text = ro.dataHolders.localizableStrings.getText("sa_text6", "");
			title.x = dialogI(-40);
			title.y = dialogI(80);
			title.size = dialogF(24);
			addChild(title);

			SpriteObject candy = new SpriteObject();
			candy.key = "common_024.png";
			candy.scaleX = candy.scaleY = dialogF40(1.5f);
			candy.x = dialogI(-90);
			candy.y = dialogI(140);
			addChild(candy);

			int base = chara.spare1;

			// The sale percentage is divided by 10 with integer division before
			// NumberUtil.getPrice applies it to the base price from chara.spare1.
			int per = sale.sale_percentage / 10;
			int price = NumberUtil.getPrice(base, per);

			TextObject title1 = new TextObject();
			title1.align = 1;
			title1.color = 0xFF000000;
			title1.text = Integer.toString(price);
			title1.x = dialogI(-30);
			title1.y = dialogI(120);
			title1.size = dialogF(32);
			addChild(title1);

			SpriteObject so = new SpriteObject() {
				@Override
				public void run() {
					super.run();
					// Every card's run overwrites the same outer blink_alpha, so all badges share
					// one pulse that ranges from 1.2 to 1.8.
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
					// Text scale follows the pulse at 0.8 times blink_alpha. Its x and y offsets
					// of -10 and -20 are multiplied by that scale to stay anchored.
					scale = dialogF(0.8f * blink_alpha);
					offText.x = dialogI(-10 * scale);
					offText.y = dialogI(-20 * scale);
				}
			};
			// The texture is named by character id and released in this item's onDetach.
			offText.tex = ro.textureManager.createTexture("sale-chara-offtext-" + id, 64, 64);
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
		public void run() {
			super.run();

			long now = System.currentTimeMillis();
			long a = (360 * ((now - baseTime) % 2000)) / 2000;
			// Covers 360 degrees every 2000 ms. The cosine is scaled by 0.3 around 1.5, so the
			// result stays between 1.2 and 1.8.
			blink_alpha = (float) Math.cos(Math.toRadians(a)) * 3 / 10 + 1.5f;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			offText.tex.texFile.freeMemory();
		}
	}
}
