/*
 * Animates a localized start text inside a MiniGame3Dialog. It grows the text, then fades it out.
 * At 900 ms after its first frame it removes itself and sets the parent's logic.isGamePlaying to
 * true.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

public class MG3BeginText extends TextObject {
	private static final int ALPHA_DURATION = 600;
	private static final int DURATION = 900;
	private static final int SIZE_DURATION = 300;
	private static final float SIZE_SPEED = 0.16F;
	/**
	 * Alpha lost per millisecond, measured from the start of the whole animation.
	 */
	private static final float ALPHA_SPEED = 255f / ALPHA_DURATION;

	private static final int MAX_SIZE = 48;
	private static final int DEFAULT_COLOR = 0xFF4B3219;

	private int alpha;
	/**
	 * -1 until the first run() frame records the start.
	 */
	private long startAnimationTime = -1;

	public MG3BeginText() {
		this.size = 0;
		this.color = DEFAULT_COLOR;
		this.align = 1;
		this.y = -60;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		this.text = ro.dataHolders.localizableStrings.getText("beginString", "");
	}

	@Override
	public void run() {
		super.run();
		final long now = System.currentTimeMillis();
		if (this.startAnimationTime < 0) {
			this.startAnimationTime = now;
		}
		processAnimation(now);

	}

	private void processAnimation(final long now) {
		final long elapsed = now - this.startAnimationTime;
		if (elapsed < DURATION) {
			if (elapsed <= SIZE_DURATION) {
				// Grows by 0.16 per ms, so the size reaches 48 at 300 ms.
				this.size = SIZE_SPEED * elapsed;
			}
			if (elapsed > SIZE_DURATION) {
				// Because elapsed counts from the start, alpha is about 127 at 301 ms and reaches
				// 0 at 600 ms. After that the text stays hidden until it is removed at 900 ms.
				this.alpha = (int) (255f - ALPHA_SPEED * elapsed);
				// Keeps the RGB bits of DEFAULT_COLOR and puts alpha in the top byte.
				this.color = (DEFAULT_COLOR & 0x00FFFFFF) + (this.alpha << 24);
				if (this.alpha <= 0) {
					this.isVisible = false;
				}
			}
		} else {
			final MiniGame3Dialog dialog = (MiniGame3Dialog) getParentObject();
			dialog.removeChild(this);
			dialog.logic.isGamePlaying = true;
		}
	}

}
