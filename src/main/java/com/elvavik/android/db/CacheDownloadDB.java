/*
 * Wraps CacheDownloadDBHelper in a reference-counted, process-wide singleton that hands out the
 * cache database and a lazily built TableCacheList bound to it. Each database getter acquires a
 * reference. The helper closes only after closeDatabase has dropped the singleton's own reference
 * and callers have released every reference they acquired.
 */
package com.elvavik.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;

public class CacheDownloadDB extends SQLiteClosable {

	private CacheDownloadDBHelper mDbHelper;
	public static final String DB_NAME = "cacheDownload.db";
	private static CacheDownloadDB instance;
	private TableCacheList cacheListTable;


	public static synchronized TableCacheList getCacheListTable(Context mContext) {
		CacheDownloadDB db = getInstance(mContext);
		if(db.cacheListTable == null) {
			db.cacheListTable = new TableCacheList(db);
		}
		return db.cacheListTable;
	}
	
	
	public static synchronized void closeDatabase(Context context) {
		CacheDownloadDB db = getInstance(context);
		if(db != null) {
			db.close();
		}
		// Clearing the singleton makes the next call build a fresh wrapper, since a closed
		// SQLiteClosable cannot acquire references again.
		instance = null;
	}

	private static synchronized CacheDownloadDB getInstance(Context context) {
		if(instance == null) {
			instance = new CacheDownloadDB(context);
		}
		return instance;
	}

	private CacheDownloadDB(Context context) {
		mDbHelper  = CacheDownloadDBHelper.getInstance(context);
	}
	public SQLiteDatabase getWritableDatabase(){
		acquireReference();
		return mDbHelper.getWritableDatabase();
	}
	public SQLiteDatabase getReadableDatabase(){
		acquireReference();
		return mDbHelper.getReadableDatabase();
	}
	@Override
	protected void onAllReferencesReleased() {
		mDbHelper.close();

	}

}
