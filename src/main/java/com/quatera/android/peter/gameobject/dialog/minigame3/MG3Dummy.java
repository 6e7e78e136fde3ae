/*
 * Decoy target: bashing it resets the combo and takes 200 points, in practice too.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

class MG3Dummy extends MG3Target {
	private static final int SCORE = -200;

	public MG3Dummy() {
		this.keys = initKeys("dummy%d.png", 2);
		this.bashKeys = initKeys("boom%d.png", 6);
		this.scoreLabel = new MG3ScoreLabel("bad.png", SCORE);
		this.key = this.keys[0];
	}

	@Override
	void onBashed(final long now) {
		super.onBashed(now);
		final MG3Hole hole = (MG3Hole) getParentObject();
		final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
		dialog.logic.combo = 0;
		dialog.logic.score += SCORE;
		// The score stops at zero; for example, 150 points drops to 0, not -50.
		if (dialog.logic.score < 0) {
			dialog.logic.score = 0;
		}
	}

}
