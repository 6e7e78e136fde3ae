/*
 * Downloads the sale definition, decrypts it only to read its id, and stores the downloaded bytes
 * unchanged in one file that all three public methods share. loadS3 overwrites that file only when
 * the new id is higher; getSale decrypts and parses the file again on every call; getActiveSale
 * then checks whether the current time falls in the sale's window. Any read or decryption failure
 * leaves the stored file untouched and is only logged.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.file.FileAccess;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistReader;
import com.quatera.android.peter.model.data.Sale;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The time-limited sale, built like DecoRouletteManager: the encrypted sale file is downloaded
 * at start-up and kept, still encrypted, when its id is newer than the one already saved.
 */
public class SaleManager {
	private final ContextHolder ch;
	private final FileAccess fileAccess;
	/**
	 * Passed to PlistReader alongside the decrypted bytes.
	 */
	private final String NAME = "Sale";
	public final static String SAVE_DATA_FILE = "sale_data";

	public final static String KEY_AES = "AES";
	public final static String AESCBC = "AES/CBC/PKCS5Padding";

	public SaleManager(final ContextHolder ch, final FileAccess fileAccess) {
		this.ch = ch;
		this.fileAccess = fileAccess;
	}

	/**
	 * セールデータ読み込み
	 * １．サーバーからデータダウンロード
	 * ２．IDを比較(現在ID<DLデータID)
	 * ３．内部ストレージに暗号化されたまま保存
	 */
	public void loadS3(final RootObject ro, final UserData user) {
		final HttpGetBinaryBase http = new HttpGetBinaryBase() {
			@Override
			public void onSuccess(final byte[] data) {
				Platform.debugLog("success:http sale.dat");
				// The id comparison and the save are handed to the game thread rather than done in
				// the HTTP callback, so they run alongside the other game code that calls getSale.
				Platform.runGameThread(ro, new Runnable() {
					@Override
					public void run() {
						try {
							// Example: saved id 3 and downloaded id 3 is skipped, 4 is stored;
							// with nothing saved currentId is 0, so any positive id is stored. A
							// file that fails to decrypt or has no "id" throws and is caught
							// below, leaving the saved file as it was.
							int newId = read(data).get("id").asInteger();
							Sale current = getSale();
							int currentId = current != null ? current.id : 0;
							Platform.debugLogF("sale_dat currentId%d , newId%d", currentId, newId);
							if (newId > currentId) {
								// The downloaded bytes are stored still encrypted, so the file on
								// disk is exactly what the server sent.
								fileAccess.save(SAVE_DATA_FILE, data, false);
							} else {
								Platform.debugLog("skip: sale_dat");
							}
						} catch (Exception e) {
							Platform.debugLog("failure: load sale_dat");
						}
					}
				});
			}

			@Override
			public void onFailure(final int status) {
				// Nothing is written on failure; the previously saved sale stays in effect.
				Platform.debugLog("failure:http sale.dat");
			}
		};
		http.connect(ch, Constants.SALE.getDatUrl(user), false);
	}

	/**
	 * The saved sale, whether or not it is running; null when none is saved or it can't be read.
	 */
	public Sale getSale() {
		if (fileAccess.exsists(SAVE_DATA_FILE)) {
			try {
				// Decrypted and parsed afresh on each call; nothing is cached.
				return new Sale(read(fileAccess.load(SAVE_DATA_FILE)));
			} catch (Exception ex) {
				Platform.debugLog("Sale.dat read error:" + ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * The saved sale while it runs, from updated_at to sale_hour hours later (both ends
	 * included), else null.
	 */
	public Sale getActiveSale() {
		Sale sale = getSale();
		if (sale == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		long from = sale.updated_at.getTime();
		// The 60L factors make the product long before adding it to from. For example, sale_hour
		// 24 adds 86,400,000 ms, so a sale updated at 10:00 stays active until 10:00 the next day.
		long limit = from + sale.sale_hour * 60L * 60L * 1000L;
		if (limit < now || from > now) {
			return null;
		}
		return sale;
	}

	private PlistDictionary read(byte[] encrypted) throws Exception {
		// Expects the plist's first element to be an array whose first element is the sale
		// dictionary; any other shape throws.
		return new PlistReader(new ByteArrayInputStream(decrypt(encrypted)), NAME)
				.get(0).isArray().get(0).isDictionary();
	}

	private byte[] decrypt(final byte[] data) throws GeneralSecurityException {
		// The MD5 digest is 16 bytes, so the key is AES-128. The same fixed key and IV must have
		// been used to encrypt the file. If the padding does not check out, doFinal throws, and
		// that exception reaches the callers' catch blocks.
		byte[] digest = MessageDigest.getInstance("MD5").digest("PLACEHOLDER_DECRYPT_KEY".getBytes());
		Key key = new SecretKeySpec(digest, KEY_AES);
		Cipher cipher = Cipher.getInstance(AESCBC);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}
}
