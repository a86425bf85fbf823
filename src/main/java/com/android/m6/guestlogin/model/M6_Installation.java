/*
 * Returns a random UUID that is written once to a file in the app's private files directory and
 * read back on every call. The id therefore lasts until the app's data is cleared.
 */
package com.android.m6.guestlogin.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** The id made at the first install, kept in the app's files. */
public class M6_Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized so that two first calls cannot both create the file with different ids.
	 */
	public static synchronized String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			// An I/O failure surfaces as an unchecked exception, so callers get no fallback id.
			throw new RuntimeException(e);
		}
	}
}
