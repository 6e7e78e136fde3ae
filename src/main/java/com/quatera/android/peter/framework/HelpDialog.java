package com.quatera.android.peter.framework;

import android.content.Intent;

import com.quatera.android.peter.InfoActivity;
import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.MainView;

/**
 * Shows a help page in InfoActivity. Its close (result code 2) comes back through MainActivity,
 * which calls onClose; the caller's Runnable then runs on the game thread.
 */
public class HelpDialog {
	private final MainView mainView;
	private Runnable onDone;

	public HelpDialog(MainView mainView) {
		this.mainView = mainView;
	}

	public void showHelp(RootObject ro, final String url, Runnable onDone) {
		this.onDone = onDone;
		Platform.runUIThread(ro, new Runnable() {
			@Override
			public void run() {
				final Intent intent = new Intent(mainView.mainActivity, InfoActivity.class);
				intent.putExtra("URL", url);
				mainView.mainActivity.startActivityForResult(intent, MainActivity.INFO);
			}
		});
	}

	public void onClose(RootObject ro) {
		final Runnable done = onDone;
		onDone = null;
		if (done != null) {
			Platform.runGameThread(ro, done);
		}
	}
}
