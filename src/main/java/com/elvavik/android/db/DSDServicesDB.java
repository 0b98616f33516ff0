package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.entity.DSDInfoResult;
import com.elvavik.android.utils.SerializeUtils;

import java.io.File;

/**
 * Caches the last server list (DSD) as a Java-serialized object in app-private file storage, so
 * the next start can use it before the fresh list arrives.
 */
public class DSDServicesDB {
	public static final String DSDServices_FILE = "_dsdservices";

	public static void save(Context context, DSDInfoResult data) {
		SerializeUtils.serializObjectTo(new File(context.getFilesDir(), DSDServices_FILE).getPath(), data);
	}

	/**
	 * Returns null when nothing was saved or the file can't be read.
	 */
	public static DSDInfoResult get(Context context) {
		return (DSDInfoResult) SerializeUtils.reserializeObjectBy(new File(context.getFilesDir(), DSDServices_FILE).getPath());
	}
}
