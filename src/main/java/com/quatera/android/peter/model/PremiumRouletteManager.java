/*
 * Downloads the encrypted premium roulette data, decrypts it to read its id, and stores it locally
 * only when that id is newer than the stored one. The file stays encrypted on disk.
 * getPremiumRoulette loads, decrypts and parses it on every call, and returns null when there is
 * no file or any step fails. In loadS3 the HTTP callback hands the work to the game thread through
 * Platform.runGameThread, and that code reads the current id through getPremiumRoulette.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.file.FileAccess;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;
import com.quatera.android.peter.model.data.PremiumRoulette;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PremiumRouletteManager {

	public static final String KEY_AES = "AES";
	public static final String AESCBC = "AES/CBC/PKCS5Padding";
	private final String NAME = "PremiumRoulette";
	private final ContextHolder ch;
	private final DataHolders dataHolders;
	private final FileAccess fileAccess;
	public static final String SAVE_DATA_FILE = "premium_roulette_data";

	public PremiumRouletteManager(final ContextHolder ch, final DataHolders dataHolders, final FileAccess fileAccess) {
		this.ch = ch;
		this.dataHolders = dataHolders;
		this.fileAccess = fileAccess;
	}

	/**
	 * プレミアムルーレット読み込み
	 * 処理概要
	 * １．サーバーからデータダウンロード
	 * ２．IDを比較(現在ID<DLデータID)
	 * ３．内部ストレージに暗号化されたまま保存
	 */
	public void loadS3(final RootObject ro, final UserData ud) {
		final HttpGetBinaryBase http = new HttpGetBinaryBase() {
			@Override
			public void onSuccess(final byte[] data) {
				Platform.debugLog("success:http premium-roulette.dat");
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						try {
							// Decrypting first shows that the download is readable before anything
							// is saved; a bad payload throws into the outer catch, so no save is
							// attempted.
							final byte[] newPlist = decrypt(data);
							final InputStream is = new ByteArrayInputStream(newPlist);
							// The plist's root element 0 is an array, and its first entry is the
							// dictionary that holds the roulette fields, id among them.
							final PlistDictionary packageNode = new PlistReader(is, "").get(0).isArray().get(0).isDictionary();
							final int newId = packageNode.get("id").asInteger();

							// With no stored file, or one that fails to read, the current id is 0,
							// so a download with id 1 or higher is saved.
							int currentId = 0;
							final PremiumRoulette premiumRoulette = getPremiumRoulette();
							if(premiumRoulette != null) {
								currentId = premiumRoulette.id;
							}
							try {
								Platform.debugLogF("premium_roulette_dat currentId%d , newId%d", currentId, newId);
								if(newId > currentId) {
									Platform.debugLog("save: premium_roulette_dat");
									// The raw downloaded bytes are saved, not the decrypted plist.
									fileAccess.save(SAVE_DATA_FILE, data, false);
								}
								else {
									Platform.debugLog("skip: premium_roulette_dat");
								}
							} catch(final Exception ex) {
								// A write failure is only logged, and the caller is not told.
								Platform.debugLog("failure: save premium_roulette_dat");
							}
						} catch(final Exception e) {
							Platform.debugLog("failure: load premium_roulette_dat");
							return;
						}
					}
				});
			}

			@Override
			public void onFailure(final int code) {
				// The status code is not used, and no retry is made here.
				Platform.debugLog("failure:http premium-roulette.dat");
			}
		};

		final String url = Constants.PREMIUM_ROULETTE.getDatUrl(ud);
		http.connect(ch, url, false);

	}

	/**プレミアムルーレットデータ取得*/
	public PremiumRoulette getPremiumRoulette() {
		PremiumRoulette ret = null;
		if(fileAccess.exsists(SAVE_DATA_FILE)) {
			try {
				final byte[] data = fileAccess.load(SAVE_DATA_FILE);
				final byte[] plist = decrypt(data);
				final InputStream is = new ByteArrayInputStream(plist);
				final PlistDictionary packageNode = new PlistReader(is, "PremiumRoulette").get(0).isArray().get(0).isDictionary();
				ret = new PremiumRoulette(packageNode);
			} catch(final Exception ex) {
				Platform.debugLog("PremiumRoulette.dat read error:" + ex.getMessage());
			}
		}
		return ret;
	}

	/**データを復号する*/
	public byte[] decrypt(final byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
			BadPaddingException {
		final byte[] KEY_BYTE_AES = "AES_KEY_PLACEHOLDER".getBytes();
		final byte[] ivBytes = new byte[16];
		final MessageDigest md = MessageDigest.getInstance("MD5");
		// The AES key is the MD5 digest of a fixed string's bytes; MD5 yields 16 bytes, so the
		// cipher runs as AES-128.
		final byte[] keyAES = md.digest(KEY_BYTE_AES);

		final Key key = new SecretKeySpec(keyAES, KEY_AES);
		final IvParameterSpec ips = new IvParameterSpec(ivBytes);
		final Cipher cipher = Cipher.getInstance(AESCBC);

		// With CBC and PKCS5 padding, doFinal throws IllegalBlockSizeException or
		// BadPaddingException when the input is not whole 16-byte blocks or its padding does not
		// check out; both callers catch these.
		cipher.init(Cipher.DECRYPT_MODE, key, ips);
		final byte[] data = cipher.doFinal(encrypted);
		return data;
	}

}
