/*
 * Runs once per start: reads the last run time and the stored notices from
 * NotificationServiceManager, posts a notification for each notice due after the last run and up
 * to now, saves now as the new last time and stops. A notice due exactly at the last time is
 * skipped and one due exactly now is posted, so each due time falls into one run's window only.
 */
package com.quatera.android.peter.framework.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.quatera.android.peter.MainActivity;
import com.quatera.android.peter.R;
import com.quatera.android.peter.framework.NotificationServiceManager;

import java.util.List;

/**
 * Started by NotificationServiceManager's repeating alarm: posts every stored notice whose time has
 * come since the last run, then records the time of this run.
 */
public class PeterService extends Service {
	static final String CHANNEL = "peter";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final long last = NotificationServiceManager.getLastTime(this);
		final long now = System.currentTimeMillis();
		final List<PeterNotifyData> list = NotificationServiceManager.getNotifyData(this);
		for (PeterNotifyData data : list) {
			if (data.time > last && data.time <= now) {
				// one notification per notice, so a later run does not replace an earlier one
				post((int) (data.time / 1000), data.text);
			}
		}
		// Saved only after the loop, so the next run's window starts exactly where this one ended.
		NotificationServiceManager.putTime(this, now);
		stopSelf(startId);
		// START_NOT_STICKY: the system does not recreate the service after killing it; only a new
		// start runs it again.
		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void post(int id, String text) {
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist from API 26 on; creating one that already exists does not add a
			// second, so repeating this on each post is harmless.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		final Intent open = new Intent(this, MainActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, builder.build());
	}
}
