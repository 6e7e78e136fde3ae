package com.quatera.android.peter.framework.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;

import java.util.HashMap;

/**
 * Background music, the rain loop and sound effects from assets "sound/". All of it is silent
 * while userData.isSoundEnabled is off or the game is in the background; run() notices a change
 * of the setting and stops or restarts the loops.
 */
public class SoundManager {
	static final String DIR = "sound/";
	static final String RAIN = "Rain.m4a";

	private final RootObject ro;
	private final SoundPool soundPool;
	private final HashMap<String, Integer> seIds = new HashMap<String, Integer>();
	String bgmName;
	MediaPlayer bgm;
	boolean isRain;
	MediaPlayer rain;
	private boolean isPaused;
	private boolean wasAudible = true;

	@SuppressWarnings("deprecation")
	public SoundManager(RootObject ro) {
		this.ro = ro;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Every effect is loaded up front: SoundPool loads asynchronously and cannot play a sound
		// on the call that loads it.
		final AssetManager assets = ro.contextHolder.context.getAssets();
		try {
			final String[] names = assets.list("sound");
			if (names != null) {
				for (String name : names) {
					if (name.endsWith(".wav")) {
						final AssetFileDescriptor fd = assets.openFd(DIR + name);
						seIds.put(name, soundPool.load(fd, 1));
						fd.close();
					}
				}
			}
		} catch (Exception e) {
			Platform.debugLog("se load error:" + e.getMessage());
		}
	}

	boolean isAudible() {
		return !isPaused && (ro.userData == null || ro.userData.isSoundEnabled);
	}

	public void run() {
		refresh();
	}

	public void pause() {
		isPaused = true;
		refresh();
	}

	public void resume() {
		isPaused = false;
		refresh();
	}

	/**
	 * Starts or releases the loops when audibility has changed since the last call.
	 */
	private void refresh() {
		final boolean audible = isAudible();
		if (audible == wasAudible) return;
		wasAudible = audible;
		if (audible) {
			if (bgmName != null && bgm == null) bgm = startLoop(bgmName);
			if (isRain && rain == null) rain = startLoop(RAIN);
		} else {
			bgm = release(bgm);
			rain = release(rain);
		}
	}

	/**
	 * The same music again keeps playing from where it is.
	 */
	public void playBGM(String name) {
		if (name.equals(bgmName)) return;
		stopBGM();
		bgmName = name;
		if (isAudible()) bgm = startLoop(name);
	}

	public void stopBGM() {
		bgmName = null;
		bgm = release(bgm);
	}

	public void playRain() {
		if (isRain) return;
		isRain = true;
		if (isAudible()) rain = startLoop(RAIN);
	}

	public void stopRain() {
		isRain = false;
		rain = release(rain);
	}

	/**
	 * An unknown name plays nothing.
	 */
	public void playSE(String name) {
		final Integer id = seIds.get(name);
		if (id != null && isAudible()) {
			soundPool.play(id, 1f, 1f, 0, 0, 1f);
		}
	}

	private MediaPlayer startLoop(String name) {
		final MediaPlayer mp = new MediaPlayer();
		try {
			final AssetFileDescriptor fd = ro.contextHolder.context.getAssets().openFd(DIR + name);
			try {
				mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} finally {
				fd.close();
			}
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			return mp;
		} catch (Exception e) {
			Platform.debugLog("sound error:" + name + " " + e);
			mp.release();
			return null;
		}
	}

	private static MediaPlayer release(MediaPlayer mp) {
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		return null;
	}
}
