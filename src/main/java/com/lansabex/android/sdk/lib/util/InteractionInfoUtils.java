/*
 * Appends a tagged line to a fixed text file on external storage for each call to print, but only
 * when the URL print setting was on when the class loaded.
 */
package com.lansabex.android.sdk.lib.util;

import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;

public class InteractionInfoUtils {
	private static final String REPORT_ABSOLUTE_PATH;
	static {
		REPORT_ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wan.txt";
	}

	public static final String ORIGIN_SDK = "[url:sdk]";
	public static final String ORIGIN_CONTENT = "[url:sdk_content]";

	private static final String LINK_SYMBOL = "\n";
	/**
	 * Read once at class load, so later changes to the setting are not seen by print.
	 */
	private static final boolean URL_PRINT_ENABLE = EnvironmentUtils.Config.isUrlPrintEnable();

	public static void print(String origin, String url) {
		if (URL_PRINT_ENABLE) {
			try {
				// The true argument appends, so lines build up across calls; the file is opened
				// and closed on each call.
				FileWriter writter = new FileWriter(REPORT_ABSOLUTE_PATH,
						true);
				writter.write(origin);
				// A null url still writes the origin tag and a newline.
				writter.write(url == null ? "" : url);
				writter.write(LINK_SYMBOL);
				writter.flush();
				writter.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
	}
}
