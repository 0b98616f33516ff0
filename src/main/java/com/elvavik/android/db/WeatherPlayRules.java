/*
 * Saves the last weather play time as text in preferences through PreferenceUtil and parses it
 * back. Both sides use the same pattern and locale, so a stored value reads back to the same
 * second.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.utils.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherPlayRules {

	private static final String WeatherLastPlayTime = "WeatherLastPlayTime";

	/**
	 * Milliseconds are dropped: a time of 12:30:05.789 is stored as "…12:30:05". A new
	 * SimpleDateFormat is built on each call because instances are not thread-safe.
	 */
	public static void setWeatherLastPlayTime(Context context, Date lastTime) {
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		final String dateString = sfd.format(lastTime);
		PreferenceUtil.getInstance(context).putString(WeatherLastPlayTime,
				dateString);
	}

	/**
	 * Returns null when nothing has been stored yet or when the stored text fails to parse.
	 */
	public static Date getWeatherLastPlayTime(Context context) {
		String defaultTime = null;
		String time = PreferenceUtil.getInstance(context).getString(
				WeatherLastPlayTime, defaultTime);
		if (time != null) {
			SimpleDateFormat sfd = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date date = null;
			try {
				date = sfd.parse(time);
			} catch (ParseException e) {
			}
			return date;
		}
		return null;
	}

}
