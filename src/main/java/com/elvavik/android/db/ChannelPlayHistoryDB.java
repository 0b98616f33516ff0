/*
 * Keeps a per-channel history list in the SQLite table table_subscribe, one row per channel id,
 * with each field in its own column rather than as JSON. sortTime holds the epoch millis of the
 * last add, or of an update that asks for a time change. getSubscribes and fixSubscribeListSizeTo
 * both order rows by sortTime descending. Trimming to a size therefore keeps the most recently
 * touched channels and deletes the older ones, returning the deleted ones. Like ChannelDB, every
 * public method is synchronized on the instance and closes baseDb in its finally block.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelPlayHistoryDB {
    /**
     * 订阅记录默认保留7个
     */
    public static final int MAX_NUM = 7;
    /**
     * Column names for table_subscribe; the counts and background image are stored as separate
     * columns and read back by createEntity.
     */
    public static abstract class SubcribeEntry implements BaseColumns {
        public static final String TABLE_NAME = "table_subscribe";
        public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
        public static final String COLUMN_NAME_CHANNEL_NAME = "channelName";
        public static final String COLUMN_NAME_BACKGROUND_IMG = "bgImgUrl";
        public static final String COLUMN_NAME_NEWSONG_COUNT = "newSongCount";
        public static final String COLUMN_NAME_NEWTOPIC_COUNT = "newTopicCount";
        public static final String COLUMN_NAME_CHANNEL_TYPE = "channelType";
        public static final String COLUMN_NAME_SORTTIME = "sortTime";
    }

    private TTFMBaseDB baseDb;
    public ChannelPlayHistoryDB(TTFMBaseDB baseDb){
        this.baseDb = baseDb;
    }

    /**
     * Newest sortTime first, so index 0 is the channel most recently added or time-updated; an
     * empty table gives an empty array.
     */
    public synchronized ChannelEntity[] getSubscribes(){
        List<ChannelEntity> subscribeList = new ArrayList<ChannelEntity>();
        Cursor c = null;
        try{
            c = DatabaseUtils.query(baseDb.getReadableDatabase(),SubcribeEntry.TABLE_NAME,null,null,null,null,null,SubcribeEntry.COLUMN_NAME_SORTTIME + " DESC");
            if(c != null && c.moveToFirst()){
                subscribeList.add(createEntity(c));
                while (c.moveToNext()) {
                    subscribeList.add(createEntity(c));
                }
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }

        return subscribeList.toArray(new ChannelEntity[0]);
    }

    /**
     * The argument must be non-null, since getChannelId is called on it at once. sortTime is set
     * to the current time on every add, which moves the channel to the front of the getSubscribes
     * order.
     */
    public synchronized boolean addSubscribe(ChannelEntity playHistoryModel){
        ContentValues values = new ContentValues();
        values.put(SubcribeEntry.COLUMN_NAME_CHANNEL_ID, playHistoryModel.getChannelId());
        values.put(SubcribeEntry.COLUMN_NAME_CHANNEL_NAME, playHistoryModel.getChannelName());
        values.put(SubcribeEntry.COLUMN_NAME_BACKGROUND_IMG, playHistoryModel.getChannelBackgroundImg());
        values.put(SubcribeEntry.COLUMN_NAME_NEWSONG_COUNT,playHistoryModel.getNewSongCount());
        values.put(SubcribeEntry.COLUMN_NAME_NEWTOPIC_COUNT, playHistoryModel.getNewTopicCount());
        values.put(SubcribeEntry.COLUMN_NAME_CHANNEL_TYPE,playHistoryModel.getCiType());
        values.put(SubcribeEntry.COLUMN_NAME_SORTTIME,System.currentTimeMillis());
        String whereClause = SubcribeEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = {String.valueOf(playHistoryModel.getChannelId())};
        try{
            return DatabaseUtils.insertOrReplace(baseDb.getWritableDatabase(), values, SubcribeEntry.TABLE_NAME, new String[]{SubcribeEntry._ID}, whereClause, whereArgs);
        }finally {
            baseDb.close();
        }
    }

    /**
     * Example: with 9 rows and iSize 7, the rows are listed newest first and the entries at
     * indices 7 and 8, the two oldest, are deleted by channel id. Each one goes into the returned
     * list only if its delete affected a row. When the count is at most iSize, an empty list is
     * returned; null is returned only if a cursor could not be obtained.
     */
    public synchronized List<ChannelEntity> fixSubscribeListSizeTo(int iSize){
        Cursor c = null;
        List<ChannelEntity> deletedList = new ArrayList<ChannelEntity>();
        try {
            // Counting, listing and deleting all use this one writable database, which is closed
            // only in the finally block.
            SQLiteDatabase db = baseDb.getWritableDatabase();
            String sqlCnt = "select count(*) from " + SubcribeEntry.TABLE_NAME;
            int nCount = 0;
            c = DatabaseUtils.rawQuery(db, sqlCnt, null);
            if(c != null){
                if(c.moveToFirst()) {
                    nCount = (int)c.getLong(0);
                }
                // The count cursor is closed here so that c can be reused for the listing query;
                // the finally block closes whichever cursor c last held.
                c.close();
            }else{
                return null;
            }

            if(nCount > iSize){
                List<ChannelEntity> list = new ArrayList<ChannelEntity>();
                String order = SubcribeEntry.COLUMN_NAME_SORTTIME + " DESC";
                c = DatabaseUtils.query(db, SubcribeEntry.TABLE_NAME, null, null, null, null, null, order);
                if(c == null){
                    return null;
                }
                if(c.moveToFirst()) {
                    list.add(createEntity(c));
                    while (c.moveToNext()) {
                        list.add(createEntity(c));
                    }
                }
                c.close();

                // Each delete matches by channel id, so it removes every row that shares that id,
                // not just the listed row.
                for(int i = iSize; i < nCount; i++){
                    String whereClause = SubcribeEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
                    ChannelEntity playHistoryModel = list.get(i);
                    String[] whereArgs = {String.valueOf(playHistoryModel.getChannelId())};
                    int rowEffect = DatabaseUtils.delete(db, SubcribeEntry.TABLE_NAME, whereClause, whereArgs);
                    if(rowEffect > 0){
                        deletedList.add(list.get(i));
                    }
                }
            }
        }finally {
            if(c != null){
                c.close();
            }
            baseDb.close();
        }
        return deletedList;
    }

    /**
     * 修改订阅请情况
     * @param bChangeTime true:改变最后修改时间 false:不改变修改时间
     */
    public synchronized boolean updateSubscribe(ChannelEntity ch,boolean bChangeTime) {
        // Returns false when no row has the channel id; this method only updates and never
        // inserts.
        boolean ret = true;

        String whereClause = SubcribeEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = {String.valueOf(ch.getChannelId())};

        ContentValues values = new ContentValues();
        values.put(SubcribeEntry.COLUMN_NAME_CHANNEL_ID, ch.getChannelId());
        values.put(SubcribeEntry.COLUMN_NAME_CHANNEL_NAME,ch.getChannelName());
        values.put(SubcribeEntry.COLUMN_NAME_BACKGROUND_IMG,ch.getChannelBackgroundImg());
        values.put(SubcribeEntry.COLUMN_NAME_NEWSONG_COUNT,ch.getNewSongCount());
        values.put(SubcribeEntry.COLUMN_NAME_NEWTOPIC_COUNT,ch.getNewTopicCount());
        values.put(SubcribeEntry.COLUMN_NAME_CHANNEL_TYPE,ch.getCiType());
        // When bChangeTime is false, sortTime keeps its old value, so the channel keeps its place
        // in the ordering used for display and trimming.
        if(bChangeTime)
            values.put(SubcribeEntry.COLUMN_NAME_SORTTIME,System.currentTimeMillis());
        int nResult = 0;
        try {
            nResult = DatabaseUtils.update(baseDb.getWritableDatabase(), SubcribeEntry.TABLE_NAME, values, whereClause, whereArgs);
        }finally {
            baseDb.close();
        }

        if(nResult <= 0){
            ret = false;
        }
        return ret;
    }

    /**
     * Returns false when no row had this channel id.
     */
    public synchronized boolean deleteSubscribe(int channelId){
        boolean ret = true;
        String whereClause = SubcribeEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = {String.valueOf(channelId)};
        int rowEffect = 0;
        try {
            rowEffect = DatabaseUtils.delete(baseDb.getWritableDatabase(), SubcribeEntry.TABLE_NAME, whereClause, whereArgs);
        }finally {
            baseDb.close();
        }
        if(rowEffect <= 0){
            ret = false;
        }
        return ret;
    }

    public synchronized void cleanSubscribe(){
        try {
            // Passes no where clause and no arguments, so no row filter is applied.
            DatabaseUtils.delete(baseDb.getWritableDatabase(), SubcribeEntry.TABLE_NAME, null, null);
        }finally {
            baseDb.close();
        }
    }


    /**
     * 获取当前订阅总数
     */
    public synchronized int getTotalNum(){
        // count(*) gives one row whose long value is narrowed to int. The result is 0 when the
        // cursor is null or empty.
        int retNum = 0;
        Cursor cursor = null;
        try {
            String sqlCnt = "select count(*) from " + SubcribeEntry.TABLE_NAME;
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
     * Builds the entity field by field from the columns. collected is always set to false because
     * it is not stored, and lastModifyTime is taken from sortTime.
     */
    private ChannelEntity createEntity(Cursor cursor ){
        ChannelEntity ch = new ChannelEntity();
        ch.setChannelId(DatabaseUtils.getInt(cursor, SubcribeEntry.COLUMN_NAME_CHANNEL_ID));
        ch.setChannelName(DatabaseUtils.getString(cursor, SubcribeEntry.COLUMN_NAME_CHANNEL_NAME));
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks this column,
        // instead of returning -1.
        final int bgUrlColumnIndex = cursor.getColumnIndexOrThrow(SubcribeEntry.COLUMN_NAME_BACKGROUND_IMG);
        ch.setChannelBackgroundImg(cursor.getString(bgUrlColumnIndex));
        ch.setNewSongCount(DatabaseUtils.getString(cursor, SubcribeEntry.COLUMN_NAME_NEWSONG_COUNT));
        ch.setNewTopicCount(DatabaseUtils.getString(cursor, SubcribeEntry.COLUMN_NAME_NEWTOPIC_COUNT));
        ch.setCollected(false);
        ch.setLastModifyTime(DatabaseUtils.getLong(cursor, SubcribeEntry.COLUMN_NAME_SORTTIME));
        ch.setCiType(DatabaseUtils.getInt(cursor, SubcribeEntry.COLUMN_NAME_CHANNEL_TYPE));
        return ch;
    }

}
