/*
 * Downloads a zip of limited-event assets to local storage, unpacks four named files from it, and
 * reads the two encrypted plist data files back into event model objects. It also turns plist
 * bytes from server responses into event data objects. The usual order is download, then extract,
 * then getLimitedEvent or getLimitedEventStory. download stores the stream it was given so that
 * cancelDownload can flag it later. The zip and every extracted file are reached by fixed names
 * through fileAccess.
 */
package com.quatera.android.peter.model;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.file.FileAccess;
import com.quatera.android.peter.framework.http.HttpGetStreamBase;
import com.quatera.android.peter.gameobject.dialog.event.data.EventCurrent;
import com.quatera.android.peter.gameobject.dialog.event.data.EventForceDownload;
import com.quatera.android.peter.gameobject.dialog.event.data.EventPoint;
import com.quatera.android.peter.gameobject.dialog.event.data.EventProperty;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRank;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRankMy;
import com.quatera.android.peter.gameobject.dialog.event.data.EventResult;
import com.quatera.android.peter.gameobject.dialog.event.data.EventStatus;
import com.quatera.android.peter.gameobject.dialog.event.data.EventSupport;
import com.quatera.android.peter.model.data.LimitedEvent;
import com.quatera.android.peter.model.data.LimitedEventStory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LimitedEventManager {
	private final ContextHolder contextHolder;
	private final FileAccess fileAccess;
	/**
	 * Set only by download, so it stays null until then, and cancelDownload does nothing before a
	 * download has started.
	 */
	private HttpGetStreamBase httpGetStream;

	public LimitedEventManager(ContextHolder contextHolder, FileAccess fileAccess) {
		this.contextHolder = contextHolder;
		this.fileAccess = fileAccess;
	}

	/**
	 * The zip URL comes from userData, and the response is written to LimitedEvent.zip, the same
	 * file that extract and getZipFile later open.
	 */
	public void download(UserData userData, HttpGetStreamBase httpGetStream) {
		this.httpGetStream = httpGetStream;
		final String zipUrl = Constants.LIMITED_EVENT.getZipUrl(userData);
		File saveFile = fileAccess.getFile("LimitedEvent.zip");
		this.httpGetStream.write(contextHolder, zipUrl, false, saveFile);
	}

	public void cancelDownload() {
		if (httpGetStream != null) {
			// Only raises the stream's cancel flag; no stream or file is closed here.
			this.httpGetStream.isCancel = true;
		}
	}

	private ZipFile openZipFile() throws IOException {
		final File test = fileAccess.getFile("LimitedEvent.zip");
		return new ZipFile(test);
	}

	private static String getFileNameFromEntryName(ZipEntry ze) {
		final String entryName = ze.getName();
		// Keeps the text after the last slash, so "a/b/EventBanner.png" gives "EventBanner.png";
		// with no slash, lastIndexOf gives -1 and the +1 keeps the whole name. Entries in
		// different folders with the same base name map to the same saved name.
		final String fileName = entryName.substring(entryName.lastIndexOf("/") + 1);
		return fileName;
	}

	/**
	 * A zip entry is saved only when its base name exactly matches one of these, case included.
	 */
	private static final String[] TARGET_FILES = {"LimitedEvent.dat", "LimitedEventStory.dat", "EventBackground.png", "EventBanner.png"};

	private static boolean isExtractTarget(String fileName) {
		for (String item : TARGET_FILES) {
			if (item.equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when the zip is absent, cannot be opened, or a target entry fails to read or
	 * save; files saved before that failure stay on disk. Returns true otherwise, even when the
	 * zip holds none of the targets.
	 */
	public boolean extract() {
		if (fileAccess.exsists("LimitedEvent.zip")) {
			ZipFile zf;
			try {
				zf = openZipFile();
			} catch (IOException e) {
				Platform.debugLog("Failed to open LimitedEvent.zip");
				return false;
			}
			// One buffer is reused for every entry.
			final byte[] buf = new byte[1024];
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); ) {
				final ZipEntry ze = e.nextElement();
				final String fileName = getFileNameFromEntryName(ze);
				Platform.debugLog("LimitedEvent.zip ZipEntry: " + fileName);
				if (isExtractTarget(fileName)) {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						final InputStream is = zf.getInputStream(ze);
						final BufferedInputStream bis = new BufferedInputStream(is);
						try {
							int len;
							// read returns -1 at end of stream, which ends the loop; each entry is
							// held wholly in memory before it is saved.
							for (len = bis.read(buf); len >= 0; len = bis.read(buf)) {
								baos.write(buf, 0, len);
							}
						} finally {
							bis.close();
							baos.close();
						}
						fileAccess.save(fileName, baos.toByteArray(), false);
					} catch (IOException e1) {
						Platform.debugLog("LimitedEvent/" + fileName + " can't be saved");
						// The zip is closed before the early return; errors from close are ignored
						// here and at the normal close.
						try {
							zf.close();
						} catch (IOException e2) {
						}
						return false;
					}
				}
			}

			try {
				zf.close();
			} catch (IOException e) {
			}

			return true;
		}
		return false;
	}

	public File getBannerFile() {
		return fileAccess.getFile("EventBanner.png");
	}

	public File getBackgroundFile() {
		return fileAccess.getFile("EventBackground.png");
	}

	public File getZipFile() {
		return fileAccess.getFile("LimitedEvent.zip");
	}

	public File getEventDataFile() {
		return fileAccess.getFile("LimitedEvent.dat");
	}

	public File getEventStoryFile() {
		return fileAccess.getFile("LimitedEventStory.dat");
	}

	/**
	 * Returns null when the file is missing, or when loading, decrypting or parsing throws,
	 * including a root that is not an array (ClassCastException). The bytes loaded from disk are
	 * the encrypted form; decrypt turns them into the plist text.
	 */
	private NSArray getDatAsNSArray(String file) {
		NSArray ret = null;
		if (!fileAccess.exsists(file)) {
		} else {
			try {
				final byte[] decrypted_bytes = fileAccess.load(file);

				final byte[] bytes = decrypt(decrypted_bytes);
				ret = (NSArray) PropertyListParser.parse(bytes);

			} catch (Exception e) {
				Platform.debugLog("LimitedEvent.dat read error:" + e.getMessage());
				ret = null;
			}
		}
		return ret;
	}

	public LimitedEvent getLimitedEvent() {
		LimitedEvent ret = null;
		try {
			NSArray plist = getDatAsNSArray("LimitedEvent.dat");
			// Any failure ends in null: a null from getDatAsNSArray makes getArray throw, and an
			// empty array or a first element that is not a dictionary also throws, all caught
			// below.
			NSDictionary dict = (NSDictionary) plist.getArray()[0];
			ret = new LimitedEvent(dict);
		}catch(Exception e){
		}

		return ret;
	}

	/**
	 * Builds one story per array element, in order. If any element is not a dictionary or its
	 * constructor throws, the whole result is null rather than partial; an empty array gives a
	 * zero-length array.
	 */
	public LimitedEventStory[] getLimitedEventStory() {
		LimitedEventStory[] ret = null;
		try {
			NSArray plist = getDatAsNSArray("LimitedEventStory.dat");
			NSObject[] list;
			list = plist.getArray();
			ret = new LimitedEventStory[list.length];
			for (int i = 0; i < list.length; i++) {
				NSDictionary dict = (NSDictionary) list[i];
				ret[i] = new LimitedEventStory(dict);
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	private static final String AESCBC = "AES/CBC/PKCS5Padding";
	private static final String KEY_AES = "AES";

	/**
	 * Throws on a wrong key or bad padding; both callers catch every exception. The IV array is
	 * zero-filled by Java's defaults. MD5 yields 16 bytes, so the cipher runs as AES-128. getBytes
	 * uses the platform default charset.
	 */
	private byte[] decrypt(byte[] input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException, BadPaddingException {
		final byte[] keyBytes = "PLACEHOLDER_DAT_KEY".getBytes();
		final byte iv[] = new byte[16];

		// AES key is the MD5 digest of the key text, IV is all zeros
		final MessageDigest md = MessageDigest.getInstance("MD5");
		final byte[] digestBytes = md.digest(keyBytes);
		final Key key = new SecretKeySpec(digestBytes, KEY_AES);
		final IvParameterSpec ips = new IvParameterSpec(iv);
		final Cipher cipher = Cipher.getInstance(AESCBC);
		cipher.init(Cipher.DECRYPT_MODE, key, ips);
		return cipher.doFinal(input);
	}

	/**
	 * The dictionary parsers here share one shape: the root must be an array whose first element
	 * is a dictionary. An empty array or a wrong type throws to the caller, unlike the file
	 * readers above, which swallow errors.
	 */
	public EventStatus getEventStatus(byte[] data) throws Exception {
		final NSArray plist = (NSArray) PropertyListParser.parse(data);
		final NSDictionary dict = (NSDictionary) plist.getArray()[0];
		return new EventStatus(dict);
	}

	public EventProperty getEventProperty(byte[] data) throws Exception {
		final NSArray plist = (NSArray) PropertyListParser.parse(data);
		final NSDictionary dict = (NSDictionary) plist.getArray()[0];
		return new EventProperty(dict);
	}

	public EventForceDownload getEventForceDownload(byte[] data) throws Exception {
		final NSArray plist = (NSArray) PropertyListParser.parse(data);
		final NSDictionary dict = (NSDictionary) plist.getArray()[0];
		return new EventForceDownload(dict);
	}

	/**
	 * The list parsers hand the raw bytes straight to the data classes, which do all of the
	 * parsing.
	 */
	public EventRankMy[] getEventRankMy(byte[] data) throws Exception {
		return EventRankMy.parseEventRank(data);
	}

	public EventRank[] getEventRankAll(byte[] data) throws Exception {
		return EventRank.parseEventRank(data);
	}

	public EventResult getEventResult(byte[] data) throws Exception {
		final NSArray plist = (NSArray) PropertyListParser.parse(data);
		final NSDictionary dict = (NSDictionary) plist.getArray()[0];
		return new EventResult(dict);
	}

	public EventSupport[] getEventSupportList(byte[] data) throws Exception {
		return EventSupport.parseEventSupportList(data);
	}

	public EventPoint getEventPoint(byte[] data) throws Exception {
		final NSArray plist = (NSArray) PropertyListParser.parse(data);
		final NSDictionary dict = (NSDictionary) plist.getArray()[0];
		return new EventPoint(dict);
	}

	public EventCurrent getEventCurrent(byte[] data) throws Exception {
		final NSArray plist = (NSArray) PropertyListParser.parse(data);
		final NSDictionary dict = (NSDictionary) plist.getArray()[0];
		return new EventCurrent(dict);
	}

}
