/*
 * Stores one serialized AlarmPluginConfig per plugin in the app's private files, each named by its
 * plugin ID plus CONFIG_FILE. save writes it with Java serialization, get reads it back and casts
 * it, and delete removes every such file at once. Errors are only printed, so callers see a
 * missing or unreadable config as a null result from get.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.lansabex.android.sdk.core.usersystem.User;
import com.elvavik.android.data.AlarmPluginConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class AlarmConfigDB {
	/**
	 * Suffix after the plugin ID, so plugin 7 is stored in the file "7_alram_config".
	 */
	public static final String CONFIG_FILE = "_alram_config";

	public static void save(Context context, AlarmPluginConfig config) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(context.openFileOutput(config.getPluginID() + CONFIG_FILE, Context.MODE_PRIVATE));
			oos.writeObject(config);
			oos.flush();
			oos.close();
			// Setting the stream to null after a successful close stops the finally block from
			// closing it twice; that block closes it only when an exception left it open.
			oos = null;
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(oos != null) {
				try {
					oos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static AlarmPluginConfig get(Context context, final int pluginID) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		AlarmPluginConfig config = null;
		try {
			fis = context.openFileInput(pluginID + CONFIG_FILE);
			ois = new ObjectInputStream(fis);
			config = (AlarmPluginConfig) ois.readObject();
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
		} finally {
			if(ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return config;
	}

	public static User delete(Context context) {
		// Matches by suffix, so the config of every plugin is removed; the method always returns
		// null.
		for (String name : context.fileList()) {
			if (name.endsWith(CONFIG_FILE)) {
				context.deleteFile(name);
			}
		}
		return null;
	}
}
