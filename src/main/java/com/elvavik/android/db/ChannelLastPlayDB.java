/*
 * Stores, reads and removes the last-played info of a channel in one SQLite table, keyed by
 * channel id, with the whole LastPlayInfo serialized to JSON by Gson. Each method opens the
 * database through the shared TTFMBaseDB and makes one DatabaseUtils call: a query, an
 * insert-or-replace or a delete. It then closes the database in a finally block, so the database
 * is closed even when the call throws. The methods are synchronized, so calls through one instance
 * never overlap between opening and closing.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.utils.DatabaseUtils;

/**
 * One row per channel: the last song played there, kept as Gson JSON in lastPlay.
 */
public class ChannelLastPlayDB {
    /**
     * Table and column names. Extending BaseColumns supplies _ID, which addLastPlay passes to
     * insertOrReplace as the key column.
     */
    public static abstract class LastPlayEntry implements BaseColumns {
        public static final String TABLE_NAME = "table_channel_last_play";
        public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
        public static final String COLUMN_NAME_LAST_PLAY = "lastPlay";
    }

    /**
     * Opens the database for each call; every method closes it again before returning.
     */
    private TTFMBaseDB baseDb;
    public ChannelLastPlayDB(TTFMBaseDB baseDb){
        this.baseDb = baseDb;
    }

    /**
     * Returns null when nothing is stored for the channel.
     */
    public synchronized LastPlayInfo getLastPlay(int channelId){
        // Stays null when the query returns no row.
        LastPlayInfo lastPlay = null;
        String whereClause = LastPlayEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = {String.valueOf(channelId)};
        Cursor c = null;
        try{
            // A null projection returns all columns. The channel id is bound as a string argument
            // rather than pasted into the SQL.
            c = DatabaseUtils.query(baseDb.getReadableDatabase(), LastPlayEntry.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
            // Only the first matching row is read; moveToFirst returns false on an empty cursor,
            // leaving lastPlay null.
            if(c != null && c.moveToFirst()){
                lastPlay = new Gson().fromJson(DatabaseUtils.getString(c, LastPlayEntry.COLUMN_NAME_LAST_PLAY), LastPlayInfo.class);
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }
        return lastPlay;
    }

    /**
     * The channel id goes both into its own column, for the where clause, and inside the JSON. The
     * filter on that id is what insertOrReplace uses to find an existing row for the channel.
     */
    public synchronized boolean addLastPlay(LastPlayInfo lastPlay){
        ContentValues values = new ContentValues();
        values.put(LastPlayEntry.COLUMN_NAME_CHANNEL_ID, lastPlay.channelId);
        values.put(LastPlayEntry.COLUMN_NAME_LAST_PLAY, new Gson().toJson(lastPlay));
        String whereClause = LastPlayEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = {String.valueOf(lastPlay.channelId)};
        try{
            return DatabaseUtils.insertOrReplace(baseDb.getWritableDatabase(), values, LastPlayEntry.TABLE_NAME, new String[]{LastPlayEntry._ID}, whereClause, whereArgs);
        }finally {
            baseDb.close();
        }
    }

    /**
     * Returns true only when at least one row was removed, so a channel with nothing stored gives
     * false.
     */
    public synchronized boolean deleteLastPlay(int channelId){
        String whereClause = LastPlayEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = {String.valueOf(channelId)};
        int rowEffect = 0;
        try {
            rowEffect = DatabaseUtils.delete(baseDb.getWritableDatabase(), LastPlayEntry.TABLE_NAME, whereClause, whereArgs);
        }finally {
            baseDb.close();
        }
        return rowEffect > 0;
    }
}
