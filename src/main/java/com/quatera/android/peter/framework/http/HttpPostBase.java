package com.quatera.android.peter.framework.http;

import com.quatera.android.peter.framework.ContextHolder;

import java.nio.charset.StandardCharsets;

/**
 * POST of a text body (JSON or plist); the reply is handed on as text. Threads as in HttpGetBase.
 */
public abstract class HttpPostBase {
	public void connect(final ContextHolder ch, final String url, final boolean isSync, final String body) {
		HttpGetBase.run(isSync, () -> {
			final byte[] data;
			try {
				data = HttpGetBase.request(url, "POST", "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			} catch(HttpGetBase.HttpFailure e) {
				onFailure(e.status);
				return;
			}
			onSuccess(new String(data, StandardCharsets.UTF_8));
		});
	}

	public abstract void onFailure(int status);

	public abstract void onSuccess(String data);
}
