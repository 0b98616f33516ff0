/*
 * Keeps a single UpDateParam by Java serialization in the app-private file "_updateparam", and
 * each save overwrites the previous one. Both methods swallow every exception without logging, so
 * a failed save leaves no trace and get returns null.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.entity.UpDateParam;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class UpDataParamDB {
	public static final String UpDateParam_FILE = "_updateparam";

	public static void save(Context context,UpDateParam param) {
		ObjectOutputStream output = null;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces the file's contents rather than appending, so only the latest
			// param is kept.
			fos = context.openFileOutput(UpDateParam_FILE,
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(param);
			output.flush();
			output.close();
		} catch (Exception e) {
		} finally {
			// Closing the object stream also closes fos, so fos is closed directly only when the
			// wrapper was never created.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing or corrupt, cannot be read, or names an unknown class.
	 */
	public static UpDateParam get(Context context) {
		UpDateParam info = null;
		ObjectInputStream input = null;
		FileInputStream fis = null;

		try {
			fis = context.openFileInput(UpDateParam_FILE);
			input = new ObjectInputStream(fis);
			info = (UpDateParam) input.readObject();
			input.close();
		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return info;
	}
}
