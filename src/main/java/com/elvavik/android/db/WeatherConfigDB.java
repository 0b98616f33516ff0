/*
 * Keeps one serialized PluginWeatherConfig per plugin in app-private files named by the plugin ID
 * followed by CONFIG_FILE. save derives the name from the config itself, get rebuilds it from an
 * int id, and delete clears every config at once by matching the suffix. get only finds a saved
 * config when id concatenates to the same text as getPluginID did. None of the methods is
 * synchronized.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.lansabex.android.sdk.core.usersystem.User;
import com.elvavik.android.data.PluginWeatherConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class WeatherConfigDB {
	/**
	 * Suffix shared by all per-plugin files, for example id 7 gives "7_weather_config".
	 */
	public static final String CONFIG_FILE = "_weather_config";

	public static void save(Context mContext, PluginWeatherConfig config) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// Each plugin gets its own file, and a second save for the same plugin overwrites the
			// first.
			fos = mContext.openFileOutput(
					config.getPluginID() + CONFIG_FILE, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(config);
			oos.flush();
			oos.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
	 * Returns null when no file exists for id or when reading or deserializing fails; all such
	 * failures are printed.
	 */
	public static PluginWeatherConfig get(Context mContext, int id) {
		PluginWeatherConfig pluginWeatherConfig = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput((id + CONFIG_FILE));
			ois = new ObjectInputStream(fis);
			pluginWeatherConfig = (PluginWeatherConfig) ois.readObject();
			ois.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing ois also closes fis, so fis is closed directly only when the
			// ObjectInputStream could not be built.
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
		return pluginWeatherConfig;
	}

	/**
	 * Removes every private file whose name ends with the suffix, including one named exactly
	 * "_weather_config"; the return value is null in every case.
	 */
	public static User delete(Context mContext) {
		for (String name : mContext.fileList()) {
			if (name.endsWith(CONFIG_FILE))
				mContext.deleteFile(name);
		}
		return null;
	}
}
