package com.elvavik.android.utils;

import android.content.Context;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.lansabex.android.sdk.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_FILE = 1;

	/**
	 * False for a null path.
	 */
	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * Creates a file (TYPE_FILE) or a folder (TYPE_FOLDER) at path, with any missing parent
	 * folders; an existing one is left as it is.
	 */
	public static void createFile(String path, int type) {
		File file = new File(path);
		if (type == TYPE_FOLDER) {
			file.mkdirs();
			return;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 when the file does not exist.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * Null when path is not a folder.
	 */
	public static File[] listFiles(String path) {
		return new File(path).listFiles();
	}

	/**
	 * Replaces the file's content with data.
	 */
	public static void rewriteData(String path, byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Local path for a download: the URL's file name inside the app folder, which is created if
	 * missing.
	 */
	public static String getPath(Context context, String url) {
		FileUtils.createFolder(GlobalEnv.TTFM_FOLDER);
		return GlobalEnv.TTFM_FOLDER + FileUtils.getFileName(url);
	}
}
