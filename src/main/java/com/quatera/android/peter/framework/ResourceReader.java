/*
 * Opens a file from the app's assets through the held context; the caller must close the returned
 * stream.
 */
package com.quatera.android.peter.framework;

import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

	public static InputStream getStream(ContextHolder contextHolder, String fileName) throws IOException{
		return contextHolder.context.getResources().getAssets().open(fileName);
	}
}
