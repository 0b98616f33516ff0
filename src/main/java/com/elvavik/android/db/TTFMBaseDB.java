/*
 * Wraps one shared SQLite connection behind a process-wide singleton and hands out lazily built
 * table-access objects, each constructed with that singleton so their reads and writes go through
 * it. The singleton takes its open helper from TTFMBaseDBHelper and opens a writable database
 * once, when first built. Query, insert, update, delete and rawQuery then run on that stored
 * handle under the instance lock, returning null or 0 when the handle is not open. addToTable
 * builds an update-or-insert from query, update and insert. The nested BaseDBHelper holds the
 * schema at version 14 and rebuilds tables on upgrade.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TTFMBaseDB {
	/**
	 * Created on the first getInstance call; nothing in this class sets it back to null.
	 */
	private static TTFMBaseDB instance;
	/**
	 * Taken once in the constructor; the CRUD methods below use this handle, while openDatabase
	 * asks the helper again each time.
	 */
	private SQLiteDatabase db;
	private SQLiteOpenHelper mDbHelper;
	/**
	 * Each table object stays null until its static getter is first called.
	 */
	private ChannelPlayHistoryDB sldb;
	private SongPlayHistoryDB phdb;
	private FavSongDB fsdb;
	private FavChannelDB fcdb;
	private DownloadHistoryDB shdb;
	private ChannelDB cdb;
	private ChannelLastPlayDB clpdb;
	private MessageCenterDB mcdb;

	/**
	 * Creates the eight tables and, on upgrade, drops and recreates tables according to the prior
	 * version; each create constant has a matching drop constant.
	 */
	private class BaseDBHelper extends SQLiteOpenHelper {
		private static final String TEXT_TYPE = " TEXT";
		private static final String COMMA_SEP = ",";
		private static final String INT_TYPE = " INT";
		private static final String DATE_TYPE = "DATE";
		private static final String TINYTEXT_TYPE = "TINYTEXT";
		private static final String SQL_DELETE_SUBSCRIBE_TABLE = "DROP TABLE IF EXISTS table_subscribe";
		private static final String SQL_DELETE_PLAYHISTORY_TABLE = "DROP TABLE IF EXISTS table_playhistory";
		private static final String SQL_DELETE_FAVSONG_TABLE = "DROP TABLE IF EXISTS table_favsong";
		private static final String SQL_DELETE_FAVCHANNEL_TABLE = "DROP TABLE IF EXISTS table_favchannel";
		private static final String SQL_DELETE_DOWNLOADHISTORY_TABLE = "DROP TABLE IF EXISTS table_downlaodhistory";
		private static final String SQL_DELETE_CHANNEL_TABLE = "DROP TABLE IF EXISTS table_channel";
		private static final String SQL_DELETE_CHANNEL_LASTPLAY_TABLE = "DROP TABLE IF EXISTS table_channel_last_play";
		private static final String SQL_DELETE_MESSAGE_CENTER_TABLE = "DROP TABLE IF EXISTS table_message_center";

		private static final String SQL_CREATE_SUBSCRIBE_TABLE = "CREATE TABLE table_subscribe (_id INTEGER PRIMARY KEY,channelID INT,channelName TEXT,bgImgUrl TEXT,newSongCount TEXT,newTopicCount TEXT,sortTime INT,channelType INT )";

		private static final String SQL_CREATE_PLAYHISTORY_TABLE = "CREATE TABLE table_playhistory (_id INTEGER PRIMARY KEY,songID INT,songName TEXT,format TEXT,duration INT,singer TEXT,singerID INT,url TEXT,date INT,channelID INT,isPlugin INT,pluginID INT )";

		private static final String SQL_CREATE_FAVSONG_TABLE = "CREATE TABLE table_favsong (_id INTEGER PRIMARY KEY,songID INT,songName TEXT,singer TEXT,singerID INT,channelID INT,channelName TEXT,userID INT,collectID INT,songIntro TEXT,createTime TEXT )";

		private static final String SQL_CREATE_FAVCHANNEL_TABLE = "CREATE TABLE table_favchannel (_id INTEGER PRIMARY KEY,userID INT,channelID INT,collectID INT,createTime TEXT,channelType INT,isCollected INT,channelName TEXT,channelImg TEXT,channelNewSong TEXT,channelNewTopic TEXT )";

		private static final String SQL_CREATE_DOWNLOADHISTORY_TABLE = "CREATE TABLE table_downlaodhistory (_id INTEGER PRIMARY KEY,key TEXT,songID INT,songName TEXT,format TEXT,duration INT,singer TEXT,singerID INT,url TEXT,urlGetTime INT,fileSize INT,downloadSize INT,lastModifyDate INT,channelID INT,channelName TEXT,serialNo INT,lastPlayDate INT,bitrate INT )";

		private static final String SQL_CREATE_CHANNEL_TABLE = "CREATE TABLE table_channel (_id INTEGER PRIMARY KEY,channelID INT,channelName TEXT,channelType INT,channelObj TEXT )";

		private static final String SQL_CREATE_CHANNEL_LASTPLAY_TABLE = "CREATE TABLE table_channel_last_play (_id INTEGER PRIMARY KEY,channelID INT,lastPlay TEXT )";

		private static final String SQL_CREATE_MESSAGE_CENTER_TABLE = "CREATE TABLE table_message_center (_id INTEGER PRIMARY KEY,message_id INT,url TEXT,title TEXT,content TEXT,message_type INT,action_type INT,topic_id INT,tuid INT,is_read INT,channel_id INT,time TEXT )";

	    public static final int version = 14;
	    /**
	     * onUpgrade sets this before it calls onCreate, so onCreate can tell a first install
	     * (still 0) from an upgrade and recreate only the tables that were dropped.
	     */
	    private int oldVersion = 0;// db更新前的版本号

		public BaseDBHelper(Context context, String name) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Fresh install: oldVersion is 0, so all eight tables are created. Upgrade from 12:
			// onUpgrade stored 12 and dropped two tables, so only the else branch runs and
			// recreates those two.
			if (oldVersion < 11) {
				db.execSQL(SQL_CREATE_SUBSCRIBE_TABLE);
				db.execSQL(SQL_CREATE_PLAYHISTORY_TABLE);
				db.execSQL(SQL_CREATE_FAVSONG_TABLE);
				db.execSQL(SQL_CREATE_FAVCHANNEL_TABLE);
				db.execSQL(SQL_CREATE_DOWNLOADHISTORY_TABLE);
				db.execSQL(SQL_CREATE_CHANNEL_TABLE);
				db.execSQL(SQL_CREATE_CHANNEL_LASTPLAY_TABLE);
				db.execSQL(SQL_CREATE_MESSAGE_CENTER_TABLE);
			}else if(oldVersion<14){
				db.execSQL(SQL_CREATE_PLAYHISTORY_TABLE);
				db.execSQL(SQL_CREATE_FAVCHANNEL_TABLE);
			}

		}

		/**
		 * 更新数据库
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Must be stored before the onCreate call at the end, because onCreate branches on it.
			this.oldVersion = oldVersion;
			//重新创建表（清空数据）
			if(oldVersion<11){
				db.execSQL(SQL_DELETE_SUBSCRIBE_TABLE);
				db.execSQL(SQL_DELETE_PLAYHISTORY_TABLE);
				db.execSQL(SQL_DELETE_FAVSONG_TABLE);
				db.execSQL(SQL_DELETE_FAVCHANNEL_TABLE);
				db.execSQL(SQL_DELETE_DOWNLOADHISTORY_TABLE);
				db.execSQL(SQL_DELETE_CHANNEL_TABLE);
				db.execSQL(SQL_DELETE_CHANNEL_LASTPLAY_TABLE);
			}else if(oldVersion<14){
				//删除需要重建的表
				db.execSQL(SQL_DELETE_PLAYHISTORY_TABLE);
				db.execSQL(SQL_DELETE_FAVCHANNEL_TABLE);
			}
			// Recreates the dropped tables, choosing which ones from the stored oldVersion.
			this.onCreate(db);
		}
	}

	public static ChannelPlayHistoryDB getSubscribeListDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		// Built on the first request and cached on the singleton, so later calls return the same
		// object.
		if (base.sldb == null) {
			base.sldb = new ChannelPlayHistoryDB(base);
		}
		return base.sldb;
	}

	public static SongPlayHistoryDB getPlayHistoryDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		if (base.phdb == null) {
			base.phdb = new SongPlayHistoryDB(base);
		}
		return base.phdb;
	}

	public static FavSongDB getFavSongDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		if (base.fsdb == null) {
			base.fsdb = new FavSongDB(base);
		}
		return base.fsdb;
	}

	public static FavChannelDB getFavChannelDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		if (base.fcdb == null) {
			base.fcdb = new FavChannelDB(base);
		}
		return base.fcdb;
	}

	public static DownloadHistoryDB getDownloadHistoryDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		if (base.shdb == null) {
			base.shdb = new DownloadHistoryDB(base);
		}
		return base.shdb;
	}

	public static ChannelDB getChannelDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		if (base.cdb == null) {
			base.cdb = new ChannelDB(base);
		}
		return base.cdb;
	}

	public static ChannelLastPlayDB getChannelLastPlayDB(Context context) {
		TTFMBaseDB base = getInstance(context);
		if (base.clpdb == null) {
			base.clpdb = new ChannelLastPlayDB(base);
		}
		return base.clpdb;
	}

	public static MessageCenterDB  getMessageCenterDB(Context context){
		TTFMBaseDB base = getInstance(context);
		if (base.mcdb == null) {
			base.mcdb = new MessageCenterDB(base);
		}
		return base.mcdb;
	}
	public static void closeDatabase(Context context){
		TTFMBaseDB base = getInstance(context);
		// getInstance never returns null; it creates and opens the singleton if there is none.
		if(base!=null){
			base.closeDatabase();
		}
	}
    /**
     * Synchronized so that concurrent first calls build only one instance; the Context from the
     * first call is the one used.
     */
    private static synchronized TTFMBaseDB getInstance(Context context) {
    	if(instance==null){
    		instance = new TTFMBaseDB(context);
    	}
        return instance;
    }

	private TTFMBaseDB(Context context) {
		mDbHelper = TTFMBaseDBHelper.getInstance(context);
		// Opening here means the first getter call creates or upgrades the database file on the
		// calling thread.
		db = mDbHelper.getWritableDatabase();
	}
	/**
	 * 获取db对象
	 * @return
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// Returns the helper's current handle; it does not change the db field that the CRUD
		// methods use.
		return mDbHelper.getWritableDatabase();
	}
	/**
	 * 关闭db
	 */
	public synchronized void closeDatabase(){
		// If this closes the handle held in db, the isOpen guards below make the CRUD methods
		// return null or 0.
		mDbHelper.close();
	}

	public SQLiteDatabase getWritableDatabase() {
		return openDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return openDatabase();
	}

	/**
	 * The table classes call this after each use from any thread; they share this one open
	 * connection, so it stays open until closeDatabase.
	 */
	public void close() {
	}
	/**
	 * db query方法
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		// Returns null when there is no open handle, so callers must null-check the cursor.
		if(db == null || !db.isOpen()){
			return null;
		}
		return db.query(table, columns, selection, selectionArgs,groupBy, having, orderBy);
	}
	/**
	 * db delete方法
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		// A closed handle is reported as 0 rows deleted.
		if(db == null || !db.isOpen()){
			return 0;
		}
		return db.delete(table, whereClause, whereArgs);
	}
	/**
	 * db rawQuery方法(sql语句)
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		if(db == null || !db.isOpen()){
			return null;
		}
		return db.rawQuery(sql, selectionArgs);
	}
	/**
	 * db insert方法
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public synchronized long insert(String table, String nullColumnHack,
			ContentValues values) {
		// Returns 0 on a closed handle, whereas SQLiteDatabase.insert reports failure as -1.
		if(db == null || !db.isOpen()){
			return 0;
		}
		return db.insert(table, nullColumnHack, values);
	}
	/**
	 * db update方法
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public synchronized  int update(String table, ContentValues values, String whereClause, String[] whereArgs){
		if(db == null || !db.isOpen()){
			return 0;
		}
		return db.update(table, values, whereClause, whereArgs);
	}
	
	
	/**
	 * 根据条件判断是直接更新插入还是更新表中的数据（会去查询表中是否存在该条数据，存在则更新，不存在则插入）
	 * 
	 * @param initialValues
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public synchronized boolean addToTable(ContentValues initialValues, String table, String[] columns, String selection, String[] selectionArgs){
		// The lock is held across this check and the write that follows, so no other caller of
		// this instance can write between them.
		Cursor cursor = query(table, columns, selection, selectionArgs, null, null, null);
		
		if (cursor != null) {
			try {
				// A match updates every row that fits the selection; the result is true only if at
				// least one row changed.
				if (cursor.moveToFirst()) {
					int nUpdatetedRows = update(table, initialValues, selection, selectionArgs);
					return nUpdatetedRows > 0;
				}
			}catch (SQLiteException e){
				e.printStackTrace();
				return false;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// Reached only when the query found no row; -1 from a failed insert makes the result
			// false.
			long lInsertRow = insert(table, null, initialValues);
			if (lInsertRow >= 0) {
				return true;
			}
		}
		
		// Also reached when query returned null because the handle was not open.
		return false;
	}
	
}
