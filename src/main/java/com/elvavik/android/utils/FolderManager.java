package com.elvavik.android.utils;

import android.content.Context;
import android.os.Environment;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import java.io.File;

/**
 * Creates and clears the app's folders under GlobalEnv.ROOT_DIR.
 */
public class FolderManager {

	/**
	 * Without mounted external storage the folders move to the app's private files dir. Then
	 * every app folder is created if missing.
	 */
	public static void initSystemFolder(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			GlobalEnv.ROOT_DIR = context.getFilesDir().getPath();
			GlobalEnv.resetROOT_DIR();
		}
		String[] folders = { GlobalEnv.TTFM_FOLDER, GlobalEnv.CACHE_MEDIA_FOLDER,
				GlobalEnv.CACHE_USER_FOLDER, GlobalEnv.CACHE_IMAGE_FOLDER,
				GlobalEnv.CACHE_OBJECT_FOLDER, GlobalEnv.LYRIC_FOLDER,
				GlobalEnv.ARTIST_FOLDER, GlobalEnv.PLUGIN_FOLDER };
		for (String folder : folders) {
			new File(folder).mkdirs();
		}
	}

	/**
	 * Deletes the folder and everything in it; returns the bytes freed.
	 */
	public static long delFolder(String folderPath) {
		long size = delAllFile(folderPath);
		new File(folderPath).delete();
		return size;
	}

	/**
	 * Deletes everything inside the folder and keeps the folder; returns the bytes freed.
	 */
	public static long delAllFile(String path) {
		long size = 0;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					size += delFolder(file.getPath());
				} else {
					size += file.length();
					file.delete();
				}
			}
		}
		return size;
	}

	/**
	 * Total bytes of the files below the folder; 0 when it does not exist.
	 */
	public static long getFolderSize(File folder) {
		long size = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}
}
