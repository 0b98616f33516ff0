/*
 * Converts between epoch-millisecond timestamps, Date objects and formatted strings, and turns
 * time gaps into labels read from the app's string resources through the passed Context. Each
 * method builds its own SimpleDateFormat or Calendar per call, so no state is shared between
 * calls. Apart from the overload that takes a zone ID, parsing, formatting and day arithmetic use
 * the device's default time zone. Most parse failures are absorbed and yield an empty string, the
 * unchanged input, zero or a fallback date string; the two isYesterday overloads instead declare
 * ParseException.
 */
package com.elvavik.android.utils;

import android.content.Context;

import com.elvavik.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期的简单操作
 */
public class DateUtil {

    /**
     * 根据时间戳和格式 获取格式化后的时间
     *
     * @param dataFormat
     * @param timeStamp  时间戳
     * @return
     */
    public static String getDate(String dataFormat, long timeStamp) {
        // A new formatter is built on every call with the pattern as given, so an invalid pattern
        // throws IllegalArgumentException out of this method.
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        String date = sdf.format(new Date(timeStamp));
        return date;
    }

    /**
     * 获取指定时区的 时间
     *
     * @param dataFormat
     * @param timeStamp  时间戳
     * @param timeZoneId 时区ID 如："UTC"
     * @return
     */
    public static String getDate(String dataFormat, long timeStamp,
                                 String timeZoneId) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so a misspelt
        // zone formats as GMT instead of failing.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        String date = sdf.format(new Date(timeStamp));
        return date;
    }

    /**
     * 对指定时间restData（格式yyyy-MM-dd）进行加减对应时间，返回格式同为yyyy-MM-dd
     *
     * @param dataFormat 未使用
     * @param lenth      加或者减的天数
     * @return
     */
    public static String getDate(String restData, String dataFormat, int lenth) {
        String date = "";
        // Both parsing and output use yyyy-MM-dd whatever dataFormat holds, and the input must
        // start with that shape or the empty string is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = sdf.parse(restData);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            // Calendar.add carries across month and year ends, and a negative lenth subtracts
            // days; day 28 of a 28-day month plus 2 lands on day 2 of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, lenth);
            date = sdf.format(calendar.getTime());
        } catch (ParseException e) {
        }

        return date;
    }

    /**
     * 获取指定参数的时间 value, 如想获取小时 calendarItem应该传Calendar.HOUR_OF_DAY 1：年份 2:
     * 月 3：该年第几周 4：该月第几周 5：天 6：该年的第几天 使用Calendar类
     *
     * @param timeStamp
     * @param calendarItem
     * @return
     */
    public static int getDateField(long timeStamp, int calendarItem) {
        // The field is read in the default time zone; Calendar.MONTH is zero-based, so January
        // yields 0 rather than 1.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(timeStamp);
        return ca.get(calendarItem);
    }

    /**
     * 判断给定日期属于哪个时间段(凌晨、早晨、中午、下午、晚上)
     *
     * @param date
     * @return
     */
    public static String getDateCategory(Date date, Context context) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // HOUR_OF_DAY runs 0 to 23, giving these bands: 0–5 daybreak, 6–12 morning, 13 noon, 14–18
        // afternoon, 19–23 night. Only the hour is compared, so 12:59 still counts as morning.
        int mHour = ca.get(Calendar.HOUR_OF_DAY);
        String dateCategory = null;
        if (mHour <= 5) {
            dateCategory = context.getString(R.string.daybreak);
        } else if (mHour <= 12) {
            dateCategory = context.getString(R.string.morning);
        } else if (mHour <= 13) {
            dateCategory = context.getString(R.string.noon);
        } else if (mHour <= 18) {
            dateCategory = context.getString(R.string.afternoon);
        } else {
            dateCategory = context.getString(R.string.night);
        }
        return dateCategory;
    }

    public static boolean isFirstDateBeforeSecondDate(long firstTime,
                                                      long secondTime) {
        Calendar firstCa = Calendar.getInstance();
        firstCa.setTimeInMillis(firstTime);
        Calendar secondCa = Calendar.getInstance();
        secondCa.setTimeInMillis(secondTime);
        // Calendar.compareTo compares the underlying instants, so this is true when firstTime is
        // earlier than or equal to secondTime, including equal timestamps.
        return firstCa.compareTo(secondCa) <= 0;
    }

    /**
     * 格式化日期字符串
     *
     * @param inputDate
     * @param dataFormat
     * @return
     */
    public static String formatDate(String inputDate, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);

        try {
            // Parsing and reformatting with the same pattern normalizes the string; the formatter
            // is lenient by default, so an out-of-range field such as month 13 rolls into the
            // following year instead of failing.
            return sdf.format(sdf.parse(inputDate));
        } catch (ParseException e) {
            // Unparseable input comes back unchanged rather than empty.
            return inputDate;
        }
    }

    public static String formatDate(Date date, String dataFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);

        return sdf.format(date);

    }

    /**
     * 是否日期偏移1天
     *
     * @param todayDate
     * @return
     * @throws ParseException
     */
    public static String isYesterday(Context context, long recDate,
                                     Date todayDate) throws ParseException {
        String tag = "";

        if (todayDate == null)
            todayDate = new Date();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        String todayDateStr = sf.format(todayDate);

        // Formatting and re-parsing with a date-only pattern truncates todayDate to midnight at
        // the start of its local day.
        Date todayMidnight = sf.parse(todayDateStr);

        Date received = new Date(recDate);

        // With diff = midnight minus received: diff in (0, 86,400,000] is yesterday, diff <= 0
        // (received at or after midnight, future times included) is today, anything larger is
        // earlier. Received at 23:00 the previous evening gives 3,600,000, so yesterday; exactly
        // the previous midnight gives 86,400,000, still yesterday.
        if (todayMidnight.getTime() - received.getTime() > 0
                && todayMidnight.getTime() - received.getTime() <= 1000 * 60 * 60 * 24) {
            tag = context.getString(R.string.yesterday); // 昨天
        } else if (todayMidnight.getTime() - received.getTime() <= 0) {
            tag = context.getString(R.string.today); // 今天
        } else {
            tag = context.getString(R.string.earlier); // 更早时间
        }

        return tag;
    }

    /**
     * Same classification as the String overload, returned as codes: 0 for yesterday, -1 for today
     * or later, 1 for earlier; the initial -2 is always overwritten.
     */
    public static int isYesterday(long recDate, Date todayDate)
            throws ParseException {
        int day = -2;

        if (todayDate == null)
            todayDate = new Date();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        String todayDateStr = sf.format(todayDate);

        Date todayMidnight = sf.parse(todayDateStr);

        Date received = new Date(recDate);

        if (todayMidnight.getTime() - received.getTime() > 0
                && todayMidnight.getTime() - received.getTime() <= 1000 * 60 * 60 * 24) {
            day = 0;
        } else if (todayMidnight.getTime() - received.getTime() <= 0) {
            day = -1;
        } else {
            day = 1;
        }

        return day;
    }

    /**
     * 时间转换为描述
     *
     * @param context
     * @param smdate
     * @param bdate
     * @return
     */
    public static String dateDiff(Context context, long smdate, long bdate) {
        String r = "";

        try {
            // Gaps under one minute, including negative ones where bdate precedes smdate, are
            // raised to 60,000 ms so the shortest label reads as one minute.
            long between = (bdate - smdate);
            if (between < 60000) {
                between = 60000;
            }
            // hour1 is the whole hours of the gap; min1 is read only when hour1 is below 1, where
            // day1 and the hour remainder are zero, so it then equals the whole minutes. A gap of
            // 90 minutes gives hour1 = 1 and the hour label; 30 hours gives the day label; 3 days
            // gives smdate's date.
            long day1 = between / (24 * 60 * 60 * 1000);
            long hour1 = (between % (24 * 60 * 60 * 1000) / (60 * 60 * 1000) + day1 * 24);
            long min1 = (day1 * 24 * 60 + between % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
            long s1 = (between / 1000 - ((between / (60 * 1000)) * 60));

            if (hour1 >= 48) {
                r = getDate("yyyy-MM-dd", smdate);
            } else if (hour1 >= 24 && hour1 < 48) {
                r = context.getString(R.string.date_c_day);
            } else if (hour1 >= 1 && hour1 < 24) {
                r = String.format(context.getString(R.string.date_c_hour),
                        hour1);
            } else if (hour1 < 1) {
                // A 45-second gap was raised to 60,000 ms above, so min1 is 1 here.
                r = String
                        .format(context.getString(R.string.date_c_second), min1);
            } else {
                r = getDate("yyyy-MM-dd", smdate);
            }

            return r;

        } catch (Exception e) {
            // Any exception, such as a resource string whose format specifier does not match the
            // long argument, falls back to smdate's date.
            r = getDate("yyyy-MM-dd", smdate);
        }

        return r;
    }

    /**
     * 时间转换为描述
     *
     * @param context
     * @param bdate
     * @return
     */
    public static String dateDiff(Context context, long bdate) {
        String r = "";

        try {
            long ccurtime = System.currentTimeMillis();
            // The gap runs from bdate to now, so a bdate in the future is clamped to the
            // one-minute minimum; the date fallbacks show bdate.
            long between = (ccurtime - bdate);
            if (between < 60000) {
                between = 60000;
            }
            long day1 = between / (24 * 60 * 60 * 1000);
            long hour1 = (between % (24 * 60 * 60 * 1000) / (60 * 60 * 1000) + day1 * 24);
            long min1 = (day1 * 24 * 60 + between % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
            long s1 = (between / 1000 - ((between / (60 * 1000)) * 60));

            if (hour1 >= 48) {
                r = getDate("yyyy-MM-dd", bdate);
            } else if (hour1 >= 24 && hour1 < 48) {
                r = context.getString(R.string.date_c_day);
            } else if (hour1 >= 1 && hour1 < 24) {
                r = String.format(context.getString(R.string.date_c_hour),
                        hour1);
            } else if (hour1 < 1) {
                r = String
                        .format(context.getString(R.string.date_c_second), min1);
            } else {
                r = getDate("yyyy-MM-dd", bdate);
            }

            return r;

        } catch (Exception e) {
            r = getDate("yyyy-MM-dd", bdate);
        }

        return r;
    }

    /**
     * 把日期转换成long型
     *
     * @param date
     * @return
     */
    public static long parse2Time(String date) {
        long time = 0;
        if (date != null) {
            // The whole seconds-precision pattern is required; null or unparseable input returns
            // 0, the epoch itself.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                time = (sdf.parse(date)).getTime();
            } catch (ParseException e) {
            }
        }
        return time;
    }

    public static int changeMillisecondToMinute(long msc) {
        // Integer division truncates toward zero, so 119,999 ms gives 1 minute.
        return (int) (msc / 1000 / 60);
    }

    public static long changeMinuteToMillisecond(int minute) {
        // The long literals force 64-bit arithmetic: 40,000 minutes is 2,400,000,000 ms, beyond
        // the int range.
        return minute * 1000L * 60L;
    }

    /**
     * 获取日期间隔天数
     *
     * @param preDate
     * @param postDate
     * @return
     */
    public static int getGapCountWithDate(Date preDate, Date postDate) {
        int dayCount = 0;
        try {
            // 起始日期
            Calendar calCal = Calendar.getInstance();
            calCal.setTime(preDate);
            // Zeroing the time fields counts calendar days rather than 24-hour spans, so 23:50 and
            // 00:10 the next day are 1 day apart.
            calCal.set(Calendar.HOUR_OF_DAY, 0);
            calCal.set(Calendar.MINUTE, 0);
            calCal.set(Calendar.SECOND, 0);
            calCal.set(Calendar.MILLISECOND, 0);

            Calendar curCal = Calendar.getInstance();
            curCal.setTime(postDate);
            curCal.set(Calendar.HOUR_OF_DAY, 0);
            curCal.set(Calendar.MINUTE, 0);
            curCal.set(Calendar.SECOND, 0);
            curCal.set(Calendar.MILLISECOND, 0);

            // Rounding absorbs days of 23 or 25 hours around daylight-saving changes; the result
            // is negative when postDate is the earlier day, and any exception leaves it at 0.
            dayCount = (int) Math.round((curCal.getTime().getTime() - calCal.getTime()
                    .getTime()) / (1000.0 * 60 * 60 * 24));// 得到日的差距
        } catch (Exception e) {
        }
        return dayCount;
    }

    /**
     * 获取日期间隔天数
     *
     * @param preTimeMillis
     * @param postTimeMillis
     * @return
     */
    public static int getGapCountWithTimeMillis(long preTimeMillis,
                                                long postTimeMillis) {
        int dayCount = 0;

        try {
            // 起始日期
            Calendar calCal = Calendar.getInstance();
            // Same midnight-to-midnight day count as getGapCountWithDate, taking epoch
            // milliseconds instead of Date objects.
            calCal.setTime(new Date(preTimeMillis));
            calCal.set(Calendar.HOUR_OF_DAY, 0);
            calCal.set(Calendar.MINUTE, 0);
            calCal.set(Calendar.SECOND, 0);
            calCal.set(Calendar.MILLISECOND, 0);

            Calendar curCal = Calendar.getInstance();
            curCal.setTime(new Date(postTimeMillis));
            curCal.set(Calendar.HOUR_OF_DAY, 0);
            curCal.set(Calendar.MINUTE, 0);
            curCal.set(Calendar.SECOND, 0);
            curCal.set(Calendar.MILLISECOND, 0);

            dayCount = (int) Math.round((curCal.getTime().getTime() - calCal.getTime()
                    .getTime()) / (1000.0 * 60 * 60 * 24));// 得到日的差距
        } catch (Exception e) {
        }
        return dayCount;
    }

}
