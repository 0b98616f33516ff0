/*
 * Keeps a SQLite play-history table of songs through a shared TTFMBaseDB helper, with one row per
 * song ID. Each database method is synchronized on the instance, opens the database, and closes
 * the helper in finally, so no connection is held between calls. Successful writes record the
 * current time in lastModifyDate, which getLastModifyDate exposes for change checks.
 * fixPlayHistorySizeTo trims the table to its newest rows by date. createEntity maps a row back to
 * a TTFMSongEntity using the PHEntry column names.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PlayHistory 播放历史表
 */
public class SongPlayHistoryDB {
	private TTFMBaseDB baseDb;

	/**
	 * Milliseconds of the last write made through this instance; it is 0 until then and is kept
	 * only in memory.
	 */
	private long lastModifyDate;

	public SongPlayHistoryDB(TTFMBaseDB db) {
		this.baseDb = db;
	}

	/**
	 * Returns every row ordered newest first by the date column, or an empty array when the table
	 * is empty.
	 */
	public synchronized TTFMSongEntity[] getPlayHistory() {
		List<TTFMSongEntity> list = new ArrayList<TTFMSongEntity>();
		Cursor cursor = null;
		try {
			cursor = DatabaseUtils.query(baseDb.getReadableDatabase(),
					PHEntry.TABLE_NAME, null, null, null, null, null,
					"date DESC");
			if (cursor != null && cursor.moveToFirst()) {
				list.add(createEntity(cursor));
				while (cursor.moveToNext()) {
					TTFMSongEntity song = createEntity(cursor);
					list.add(song);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The helper is closed after each call, so the next method reopens it.
			baseDb.close();
		}
		return list.toArray(new TTFMSongEntity[0]);
	}

	/**
	 * The song-ID filter and the _ID column are passed to DatabaseUtils.insertOrReplace so that an
	 * existing row for the same song is replaced. lastModifyDate moves only when the call reports
	 * success.
	 */
	public synchronized boolean addPlayHistory(TTFMSongEntity song) {
		ContentValues values = new ContentValues();
		values.put(PHEntry.COLUMN_NAME_SONG_ID, song.getMusicID());
		values.put(PHEntry.COLUMN_NAME_SONG, song.getSong());
		values.put(PHEntry.COLUMN_NAME_FORMAT, song.getFormat());
		values.put(PHEntry.COLUMN_NAME_DURATION, song.getDuration());
		values.put(PHEntry.COLUMN_NAME_URL, song.getURL());
		values.put(PHEntry.COLUMN_NAME_SINGER_ID, song.getSingerID());
		values.put(PHEntry.COLUMN_NAME_SINGER, song.getSinger());
		values.put(PHEntry.COLUMN_NAME_CHANNEL_ID, song.getChannelID());
		// This date is what the history is sorted and trimmed by.
		values.put(PHEntry.COLUMN_NAME_DATE, song.getLastPlayDate());
		// ContentValues stores a boolean as integer 1 or 0, which createEntity reads back by
		// comparing with 1.
		values.put(PHEntry.COLUMN_NAME_ISPLUGIN, song.isPlugIn());
		values.put(PHEntry.COLUMN_NAME_PLUGINID, song.getPluginID());

		boolean result = false;
		String whereClause = PHEntry.COLUMN_NAME_SONG_ID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(song.getMusicID()) };
		try {
			result = DatabaseUtils.insertOrReplace(
					baseDb.getWritableDatabase(), values,
					PHEntry.TABLE_NAME, new String[] { PHEntry._ID },
					whereClause, whereArgs);
			if (result) {
				lastModifyDate = System.currentTimeMillis();
			}
		} finally {
			baseDb.close();
		}
		return result;
	}

	/**
	 * Counts the rows and returns early when there are at most max. Otherwise it loads all rows
	 * newest first and deletes each row from index max onward by song ID. Example: with 53 rows
	 * and max 50, indices 50 to 52 are removed, which are the three oldest.
	 */
	public synchronized void fixPlayHistorySizeTo(int max) {
		SQLiteDatabase db = null;
		int playHistoryNum = 0;
		Cursor cursor = null;

		try {
			db = baseDb.getWritableDatabase();

			// 判断数量
			cursor = DatabaseUtils.rawQuery(db, "select count(*) from " +
					PHEntry.TABLE_NAME, null);
			if (cursor.moveToFirst()) {
				playHistoryNum = (int) cursor.getLong(0);
			}
			cursor.close();

			// 播放历史不超过max个则直接返回
			if (playHistoryNum <= max) return;

			// 获取播放历史记录
			List<TTFMSongEntity> psArray = new ArrayList<TTFMSongEntity>();

			// The count cursor was closed just above before this variable is reused.
			cursor = DatabaseUtils.query(db, PHEntry.TABLE_NAME, null, null,
					null, null, null, "date DESC");
			try {
				if (cursor.moveToFirst()) {
					psArray.add(createEntity(cursor));
					while (cursor.moveToNext()) {
						TTFMSongEntity song = createEntity(cursor);
						psArray.add(song);
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The upper bound is the count from the first query, not the size of psArray.
			for (int i = max; i < playHistoryNum; i++) {
				// 超过max个，删除多余的
				TTFMSongEntity song = psArray.get(i);
				String whereClause = PHEntry.COLUMN_NAME_SONG_ID + " = ?";
				String[] whereArgs = new String[] { String.valueOf(song
						.getMusicID()) };
				DatabaseUtils.delete(db, PHEntry.TABLE_NAME, whereClause, whereArgs);
			}
			lastModifyDate = System.currentTimeMillis();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			baseDb.close();
		}
	}

	/**
	 * A null where clause removes every row.
	 */
	public synchronized void cleanPlayHistory() {
		try {
			DatabaseUtils.delete(baseDb.getWritableDatabase(),
					PHEntry.TABLE_NAME, null, null);
			lastModifyDate = System.currentTimeMillis();
		} finally {
			baseDb.close();
		}
	}

	/**
	 * Row count from count(*), narrowed to int.
	 */
	public synchronized int getNum() {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = DatabaseUtils.rawQuery(baseDb.getReadableDatabase(),
					"select count(*) from " + PHEntry.TABLE_NAME, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = (int) cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			baseDb.close();
		}
		return result;
	}

	public synchronized long getLastModifyDate() {
		return lastModifyDate;
	}

	/**
	 * Columns are looked up by name, so a missing column makes getColumnIndexOrThrow throw. The
	 * two plugin columns are read through DatabaseUtils.getInt instead.
	 */
	private TTFMSongEntity createEntity(Cursor cursor) {
		TTFMSongEntity song = new TTFMSongEntity();
		song.setMusicID(cursor.getLong(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_SONG_ID)));
		song.setSong(cursor.getString(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_SONG)));
		song.setFormat(cursor.getString(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_FORMAT)));
		song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_DURATION)));
		song.setSingerID(cursor.getLong(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_SINGER_ID)));
		song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_SINGER)));
		song.setURL(cursor.getString(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_URL)));
		song.setChannelID(cursor.getInt(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_CHANNEL_ID)));
		song.setLastPlayTime(cursor.getInt(cursor.getColumnIndexOrThrow(PHEntry.COLUMN_NAME_DATE)));
		// Only the stored value 1 maps to true; any other value maps to false.
		song.setPlugIn(DatabaseUtils.getInt(cursor, PHEntry.COLUMN_NAME_ISPLUGIN) == 1 ? true : false);
		song.setPluginID(DatabaseUtils.getInt(cursor, PHEntry.COLUMN_NAME_PLUGINID));
		return song;
	}

	/**
	 * Names the table and its columns, and inherits _ID from BaseColumns, which addPlayHistory
	 * passes to insertOrReplace.
	 */
	public static abstract class PHEntry implements BaseColumns {
		public static final String TABLE_NAME = "table_playhistory";

		public static final String COLUMN_NAME_SONG_ID = "songID";
		public static final String COLUMN_NAME_SONG = "songName";
		public static final String COLUMN_NAME_DURATION = "duration";
		public static final String COLUMN_NAME_FORMAT = "format";
		public static final String COLUMN_NAME_URL = "url";
		public static final String COLUMN_NAME_SINGER_ID = "singerID";
		public static final String COLUMN_NAME_SINGER = "singer";
		public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_ISPLUGIN = "isPlugin";
		public static final String COLUMN_NAME_PLUGINID = "pluginID";
	}

	/**
	 * A count of 50 entries. fixPlayHistorySizeTo takes its limit as a parameter, so this value
	 * applies only where a caller passes it.
	 */
	public static final int MAX_NUM = 50;
}
