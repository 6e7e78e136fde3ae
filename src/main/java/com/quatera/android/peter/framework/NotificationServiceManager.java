/*
 * Builds a time-sorted list of local notification entries from the game's user state and stores it
 * as JSON under key "DATA" in the "PETER" preferences, next to the time it was built under
 * "LASTTIME". computeNotifyData gathers harvest, move, deco roulette, invite campaign and
 * inactivity reminders, then hands the sorted list to putNotifyData and putTime; getNotifyData and
 * getLastTime read the values back. startRepeatService runs PeterService at once and then every
 * five minutes through AlarmManager. stopRepeatService cancels that alarm and wipes the whole
 * preferences file.
 */
package com.quatera.android.peter.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatera.android.peter.framework.service.PeterNotifyData;
import com.quatera.android.peter.framework.service.PeterService;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.DecoRoulette;
import com.quatera.android.peter.model.data.InviteCampaign;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.util.LocalizableStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class NotificationServiceManager {
	/**
	 * Text keys for the inactivity reminders; createNoPlayMessage picks one uniformly at random
	 * for each reminder it builds.
	 */
	private static final String[] randomText = new String[] {"ln_text15", "ln_text2", "ln_text22", "ln_text29", "ln_text57", "ln_text7"};

	/**
	 * Serializes the whole list with Jackson and overwrites "DATA" in one commit; any failure is
	 * only logged and leaves the earlier stored value in place.
	 */
	private static void putNotifyData(Context ctx, List<PeterNotifyData> data) {
		SharedPreferences pref = ctx.getSharedPreferences("PETER", Context.MODE_PRIVATE);
		try {
			// Jsonに変換
			ObjectMapper mapper = new ObjectMapper();
			String jsonStr;
			jsonStr = mapper.writeValueAsString(data);

			// 保存
			SharedPreferences.Editor e = pref.edit();
			e.putString("DATA", jsonStr);
			e.commit();
		} catch (Exception e) {
			Platform.debugLog(e.getMessage());
		}
	}

	public static List<PeterNotifyData> getNotifyData(Context ctx) {
		List<PeterNotifyData> result = null;
		SharedPreferences pref = ctx.getSharedPreferences("PETER", Context.MODE_PRIVATE);
		try {
			// The "[]" default yields an empty list when nothing has been stored yet or after
			// clearPreference.
			final String dataStr = pref.getString("DATA", "[]");
			final ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
			// Unknown JSON fields are skipped, so stored entries carrying extra properties still
			// deserialize.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			result = mapper.readValue(dataStr,
				new TypeReference<List<PeterNotifyData>>() {
				});
		} catch (Exception e) {
			Platform.debugLog(e.getMessage());
			// On a read or parse failure callers get an empty list, never null.
			result = new ArrayList<PeterNotifyData>();
		}
		return result;
	}

	public static void putTime(Context ctx, long time) {
		SharedPreferences pref = ctx.getSharedPreferences("PETER", Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor e = pref.edit();
			e.putLong("LASTTIME", time);
			e.commit();
		} catch (Exception e) {
			Platform.debugLog(e.getMessage());
		}
	}

	public static long getLastTime(Context ctx) {
		long result = 0;
		SharedPreferences pref = ctx.getSharedPreferences("PETER", Context.MODE_PRIVATE);
		try {
			// Gives 0 when computeNotifyData has never stored a time or the preferences were
			// cleared.
			result = pref.getLong("LASTTIME", 0);
		} catch (Exception e) {
			Platform.debugLog(e.getMessage());
		}
		return result;
	}

	public static void startRepeatService(Context ctx) {
		Platform.debugLog("==========start alerm ");
		try {
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			long now = System.currentTimeMillis();
			final Intent intent = createStartServiceIntent(ctx);
			// The service runs immediately; the alarm below first fires 5 minutes (300000 ms)
			// later and then repeats every 5 minutes.
			ctx.startService(intent);
			// Same intent and request code 0 as in stopRepeatService, so both resolve to the same
			// PendingIntent and cancel can match this one.
			PendingIntent pi = PendingIntent.getService(ctx, 0,	intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC follows wall-clock time and does not wake a sleeping device.
			am.setRepeating(AlarmManager.RTC, now + 5 * 60 * 1000, 5 * 60 * 1000, pi);
		} catch (Exception ex) {
			Platform.debugLog("start alerm error:" + ex.getMessage());
		}
	}

	public static void stopRepeatService(Context ctx) {
		Platform.debugLog("==========stop alerm ");
		try {
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = createStartServiceIntent(ctx);
			PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);

			// Clearing drops DATA and LASTTIME together, so getNotifyData then returns an empty
			// list and getLastTime returns 0.
			clearPreference(ctx);
		} catch (Exception ex) {
			Platform.debugLog("stop alerm error:" + ex.getMessage());
		}
	}

	/**
	 * The intent that starts the service; the alarm's PendingIntent is built from it too.
	 */
	private static Intent createStartServiceIntent(Context ctx) {
		Intent serviceIntent = new Intent(ctx, PeterService.class);
		serviceIntent.putExtra("type", "start");
		return serviceIntent;
	}

	private static void clearPreference(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("PETER", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.clear();
		e.commit();
	}

	public static void computeNotifyData(Context ctx, final RootObject ro) {
		final UserData user = ro.userData;
		Random rand = new Random();

		List<PeterNotifyData> result = new ArrayList<PeterNotifyData>();
		if(user.isNotifyPlowedEnabled == true) { //回収の通知
			long nowTime = System.currentTimeMillis();
			List<TileData> tmp = new ArrayList<TileData>();
			for(TileData[] line : user.tiles.findAll()) {
				for(TileData data : line) {
					MarketSd msd = ro.dataHolders.marketSdHolder.findById(data.id);
					if(msd==null)continue;
					// Keeps only crops whose growth takes at least 45 minutes (2700 seconds) and
					// that are not ripe yet; tiles without a MarketSd entry are skipped.
					if(msd.seconds >= 45 * 60 && nowTime < data.time.getTime() + msd.seconds * 1000) {
						tmp.add(data);
					}
				}
			}
			// Orders tiles by ripe time, earliest first; findById cannot return null here because
			// only tiles with a MarketSd entry were added to tmp.
			Collections.sort(tmp, new Comparator<TileData>() {
				@Override
				public int compare(TileData object1, TileData object2) {
					MarketSd msd1 = ro.dataHolders.marketSdHolder.findById(object1.id);
					MarketSd msd2 = ro.dataHolders.marketSdHolder.findById(object2.id);
					long result = (object1.time.getTime() + msd1.seconds * 1000) - (object2.time.getTime() + msd2.seconds * 1000);
					if (result == 0) {
						return 0;
					} else if (result < 0) {
						return -1;
					} else {
						return 1;
					}
				}
			});
			long lastSetTime = 0;
			for(TileData data : tmp) {
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(data.id);
				long harvestTime = data.time.getTime() + msd.seconds * 1000;

				// Thins out reminders: a tile is announced only if it ripens at least 90 minutes
				// after the last announced one. For ripe times 10:00, 11:00 and 11:40, only 10:00
				// and 11:40 get entries; lastSetTime starts at 0, so the first tile always
				// qualifies.
				if (harvestTime >= lastSetTime + 90 * 60 * 1000) {
					PeterNotifyData d = new PeterNotifyData();
					d.text = ro.dataHolders.localizableStrings.getText("plowed", msd.getName(ro));
					d.time = harvestTime;
					result.add(d);

					lastSetTime = harvestTime;
				}
			}
		}

		if(user.isNotifyMoveEnabled == true && user.move_chara != null) { //お引越のお知らせ
			PeterNotifyData d = new PeterNotifyData();
			String str = user.move_chara.getName(ro);
			d.text = ro.dataHolders.localizableStrings.getText("n142content", str);
			// Fires one hour before the move limit runs out: with build_limit_hour 24, the
			// reminder comes 23 hours after move_chara_time.
			d.time = user.move_chara_time.getTime() + (user.move_chara.build_limit_hour - 1) * 60L * 60L * 1000L;
			result.add(d);
		}

		if (user.isNotifyEventEnabled == true) {
			//デコルーレットの通知
			DecoRoulette decoRoulette = ro.dataHolders.decoRouletteManager.getDecoRoulette();
			if (decoRoulette != null) {
				if (ro.dataHolders.decoSeriesHolder.findById(decoRoulette.series_id) != null) {
					long decoStartDate = decoRoulette.updated_at.getTime();
					long decoEndDate = decoStartDate + decoRoulette.sale_hour * 60L * 60L * 1000L;
					// Random offset in minutes from -30 to 29.
					int rand60 = rand.nextInt(60) - 30;
					if (System.currentTimeMillis() < decoEndDate) { //期限が残っていた場合
						PeterNotifyData d = new PeterNotifyData();
						d.text = ro.dataHolders.localizableStrings.getText("notification_deco", "");
						// Aims one day before the sale ends, shifted by the random offset: with
						// rand60 = 10 the reminder comes 1430 minutes before decoEndDate, which
						// may already be past when less than a day is left.
						d.time = decoEndDate + (rand60 - 60 * 24) * 60 * 1000;
						result.add(d);
					}
				}
			}

			//招待キャンペーンの通知
			InviteCampaign inviteCampaign = ro.dataHolders.inviteCampaignManager.getInviteCampaignData();
			if (inviteCampaign != null) {
				long startTime = inviteCampaign.updated_at.getTime();
				long endTime = startTime + inviteCampaign.hour * 60L * 60L * 1000L;
				// Drawn separately from the deco offset, so the two reminders get unrelated
				// shifts.
				int rand60 = rand.nextInt(60) - 30;
				if (System.currentTimeMillis() < endTime) { //期限が残っていた場合
					PeterNotifyData d = new PeterNotifyData();
					d.text = ro.dataHolders.localizableStrings.getText("notification_invitation", "");
					d.time = endTime + (rand60 - 60 * 24) * 60 * 1000;
					result.add(d);
				}
			}
		}

		// Four inactivity reminders at 3, 7, 15 and 30 days from now are added whatever the user's
		// notify settings are.
		result.add(createNoPlayMessage(ro.dataHolders.localizableStrings, rand, 3));
		result.add(createNoPlayMessage(ro.dataHolders.localizableStrings, rand, 7));
		result.add(createNoPlayMessage(ro.dataHolders.localizableStrings, rand, 15));
		result.add(createNoPlayMessage(ro.dataHolders.localizableStrings, rand, 30));

		Collections.sort(result, new Comparator<PeterNotifyData>() {
			@Override
			public int compare(PeterNotifyData object1, PeterNotifyData object2) {
				// Only the sign of the long difference is used, so large time gaps still compare
				// correctly.
				long critirion = object1.time - object2.time;
				if (critirion == 0) {
					return 0;
				} else if (critirion < 0) {
					return -1;
				} else {
					return 1;
				}
			}
		});

		StringBuilder sb = new StringBuilder();
		for (PeterNotifyData data : result) {
			// Each line is formatted as date, time, colon, then the text, for the debug dump
			// below.
			sb.append(String.format("%tF %<tT:%s%n", new Date(data.time), data.text));
		}
		Platform.debugLog("----notify\n" + sb);

		putNotifyData(ctx, result);
		// The saved time is taken after the list has been stored.
		putTime(ctx, System.currentTimeMillis());
	}

	private static PeterNotifyData createNoPlayMessage(LocalizableStrings ls, Random rand, int day) {
		PeterNotifyData result = new PeterNotifyData();
		// The long literals keep the day-to-millisecond product in long arithmetic.
		result.time = System.currentTimeMillis() + day * 24L * 60L * 60L * 1000L;
		result.text = ls.getText(randomText[rand.nextInt(randomText.length)], "");
		return result;
	}
}
