/*
 * Coin target for minigame 3. On top of the base target behaviour, bashing it adds COIN_VALUE to
 * the logic's coin total outside practice and plays a pickup sound.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.RootObject;

public class MG3Coin extends MG3Target {
	private static final int COIN_VALUE = 10;

	public MG3Coin() {
		this.keys = new String[] { "coin.png" };
		this.bashKeys = initKeys("UI_kira%d.png", 8);
		this.scoreLabel = new MG3ScoreLabel("coinget.png", COIN_VALUE);
		this.key = this.keys[0];
	}


	@Override
	void onBashed(final long now) {
		super.onBashed(now);
		// Assumes this coin sits inside an MG3Hole, which sits inside a MiniGame3Dialog; the casts
		// fail otherwise.
		final MG3Hole hole = (MG3Hole) getParentObject();
		final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
		if (!dialog.isPractice) {
			dialog.logic.coin += COIN_VALUE;
		}
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("get.wav");
	}

}
