/*
 * Keeps channel records in the SQLite table table_channel, one per channelID, and stores the whole
 * ChannelEntity as Gson JSON in channelObj next to separate id, name and type columns. Reads
 * rebuild entities only from that JSON, so the separate columns serve filtering and
 * getChannelType. Every public method is synchronized on the instance, gets a database from
 * baseDb, and calls baseDb.close() in its finally block. As a result, calls on one ChannelDB run
 * one at a time and none keeps the database open after it returns. addAll is a loop over
 * addChannel, so it pays one open and close per entity.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelDB{
    /**
     * Column names for table_channel; _ID comes from BaseColumns and is passed to insertOrReplace.
     */
    public static abstract class ChannelEntry implements BaseColumns {
        public static final String TABLE_NAME = "table_channel";
        public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
        public static final String COLUMN_NAME_CHANNEL_TYPE = "channelType";
        public static final String COLUMN_NAME_CHANNEL_OBJ = "channelObj";
        public static final String COLUMN_NAME_CHANNEL_NAME = "channelName";
        public static final String COLUMN_NAME_CREATTIME = "createTime";
    }

    /**
     * Supplies the readable and writable databases that each method uses and then closes.
     */
    private TTFMBaseDB baseDb;
    public ChannelDB(TTFMBaseDB baseDb){
        this.baseDb = baseDb;
    }

    /**
     * A null list does nothing. Each entity goes through addChannel, which re-enters the same lock
     * and closes baseDb once per entity, and its boolean result is discarded.
     */
    public synchronized void addAll(List<ChannelEntity> channelEntities){
        if(channelEntities != null){
            for(ChannelEntity channelEntity : channelEntities){
                addChannel(channelEntity);
            }
        }
    }

    /**
     * Rows come back sorted newest createTime first. A null or empty cursor gives an empty array,
     * never null.
     */
    public synchronized ChannelEntity[] getCahnnelList(){
        List<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
        Cursor c = null;
        try{
            c = DatabaseUtils.query(baseDb.getReadableDatabase(),ChannelEntry.TABLE_NAME,null,null,null,null,null,ChannelEntry.COLUMN_NAME_CREATTIME + " DESC");
            // moveToFirst positions on row one and each moveToNext advances until past the last
            // row, so every row is turned into an entity exactly once.
            if(c != null && c.moveToFirst()){
                channelList.add(createEntity(c));
                while (c.moveToNext()) {
                    channelList.add(createEntity(c));
                }
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }

        return channelList.toArray(new ChannelEntity[0]);
    }

    public synchronized ChannelEntity getChannelById(int id){
        ChannelEntity channelEntity = null;
        // The bound value is a decimal number, which contains no LIKE wildcards, so the pattern
        // only matches a channelID with that exact text.
        String whereClause = ChannelEntry.COLUMN_NAME_CHANNEL_ID + " LIKE ?";
        String[] whereArgs = {String.valueOf(id)};
        Cursor c = null;
        try{
            // When several rows match, only the first row the cursor returns is used; null is
            // returned when none match.
            c = DatabaseUtils.query(baseDb.getReadableDatabase(), ChannelEntry.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
            if(c != null && c.moveToFirst()){
                channelEntity = createEntity(c);
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }

        return channelEntity;
    }

    /**
     * Returning true inside the try still runs the finally block, so the cursor and baseDb are
     * closed on both paths.
     */
    public synchronized boolean isContains(int channelId){
        String whereClause = ChannelEntry.COLUMN_NAME_CHANNEL_ID + " LIKE ?";
        String[] whereArgs = {String.valueOf(channelId)};
        Cursor c = null;
        try{
            c = DatabaseUtils.query(baseDb.getReadableDatabase(), ChannelEntry.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
            if(c != null && c.moveToFirst()) {
                return true;
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }

        return false;
    }

    public synchronized int getChannelType(int channelId){
        String[] columns = {ChannelEntry.COLUMN_NAME_CHANNEL_TYPE};
        String whereClause = ChannelEntry.COLUMN_NAME_CHANNEL_ID + " LIKE ?";
        String[] whereArgs = {String.valueOf(channelId)};
        Cursor c = null;
        try{
            // Only channelType is requested, because only that value is read back.
            c = DatabaseUtils.query(baseDb.getReadableDatabase(), ChannelEntry.TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
            if(c != null && c.moveToFirst()) {
                return DatabaseUtils.getInt(c,ChannelEntry.COLUMN_NAME_CHANNEL_TYPE);
            }else{
                // default channel type when the channel is not stored
                return 1;
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }
    }

    /**
     * A null entity returns false without opening the database. The whole entity is also stored as
     * JSON so createEntity can rebuild it, and insertOrReplace receives the channel id match and
     * the _ID column; its result is returned unchanged.
     */
    public synchronized boolean addChannel(ChannelEntity channelEntity){
        boolean ret=false;
        if(channelEntity != null){
            ContentValues values=new ContentValues();
            values.put(ChannelEntry.COLUMN_NAME_CHANNEL_ID, channelEntity.getChannelId());
            values.put(ChannelEntry.COLUMN_NAME_CHANNEL_NAME, channelEntity.getChannelName());
            values.put(ChannelEntry.COLUMN_NAME_CHANNEL_TYPE,channelEntity.getCiType());
            Gson gson = new Gson();
            values.put(ChannelEntry.COLUMN_NAME_CHANNEL_OBJ, gson.toJson(channelEntity));
            String whereClause = ChannelEntry.COLUMN_NAME_CHANNEL_ID + " LIKE ?";
            String[] whereArgs = {String.valueOf(channelEntity.getChannelId())};
            SQLiteDatabase db = baseDb.getWritableDatabase();
            try {
                ret = DatabaseUtils.insertOrReplace(db, values,ChannelEntry.TABLE_NAME, new String[]{ChannelEntry._ID}, whereClause, whereArgs);
            }finally {
                baseDb.close();
            }
        }
        return ret;
    }

    /**
     * Returns true only when the delete reports at least one affected row, for example 1 for a
     * stored channel and 0, hence false, for an unknown id.
     */
    public synchronized boolean deleteChannel(int channelId){
        boolean ret = true;
        String whereClause = ChannelEntry.COLUMN_NAME_CHANNEL_ID + " LIKE ?";
        String[] whereArgs = {String.valueOf(channelId)};
        SQLiteDatabase db = baseDb.getWritableDatabase();
        int rowEffect = 0;
        try {
            rowEffect = DatabaseUtils.delete(db, ChannelEntry.TABLE_NAME, whereClause, whereArgs);
        }finally {
            baseDb.close();
        }

        if(rowEffect <= 0){
            ret = false;
        }
        return ret;
    }

    public synchronized void cleanAll(){
        SQLiteDatabase db = baseDb.getWritableDatabase();
        try {
            // Passes no where clause and no arguments, so no row filter is applied.
            DatabaseUtils.delete(db, ChannelEntry.TABLE_NAME, null, null);
        }finally {
            baseDb.close();
        }
    }

    /**
     * 获取当前频道总数
     */
    public synchronized  int getNum(){
        // count(*) yields a single row whose long value is narrowed to int. The result stays 0
        // when the cursor is null or empty.
        int retNum = 0;
        Cursor cursor = null;
        try {
            String sqlCnt = "select count(*) from " + ChannelEntry.TABLE_NAME;
            cursor = DatabaseUtils.rawQuery(baseDb.getReadableDatabase(), sqlCnt, null);
            if(cursor != null && cursor.moveToFirst()){
                retNum = (int) cursor.getLong(0);
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
            baseDb.close();
        }
        return retNum;
    }

    /**
     * Reads only the channelObj JSON, so values in the other columns have no effect on the
     * returned entity; Gson returns null for a null string.
     */
    private ChannelEntity createEntity(Cursor cursor){
        final String obj = DatabaseUtils.getString(cursor,ChannelEntry.COLUMN_NAME_CHANNEL_OBJ);
        Gson gson = new Gson();
        return gson.fromJson(obj, ChannelEntity.class);
    }
}
