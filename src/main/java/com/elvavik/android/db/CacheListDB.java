/*
 * Reads and writes the cache-list queue through TableCacheList, and on each get moves a queue left
 * in the older private file cacheList into the table. save goes straight to the table. get first
 * looks for the file, deserializes it, stores the queue, deletes the file and then answers from
 * the table. delete removes only that file and always returns null.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.lansabex.android.sdk.core.usersystem.User;
import com.elvavik.android.playcenter.CacheListQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class CacheListDB {

	public static final String CACHELIST = "cacheList";

	public static void save(Context context, CacheListQueue config) {
		CacheDownloadDB.getCacheListTable(context).save(context, config);
	}

	public static CacheListQueue get(Context context) {
		File file = context.getFileStreamPath(CACHELIST);
		System.out.println("CacheListDB::" + file);
		if(file != null && file.exists()) {

			System.out.println("CacheListDB::" + file.getAbsolutePath());
			CacheListQueue queue = null;
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = context.openFileInput(CACHELIST);
				ois = new ObjectInputStream(fis);
				queue = (CacheListQueue) ois.readObject();
				ois.close();
				ois = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}finally {
				if(ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Move the legacy file-based queue into the database, then drop the file
			if(queue != null) {
				save(context, queue);
			}

			// Runs even when deserialization failed, so an unreadable file is dropped instead of
			// being read again on every call.
			delete(context);
		}
		// Reads from the table in every case, so a migrated queue comes back through the same path
		// as one saved normally.
		return CacheDownloadDB.getCacheListTable(context).get(context);
	}

	public static User delete(Context context) {
		context.deleteFile(CACHELIST);
		return null;
	}

}
