/*
 * Stores push messages in a SQLite table keyed by a user id (tuid) plus the message id, and reads
 * them back as PushMsg objects. Server results enter through addAll, which inserts or updates each
 * message and then trims that user's rows to the MAX_NUM with the highest message ids. The other
 * methods read one or all messages, count them, change read state, or delete by message, by read
 * state, per user or for the whole table. Each query or write method is synchronized on the
 * instance, gets its database from the shared TTFMBaseDB and calls baseDb.close() in a finally
 * block. Nested calls such as those inside fixSizeTo therefore reopen the database for each step.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.entity.PushMsgListResult;
import com.elvavik.android.entity.PushMsgListResult.MsgLists;
import com.elvavik.android.entity.PushMsgListResult.PushMsg;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterDB {

    /**
     * Column names of the message table. BaseColumns supplies _ID, which addMessage and the
     * read-state updates select only to test whether a matching row exists.
     */
    public static abstract class MsgCenterEntry implements BaseColumns {
        public static final String TABLE_NAME = "table_message_center";
        /**
         * User id column. Every selection except the parameterless cleanMessages filters on it,
         * either alone or together with message_id.
         */
        public static final String COLUMN_NAME_TUID = "tuid";
        public static final String COLUMN_NAME_MSG_ID = "message_id";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_CONTENT = "content";
        public static final String COLUMN_NAME_MSG_TYPE = "message_type";
        public static final String COLUMN_NAME_ACT_TYPE = "action_type";
        public static final String COLUMN_NAME_TOPIC_ID = "topic_id";
        /**
         * Holds STATE_READ or STATE_UNREAD. It is written only when a row is first inserted or by
         * updateMessageReadState, and createEntity reads any nonzero value as read.
         */
        public static final String COLUMN_NAME_IS_READ = "is_read";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_CHANNEL_ID = "channel_id";
        public static final String COLUMN_NAME_TS = "ts";
    }

    /**
     * These integers are stored in is_read and are also bound as strings in the delete and count
     * selections.
     */
    public static final int STATE_READ = 1;
    public static final int STATE_UNREAD = 0;
    /**
     * Row limit per tuid that addAll enforces through fixSizeTo.
     */
    public static final int MAX_NUM = 100;
    /**
     * Supplies the readable and writable databases. Every method that touches the table calls its
     * close() before returning.
     */
    private TTFMBaseDB baseDb;

    public MessageCenterDB(TTFMBaseDB baseDb) {
        this.baseDb = baseDb;
    }

    /**
     * Returns without touching the table when the result is null or its code fails HttpCode.isOk.
     * Otherwise it upserts each message in list order and then trims to MAX_NUM. The trim also
     * runs when the data is null or empty.
     */
    public synchronized void addAll(long tuid, PushMsgListResult msgListResult) {
        if (null == msgListResult) {
            return;
        }

        int code = msgListResult.getCode();
        if (!HttpCode.isOk(code)) {
            return;
        }

        MsgLists msgs = msgListResult.getData();
        if (null != msgs && msgs.getSize() > 0) {
            for (PushMsg msg : msgs.getMsgList()) {
                addMessage(tuid, msg);
            }
        }
        //删除多余的存储数据 保留MAX_NUM条
        fixSizeTo(tuid, MAX_NUM);
    }

    /**
     * Maps the first row whose tuid and message id both match. It returns null when the cursor is
     * null or has no rows.
     */
    public synchronized PushMsg getMessageByID(long tuid, long msgId) {

        Cursor cursor = null;
        String[] args = {String.valueOf(tuid), String.valueOf(msgId)};

        try {
            cursor = DatabaseUtils.query(baseDb.getReadableDatabase(),
                                         MsgCenterEntry.TABLE_NAME,
                                         null,
                                         MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                 + MsgCenterEntry.COLUMN_NAME_MSG_ID + " = ?",
                                         args,
                                         null,
                                         null,
                                         null);
            if (null == cursor) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }

            return createEntity(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on every exit path, including the two early null returns.
            baseDb.close();
        }
    }

    /**
     * Rows come back ordered by message_id descending, so the highest ids come first, and
     * fixSizeTo relies on that order to choose what to drop. The result is an empty list, never
     * null, when the user has no rows.
     */
    public synchronized List<PushMsg> getMessageList(long tuid) {

        List<PushMsg> msgs = new ArrayList<PushMsg>();
        String[] args = {String.valueOf(tuid)};
        Cursor cursor = null;

        try {
            cursor = DatabaseUtils.query(baseDb.getReadableDatabase(),
                                         MsgCenterEntry.TABLE_NAME,
                                         null,
                                         MsgCenterEntry.COLUMN_NAME_TUID + " = ?",
                                         args,
                                         null,
                                         null,
                                         MsgCenterEntry.COLUMN_NAME_MSG_ID + " DESC");

            // moveToFirst positions on the first row so the do-while maps it before advancing.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    msgs.add(createEntity(cursor));
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            baseDb.close();
        }

        return msgs;
    }

    /**
     * 插入或更新消息，如果消息未存在，则插入,如果已存在,则更新时间
     */
    public synchronized boolean addMessage(long tuid, PushMsg msg) {

        // A null message returns false without opening the database.
        if (null == msg) {
            return false;
        }
        long id = msg.getId();
       
        // Every column except is_read goes in here. The key columns are included so an insert gets
        // them, and an update rewrites them with the same values.
        ContentValues values = new ContentValues();
        values.put(MsgCenterEntry.COLUMN_NAME_MSG_ID, id);
        values.put(MsgCenterEntry.COLUMN_NAME_TUID, tuid);
        values.put(MsgCenterEntry.COLUMN_NAME_URL, msg.getU());
        values.put(MsgCenterEntry.COLUMN_NAME_TITLE, msg.getT());
        values.put(MsgCenterEntry.COLUMN_NAME_CONTENT, msg.getC());
        values.put(MsgCenterEntry.COLUMN_NAME_MSG_TYPE, msg.getMt());
        values.put(MsgCenterEntry.COLUMN_NAME_ACT_TYPE, msg.getAt());
        values.put(MsgCenterEntry.COLUMN_NAME_TOPIC_ID, msg.getTid());
        values.put(MsgCenterEntry.COLUMN_NAME_TIME, msg.getTime());
        values.put(MsgCenterEntry.COLUMN_NAME_CHANNEL_ID, msg.getCid());
        values.put(MsgCenterEntry.COLUMN_NAME_TS, msg.getTs());

        String[] args = {
                String.valueOf(tuid), String.valueOf(id)
        };
        Cursor cursor = null;
        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            // Only _ID is fetched, since this query only checks whether a row for this (tuid,
            // message_id) already exists.
            cursor = DatabaseUtils.query(sd,
                                         MsgCenterEntry.TABLE_NAME,
                                         new String[] {
                                             MsgCenterEntry._ID
                                         },
                                         MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                 + MsgCenterEntry.COLUMN_NAME_MSG_ID + " = ?",
                                         args,
                                         null,
                                         null,
                                         null);

            long ret = -1;
            // An existing row is overwritten with the new values, but its is_read is kept because
            // values has no is_read at this point. The method returns true whatever count the
            // update returns.
            if (null != cursor && cursor.moveToFirst()) {
                // 消息已存在
                ret = DatabaseUtils.update(sd, MsgCenterEntry.TABLE_NAME, values,
                                           MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                   + MsgCenterEntry.COLUMN_NAME_MSG_ID + " = ?",
                                           args);
                return true;
            }
            else {
                // is_read is set only for new rows, from the message's own flag, so a message
                // marked read locally stays read when the server sends it again.
                values.put(MsgCenterEntry.COLUMN_NAME_IS_READ, msg.is_read() ? STATE_READ : STATE_UNREAD);
                ret = DatabaseUtils.insert(sd, MsgCenterEntry.TABLE_NAME, null, values);
                // A negative row id from the insert is reported as false.
                return ret >= 0;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            baseDb.close();
        }
    }

    /**
     * Returns false without writing when no row exists for this tuid and message id. Otherwise it
     * returns true only when the update changed at least one row.
     */
    public synchronized boolean updateMessageReadState(long tuid, long msgId, boolean read) {
        ContentValues values = new ContentValues();
        values.put(MsgCenterEntry.COLUMN_NAME_IS_READ,
                read ? STATE_READ : STATE_UNREAD);

        String[] args = {String.valueOf(tuid), String.valueOf(msgId)};
        Cursor cursor = null;

        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            cursor = DatabaseUtils.query(sd,
                                         MsgCenterEntry.TABLE_NAME,
                                         new String[] {
                                             MsgCenterEntry._ID
                                         },
                                         MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                 + MsgCenterEntry.COLUMN_NAME_MSG_ID + " = ?",
                                         args,
                                         null,
                                         null,
                                         null);

            if (null == cursor) {
                return false;
            }
            if (!cursor.moveToFirst()) {
                return false;
            }

            return DatabaseUtils.update(sd,
                                        MsgCenterEntry.TABLE_NAME,
                                        values,
                                        MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                + MsgCenterEntry.COLUMN_NAME_MSG_ID + " = ?",
                                        args) > 0;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            baseDb.close();
        }
    }

    /**
     * Applies the same existence check and update to every message of the tuid, for example to
     * mark all of them read. It returns false when the user has no rows.
     */
    public synchronized boolean updateMessageReadState(long tuid, boolean read) {
        ContentValues values = new ContentValues();
        values.put(MsgCenterEntry.COLUMN_NAME_IS_READ,
                read ? STATE_READ : STATE_UNREAD);

        String[] args = {String.valueOf(tuid)};
        Cursor cursor = null;

        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            cursor = DatabaseUtils.query(sd,
                                         MsgCenterEntry.TABLE_NAME,
                                         new String[] {
                                             MsgCenterEntry._ID
                                         },
                                         MsgCenterEntry.COLUMN_NAME_TUID + " = ?",
                                         args,
                                         null,
                                         null,
                                         null);

            if (null == cursor) {
                return false;
            }
            if (!cursor.moveToFirst()) {
                return false;
            }

            return DatabaseUtils.update(sd,
                                        MsgCenterEntry.TABLE_NAME,
                                        values,
                                        MsgCenterEntry.COLUMN_NAME_TUID + " = ?",
                                        args) > 0;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            baseDb.close();
        }
    }

    /**
     * Returns true when at least one row matched both ids. No cursor is opened here, so only
     * baseDb is closed.
     */
    public synchronized boolean deleteMessage(long tuid, long msgId) {

        String[] args = {String.valueOf(tuid), String.valueOf(msgId)};
        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            int ret = DatabaseUtils.delete(sd,
                                           MsgCenterEntry.TABLE_NAME,
                                           MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                   + MsgCenterEntry.COLUMN_NAME_MSG_ID + " = ?",
                                           args);
            return ret > 0;
        }
        finally {
            baseDb.close();
        }
    }

    /**
     * 删除已读消息
     */
    public synchronized boolean deleteMessageIsRead(long tuid) {

        // STATE_READ is bound as the string "1" to match the is_read column.
        String[] args = {
                String.valueOf(tuid), String.valueOf(STATE_READ)
        };
        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            int ret = DatabaseUtils.delete(sd,
                                           MsgCenterEntry.TABLE_NAME,
                                           MsgCenterEntry.COLUMN_NAME_TUID + " = ? AND "
                                                   + MsgCenterEntry.COLUMN_NAME_IS_READ + " = ?",
                                           args);
            return ret > 0;
        }
        finally {
            baseDb.close();
        }
    }

    /**
     * Deletes every message of one tuid. It returns false when there were none.
     */
    public synchronized boolean cleanMessages(long tuid) {

        String[] args = {
                String.valueOf(tuid)
        };
        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            int ret = DatabaseUtils.delete(sd,
                                           MsgCenterEntry.TABLE_NAME,
                                           MsgCenterEntry.COLUMN_NAME_TUID + " = ?",
                                           args);
            return ret > 0;
        }
        finally {
            baseDb.close();
        }
    }

    /**
     * The null selection deletes the rows of every tuid.
     */
    public synchronized boolean cleanMessages() {

        try {
            SQLiteDatabase sd = baseDb.getWritableDatabase();
            int ret = DatabaseUtils.delete(sd,
                                           MsgCenterEntry.TABLE_NAME,
                                           null,
                                           null);
            return ret > 0;
        }
        finally {
            baseDb.close();
        }
    }

    /**
     * count(*) is read as a long and narrowed to int. The result is 0 when the cursor yields no
     * row.
     */
    public synchronized int getNum(long tuid) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtils.rawQuery(baseDb.getReadableDatabase(),
                                            "select count(*) from " + MsgCenterEntry.TABLE_NAME
                                                    + " where " + MsgCenterEntry.COLUMN_NAME_TUID
                                                    + " = ?",
                                            new String[] {
                                                String.valueOf(tuid)
                                            });
            int num = 0;
            if (cursor.moveToFirst()) {
                num = (int)cursor.getLong(0);
            }
            return num;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            baseDb.close();
        }
    }

    /**
     * Same count limited to one read state. For example, read == false binds "0" and counts the
     * unread rows.
     */
    public synchronized int getNum(long tuid, boolean read) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtils.rawQuery(baseDb.getReadableDatabase(),
                                            "select count(*) from " + MsgCenterEntry.TABLE_NAME
                                                    + " where " + MsgCenterEntry.COLUMN_NAME_TUID
                                                    + " = ? AND " + MsgCenterEntry.COLUMN_NAME_IS_READ + " = ?",
                                            new String[] {
                                                    String.valueOf(tuid),
                                                    String.valueOf(read ? STATE_READ : STATE_UNREAD)
                                            });
            int num = 0;
            if (cursor.moveToFirst()) {
                num = (int)cursor.getLong(0);
            }
            return num;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            baseDb.close();
        }
    }

    /**
     * 删除多余数据
     */
    public synchronized List<PushMsg> fixSizeTo(long tuid, int maxSize) {

        // getNum, getMessageList and deleteMessage re-enter the lock this synchronized method
        // already holds, which Java monitors allow. Each of those calls opens and closes baseDb on
        // its own.
        int size = getNum(tuid);
        List<PushMsg> deletedList = new ArrayList<PushMsg>();
        if (size > maxSize) {
            // 删除多余数据
            List<PushMsg> msgs = getMessageList(tuid);
            // Walks the descending list from index maxSize to the end. For example, 103 rows with
            // maxSize 100 deletes indexes 100 to 102, which are the three lowest message ids. Only
            // rows whose delete succeeded are returned.
            for (int i = maxSize; i < size; i++) {
                boolean success = deleteMessage(tuid, msgs.get(i).getId());
                if (success) {
                    deletedList.add(msgs.get(i));
                }
            }
        }
        return deletedList;
    }

    /**
     * Maps the cursor's current row by column name, so the caller must already have moved onto a
     * row. tuid and _ID are not copied.
     */
    private PushMsg createEntity(Cursor cursor) {
        PushMsg msg = new PushMsg();
        msg.setId(DatabaseUtils.getLong(cursor, MsgCenterEntry.COLUMN_NAME_MSG_ID));
        msg.setU(DatabaseUtils.getString(cursor, MsgCenterEntry.COLUMN_NAME_URL));
        msg.setT(DatabaseUtils.getString(cursor, MsgCenterEntry.COLUMN_NAME_TITLE));
        msg.setC(DatabaseUtils.getString(cursor, MsgCenterEntry.COLUMN_NAME_CONTENT));
        msg.setMt(DatabaseUtils.getInt(cursor, MsgCenterEntry.COLUMN_NAME_MSG_TYPE));
        msg.setAt(DatabaseUtils.getInt(cursor, MsgCenterEntry.COLUMN_NAME_ACT_TYPE));
        msg.setTid(DatabaseUtils.getLong(cursor, MsgCenterEntry.COLUMN_NAME_TOPIC_ID));
        msg.set_read(DatabaseUtils.getInt(cursor, MsgCenterEntry.COLUMN_NAME_IS_READ) != 0);
        msg.setTime(DatabaseUtils.getString(cursor, MsgCenterEntry.COLUMN_NAME_TIME));
        msg.setCid(DatabaseUtils.getLong(cursor, MsgCenterEntry.COLUMN_NAME_CHANNEL_ID));
        msg.setTs(DatabaseUtils.getInt(cursor, MsgCenterEntry.COLUMN_NAME_TS));
        return msg;
    }
}
