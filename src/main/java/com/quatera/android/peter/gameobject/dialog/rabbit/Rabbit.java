package com.quatera.android.peter.gameobject.dialog.rabbit;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.Sale;

/**
 * One character card of the character list: its body and name, grey when the character does not
 * live on the farm, with the discount badge while a character sale (type 3) names it.
 */
public class Rabbit extends SpriteObject implements ButtonInterface {
	private int[] area;

	/** Position in the list; -1 for a card made outside the list (a move-in). */
	public final int no;
	public final Chara chara;
	/** True when the character lives on the farm. */
	public final boolean isEnabled;

	/**
	 * @param dialog the list it belongs to (cards only read their own character)
	 */
	public Rabbit(RabbitDialog dialog, int no, Chara chara, boolean isEnabled) {
		this.no = no;
		this.chara = chara;
		this.isEnabled = isEnabled;
	}

	/**
	 * The active character sale that names this character, or null.
	 */
	static Sale findSale(RootObject ro, Chara chara) {
		Sale sale = ro.dataHolders.saleManager.getActiveSale();
		if (sale != null && sale.sale_type == 3
				&& (sale.sale_id1 == chara.id || sale.sale_id2 == chara.id || sale.sale_id3 == chara.id)) {
			return sale;
		}
		return null;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		key = "paper_2.png";
		scaleX = dialogF40(2);
		scaleY = dialogF40(2);
		if (!isEnabled) {
			color = 0xffaaaaaa;
		}

		SpriteObject so = new SpriteObject();
		so.key = chara.body_image;
		so.scaleX = dialogF(1.8f);
		so.scaleY = dialogF(1.8f);
		so.x = dialogI(-10);
		// The body is placed higher as its texture height grows, as on the event cards.
		so.y = dialogI(175 - (ro.textureManager.findTexture(so.key).sp_h * 0.9f));
		if (!isEnabled) {
			so.color = 0xffaaaaaa;
		}
		addChild(so);

		TextObject name = new TextObject();
		name.color = 0xff000000;
		name.size = dialogF(20);
		name.align = 1;
		name.text = chara.getName(ro);
		name.x = dialogI(-10);
		name.y = dialogI(-190);
		addChild(name);

		Sale sale = findSale(ro, chara);
		if (sale != null && !isEnabled) {
			SpriteObject badge = new SpriteObject();
			badge.key = "common_064.png";
			badge.scaleX = badge.scaleY = dialogF40(2);
			badge.x = dialogI(90);
			badge.y = dialogI(-120);
			addChild(badge);

			TextObject off = new TextObject();
			off.color = 0xff000000;
			off.size = dialogF(20);
			off.align = 1;
			off.text = sale.sale_percentage / 10 + "%off";
			off.x = dialogI(90);
			off.y = dialogI(-135);
			addChild(off);
		}

		// Relative to the card's origin; the scroll area adds the card and scroll offsets.
		area = new int[]{dialogI(-150), dialogI(-220), dialogI(270), dialogI(428)};
		w = 300;
		h = 440;
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	/**
	 * Cards are clicked through RabbitDialog's scroll area, which calls RabbitDialog.onSelect.
	 */
	@Override
	public void onClick() {
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}
}
