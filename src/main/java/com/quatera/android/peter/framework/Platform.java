/*
 * Static helpers over the Android platform: app, OS and device info, connectivity, a language
 * choice, posting work through mainView, share and mail intents, clipboard writes and a
 * package-installed check. Every debugLog and debugLogF overload has an empty body, so the log
 * calls made here and in other classes print nothing.
 */
package com.quatera.android.peter.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;

import com.quatera.android.peter.util.LocalizableStrings;

import java.util.Date;
import java.util.Locale;

public class Platform {

	private static final String TAG = "peter-trace";
	
	/**
	 * アプリのバージョンを取得する。
	 */
	public static String getManifestAppVersion(ContextHolder ch) {
		// Stays empty when the package lookup fails.
		String result = "";
		try {
			final Context ctx = ch.context;
		    PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		    result = packageInfo.versionName;
		} catch(PackageManager.NameNotFoundException e){
			debugLog( e.getMessage());
		}
		return result;
	}

	
	/**
	 * OSバージョンを取得する。
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/** 機種の取得 */
	public static String getModel() {
		return Build.MODEL;
	}
	
	public static boolean isConnected(ContextHolder ctx){
		final ConnectivityManager connMgr = (ConnectivityManager)ctx.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		// No active network counts as offline.
		if (activeNetInfo == null) {
			return false;
		}
		return activeNetInfo.isConnected();
	}
	
	public static LocalizableStrings.Lang currentLang(){
		String langText = Locale.getDefault().getLanguage();
		debugLog("lang= " + langText);
		
		// Maps the default locale's language to one of four Lang values; ja, zh and ko match
		// case-insensitively, region is ignored, and any other language falls back to EN.
		return "ja".equalsIgnoreCase(langText) ? LocalizableStrings.Lang.JA : 
			(
			"zh".equalsIgnoreCase(langText) ? LocalizableStrings.Lang.ZH :
			"ko".equalsIgnoreCase(langText) ? LocalizableStrings.Lang.KO : LocalizableStrings.Lang.EN
			);
	}
	
	
	/**
	 * ゲームスレッドにタスクを登録する。
	 */
	public static void runGameThread(final RootObject ro, final Runnable runnable){
		ro.mainView.queueEvent(runnable);
	}
	
	/**
	 * UIスレッドにタスクを登録する。
	 */
	public static void runUIThread(final RootObject ro, final Runnable runnable){
		// View.post runs the task on the UI thread.
		ro.mainView.post(runnable);
	}
	
	/**
	 *  ログ出力
	 */
	public static void debugLog(String data){
	}
	
	/**
	 * Like the other logging overloads it has an empty body, but callers still evaluate their
	 * arguments, such as string concatenation.
	 */
	public static void debugLog(Object data){
	}
	
	public static void debugLogF(String fmt, Object... data){
	}
	
	public static void debugLog(int data){
	}
	
	public static void debugLog(long data){
	}
	
	/**
	 * システム起動時刻の取得
	 */
	public static long systemBootTime(){
		long now = System.currentTimeMillis();
		// Boot time is wall-clock now minus time since boot: with now 1,000,000 ms and
		// elapsedRealtime 200,000 ms the result is 800,000 ms; changing the device clock shifts
		// it.
		now -= SystemClock.elapsedRealtime();
		debugLog("boot time:" + new Date(now));
		return now;
	}
	
	
	
	/**
	 * メール送信
	 */
	public static void sendMail(final ContextHolder ch, String title, String content){
		final Intent intent = new Intent();
		// The message/rfc822 type offers mail apps; no recipient is set, so the user fills it in.
		intent.setType("message/rfc822");
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title );
		intent.putExtra(Intent.EXTRA_TEXT, content );
		try{
			// If no activity can take the intent, the exception is logged and swallowed.
			ch.context.startActivity(intent);
		}catch(Exception ex){
			debugLog(ex.getMessage());
		}
	}
	
	public static void setClipboard(final RootObject ro, final String text) {
		debugLog("clip board:" + text);
		// The clipboard write is posted to the UI thread, so it happens after this method returns.
		runUIThread(ro, new Runnable(){public void run() {
			ClipboardManager clipboardManager = (ClipboardManager)ro.contextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(text);
		}});
	}
	
	public static void sendText(final ContextHolder ch, String title, String content){
		final Intent intent = new Intent();
		intent.setType("text/plain");
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, content );
		try{
			// The title is used only as the chooser heading, not as a subject extra.
			ch.context.startActivity(Intent.createChooser(intent, title));
		}catch(Exception ex){
			debugLog(ex.getMessage());
		}
	}
	
	public static boolean isInstall(final ContextHolder ch, String name) {
		// Only NameNotFoundException marks the package as missing; the lookup succeeding means it
		// is installed.
		boolean isInstalled = true;
		PackageManager packageManager = ch.context.getPackageManager();
		try {
			packageManager.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
		
	}

	
}
