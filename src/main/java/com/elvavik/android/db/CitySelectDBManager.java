package com.elvavik.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Builds the city database (table T_City) that CitySelectActivity reads, from the asset
 * china_city_name.txt (one city a line: AREAID,CityName,NameSort,PROVCN).
 */
public class CitySelectDBManager {
	public static final String DB_NAME = "china_city_name.db";
	private static final String CITY_FILE = "china_city_name.txt";
	private static final String SQL_CREATE_CITY_TABLE = "CREATE TABLE T_City (AREAID INT,CityName TEXT,NameSort TEXT,PROVCN TEXT)";
	/**
	 * Folder of the city database; set from the context by the constructor.
	 */
	public static String DB_PATH;

	private Context mContext;
	private SQLiteDatabase database;

	public CitySelectDBManager(Context context) {
		mContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	/**
	 * Opens the city database; the first time, the table is created and filled from the asset.
	 */
	public void openDateBase() {
		new File(DB_PATH).mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
		if (database.getVersion() == 0) {
			database.beginTransaction();
			BufferedReader reader = null;
			try {
				database.execSQL(SQL_CREATE_CITY_TABLE);
				reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(CITY_FILE), "utf-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.split(",");
					if (fields.length < 4) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("AREAID", Integer.parseInt(fields[0]));
					values.put("CityName", fields[1]);
					values.put("NameSort", fields[2]);
					values.put("PROVCN", fields[3]);
					database.insert("T_City", null, values);
				}
				database.setVersion(1);
				database.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
