/*
 * Caches a user's favourite channels in one SQLite table through the shared TTFMBaseDB helper,
 * converting rows to and from a ChannelEntity wrapped in a FavChannelEntity. syncData is the bulk
 * path: given a successful server result it wipes the whole table and reinserts each collected
 * channel through addFavChannel, so the table mirrors the last server list. Reads, inserts and
 * single deletes are scoped by userID and channelID, while cleanFavChannel clears rows for every
 * user. Each method that opens the database is synchronized and closes baseDb in a finally block,
 * so the nested calls made by syncData reopen it once per channel.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavChannelEntity;
import com.elvavik.android.entity.FavChannelListResult;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.utils.DatabaseUtils;
import com.elvavik.android.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FavChannelDB {
    /**
     * Column names for the favourites table; BaseColumns supplies _ID, passed to insertOrReplace
     * as the id column.
     */
    public static abstract class FavChannelEntry implements BaseColumns {
        public static final String TABLE_NAME = "table_favchannel";
        public static final String COLUMN_NAME_USERID = "userID";
        public static final String COLUMN_NAME_COLLECTID = "collectID";
        public static final String COLUMN_NAME_CREATTIME = "createTime";
        public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
        public static final String COLUMN_NAME_CHANNEL_TYPE = "channelType";
        public static final String COLUMN_NAME_CHANNEL_NAME = "channelName";
        public static final String COLUMN_NAME_CHANNEL_IMG = "channelImg";
        public static final String COLUMN_NAME_CHANNEL_COLLECT = "isCollected";
        public static final String COLUMN_NAME_CHANNEL_NEWSONG = "channelNewSong";
        public static final String COLUMN_NAME_CHANNEL_NEWTOPIC = "channelNewTopic";
        public static final String COLUMN_NAME_CHANNEL_AUDITION = "channelAudition";
    }
    
    private TTFMBaseDB baseDb;

    public FavChannelDB(TTFMBaseDB db) {
        baseDb = db;
    }

    // 同步数据库收藏频道数据
    public synchronized void syncData(long uId, FavChannelListResult favResults) {
        // A null result returns before anything is cleared, so the cached rows survive a failed
        // request.
        if (null == favResults) {
            return;
        }

        // The same applies to a result whose code HttpCode.isOk rejects.
        if (!HttpCode.isOk(favResults.getCode())) {
            return;
        }

        // The wipe happens before the sub-list is checked, so an OK result with a count of 0
        // leaves the table empty.
        cleanFavChannel(); // 直接清空缓存数据库，以服务器数据为主

        FavChannelListResult.SubListData subListData = favResults.getSubList();
        if ((subListData != null) && (subListData.getCount() > 0)) {
            List<FavChannelEntity> favChannelEntities = subListData.getCollects();
            for (FavChannelEntity fce : favChannelEntities) {
                ChannelEntity channelEntity = fce.getChannel();
                if (null != channelEntity) {
                    // 时间串在数据库中储存时需要转换
                    long createTime = DateUtil.parse2Time(fce.getUccCreateTime());
                    channelEntity.setCollected(true);
                    channelEntity.setCollectId(fce.getCollectID());
                    channelEntity.setLastModifyTime(createTime);
                    
                    // Entries whose channel is null are skipped; each remaining channel is
                    // inserted with collected set to true and the server's collect ID.
                    addFavChannel(uId, channelEntity);
                }
            }
        }
    }

    // 获取指定ID的频道
    public synchronized ChannelEntity getFavChannelByID(long uId,long cId) {
        // Returns only the inner ChannelEntity, so the userID and collectID that createEntity
        // reads are dropped; null when no row matches the user and channel pair.
        Cursor cursor = null;
        FavChannelEntity entity = null;
        String selection = FavChannelEntry.COLUMN_NAME_USERID + " = ? AND "
                           + FavChannelEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] selectionArgs = new String[] {
            String.valueOf(uId),
            String.valueOf(cId)
        };
        try {
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.query(db, FavChannelEntry.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            entity = createEntity(cursor);
            cursor.close();
            return entity.getChannel();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            baseDb.close();
        }
    }

    // 获取全部收藏频道, 按创建时间降序排序
    public synchronized ChannelEntity[] getFavChannelList(long userId) {
        // Rows for one user, newest createTime first; an empty result gives a zero-length array.
        List<ChannelEntity> entities = new ArrayList<ChannelEntity>();
        Cursor cursor = null;
        try {
            String whereClause = FavChannelEntry.COLUMN_NAME_USERID + " = ?";
            String[] whereArgs = new String[] {
                String.valueOf(userId)
            };
            String orderBy = FavChannelEntry.COLUMN_NAME_CREATTIME + " DESC";
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.query(db, FavChannelEntry.TABLE_NAME, null, whereClause, whereArgs, null, null,
                    orderBy);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    entities.add(createEntity(cursor).getChannel());
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            baseDb.close();
        }
        return entities.toArray((new ChannelEntity[0]));
    }

    // 添加收藏频道记录
    public synchronized boolean addFavChannel(long userId, ChannelEntity channelEntity) {
        boolean result = false;
        if (null == channelEntity) {
            return result;
        }

        // channelId is read once because it goes into both the stored values and the where clause.
        int channelId = channelEntity.getChannelId();
        ContentValues values = new ContentValues();
        values.put(FavChannelEntry.COLUMN_NAME_USERID, userId);
        //只存channel信息
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_ID, channelId);
        values.put(FavChannelEntry.COLUMN_NAME_CREATTIME, channelEntity.getLastModifyTime());
        values.put(FavChannelEntry.COLUMN_NAME_COLLECTID, channelEntity.getCollectId()); // 收藏ID
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_TYPE, channelEntity.getCiType());
        // The collected flag is stored as 1 or 0; createEntity restores it by comparing with 1, so
        // any other stored value reads back as false.
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_COLLECT, (channelEntity.isCollected()?1:0));
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_NAME, channelEntity.getChannelName());
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_IMG, channelEntity.getChannelBackgroundImg());
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_NEWSONG, channelEntity.getNewSongCount());
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_NEWTOPIC, channelEntity.getNewTopicCount());
        values.put(FavChannelEntry.COLUMN_NAME_CHANNEL_AUDITION, channelEntity.getCiAuditionFile()); // 试听歌曲
        
        try {
            // An existing row is matched on the user and channel pair, so one user holds at most
            // one row per channel through this method.
            String whereClause = FavChannelEntry.COLUMN_NAME_USERID + " = ? AND "
                                 + FavChannelEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
            String[] whereArgs = new String[] {
                String.valueOf(userId),
                String.valueOf(channelId)
            };
            SQLiteDatabase db = baseDb.getWritableDatabase();
            result = DatabaseUtils.insertOrReplace(db, values, FavChannelEntry.TABLE_NAME,
                    new String[] {
                        FavChannelEntry._ID
                    }, whereClause, whereArgs);
        } finally {
            baseDb.close();
        }
        return result;
    }

    // 删除收藏频道
    public synchronized boolean deleteFavChannel(long userId, long channelId) {
        // True only when at least one row for this user and channel was deleted.
        boolean result = false;
        String whereClause = FavChannelEntry.COLUMN_NAME_USERID + " = ? AND "
                             + FavChannelEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
        String[] whereArgs = new String[] {
            String.valueOf(userId),
            String.valueOf(channelId)
        };
        try {
            SQLiteDatabase db = baseDb.getWritableDatabase();
            int resultDb = DatabaseUtils.delete(db, FavChannelEntry.TABLE_NAME, whereClause,
                    whereArgs);
            result = (resultDb > 0);
        } finally {
            baseDb.close();
        }
        return result;
    }

    // 清空收藏频道(不区分用户)
    public synchronized void cleanFavChannel() {
        try {
            SQLiteDatabase db = baseDb.getWritableDatabase();
            // Null where arguments remove rows for all users, not only the current one.
            DatabaseUtils.delete(db, FavChannelEntry.TABLE_NAME, null, null);
        } finally {
            baseDb.close();
        }
    }

    // 获取收藏频道记录数
    public synchronized int getNum(long userId) {
        int result = 0;
        Cursor cursor = null;
        try {
            // The user ID is bound as a parameter rather than joined into the SQL text.
            String sql = "select count(*) from " + FavChannelEntry.TABLE_NAME
                         + " where " + FavChannelEntry.COLUMN_NAME_USERID + " = ?";
            String[] selectArgs = new String[] {
                String.valueOf(userId)
            };
            SQLiteDatabase db = baseDb.getReadableDatabase();
            cursor = DatabaseUtils.rawQuery(db, sql, selectArgs);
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

    // 根据搜索结果创建实体
    private FavChannelEntity createEntity(Cursor cursor) {
        // The createTime column is used only for ordering and is not copied back, so the returned
        // ChannelEntity keeps its default last-modify time.
        FavChannelEntity favChannelEntity = new FavChannelEntity();
        favChannelEntity.setUserId(DatabaseUtils.getLong(cursor, FavChannelEntry.COLUMN_NAME_USERID));
        favChannelEntity.setCollectID(DatabaseUtils.getInt(cursor, FavChannelEntry.COLUMN_NAME_COLLECTID));
        ChannelEntity channelEntity = new ChannelEntity();
        channelEntity.setCiType(DatabaseUtils.getInt(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_TYPE));
        channelEntity.setCollected((DatabaseUtils.getInt(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_COLLECT)==1));
        channelEntity.setChannelId(DatabaseUtils.getInt(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_ID));
        channelEntity.setChannelName(DatabaseUtils.getString(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_NAME));
        channelEntity.setChannelBackgroundImg(DatabaseUtils.getString(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_IMG));
        // The new-song and new-topic counts are stored from whatever the getters return and read
        // back as strings.
        channelEntity.setNewSongCount(DatabaseUtils.getString(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_NEWSONG));
        channelEntity.setNewTopicCount(DatabaseUtils.getString(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_NEWTOPIC));
        channelEntity.setCiAuditionFile(DatabaseUtils.getString(cursor, FavChannelEntry.COLUMN_NAME_CHANNEL_AUDITION));
        
        favChannelEntity.setChannel(channelEntity);
        return favChannelEntity;
    }

}
