package com.quatera.android.peter.framework.http;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET whose reply body is handed on as text. The callbacks run on the request's own thread
 * (callers post to the game thread themselves); isSync runs the request in the caller's thread.
 */
public abstract class HttpGetBase {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "http");
		t.setDaemon(true);
		return t;
	});

	public void connect(final ContextHolder ch, final String url, final boolean isSync) {
		run(isSync, () -> {
			final byte[] data;
			try {
				data = request(url, "GET", null, null);
			} catch(HttpFailure e) {
				onFailure(e.status);
				return;
			}
			onSuccess(new String(data, StandardCharsets.UTF_8));
		});
	}

	public abstract void onFailure(int status);

	public abstract void onSuccess(String data);

	static void run(final boolean isSync, final Runnable task) {
		if(isSync) {
			task.run();
		} else {
			EXECUTOR.execute(task);
		}
	}

	/** Opens the connection and sends the body; a status other than 2xx or an IO error fails. */
	static HttpURLConnection open(final String url, final String method, final String contentType, final byte[] body) throws HttpFailure {
		try {
			final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setRequestMethod(method);
			if(body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				con.setFixedLengthStreamingMode(body.length);
				try(OutputStream os = con.getOutputStream()) {
					os.write(body);
				}
			}
			final int status = con.getResponseCode();
			if(status < 200 || status >= 300) {
				con.disconnect();
				throw new HttpFailure(status);
			}
			return con;
		} catch(IOException e) {
			Platform.debugLog("http error:" + url + " " + e);
			throw new HttpFailure(-1);
		}
	}

	static byte[] request(final String url, final String method, final String contentType, final byte[] body) throws HttpFailure {
		final HttpURLConnection con = open(url, method, contentType, body);
		try(InputStream in = con.getInputStream()) {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			for(int n = in.read(buf); n >= 0; n = in.read(buf)) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch(IOException e) {
			throw new HttpFailure(-1);
		} finally {
			con.disconnect();
		}
	}

	/** The HTTP status of a failed request; -1 when no reply came. */
	static class HttpFailure extends Exception {
		final int status;

		HttpFailure(final int status) {
			super("http status " + status);
			this.status = status;
		}
	}
}
