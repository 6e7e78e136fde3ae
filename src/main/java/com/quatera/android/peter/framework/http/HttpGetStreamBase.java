package com.quatera.android.peter.framework.http;

import com.quatera.android.peter.framework.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * GET streamed into a file. onRead reports the bytes so far and the content length after each
 * chunk; setting isCancel stops the download (the partial file is deleted, then onCancel). Threads
 * as in HttpGetBase.
 */
public abstract class HttpGetStreamBase {
	public volatile boolean isCancel;

	public void write(final ContextHolder ch, final String url, final boolean isSync, final File saveFile) {
		HttpGetBase.run(isSync, () -> {
			int status = -1;
			try {
				final HttpURLConnection con = HttpGetBase.open(url, "GET", null, null);
				final int maxlen = con.getContentLength();
				try(InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(saveFile)) {
					final byte[] buf = new byte[8192];
					int progress = 0;
					for(int n = in.read(buf); n >= 0 && !isCancel; n = in.read(buf)) {
						out.write(buf, 0, n);
						progress += n;
						onRead(progress, maxlen);
					}
				} finally {
					con.disconnect();
				}
				if(!isCancel) {
					onSuccess(saveFile);
					return;
				}
			} catch(HttpGetBase.HttpFailure e) {
				status = e.status;
			} catch(IOException e) {
				status = -1;
			}
			saveFile.delete();
			if(isCancel) {
				onCancel();
			} else {
				onFailure(status);
			}
		});
	}

	public abstract void onCancel();

	public abstract void onFailure(int status);

	public abstract void onRead(int progress, int maxlen);

	public abstract void onSuccess(File file);
}
