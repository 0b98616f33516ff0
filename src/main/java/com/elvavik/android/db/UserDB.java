/*
 * Stores at most one User in the app's private file area. save serializes it into USER_FILE,
 * replacing any earlier copy, get reads it back, and delete removes the file so that later get
 * calls return null. save and get are static synchronized and hold the UserDB class lock; delete
 * does not take it.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.lansabex.android.sdk.core.usersystem.User;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Holds one User in the app-private file "_user" using Java serialization, so each save replaces
 * the previously stored user. Saving and reading are synchronized, so a read on another thread
 * never meets a half-written file.
 */
public class UserDB {
	/**
	 * Name relative to the app's private files directory, shared by all three methods.
	 */
	public static final String USER_FILE = "_user";

	/**
	 * Failures are only printed with printStackTrace, so the caller cannot tell whether the user
	 * was written.
	 */
	public static synchronized void save(Context mContext, User user) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			fos = mContext.openFileOutput(USER_FILE,
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(user);
			oos.flush();
			oos.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing oos also closes fos beneath it, so fos is closed directly only when the
			// ObjectOutputStream was never built, for example when writing its stream header
			// failed.
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Returns null when no file exists, which is silently ignored, or when reading or
	 * deserializing fails, which is printed.
	 */
	public static synchronized User get(Context mContext) {
		User user = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput((USER_FILE));
			ois = new ObjectInputStream(fis);
			user = (User) ois.readObject();
			ois.close();

		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return user;
	}

	/**
	 * Returns null in every case.
	 */
	public static User delete(Context mContext) {
		mContext.deleteFile(USER_FILE);
		return null;
	}
}
