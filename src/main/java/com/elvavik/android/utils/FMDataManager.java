/*
 * Keeps the app's cached data on local storage. This covers lyric files named by song id,
 * per-singer images, avatar and cover images, and serialized channel and plugin lists. Each
 * byte-saving method creates its folder through FileUtils.createFolder, deletes any old file,
 * writes the new bytes and returns the File. Each finder rebuilds the same path and decodes it or
 * returns null. The select-channel file holds either a ChannelGetResult or a
 * FeaturedClassifysResult, whichever was saved last, so readers of that file must expect either
 * type.
 */
package com.elvavik.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansabex.android.sdk.lib.util.FileUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.entity.FeaturedClassifysResult;
import com.elvavik.android.entity.PluginEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FMDataManager {
	/**
	 * Writes the bytes to "<sid>.lrc" in the lyric folder, for example sid 42 gives 42.lrc. It
	 * returns null only when the folder cannot be created. Write errors are just printed, so the
	 * File is returned even if the write failed.
	 */
	public static File saveLyric(byte[] lrcByte, long sid) {
		File path = FileUtils.createFolder(GlobalEnv.LYRIC_FOLDER);
		if (path != null && path.exists()) {
			File file = new File(path, sid + ".lrc");
			file.delete();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(lrcByte);
				fos.flush();
				// The stream is closed here and again in finally by closeQuietly. A second close
				// on a FileOutputStream has no effect, and the finally call covers the case where
				// write throws first.
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}

			return file;

		} else {
			return null;
		}
	}

	/**
	 * Same as the .lrc version, but the extension is given without its dot, for example sid 42 and
	 * "trc" give 42.trc.
	 */
	public static File saveLyric(byte[] lrcByte, long sid, String extend) {
		File path = FileUtils.createFolder(GlobalEnv.LYRIC_FOLDER);
		if (path != null && path.exists()) {
			File file = new File(path, sid + "." + extend);
			file.delete();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(lrcByte);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}

			return file;

		} else {
			return null;
		}
	}

	public static File getLyric(long sid) {
		return getAllLyric(sid);

	}

	/**
	 * Prefers "<sid>.trc" over "<sid>.lrc", so if both 42.trc and 42.lrc exist, 42.trc is
	 * returned. It returns null when neither exists. It never creates the folder.
	 */
	public static File getAllLyric(long sid) {
		File file = new File(GlobalEnv.LYRIC_FOLDER, sid + ".trc");
		if (file != null && file.exists()) {
			return file;
		}

		file = new File(GlobalEnv.LYRIC_FOLDER, sid + ".lrc");
		if (file == null || !file.exists()) {
			file = null;
		}
		return file;
	}

	/**
	 * Removes only the .lrc file. Use the extension overload to remove a .trc file.
	 */
	public static void deleteLyric(long sid) {
		File path = new File(GlobalEnv.LYRIC_FOLDER, sid + ".lrc");
		if (path != null && path.exists()) {
			path.delete();
		}
	}

	public static void deleteLyric(long sid, String extend) {
		File path = new File(GlobalEnv.LYRIC_FOLDER, sid + "." + extend);
		if (path != null && path.exists()) {
			path.delete();
		}
	}

	/**
	 * The folder path is plain string concatenation of ARTIST_FOLDER and singerName. The file name
	 * is just the index, with no extension, so index 2 is stored as "2".
	 */
	public static File saveSingerImg(byte[] coverByte, String singerName, int index) {
		File path = FileUtils.createFolder(GlobalEnv.ARTIST_FOLDER + singerName);
		if (path != null && path.exists()) {
			File file = new File(path, "" + index);
			file.delete();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(coverByte);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}

			return file;
		} else {
			return null;
		}
	}

	/**
	 * Reads the path saveSingerImg writes, ARTIST_FOLDER + singerName + "/" + index. It returns
	 * null when the file is missing or cannot be decoded. On OutOfMemoryError it asks for a
	 * garbage collection and returns null instead of rethrowing.
	 */
	public static Bitmap findSingerImg(String singerName, int index) {
		String filePath = GlobalEnv.ARTIST_FOLDER + singerName + "/" + index;
		File file = new File(filePath);
		Bitmap bitmap = null;
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError oom) {
				System.gc();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Returns whichever entry FileUtil.listFiles gives first for that singer's folder. It returns
	 * null when the folder is empty or cannot be listed.
	 */
	public static File findSingerImg(String singerName) {
		String filePath = GlobalEnv.ARTIST_FOLDER + singerName + "/";
		File[] files = FileUtil.listFiles(filePath);
		if (files != null && files.length > 0) {
			return files[0];
		}
		return null;
	}

	/**
	 * Stores the image under avatarName directly in CACHE_USER_FOLDER, replacing any file with
	 * that name.
	 */
	public static File saveAvatarImg(byte[] coverByte, String avatarName) {
		File path = FileUtils.createFolder(GlobalEnv.CACHE_USER_FOLDER);
		if (path != null && path.exists()) {
			File file = new File(path, avatarName);
			file.delete();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(coverByte);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}

			return file;
		} else {
			return null;
		}
	}

	/**
	 * Pairs with saveAvatarImg when artName equals the saved avatarName. It returns null when the
	 * file is missing, cannot be decoded, or decoding runs out of memory.
	 */
	public static Bitmap findAvatarImg(String artName) {
		String filePath = GlobalEnv.CACHE_USER_FOLDER + artName;
		File file = new File(filePath);
		Bitmap bitmap = null;
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError oom) {
				System.gc();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static void deleteSingerImg(String singerName) {
		FolderManager.delAllFile(GlobalEnv.ARTIST_FOLDER + singerName);
	}

	/**
	 * Uses the same folder as saveAvatarImg, so a cover and an avatar with the same name overwrite
	 * each other.
	 */
	public static File saveCoverImg(byte[] coverByte, String avatarName) {
		File path = FileUtils.createFolder(GlobalEnv.CACHE_USER_FOLDER);
		if (path != null && path.exists()) {
			File file = new File(path, avatarName);
			file.delete();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(coverByte);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fos);
			}

			return file;
		} else {
			return null;
		}
	}

	/**
	 * Reads the same path as findAvatarImg for the same name.
	 */
	public static Bitmap findCoverImg(String artName) {
		String filePath = GlobalEnv.CACHE_USER_FOLDER + artName;
		File file = new File(filePath);
		Bitmap bitmap = null;
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError oom) {
				System.gc();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * The save methods are synchronized on the class, so two saves never write a file at the same
	 * time. The get methods are not synchronized.
	 */
	public synchronized static void saveSelectChannelList(Context context, ChannelGetResult result) {
		saveChannelToFile(context, result, GlobalEnv.SELECT_CHANNEL_FILE);
	}

	/**
	 * The featured list is kept in the same file, read back by getFeaturedClassifysList.
	 */
	public synchronized static void saveSelectChannelList(Context context, FeaturedClassifysResult result) {
		SerializeUtils.serializObjectTo(GlobalEnv.SELECT_CHANNEL_FILE, result);
	}

	public synchronized static void saveHotChannelList(Context context, ChannelGetResult result) {
		saveChannelToFile(context, result, GlobalEnv.HOT_CHANNEL_FILE);
	}

	/**
	 * Returns null when the file is missing or currently holds featured data instead of a channel
	 * result.
	 */
	public static ChannelGetResult getSelectChannelList(Context context) {
		return loadChannelFromFile(context, GlobalEnv.SELECT_CHANNEL_FILE);
	}

	public static ChannelGetResult getHotChannelList(Context context) {
		return loadChannelFromFile(context, GlobalEnv.HOT_CHANNEL_FILE);
	}

	/**
	 * The featured list saved by saveSelectChannelList; null when none is saved.
	 */
	public static FeaturedClassifysResult getFeaturedClassifysList(Context context) {
		return (FeaturedClassifysResult) SerializeUtils.reserializeObjectBy(GlobalEnv.SELECT_CHANNEL_FILE);
	}

	/**
	 * Deleting this file also removes any featured list, because both are stored in the same file.
	 */
	public static void deleteSelectChannelList(Context context) {
		File file = new File(GlobalEnv.SELECT_CHANNEL_FILE);
		file.delete();
	}

	public static void deleteHotChannelList(Context context) {
		File file = new File(GlobalEnv.HOT_CHANNEL_FILE);
		file.delete();
	}

	public static void savePluginList(Context context, List<PluginEntity> list) {
		SerializeUtils.serializObjectTo(GlobalEnv.PLUGIN_LIST_FILE, list);
	}

	/**
	 * The cast is unchecked, so the element types in the stored list are not verified when it is
	 * read back.
	 */
	public static List<PluginEntity> getPluginList(Context context) {
		List<PluginEntity> list = (List<PluginEntity>) SerializeUtils.reserializeObjectBy(GlobalEnv.PLUGIN_LIST_FILE);
		return list;
	}

	private static void saveChannelToFile(Context context, ChannelGetResult result, String fileName) {
		SerializeUtils.serializObjectTo(fileName, result);
	}

	private static void closeQuietly(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The instanceof check turns a missing file, or a file holding another type, into null rather
	 * than a ClassCastException.
	 */
	private static ChannelGetResult loadChannelFromFile(Context context, String fileName) {
		Object obj = SerializeUtils.reserializeObjectBy(fileName);
		return obj instanceof ChannelGetResult ? (ChannelGetResult) obj : null;
	}

	/**
	 * Looks up the large image for the entity's background value through TTFMImageUtils. A null
	 * entity gives null.
	 */
	public static Bitmap loadChannelBackground(ChannelEntity entity) {
		Bitmap bitmap = null;
		if (entity != null) {
			bitmap = TTFMImageUtils.getLargeImage(entity.getChannelBackgroundImg());
		}
		return bitmap;
	}

	/**
	 * The large cached background, else any cached size; null when none is cached.
	 */
	public static Bitmap loadChannelBackgroundSmart(ChannelEntity entity) {
		Bitmap bitmap = loadChannelBackground(entity);
		return bitmap != null ? bitmap : TTFMUtils.getChannelBgImgForNotification(entity);
	}

}
