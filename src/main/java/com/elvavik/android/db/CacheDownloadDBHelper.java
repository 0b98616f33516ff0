/*
 * Singleton SQLiteOpenHelper for cacheDownload.db at schema version 1, holding the single table
 * table_cache_list with columns for channel ID, cache duration, pause flag and sort order. The
 * schema is created on first open, and an upgrade drops the table and recreates it, discarding
 * every stored row.
 */
package com.elvavik.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDownloadDBHelper extends SQLiteOpenHelper {
	private static CacheDownloadDBHelper mInstance;
	public static final int version = 1;
	private int oldVersion;

	private CacheDownloadDBHelper(Context context, String name) {
		super(context, name, null, version);
	}

	public static synchronized CacheDownloadDBHelper getInstance(Context context) {
		if (mInstance == null)
			mInstance = new CacheDownloadDBHelper(context, CacheDownloadDB.DB_NAME);
		return mInstance;
	}

	private static final String TEXT_TYPE = " TEXT";
	private static final String TINYTEXT_TYPE = "TINYTEXT";
	private static final String INT_TYPE = " INT";
	private static final String DATE_TYPE = "DATE";
	private static final String COMMA_SEP = ",";

	/**
	 * Because INT_TYPE carries its own leading space, this yields "CREATE TABLE table_cache_list
	 * (_id INTEGER PRIMARY KEY,channelID INT,cacheDuration INT,isPause INT,sort INT )".
	 */
	private static final String SQL_CREATE_CACHELIST_TABLE = "CREATE TABLE " + "table_cache_list" + " ("
			+ "_id" +" INTEGER PRIMARY KEY" + COMMA_SEP
			+ "channelID" +INT_TYPE+COMMA_SEP
			+ "cacheDuration" +INT_TYPE+COMMA_SEP
			+ "isPause" +INT_TYPE+COMMA_SEP
			+ "sort" +INT_TYPE+" )";
	private static final String SQL_DELETE_CACHELIST_TABLE = "DROP TABLE IF EXISTS " + "table_cache_list";


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_CACHELIST_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.oldVersion = oldVersion;
		// Dropping before onCreate avoids a table-already-exists error when the table is
		// recreated.
		db.execSQL(SQL_DELETE_CACHELIST_TABLE);
		onCreate(db);
	}
}
