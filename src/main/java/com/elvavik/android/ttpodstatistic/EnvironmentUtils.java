package com.elvavik.android.ttpodstatistic;

import android.content.Context;

/**
 * Gives the SDK, whose statistic commits and http hooks read the package and version, the
 * application context.
 */
public class EnvironmentUtils {

	public static void init(Context context) {
		com.lansabex.android.sdk.lib.util.EnvironmentUtils.init(context);
	}
}
