package com.quatera.android.peter.framework.file;

import com.quatera.android.peter.framework.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's own storage (Context.getFilesDir()), by plain file name.
 */
public class FileAccess {
	private final ContextHolder contextHolder;

	public FileAccess(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
	}

	public File getFile(String name) {
		return new File(contextHolder.context.getFilesDir(), name);
	}

	public boolean exsists(String name) {
		return getFile(name).isFile();
	}

	public byte[] load(String name) throws IOException {
		InputStream is = new FileInputStream(getFile(name));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len = is.read(buf); len >= 0; len = is.read(buf)) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Writes data to the file, after what it holds when append is true, else in its place.
	 */
	public void save(String name, byte[] data, boolean append) throws IOException {
		OutputStream os = new FileOutputStream(getFile(name), append);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}
}
