/*
 * Plants a crop on the tile at (40, 40) with a back-dated start time, so that the crop falls due a
 * moment after the activity is paused. Pausing must schedule an alarm. Starting the notification
 * service after the due time must post exactly one notification with the localized "plowed" text
 * for that crop. Dismissing every notification and running the service again shows that no new
 * notification is posted. Resuming must empty the stored schedule, cancel the alarm and start no
 * service.
 */
package com.quatera.android.peter.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatera.android.peter.GameHarness;
import com.quatera.android.peter.framework.NotificationServiceManager;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A crop the player sowed becomes due while the game is in the background: the alarm's service
 * posts its notice once.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void aCropDueInTheBackgroundIsPostedOnce() throws Exception {
		try (GameHarness h = GameHarness.start()) {
			final RootObject ro = h.ro();
			MarketSd crop = null;
			for (MarketSd m : ro.dataHolders.marketSdHolder.findAll().values()) {
				if (m.sd_type == 1 && m.seconds >= 45 * 60) {
					crop = m;
					break;
				}
			}
			assertNotNull("a crop of 45 minutes or more", crop);
			final TileData tile = ro.userData.tiles.find(40, 40);
			tile.id = crop.id;
			tile.gid = 6;
			// Back-dates the sowing so that the crop falls due 1.5 s from now. For a crop of 2700
			// seconds, the start lies 2,700,000 − 1,500 ms in the past, so the 1600 ms sleep below
			// runs past the due time.
			tile.time = new Date(System.currentTimeMillis() - crop.seconds * 1000L + 1500);

			h.controller.pause();
			final AlarmManager am = (AlarmManager) h.activity.getSystemService(Context.ALARM_SERVICE);
			// Pausing must leave an alarm scheduled. The test never fires that alarm; it starts
			// the service directly instead.
			assertNotNull(shadowOf(am).getNextScheduledAlarm());

			Thread.sleep(1600);
			runService();
			final String expected = ro.dataHolders.localizableStrings.getText("plowed", crop.getName(ro));
			assertEquals(1, count(expected));
			// the player dismisses it; the next run posts nothing again
			manager().cancelAll();
			runService();
			assertEquals(0, count(expected));

			// back in the foreground the schedule and its alarm are dropped, and the service is not started
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
			h.controller.resume();
			assertTrue(NotificationServiceManager.getNotifyData(h.activity).isEmpty());
			assertNull(shadowOf(am).getNextScheduledAlarm());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		}
	}

	private static void runService() {
		// Creates a fresh service and delivers one start command carrying the extra type=start.
		// Each call is one independent run of the service.
		Robolectric.buildService(PeterService.class, new Intent().putExtra("type", "start")).create().startCommand(0, 1);
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static int count(String text) {
		int c = 0;
		for (Notification n : shadowOf(manager()).getAllNotifications()) {
			// String.valueOf turns a missing text into "null", so a notification without text
			// never matches the expected string.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) c++;
		}
		return c;
	}
}
