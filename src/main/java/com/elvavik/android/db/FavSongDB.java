/*
 * Keeps a local SQLite copy of users' favourite songs in one table and answers lookups against it.
 * Each public method is synchronized on the instance. Each one opens the database through the
 * shared TTFMBaseDB helper and closes it again in a finally block, so no connection is held
 * between calls. syncData rebuilds the table from a server result by calling cleanFavSong and then
 * addFavSong for each entry. Successful writes stamp lastModifyDate, so callers can poll
 * getLastModifyDate to see whether the list changed, and rows are turned back into FavSongEntity
 * objects by createEntity.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.data.FavSongData;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.FavSongListResult;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FavSongDB {

	private TTFMBaseDB baseDb;
	
	/**
	 * Wall-clock millis of the last change made through this instance. It is held in memory only,
	 * so it stays 0 after construction until something is written.
	 */
	private long lastModifyDate;
	
	/**
	 * Table and column names shared by the queries below; _ID comes from BaseColumns and is passed
	 * as the id column to insertOrReplace.
	 */
	public abstract static class FavSongEntry implements BaseColumns {

		public static final String TABLE_NAME = "table_favsong";

		public static final String COLUMN_NAME_COLLECTID = "collectID";

		public static final String COLUMN_NAME_CHANNEL_ID = "channelID";

		public static final String COLUMN_NAME_SONG_ID = "songID";

		public static final String COLUMN_NAME_SONG = "songName";

		public static final String COLUMN_NAME_SINGER_ID = "singerID";
		
		public static final String COLUMN_NAME_SINGER = "singer";

		public static final String COLUMN_NAME_SONG_INTRO = "songIntro";
		
		public static final String COLUMN_NAME_CREATTIME = "createTime";

		public static final String COLUMN_NAME_USERID = "userID";
		
		public static final String COLUMN_NAME_CHANNEL_NAME = "channelName";

	}

	public FavSongDB(TTFMBaseDB baseDb) {
		this.baseDb = baseDb;
	}

	public synchronized void syncData(FavSongListResult data) {
		// A missing result or a non-OK server code leaves the local table untouched rather than
		// wiping it.
		if (data == null || !HttpCode.isOk(data.getCode())) {
			return;
		}
		// Everything is deleted first, so the table ends up holding exactly the server list. The
		// nested calls re-enter this instance's monitor, which Java allows, and each one closes
		// the database on its own.
		cleanFavSong();

		FavSongListResult.SongListData songData = data.getSongList();
		// A missing list or a count of zero leaves the table empty after the wipe above.
		if (songData != null && songData.getCount() > 0) {
			List<FavSongEntity> collects = songData.getCollects();
			for (FavSongEntity entity : collects) {
				addFavSong(entity);
			}
		}

		lastModifyDate = System.currentTimeMillis();
	}

	public synchronized boolean isExist(long userid, long songid) {
		boolean isExist = false;
		// The argument order must match the placeholders: song id first, then user id.
		String[] selectionArgs = { String.valueOf(songid), String.valueOf(userid) };

		Cursor c = null;
		try {
			c = DatabaseUtils.query(baseDb.getReadableDatabase(), FavSongEntry.TABLE_NAME, null,
					FavSongEntry.COLUMN_NAME_SONG_ID + " = ? AND " + FavSongEntry.COLUMN_NAME_USERID + " = ?", selectionArgs,
					null, null, null);
			// One matching row is enough. The finally block still closes the cursor and releases
			// the database before true is returned.
			if (c != null && c.moveToFirst()) {
				return true;
			}
		} finally {
			if (c != null)
				c.close();
			baseDb.close();
		}
		return isExist;
	}

	public synchronized FavSongEntity getFavSongByID(long userid, long songID) {
		Cursor cursor = null;
		FavSongEntity item = null;

		String[] selectionArgs = { String.valueOf(songID), String.valueOf(userid) };
		try {
			cursor = DatabaseUtils.query(baseDb.getReadableDatabase(), FavSongEntry.TABLE_NAME, null,
					FavSongEntry.COLUMN_NAME_SONG_ID + " = ? AND " + FavSongEntry.COLUMN_NAME_USERID + " = ?",
					selectionArgs, null, null, null);

			// A null cursor and an empty result both give null, so callers must handle a missing
			// favourite.
			if (cursor == null)
				return null;

			if (!cursor.moveToFirst())
				return null;

			// Only the first matching row is mapped if several share the same song and user id.
			item = createEntity(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
			baseDb.close();
		}
		return item;
	}
	
	public synchronized  List<FavSongEntity> getFavSongList(long userid){
		Cursor cursor = null;
		List<FavSongEntity> items = new ArrayList<FavSongEntity>();

		String[] selectionArgs = { String.valueOf(userid) };
		try {
			// Sorted by create time descending, so index 0 is that user's newest favourite.
			cursor = DatabaseUtils.query(baseDb.getReadableDatabase(), FavSongEntry.TABLE_NAME, null,
					FavSongEntry.COLUMN_NAME_USERID + " = ?",selectionArgs, null, null, FavSongEntry.COLUMN_NAME_CREATTIME + " DESC");

			// No rows yields an empty list, never null.
			if (cursor == null || !cursor.moveToFirst())
				return items;

			FavSongEntity item;
			item = createEntity(cursor);
			items.add(item);
			
			while (cursor.moveToNext()) {
				item = createEntity(cursor);
				items.add(item);
			}
		} finally {
			if (cursor != null)
				cursor.close();
			baseDb.close();
		}
		return items;
	}

	public synchronized boolean addFavSong(FavSongEntity item) {

		ContentValues values = new ContentValues();

		values.put(FavSongEntry.COLUMN_NAME_SONG_ID, item.getMusicID());
		values.put(FavSongEntry.COLUMN_NAME_SONG, item.getSongName());
		values.put(FavSongEntry.COLUMN_NAME_SINGER_ID, item.getSingerID());
		values.put(FavSongEntry.COLUMN_NAME_SINGER, item.getSinger());
		values.put(FavSongEntry.COLUMN_NAME_CHANNEL_ID, item.getChannelID());
		values.put(FavSongEntry.COLUMN_NAME_CREATTIME, item.getCreateTime());
		values.put(FavSongEntry.COLUMN_NAME_USERID, item.getUserId());
		values.put(FavSongEntry.COLUMN_NAME_SONG_INTRO, item.getSongIntro());
		
		// The lookup for an existing row uses the song id alone, not the user id.
		String[] selectionArgs = { String.valueOf(item.getMusicID()) };

		try {
			boolean isOK =  DatabaseUtils.insertOrReplace(baseDb.getWritableDatabase(),
					values, FavSongEntry.TABLE_NAME, new String[] { FavSongEntry._ID },
					FavSongEntry.COLUMN_NAME_SONG_ID + " = ?", selectionArgs);
			// The timestamp moves only when the helper reports success.
			if(isOK){
				lastModifyDate = System.currentTimeMillis();
			}
			return isOK;
		} finally {
			baseDb.close();
		}
	}
	
	// Keeps only the newest "size" entries (by create time) and deletes the rest.
	public synchronized void fixFavSongSizeTo(int size){
		Cursor c = null;
		int totalNum = 0;
		try{
			SQLiteDatabase db = baseDb.getWritableDatabase();
			// The count covers every row in the table, whatever the user.
			String sql = "select count(*) from " + FavSongEntry.TABLE_NAME;
			c = DatabaseUtils.rawQuery(db, sql, null);
			if (c != null && c.moveToFirst()) {
				totalNum = (int) c.getLong(0);
			}
			c.close();
			
			// When the table already fits there is nothing to trim, and lastModifyDate stays
			// unchanged.
			if(totalNum <= size){
				return;
			}
			
			List<FavSongEntity>deleteItems = new ArrayList<FavSongEntity>();
			List<FavSongEntity> items = new ArrayList<FavSongEntity>();

			// Rows are read newest first, so the first size entries are the ones kept.
			c = DatabaseUtils.query(db, FavSongEntry.TABLE_NAME, null, null, null, null, null, FavSongEntry.COLUMN_NAME_CREATTIME + " DESC");
			try{
				if (c.moveToFirst()) {
					items.add(createEntity(c));

					while (c.moveToNext()) {
						items.add(createEntity(c));
					}
				}
			}finally{
				if(c != null){
					c.close();
				}
			}
			
			
			// With 12 rows and a size of 10, the items at indexes 10 and 11, the two oldest, go
			// into deleteItems.
			for(int i = size; i < items.size(); i++){
				deleteItems.add(items.get(i));
			}
			
			for(FavSongEntity item : deleteItems){
				String[] deleteArgs = { String.valueOf(item.getMusicID()) };
				String selection = FavSongEntry.COLUMN_NAME_SONG_ID
				+ " = ?";
				// Each delete matches on song id, so every row carrying that song id is removed.
				DatabaseUtils.delete(db, FavSongEntry.TABLE_NAME, selection, deleteArgs);
			}
			lastModifyDate = System.currentTimeMillis();
			
		}finally{
			if(c != null){
				c.close();
			}
			baseDb.close();
		}
	}

	public synchronized boolean deleteFavSong(long songId) {
		String[] selectionArgs = { String.valueOf(songId) };

		String selection = FavSongEntry.COLUMN_NAME_SONG_ID
				+ " = ?";

		try {
			int result = DatabaseUtils.delete(baseDb.getWritableDatabase(),
					FavSongEntry.TABLE_NAME, selection, selectionArgs);
			// Only an actual deletion counts as a change; an unknown song id returns false and
			// leaves the timestamp alone.
			if (result > 0){
				lastModifyDate = System.currentTimeMillis();
				return true;
			}
			return false;
		} finally {
			baseDb.close();
		}
	}

	public synchronized void cleanFavSong() {
		try {
			// A null selection and null arguments are passed, so no row filter is applied.
			DatabaseUtils.delete(baseDb.getWritableDatabase(), FavSongEntry.TABLE_NAME, null, null);
			lastModifyDate = System.currentTimeMillis();
		} finally {
			baseDb.close();
		}
	}

	/**
	 * Counts one user's favourites; returns 0 when the cursor is null or empty.
	 */
	public synchronized int getNum(long userid) {
		String sql = "select count(*) from " + FavSongEntry.TABLE_NAME  + " where " + FavSongEntry.COLUMN_NAME_USERID + " = ?";

		Cursor c = null;
		try {
			c = DatabaseUtils.rawQuery(baseDb.getReadableDatabase(), sql, new String[]{String.valueOf(userid)});
			if (c != null && c.moveToFirst()) {
				return (int) c.getLong(0);
			}
		} finally {
			if(c != null){
				c.close();
			}
			baseDb.close();
		}
		return 0;
	}
	
	/**
	 * Counts rows across all users, the same figure fixFavSongSizeTo compares with its limit.
	 */
	public synchronized int getTotalNum() {
		String sql = "select count(*) from " + FavSongEntry.TABLE_NAME ;

		Cursor c = null;
		try {
			c = DatabaseUtils.rawQuery(baseDb.getReadableDatabase(), sql, null);
			if (c.moveToFirst()) {
				return (int) c.getLong(0);
			}
		} finally {
			if(c != null){
				c.close();
			}
			baseDb.close();
		}
		return 0;
	}
	
	public synchronized long getLastModifyDate(){
		return lastModifyDate;
	}

	/**
	 * Maps the current cursor row by column name. Create time, user and channel go on the entity;
	 * song id, name, singer id, singer and intro go on a nested FavSongData. The cursor must
	 * already be positioned on a row.
	 */
	private FavSongEntity createEntity(Cursor c) {
		FavSongEntity item = new FavSongEntity();
		item.setCreateTime(DatabaseUtils.getString(c, FavSongEntry.COLUMN_NAME_CREATTIME));
		item.setUserId(DatabaseUtils.getLong(c, FavSongEntry.COLUMN_NAME_USERID));
		item.setChannelID(DatabaseUtils.getInt(c, FavSongEntry.COLUMN_NAME_CHANNEL_ID));
		
		FavSongData data = new FavSongData();
		data.setSiId(DatabaseUtils.getLong(c,FavSongEntry.COLUMN_NAME_SONG_ID));
		data.setSiName(DatabaseUtils.getString(c,FavSongEntry.COLUMN_NAME_SONG) );
		data.setSiSingerTtid(DatabaseUtils.getLong(c,FavSongEntry.COLUMN_NAME_SINGER_ID) );
		data.setSiSinger(DatabaseUtils.getString(c,FavSongEntry.COLUMN_NAME_SINGER));
		data.setSiIntro(DatabaseUtils.getString(c,FavSongEntry.COLUMN_NAME_SONG_INTRO));

		item.setFavSongData(data);

		return item;
	}
}
