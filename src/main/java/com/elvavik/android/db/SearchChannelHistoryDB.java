/*
 * Keeps a list of search strings as one Java-serialized object in a private internal-storage file,
 * and reads it back or removes it. save replaces the whole file. get returns the stored list, or
 * null when the file is missing or cannot be read. Most I/O and deserialization errors are printed
 * and swallowed, so callers normally get null instead of an exception.
 */
package com.elvavik.android.db;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * 搜索频道　历史记录
 */
public class SearchChannelHistoryDB {
	public final static String SCH_FILE = "_searchhistory";

	/**
	 * MODE_PRIVATE truncates rather than appends, so each save replaces the earlier history in
	 * full.
	 */
	public static void save(Context context, List<String> list) {
		ObjectOutputStream os = null;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(SCH_FILE,
					Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(list);
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the object stream also closes the file stream it wraps, so fos is closed
				// directly only when the object stream was never built.
				if (os != null)
					os.close();
				else if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<String> get(Context context) {
		List<String> list = null;
		ObjectInputStream os = null;
		FileInputStream fos = null;
		try {
			fos = context.openFileInput(SCH_FILE);
			os = new ObjectInputStream(fos);
			// The cast is unchecked, so the element type of the list is not verified here.
			list = (List<String>) os.readObject();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				else if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Removes the file, so a later get returns null; the return value is always null.
	 */
	public static List<String> delete(Context context) {
		context.deleteFile(SCH_FILE);
		return null;
	}
}
