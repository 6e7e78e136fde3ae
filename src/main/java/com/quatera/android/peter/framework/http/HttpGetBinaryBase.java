package com.quatera.android.peter.framework.http;

import com.quatera.android.peter.framework.ContextHolder;

/**
 * GET whose reply body is handed on as bytes; threads as in HttpGetBase.
 */
public abstract class HttpGetBinaryBase {
	public void connect(final ContextHolder ch, final String url, final boolean isSync) {
		HttpGetBase.run(isSync, () -> {
			final byte[] data;
			try {
				data = HttpGetBase.request(url, "GET", null, null);
			} catch(HttpGetBase.HttpFailure e) {
				onFailure(e.status);
				return;
			}
			onSuccess(data);
		});
	}

	public abstract void onFailure(int status);

	public abstract void onSuccess(byte[] data);
}
