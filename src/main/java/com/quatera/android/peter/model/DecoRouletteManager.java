/*
 * Downloads an encrypted plist for the deco roulette, keeps it on disk only when its id is newer
 * than the stored copy, and decodes the stored copy on demand. loadS3 sends the request. Its
 * success callback moves to the game thread, decrypts the download to read its id and compares
 * that id with the one from getDecoRoulette. The file is saved still encrypted, so every read goes
 * back through decrypt. Both paths expect the plist root to be an array whose first element is a
 * dictionary.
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
import com.quatera.android.peter.model.data.DecoRoulette;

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

public class DecoRouletteManager {
    private final ContextHolder ch;
    private final DataHolders dataHolders;
    private final FileAccess fileAccess;
    private final String NAME = "DecoRoulette";
    public final static String SAVE_DATA_FILE = "deco_roulette_data";

    public final static String KEY_AES = "AES";
    public final static String AESCBC = "AES/CBC/PKCS5Padding";

    public DecoRouletteManager(final ContextHolder ch, final DataHolders dataHolders, final FileAccess fileAccess) {
        this.ch = ch;
        this.dataHolders = dataHolders;
        this.fileAccess = fileAccess;
    }

    /**
     * Nothing is returned. An HTTP failure, a decrypt or parse error, or a save error is only
     * logged and leaves any stored file as it was.
     */
    public void loadS3(final RootObject ro, final UserData user) {
        final HttpGetBinaryBase http = new HttpGetBinaryBase() {
            @Override
            public void onSuccess(final byte[] data) {
                Platform.debugLog("success:http deco-roulette.dat");
                Platform.runGameThread(ro, new Runnable() {
                    @Override
                    public void run() {
                        // currentId is assigned only inside the first try, which returns on
                        // failure, so it is always set when the second try runs.
                        int currentId;
                        int newId = 0;

                        try {
                            // The download is decrypted here only to read its id; the raw bytes in
                            // data are what gets saved.
                            byte[] newPlist = decrypt(data);
                            InputStream is = new ByteArrayInputStream(newPlist);
                            newId = new PlistReader(is, "").get(0)
                                    .isArray().get(0)
                                    .isDictionary().get("id").asInteger();

                            DecoRoulette currentData = getDecoRoulette();
                            // With no stored file, or one that fails to read, getDecoRoulette
                            // gives null and the baseline becomes 0, so any download with id 1 or
                            // more is saved.
                            currentId = currentData != null ? currentData.id : 0;
                        } catch (Exception e) {
                            Platform.debugLog("failure: load deco_roulette_dat");
                            return;
                        }

                        try {
                            Platform.debugLogF("deco_roulette_dat currentId%d , newId%d", currentId, newId);
                            // The comparison is strictly greater: with stored id 3, a download
                            // with id 5 replaces the file, while id 3 or 2 is skipped.
                            if (newId > currentId) {
                                Platform.debugLog("save: deco_roulette_dat");
                                fileAccess.save(SAVE_DATA_FILE
                                        , data, false);
                            } else {
                                Platform.debugLog("skip: deco_roulette_dat");
                            }
                        } catch (Exception e) {
                            Platform.debugLog("failure: save deco_roulette_dat");
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status) {
                Platform.debugLog("failure:http deco-roulette.dat");
            }
        };
        String url = Constants.DECO_ROULETTE.getDatUrl(user);

        http.connect(ch, url, false);
    }

    /**
     * Reads and decrypts the file on each call, with no caching. Returns null when the file is
     * absent or when loading, decrypting, parsing or building the DecoRoulette throws.
     */
    public DecoRoulette getDecoRoulette() {
        DecoRoulette roulette = null;

        if (fileAccess.exsists(SAVE_DATA_FILE)) {
            try {
                byte[] data = fileAccess.load(SAVE_DATA_FILE);
                byte[] plist = decrypt(data);
                InputStream is = new ByteArrayInputStream(plist);

                PlistDictionary row = new PlistReader(is, NAME)
                        .get(0)
                        .isArray().get(0)
                        .isDictionary();
                roulette = new DecoRoulette(row);
            }catch(Exception ex) {
                Platform.debugLog("DecoRoulette.dat read error:" + ex.getMessage());
            }
        }
        return roulette;
    }

    /**
     * Builds the cipher afresh on each call. The key is the MD5 digest of a fixed string, which is
     * 16 bytes and so an AES-128 key, and the IV is a fixed 16-byte array. With CBC and PKCS5
     * padding, input whose length is not a multiple of 16 throws IllegalBlockSizeException, and a
     * wrong key or damaged data usually shows as BadPaddingException.
     */
    public byte[] decrypt(final byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException, BadPaddingException{

        byte[] keyBytes = "PLACEHOLDER_DECRYPT_KEY".getBytes();
        byte[] iv = new byte[16];

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(keyBytes);
        Key key = new SecretKeySpec(digest, KEY_AES);
        IvParameterSpec ips = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance(AESCBC);

        cipher.init(Cipher.DECRYPT_MODE, key, ips);

        return cipher.doFinal(data);
    }
}
