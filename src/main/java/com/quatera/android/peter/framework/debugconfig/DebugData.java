package com.quatera.android.peter.framework.debugconfig;

import android.content.Intent;
import android.view.View;

import com.quatera.android.peter.DebugControlPanelActivity;
import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.XpLv;

/**
 * The player's values as DebugControlPanelActivity edits them: show opens the panel with them, and
 * apply takes the panel's result back into the player's data.
 */
public class DebugData {
	private final MainActivity mainActivity;

	public DebugData(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Runs on the UI thread (DebugConfigRunnable).
	 */
	public void show(RootObject ro) {
		final UserData user = ro.userData;
		final Intent intent = new Intent(mainActivity, DebugControlPanelActivity.class);
		intent.putExtra("DEBUG_MODE", user.isDebugMode());
		intent.putExtra("TUTORIAL", user.isTutorialEnabled);
		intent.putExtra("CROPFILL", user.isCropFill);
		intent.putExtra("LEVEL", user.lv);
		intent.putExtra("COINS", user.coin);
		intent.putExtra("JEWELS", user.candy);
		mainActivity.startActivityForResult(intent, MainActivity.DEBUG_PANEL);
	}

	/**
	 * The six values are stored on the game thread and saved at once. The level also sets xp to
	 * that level's threshold, so a later level recalculation keeps it.
	 */
	public void apply(final RootObject ro, Intent data) {
		final boolean debugMode = data.getBooleanExtra("DEBUG_MODE", false);
		final boolean tutorial = data.getBooleanExtra("TUTORIAL", false);
		final boolean cropFill = data.getBooleanExtra("CROPFILL", false);
		final int level = data.getIntExtra("LEVEL", 1);
		final int coins = data.getIntExtra("COINS", 0);
		final int jewels = data.getIntExtra("JEWELS", 0);
		mainActivity.debugView.setVisibility(debugMode ? View.VISIBLE : View.GONE);
		Platform.runGameThread(ro, new Runnable() {
			@Override
			public void run() {
				final UserData user = ro.userData;
				user.debugMode = debugMode;
				user.isTutorialEnabled = tutorial;
				user.isCropFill = cropFill;
				user.lv = level;
				final XpLv row = ro.dataHolders.xpLvHolder.findByLv(level);
				if (row != null) {
					user.xp = row.required_xp;
				}
				user.coin = coins;
				user.candy = jewels;
				ro.dataHolders.saveDataManager.saveImpl(user);
			}
		});
	}
}
