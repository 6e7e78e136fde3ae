/*
 * Builds one character card for the event dialog. On attach it lays out a paper background, the
 * character's body image, its name and a row of stars for its effect value, and greys the card
 * when the character is disabled. The scroll area reads the card's fixed touch rectangle to
 * hit-test clicks. run recomputes a blink alpha from the clock on each call.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.PrimitiveSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.Sale;

public class EventRabbit extends SpriteObject implements ButtonInterface {
	StaticTextObject name = new StaticTextObject();
	SpriteObject icon = new SpriteObject();
	StaticTextObject offText;
	long baseTime;
	float blink_alpha;
	private int[] area;
	private Sale sale;

	private final EventSelectCharacter dialog;
	private final int no;
	public final Chara chara;
	public final boolean isEnabled;

	final int effect;

	public EventRabbit(EventSelectCharacter dialog, int no,
			Chara chara, boolean isEnabled, int effect) {
		this.dialog = dialog;
		this.no = no;
		this.chara = chara;
		this.isEnabled = isEnabled;
		this.effect = effect;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		this.sale = ro.dataHolders.saleManager.getActiveSale();
		// Only a sale whose sale_type is 3 is kept; any other active sale is dropped to null.
		if(sale != null && sale.sale_type != 3) {
			this.sale = null;
		}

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
		// The body moves toward smaller y by 90% of its sprite height from a base of 175, so
		// taller images are offset further.
		so.y = dialogI(175 - (ro.textureManager.findTexture(so.key).sp_h * 0.9f));
		if (!isEnabled) {
			so.color = 0xffaaaaaa;
		}
		addChild(so);

		// Cards share five name textures by index modulo 5, so cards 0 and 5 write into the same
		// texture.
		name.tex = dialog.names[no % 5];
		name.color = 0xff000000;
		name.size = 20;
		name.scale = dialogF(1);
		name.align = 1;
		name.text = chara.getName(ro);
		name.x = dialogI(-10);
		name.y = dialogI(-190);
		addChild(name);

		// Each 500 of effect is one full star, and any remainder adds a cropped star. For example,
		// effect 1250 gives two full stars and a half star, with startX = -12 - 3*25 = -87 and
		// stars at x -87, -35 and 17.
		if (effect != 0) {
			int mod = effect % 500;
			int fullStarNum = effect / 500;

			int startX = -12 - (fullStarNum + ((mod == 0) ? 0 : 1)) * 25;
			int startY = 160;
			int span = 52;

			for (int i = 0; i < fullStarNum; i++) {
				drawStar(ro, this, startX + span * i, startY, 1);
			}

			if (mod != 0) {
				float partialStar = mod / 500f;
				drawStar(ro, this, startX + span * fullStarNum, startY, partialStar);
			}
		}

		{
			// The first two entries are offsets that the scroll area adds to the card position;
			// the last two are passed to it unchanged.
			area = new int[] {
					dialogI(-150),
					dialogI(-220),
					dialogI(270),
					dialogI(428)
			};
		}
		{
			w = 300;
			h = 440;
		}
	}

	private void drawStar(RootObject ro, DrawObject parent, int x, int y, float size) {
		Texture tex = ro.textureManager.findTexture("common_081.png");
		PrimitiveSpriteObject pso = new PrimitiveSpriteObject();
		pso.texFile = tex.texFile;
		pso.tx = tex.x;
		pso.ty = tex.y;
		// Only the texture width is cropped by size, so a partial star shows its left part. Size
		// 0.5 draws 42*1.1*0.5 = 23.1 wide before dialog scaling.
		pso.tw = (int) (tex.w * size);
		pso.th = tex.h;

		final int baseSize = 42;
		pso.x = dialogI(x);
		pso.y = dialogI(y);
		pso.w = dialogI(baseSize * 1.1f * size);
		pso.h = dialogI(baseSize);
		parent.addChild(pso);
	}

	@Override
	public void run() {
		super.run();
		long now = System.currentTimeMillis();
		// The time within a 2000 ms cycle maps to 0..359 degrees, so blink_alpha swings between
		// 1.2 and 1.8 every two seconds.
		long angle = ((now - baseTime) % 2000) * 360 / 2000;
		blink_alpha = ((float) Math.cos(Math.toRadians(angle)) * 3 / 10) + 1.5f;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (offText != null) {
			offText.tex.texFile.freeMemory();
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {

	}
}
