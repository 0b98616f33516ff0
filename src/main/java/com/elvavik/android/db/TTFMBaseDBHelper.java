/*
 * Defines the schema of the local SQLite database "ttfm.db" as eight tables, which are created in
 * one pass when the database is new. One helper instance per process is handed out through
 * getInstance. When the stored schema version is older, onUpgrade picks a path by that old
 * version: from 15 or 14 it adds the missing columns, from 11 to 13 it rebuilds two tables, and
 * from anything older it drops the tables and builds the schema again.
 */
package com.elvavik.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TTFMBaseDBHelper extends SQLiteOpenHelper {
	/**
	 * The single helper shared by all callers; it is only read and written inside the synchronized
	 * getInstance.
	 */
	private static TTFMBaseDBHelper mInstance = null;
	/**
	 * Holds the oldVersion passed to the most recent onUpgrade call.
	 */
	private int oldVersion;
	/**
	 * Schema version given to SQLiteOpenHelper; raising it makes onUpgrade run on every existing
	 * database stored with a lower version.
	 */
	public static final int version = 16;
	private static final String TEXT_TYPE = " TEXT";
	/**
	 * The leading space lets it be appended straight to a column name in the ALTER statements,
	 * giving for example "ts INT".
	 */
	private static final String INT_TYPE = " INT";
	private static final String DATE_TYPE = "DATE";
	private static final String TINYTEXT_TYPE = "TINYTEXT";
	private static final String COMMA_SEP = ",";

	/**
	 * In SQLite, _id INTEGER PRIMARY KEY aliases the rowid, so each table gets an auto-assigned
	 * unique _id.
	 */
	private static final String SQL_CREATE_SUBSCRIBE_TABLE = "CREATE TABLE table_subscribe (_id INTEGER PRIMARY KEY,channelID INT,channelName TEXT,bgImgUrl TEXT,newSongCount TEXT,newTopicCount TEXT,sortTime INT,channelType INT )";

	private static final String SQL_CREATE_PLAYHISTORY_TABLE = "CREATE TABLE table_playhistory (_id INTEGER PRIMARY KEY,songID INT,songName TEXT,format TEXT,duration INT,singer TEXT,singerID INT,url TEXT,date INT,channelID INT,isPlugin INT,pluginID INT )";

	private static final String SQL_CREATE_FAVSONG_TABLE = "CREATE TABLE table_favsong (_id INTEGER PRIMARY KEY,songID INT,songName TEXT,singer TEXT,singerID INT,channelID INT,channelName TEXT,userID INT,collectID INT,songIntro TEXT,createTime TEXT )";

	private static final String SQL_CREATE_FAVCHANNEL_TABLE = "CREATE TABLE table_favchannel (_id INTEGER PRIMARY KEY,userID INT,channelID INT,collectID INT,createTime TEXT,channelType INT,isCollected INT,channelName TEXT,channelImg TEXT,channelNewSong TEXT,channelNewTopic TEXT,channelAudition TEXT )";


	/**
	 * The table name is spelled this way here and in its DROP statement, so any query against it
	 * must use the same spelling.
	 */
	private static final String SQL_CREATE_DOWNLOADHISTORY_TABLE = "CREATE TABLE table_downlaodhistory (_id INTEGER PRIMARY KEY,key TEXT,songID INT,songName TEXT,format TEXT,duration INT,singer TEXT,singerID INT,url TEXT,urlGetTime INT,fileSize INT,downloadSize INT,lastModifyDate INT,channelID INT,channelName TEXT,serialNo INT,lastPlayDate INT,bitrate INT )";

	/**
	 * 频道表
	 */
	
	private static final String SQL_CREATE_CHANNEL_TABLE = "CREATE TABLE table_channel (_id INTEGER PRIMARY KEY,channelID INT,channelName TEXT,channelType INT,channelObj TEXT )";

	/**
	 * 记录频道上次播放的歌曲
	 */
	private static final String SQL_CREATE_CHANNEL_LASTPLAY_TABLE = "CREATE TABLE table_channel_last_play (_id INTEGER PRIMARY KEY,channelID INT,lastPlay TEXT )";

	/**
	 * 消息中心
	 */
	private static final String SQL_CREATE_MESSAGE_CENTER_TABLE = "CREATE TABLE table_message_center (_id INTEGER PRIMARY KEY,message_id INT,url TEXT,title TEXT,content TEXT,message_type INT,action_type INT,topic_id INT,tuid INT,is_read INT,channel_id INT,time TEXT,ts INT )";

	/**
	 * IF EXISTS lets these drops run without error on databases where the table was never created.
	 */
	private static final String SQL_DELETE_SUBSCRIBE_TABLE = "DROP TABLE IF EXISTS table_subscribe";

	private static final String SQL_DELETE_PLAYHISTORY_TABLE = "DROP TABLE IF EXISTS table_playhistory";

	private static final String SQL_DELETE_FAVSONG_TABLE = "DROP TABLE IF EXISTS table_favsong";

	private static final String SQL_DELETE_FAVCHANNEL_TABLE = "DROP TABLE IF EXISTS table_favchannel";

	private static final String SQL_DELETE_DOWNLOADHISTORY_TABLE = "DROP TABLE IF EXISTS table_downlaodhistory";

	private static final String SQL_DELETE_CHANNEL_TABLE = "DROP TABLE IF EXISTS table_channel";

	private static final String SQL_DELETE_CHANNEL_LASTPLAY_TABLE = "DROP TABLE IF EXISTS table_channel_last_play";
	private static final String SQL_DELETE_MESSAGE_CENTER_TABLE = "DROP TABLE IF EXISTS table_message_center";

	/**
	 * Synchronized so that two threads asking at the same time cannot both build a helper; after
	 * the first call, later context arguments are ignored.
	 */
	public static synchronized TTFMBaseDBHelper getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new TTFMBaseDBHelper(context, "ttfm.db");
		}
		return mInstance;
	}

	/**
	 * Private so instances come only from getInstance; the null factory means default cursors are
	 * used.
	 */
	private TTFMBaseDBHelper(Context context, String dbName) {
		super(context, dbName, null, version);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database has no schema yet, and it creates all
	 * eight tables at the current version.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_SUBSCRIBE_TABLE);
		db.execSQL(SQL_CREATE_PLAYHISTORY_TABLE);
		db.execSQL(SQL_CREATE_FAVSONG_TABLE);
		db.execSQL(SQL_CREATE_FAVCHANNEL_TABLE);
		db.execSQL(SQL_CREATE_DOWNLOADHISTORY_TABLE);
		db.execSQL(SQL_CREATE_CHANNEL_TABLE);
		db.execSQL(SQL_CREATE_CHANNEL_LASTPLAY_TABLE);
		db.execSQL(SQL_CREATE_MESSAGE_CENTER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.oldVersion = oldVersion;
		// Each branch adds only what that version lacks: from 15 only the ts column is missing,
		// while from 14 both channelAudition and ts must be added to reach version 16.
		if (oldVersion == 15) {
			String alterSQL = "ALTER TABLE table_message_center ADD ts"
					+ INT_TYPE;
			db.execSQL(alterSQL);
		} else if (oldVersion == 14) {
			String alterSQL = "ALTER TABLE table_favchannel ADD channelAudition"
					+ TEXT_TYPE;
			db.execSQL(alterSQL);
			db.execSQL("ALTER TABLE table_message_center ADD ts" + INT_TYPE);
		} else if (oldVersion < 14 && oldVersion >= 11) {
			db.execSQL(SQL_DELETE_PLAYHISTORY_TABLE);
			db.execSQL(SQL_DELETE_FAVCHANNEL_TABLE);
			db.execSQL(SQL_CREATE_PLAYHISTORY_TABLE);
			db.execSQL(SQL_CREATE_FAVCHANNEL_TABLE);
		} else {
			db.execSQL(SQL_DELETE_SUBSCRIBE_TABLE);
			db.execSQL(SQL_DELETE_PLAYHISTORY_TABLE);
			db.execSQL(SQL_DELETE_FAVSONG_TABLE);
			db.execSQL(SQL_DELETE_FAVCHANNEL_TABLE);
			db.execSQL(SQL_DELETE_DOWNLOADHISTORY_TABLE);
			db.execSQL(SQL_DELETE_CHANNEL_TABLE);
			db.execSQL(SQL_DELETE_CHANNEL_LASTPLAY_TABLE);
			db.execSQL(SQL_CREATE_SUBSCRIBE_TABLE);
			db.execSQL(SQL_CREATE_PLAYHISTORY_TABLE);
			db.execSQL(SQL_CREATE_FAVSONG_TABLE);
			db.execSQL(SQL_CREATE_FAVCHANNEL_TABLE);
			db.execSQL(SQL_CREATE_DOWNLOADHISTORY_TABLE);
			db.execSQL(SQL_CREATE_CHANNEL_TABLE);
			db.execSQL(SQL_CREATE_CHANNEL_LASTPLAY_TABLE);
			db.execSQL(SQL_CREATE_MESSAGE_CENTER_TABLE);
		}
	}

}
