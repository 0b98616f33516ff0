/*
 * Wraps SQLiteDatabase calls so that a null or closed database gives null or 0 instead of an
 * exception, and runs writes under a lock on the database object. insertOrReplace builds an upsert
 * from query, update and insert under that lock.
 */
package com.elvavik.android.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DatabaseUtils {
	/**
	 * Each getter finds the column with getColumnIndexOrThrow, so a missing column throws
	 * IllegalArgumentException instead of reading index -1.
	 */
	public static String getString(Cursor c, String columnName) {
		return c.getString(c.getColumnIndexOrThrow(columnName));
	}
	
	public static int getInt(Cursor c, String columnName) {
		return c.getInt(c.getColumnIndexOrThrow(columnName));
	}
	
	public static long getLong(Cursor c, String columnName) {
		return c.getLong(c.getColumnIndexOrThrow(columnName));
	}
	
	public static float getFloat(Cursor c, String columnName) {
		return c.getFloat(c.getColumnIndexOrThrow(columnName));
	}
	
	public static double getDouble(Cursor c, String columnName) {
		return c.getDouble(c.getColumnIndexOrThrow(columnName));
	}
	
	public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor result = null;
		
		// Returns null when db is null or closed, so callers must check the cursor. Reads take no
		// lock on db, unlike the writes.
		if (db != null && db.isOpen()) {
			result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}
		
		return result;
	}
	
	public static int delete(SQLiteDatabase db, String table, String whereClause,
			String[] whereArgs) {
		int result = 0;
		if (db != null && db.isOpen()) {
			synchronized (db) {
				result = db.delete(table, whereClause, whereArgs);
			}
		}
		
		return result;
	}
	
	public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		Cursor result = null;
		if (db != null && db.isOpen()) {
			result = db.rawQuery(sql, selectionArgs);
		}
		
		return result;
	}
	
	public static long insert(SQLiteDatabase db, String table, String nullColumnHack,
			ContentValues values) {
		// Gives 0 when the database is unusable, which is not the -1 that SQLiteDatabase.insert
		// returns on failure.
		long result = 0;
		if (db != null && db.isOpen()) {
			synchronized (db) {
				result = db.insert(table, nullColumnHack, values);
			}
		}
		return result;
	}
	
	public static int update(SQLiteDatabase db, String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		int result = 0;
		if (db != null && db.isOpen()) {
			synchronized (db) {
				result = db.update(table, values, whereClause, whereArgs);
			}
		}
		return result;
	}
	
	
	/**
	 * If the selection matches a row, updates the matching rows and returns true when at least one
	 * changed; otherwise inserts and returns true unless insert gives -1. Returns false for a null
	 * or closed database, a null cursor, or a SQLiteException while reading or updating.
	 */
	public static boolean insertOrReplace(SQLiteDatabase db, ContentValues values, String tableName, 
			String[] columns, String selectionClause, String[] selectionArgs ) {
		boolean result = false;
		if (db != null && db.isOpen()) {
			// The lock covers the check and the write, so no other caller of these helpers can add
			// the row in between; the nested locks in update and insert re-enter it, since Java
			// monitors are reentrant.
			synchronized (db) {
				Cursor cursor = query(db, tableName, columns, selectionClause, selectionArgs, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							cursor.close();
							return result = update(db, tableName, 
									values, selectionClause, selectionArgs) > 0;
						}
					} catch (SQLiteException e) {
						e.printStackTrace();
						return result;
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					
					result = insert(db, tableName, null, values) >= 0;
				}
			}
		}
		return result;
	}
	
}
