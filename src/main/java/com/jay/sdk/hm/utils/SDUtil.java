/*
 * Reads the whole account file from external storage as UTF-8 text.
 */
package com.jay.sdk.hm.utils;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class SDUtil {
	/** The SDK's account file ("account,password", AES) on external storage. */
	public static final String ACCOUNT_FILE = "HmSdk/account.dat";

	public static String readDataFromSD() {
		File file = new File(Environment.getExternalStorageDirectory(), ACCOUNT_FILE);
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// The buffer is sized from file.length() and filled completely.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
