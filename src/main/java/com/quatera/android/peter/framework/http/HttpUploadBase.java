/*
 * Builds a multipart/form-data body in memory and posts it through HttpGetBase.request, handing
 * the reply on as UTF-8 text or the failure status. The whole body, data part included, is
 * assembled inside the task that HttpGetBase.run starts, so it is built on the same thread as the
 * request.
 */
package com.quatera.android.peter.framework.http;

import com.quatera.android.peter.framework.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * multipart/form-data POST: each parameter as a field, then the data as a file part named name
 * (file name name.extension). The reply is handed on as text. Threads as in HttpGetBase.
 */
public abstract class HttpUploadBase {
	public void connect(final ContextHolder ch, final String url, final boolean isSync, final Map<String, String> params, final String name, final String extension, final byte[] data) {
		HttpGetBase.run(isSync, () -> {
			// A new boundary on each call; it must not occur inside the data, and the same string
			// goes into the Content-Type header below.
			final String boundary = "----peter" + System.nanoTime();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final StringBuilder head = new StringBuilder();
			for(Map.Entry<String, String> e : params.entrySet()) {
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
						.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
			}
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
					.append("\"; filename=\"").append(name).append('.').append(extension)
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			body.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
			body.writeBytes(data);
			// The closing delimiter ends with two extra dashes, which tells the server no more
			// parts follow.
			body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			final byte[] reply;
			try {
				reply = HttpGetBase.request(url, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
			} catch(HttpGetBase.HttpFailure e) {
				onFailure(e.status);
				return;
			}
			onSuccess(new String(reply, StandardCharsets.UTF_8));
		});
	}

	public abstract void onFailure(int status);

	public abstract void onSuccess(String text);
}
