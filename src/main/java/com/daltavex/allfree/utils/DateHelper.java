/*
 * Formats timestamps and durations as display text: dates, relative times like 5分钟前, clock-style
 * durations and ages. Every timestamp input goes through toMillis, so callers may pass seconds or
 * milliseconds. Calendar fields use the default time zone and locale. Apart from the lazily
 * created singleton, the methods share no state, and each formatting call builds its own
 * SimpleDateFormat.
 */
package com.daltavex.allfree.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。时间戳可以是毫秒，也可以是秒（绝对值小于 1e11 的按秒处理）。
 */
public class DateHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DateHelper instance;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static DateHelper getInstance() {
        if (instance == null) {
            synchronized (DateHelper.class) {
                if (instance == null) {
                    instance = new DateHelper();
                }
            }
        }
        return instance;
    }

    private DateHelper() {
    }

    /** Seconds are turned into milliseconds; milliseconds are kept. */
    private static long toMillis(long time) {
        // The cut-off is 1e11: 1588300000 is read as seconds and becomes 1588300000000, while a
        // 13-digit millisecond value passes unchanged. Zero stays zero, and any millisecond value
        // below 1e11 is also taken as seconds.
        if (time != 0 && Math.abs(time) < 100_000_000_000L) {
            return time * 1000L;
        }
        return time;
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat on each call, because one instance is not safe to share between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(toMillis(time)));
    }

    private static Calendar calendarOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toMillis(time));
        return calendar;
    }

    /** 2020-05-01 */
    public String getDateString(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** 2020-05-01 12:30:45 */
    public String getTimeString19(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** 1998年1月1日 */
    public String getTimeString6(long time) {
        return format("yyyy年M月d日", time);
    }

    /**
     * A remaining duration in milliseconds as 09:59, or 1:09:59 from one hour on.
     */
    public String getTimeString20(long durationMillis) {
        // Negative input counts as zero and leftover milliseconds are dropped, so 3599999 gives
        // 59:59 and 3600000 gives 1:00:00.
        long seconds = Math.max(durationMillis, 0L) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /** A duration in seconds as 05:09:03. */
    public String formatHourMinuteSecondTime(long seconds) {
        long value = Math.max(seconds, 0L);
        // Hours are not capped: 18543 gives 05:09:03 and 360000 gives 100:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", value / 3600, value % 3600 / 60, value % 60);
    }

    /**
     * How long ago: 刚刚, 5分钟前, 3小时前, 2天前 (up to a week), then the date.
     */
    public String getRencentTime(long time) {
        long millis = toMillis(time);
        long diff = System.currentTimeMillis() - millis;
        // A timestamp in the future gives a negative diff and so also shows 刚刚. Integer division
        // rounds down, e.g. 9000000 ms gives 2小时前.
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // From seven days on, the year is shown only when it differs from the current year.
        return isSameYear(millis, System.currentTimeMillis()) ? format("MM-dd", millis) : format("yyyy-MM-dd", millis);
    }

    /**
     * Comment times: 刚刚, 5分钟前, 3小时前, 昨天 12:30, then 05-01 12:30 this year and
     * 2019-05-01 for earlier years.
     */
    public String getRencentYearTime(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY && isSameDay(millis, now)) {
            return diff / HOUR + "小时前";
        } else if (isSameDay(millis, now - DAY)) {
            return "昨天 " + format("HH:mm", millis);
        } else if (isSameYear(millis, now)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    public int getYear(long time) {
        return calendarOf(time).get(Calendar.YEAR);
    }

    /** The month from 0 (January) to 11, as in Calendar. */
    public int getMonth(long time) {
        return calendarOf(time).get(Calendar.MONTH);
    }

    public int getDay(long time) {
        return calendarOf(time).get(Calendar.DAY_OF_MONTH);
    }

    public boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendarOf(time1);
        Calendar c2 = calendarOf(time2);
        // Year and day-of-year are compared in the default time zone, and either argument may be
        // in seconds or milliseconds.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private boolean isSameYear(long time1, long time2) {
        return calendarOf(time1).get(Calendar.YEAR) == calendarOf(time2).get(Calendar.YEAR);
    }

    /** Age in full years on today's date of someone born at birthTime, as text; "0" for a future date. */
    public static String getAgeFromBirthTime(long birthTime) {
        Calendar birth = calendarOf(birthTime);
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return "0";
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is taken off while this year's birthday has not come yet. For example, someone
        // born in March is 29 in February thirty years later.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }

    /** Milliseconds from time until the next midnight (00:00 of the following day). */
    public static long getMillisNextEarlyMorning(long time) {
        long millis = toMillis(time);
        Calendar calendar = calendarOf(millis);
        // Adding a day before zeroing the fields gives the next midnight, so at 23:00:00 the
        // result is 3600000. The result is in milliseconds even when the input is in seconds.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - millis;
    }
}
