package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.entity.DSDInfoResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Caches the last server list (DSD) as a Java-serialized object in app-private file storage, so
 * the next start can use it before the fresh list arrives.
 */
public class DSDServicesDB {
	public static final String DSDServices_FILE = "_dsdservices";

	public static void save(Context context, DSDInfoResult data) {
		ObjectOutputStream output = null;
		try {
			FileOutputStream fos = context.openFileOutput(DSDServices_FILE,
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(data);
			output.flush();
			output.close();
		} catch (Exception e) {
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null when nothing was saved or the file can't be read.
	 */
	public static DSDInfoResult get(Context context) {
		DSDInfoResult data = null;
		ObjectInputStream input = null;
		try {
			FileInputStream fis = context.openFileInput(DSDServices_FILE);
			input = new ObjectInputStream(fis);
			data = (DSDInfoResult) input.readObject();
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
			}
		}
		return data;
	}
}
