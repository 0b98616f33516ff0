/*
 * Keeps a record of downloaded songs in one SQLite table, reached through the shared TTFMBaseDB
 * helper, and maps each row to and from a TTFMSongEntity. Every public method is synchronized on
 * the instance, opens a readable or writable database, runs one query, insert-or-replace or delete
 * through DatabaseUtils, and closes its cursor in a finally block; most of them also call
 * baseDb.close() there. Rows can be matched by songID, by url, or by a key that
 * TTFMUtils.generateUniqueKey builds from both. addDownloadHistory stores that key so
 * findDownloadHistoryByKey and deleteHistoryByKey can match it later. doValidityCheck ties the
 * table to local storage by dropping rows whose saved music file is missing.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.utils.DatabaseUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryDB {
    /**
     * Table and column names shared by every query below; implementing BaseColumns supplies _ID,
     * which addDownloadHistory hands to insertOrReplace as the id column.
     */
    public static abstract class DHEntry implements BaseColumns {
        public static final String TABLE_NAME = "table_downlaodhistory";
        public static final String COLUMN_NAME_SONG_ID = "songID";
        public static final String COLUMN_NAME_SONG = "songName";
        public static final String COLUMN_NAME_FORMAT = "format";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_SINGER = "singer";
        public static final String COLUMN_NAME_SINGER_ID = "singerID";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_FILESIZE = "fileSize";
        public static final String COLUMN_NAME_DOWNLOADSIZE = "downloadSize";
        public static final String COLUMN_NAME_LASTMODIFYDATE = "lastModifyDate";
        public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
        public static final String COLUMN_NAME_CHANNEL_NAME = "channelName";
        public static final String COLUMN_NAME_SERIALNO = "serialNo";
        public static final String COLUMN_NAME_LASTPLAYDATE = "lastPlayDate";
        public static final String COLUMN_NAME_URL_GETTIME = "urlGetTime";
        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_BITRATE = "bitrate";
    }

    /**
     * Holds no SQLiteDatabase of its own: each method asks this helper for one per call, so a
     * database handle never outlives the method that opened it.
     */
    private TTFMBaseDB baseDb;

    public DownloadHistoryDB(TTFMBaseDB db) {
        baseDb = db;
    }

    // 获取下载历史列表
    public synchronized TTFMSongEntity[] getDownloadHistories() {
        List<TTFMSongEntity> entities = new ArrayList<TTFMSongEntity>();
        Cursor cursor = null;
        try {
            // Newest modification first, so the array's index 0 is the most recently changed
            // download.
            String orderBy = DHEntry.COLUMN_NAME_LASTMODIFYDATE + " DESC";
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.query(db, DHEntry.TABLE_NAME, null, null, null, null, null,
                    orderBy);
            // An empty table makes moveToFirst() false, and the method then returns a zero-length
            // array, never null.
            if ((cursor != null) && (cursor.moveToFirst())) {
                entities.add(createEntity(cursor));
                while (cursor.moveToNext()) {
                    entities.add(createEntity(cursor));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            baseDb.close();
        }
        // A zero-length array argument lets toArray allocate one of exactly the list's size.
        return entities.toArray((new TTFMSongEntity[0]));
    }

    // 获取指定频道下载列表，按最后播放时间升序排列，未播放的歌曲排在最前
    public synchronized TTFMSongEntity[] getDownloadHistoriesByChannelId(int channelId) {

        // Filters on channelID, sorts by last play time ascending, then moves never-played songs
        // (lastPlayDate 0) to the front while building the list.
        List<TTFMSongEntity> entities = new ArrayList<TTFMSongEntity>();
        Cursor cursor = null;
        try {
            String whereClause = DHEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
            String[] whereArgs = new String[] {
                String.valueOf(channelId)
            };
            // The ascending order already favours rows with small play times; the loop below only
            // reorders the zero entries.
            String orderBy = DHEntry.COLUMN_NAME_LASTPLAYDATE + " ASC";

            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.query(db, DHEntry.TABLE_NAME, null, whereClause, whereArgs,
                    null, null, orderBy);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    TTFMSongEntity song = createEntity(cursor);
                    // 优先播放未播放歌曲
                    if (0 == song.getLastPlayDate()) {
                        // Each unplayed row is inserted at index 0, so unplayed rows end up in
                        // reverse cursor order: cursor A(0), B(0), C(500) gives B, A, C.
                        entities.add(0, song);
                    } else {
                        entities.add(song);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return entities.toArray((new TTFMSongEntity[0]));
    }

    // 根据key(由songID及url生成)查找下载记录
    public synchronized TTFMSongEntity findDownloadHistoryByKey(String key) {
        // Stays null when no row has the key; if several rows share it, only the first row the
        // cursor returns is used.
        TTFMSongEntity entity = null;
        Cursor cursor = null;
        try {
            String whereClause = DHEntry.COLUMN_NAME_KEY + " = ?";
            String[] whereArgs = new String[] {
                    key
            };
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.query(db, DHEntry.TABLE_NAME, null, whereClause, whereArgs,
                    null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                entity = createEntity(cursor);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            baseDb.close();
        }
        return entity;
    }

    // 智能查找下载歌曲，先按key查找，直接命中，否则按ID查找码率最高的已下载完成的同ID歌曲
    public synchronized TTFMSongEntity findDownloadHistorySmart(long songId, String songUrl) {
        TTFMSongEntity songEntity = null;

        // 首先按key查找
        String key = TTFMUtils.generateUniqueKey(songId, songUrl);
        // This is a synchronized call on the same instance, which Java allows because the lock is
        // reentrant; it also closes baseDb before the fallback query below reopens it.
        songEntity = findDownloadHistoryByKey(key);

        if (null == songEntity) {
            // key没有找到，选取这个ID对应的已下载的高质量音乐
            String whereClause = DHEntry.COLUMN_NAME_SONG_ID + " = ?";
            String[] whereArgs = new String[] {
                String.valueOf(songId)
            };
            Cursor cursor = null;
            try {
                // Highest bitrate first, so the first finished row met is the best finished copy:
                // bitrates 320 (unfinished), 192 (finished), 128 (finished) yield the 192 row.
                String orderBy = DHEntry.COLUMN_NAME_BITRATE + " DESC";

                SQLiteDatabase db = baseDb.getReadableDatabase();
                cursor = DatabaseUtils.query(db, DHEntry.TABLE_NAME, null, whereClause, whereArgs,
                        null, null, orderBy);
                if ((cursor!=null) && cursor.moveToFirst()) {
                    do {
                        TTFMSongEntity song = createEntity(cursor);
                        // Unfinished rows are skipped; if none of the song's rows are finished the
                        // method returns null.
                        if (song.isDownloadFinish()) {
                            songEntity = song;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                baseDb.close();
            }
        }

        return songEntity;
    }

    // 添加下载记录，在已经下载的相同歌曲会覆盖
    public synchronized boolean addDownloadHistory(TTFMSongEntity songEntity) {
        // songId and url are kept in locals because they feed both the stored key and the where
        // clause that picks an existing row.
        long songId = songEntity.getMusicID();
        String url = songEntity.getURL();

        ContentValues values = new ContentValues();
        values.put(DHEntry.COLUMN_NAME_SONG_ID, songId);
        values.put(DHEntry.COLUMN_NAME_SONG, songEntity.getSong());
        values.put(DHEntry.COLUMN_NAME_FORMAT, songEntity.getFormat());
        values.put(DHEntry.COLUMN_NAME_DURATION, songEntity.getDuration());
        values.put(DHEntry.COLUMN_NAME_URL, url);
        values.put(DHEntry.COLUMN_NAME_SINGER_ID, songEntity.getSingerID());
        values.put(DHEntry.COLUMN_NAME_SINGER, songEntity.getSinger());
        values.put(DHEntry.COLUMN_NAME_FILESIZE, songEntity.getFileSize());
        values.put(DHEntry.COLUMN_NAME_DOWNLOADSIZE, songEntity.getDownloadSize());
        values.put(DHEntry.COLUMN_NAME_LASTMODIFYDATE, songEntity.getLastModifyDate());
        values.put(DHEntry.COLUMN_NAME_CHANNEL_ID, songEntity.getChannelID());
        values.put(DHEntry.COLUMN_NAME_SERIALNO, songEntity.getSerialNo());

        values.put(DHEntry.COLUMN_NAME_LASTPLAYDATE, songEntity.getLastPlayDate());
        values.put(DHEntry.COLUMN_NAME_URL_GETTIME, songEntity.getUrlGetTime());
        // The key is built from the same ID and URL as the where clause below, so a row found by
        // songID and url also matches by this key.
        values.put(DHEntry.COLUMN_NAME_KEY,
                TTFMUtils.generateUniqueKey(songEntity.getMusicID(), songEntity.getURL()));
        values.put(DHEntry.COLUMN_NAME_BITRATE, songEntity.getBitrate());

        try {
            // An existing row is matched on songID and url together, so the same song saved from a
            // different url gets a separate row.
            String whereClause = DHEntry.COLUMN_NAME_SONG_ID + " = ? AND "
                    + DHEntry.COLUMN_NAME_URL + " = ?";
            String[] whereArgs = new String[] {
                    String.valueOf(songId), url
            };
            SQLiteDatabase db = baseDb.getWritableDatabase();
            // The boolean comes straight from DatabaseUtils.insertOrReplace; baseDb is closed in
            // finally even when that call throws.
            return DatabaseUtils.insertOrReplace(db, values, DHEntry.TABLE_NAME, new String[] {
                DHEntry._ID
            }, whereClause, whereArgs);
        } finally {
            baseDb.close();
        }
    }

    // 根据歌曲id，删除已下载记录
    public synchronized boolean deleteHistoryById(long songId) {
        // Removes every row for the song, whatever its url; true only when at least one row was
        // deleted.
        boolean result = false;
        String whereClause = DHEntry.COLUMN_NAME_SONG_ID + " = ?";
        String[] whereArgs = new String[] {
            String.valueOf(songId)
        };
        try {
            SQLiteDatabase db = baseDb.getWritableDatabase();
            int resultDb = DatabaseUtils.delete(db, DHEntry.TABLE_NAME, whereClause, whereArgs);
            result = (resultDb > 0);
        } finally {
            baseDb.close();
        }
        return result;
    }
   
    // 根据url删除记录
    public synchronized boolean deleteHistoryByUrl(String url) {
        // Matches url only, so rows of different songs sharing that url are all removed.
        boolean result = false;
        String whereClause = DHEntry.COLUMN_NAME_URL + " = ?";
        String[] whereArgs = new String[] {
            url
        };
        try {
            SQLiteDatabase db = baseDb.getWritableDatabase();
            int resultDb = DatabaseUtils.delete(db, DHEntry.TABLE_NAME, whereClause, whereArgs);
            result = (resultDb > 0);
        } finally {
            baseDb.close();
        }
        return result;
    }

    // 根据key删除记录
    public synchronized boolean deleteHistoryByKey(String key) {
        // Used by doValidityCheck, one call per stale key; each call opens and closes its own
        // writable database.
        boolean result = false;
        String whereClause = DHEntry.COLUMN_NAME_KEY + " = ?";
        String[] whereArgs = new String[] {
            key
        };
        try {
            SQLiteDatabase db = baseDb.getWritableDatabase();
            int resultDb = DatabaseUtils.delete(db, DHEntry.TABLE_NAME, whereClause, whereArgs);
            result = (resultDb > 0);
        } finally {
            baseDb.close();
        }
        return result;
    }

    // 清除下载历史(直接清空整个表数据)
    public synchronized void cleanDownloadHistory() {
        try {
            SQLiteDatabase db = baseDb.getWritableDatabase();
            // A null where clause deletes every row in the table.
            DatabaseUtils.delete(db, DHEntry.TABLE_NAME, null, null);
        } finally {
            baseDb.close();
        }
    }

    // 获取下载历史记录数
    public synchronized int getNum() {
        int result = 0;
        Cursor cursor = null;
        try {
            // count(*) yields a single row with a single column, read below as a long and narrowed
            // to int.
            String sql = "select count(*) from " + DHEntry.TABLE_NAME;
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.rawQuery(db, sql, null);
            if ((cursor!=null) && cursor.moveToFirst()) {
                result = (int) cursor.getLong(0);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            baseDb.close();
        }
        return result;
    }

    /**
     * Reads the cursor's current row by column name, so callers must position the cursor first;
     * the stored key is not copied back, and callers that need it rebuild it with
     * generateUniqueKey from songID and url.
     */
    private TTFMSongEntity createEntity(Cursor cursor) {
        TTFMSongEntity songEntity = new TTFMSongEntity();
        songEntity.setMusicID(DatabaseUtils.getLong(cursor, DHEntry.COLUMN_NAME_SONG_ID));
        songEntity.setSong(DatabaseUtils.getString(cursor, DHEntry.COLUMN_NAME_SONG));
        songEntity.setFormat(DatabaseUtils.getString(cursor, DHEntry.COLUMN_NAME_FORMAT));
        songEntity.setDuration(DatabaseUtils.getInt(cursor, DHEntry.COLUMN_NAME_DURATION));
        songEntity.setSingerID(DatabaseUtils.getLong(cursor, DHEntry.COLUMN_NAME_SINGER_ID));
        songEntity.setSinger(DatabaseUtils.getString(cursor, DHEntry.COLUMN_NAME_SINGER));
        songEntity.setURL(DatabaseUtils.getString(cursor, DHEntry.COLUMN_NAME_URL));
        songEntity.setFileSize(DatabaseUtils.getInt(cursor, DHEntry.COLUMN_NAME_FILESIZE));
        songEntity.setDownloadSize(DatabaseUtils.getInt(cursor, DHEntry.COLUMN_NAME_DOWNLOADSIZE));
        songEntity
                .setLastModifyDate(DatabaseUtils.getLong(cursor, DHEntry.COLUMN_NAME_LASTMODIFYDATE));
        songEntity.setChannelID(DatabaseUtils.getInt(cursor, DHEntry.COLUMN_NAME_CHANNEL_ID));
        songEntity.setLastPlayDate(DatabaseUtils.getLong(cursor, DHEntry.COLUMN_NAME_LASTPLAYDATE));
        songEntity.setSerialNo(DatabaseUtils.getLong(cursor, DHEntry.COLUMN_NAME_SERIALNO));
        songEntity.setUrlGetTime(DatabaseUtils.getLong(cursor, DHEntry.COLUMN_NAME_URL_GETTIME));
        songEntity.setBitrate(DatabaseUtils.getInt(cursor, DHEntry.COLUMN_NAME_BITRATE));

        return songEntity;
    }

    // 历史下载记录校验，删除本地无文件数据
    public synchronized void doValidityCheck() {
        // Keys are collected first and deleted only after the cursor and database are closed. This
        // keeps rows from being removed under the open cursor, and deleteHistoryByKey closes baseDb
        // itself.
        List<String> delKeys = new ArrayList<String>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.query(db, DHEntry.TABLE_NAME, null, null, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    TTFMSongEntity songEntity = createEntity(cursor);
                    if (songEntity != null) {
                        long smid = songEntity.getMusicID();
                        String url = songEntity.getURL();

                        // 音乐文件
                        String filePath = TTFMUtils.generateMusicSavePath(smid, url);
                        // The expected file path is derived from songID and url, the same pair
                        // that forms the key, so a missing file maps straight to the row's key.
                        File file = new File(filePath);
                        if (!file.exists()) { // 如果文件不存在
                            delKeys.add(TTFMUtils.generateUniqueKey(smid, url));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            baseDb.close();
        }

        // 删除无文件数据
        for (String key : delKeys) {
            // Prints each stale key to standard output before deleting it.
            System.out.println("delete:" + key);
            // Runs after the finally block above has closed the cursor and baseDb, as the note at
            // the top of the method requires.
            deleteHistoryByKey(key);
        }
    }
}
