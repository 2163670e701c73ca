/*
 * Converts a millisecond moment to a Chinese lunar date and to a name in the sixty-year cycle,
 * using android.icu ChineseCalendar. Each conversion builds a fresh calendar in the default time
 * zone from the stored millis, so the object keeps no calendar state between calls.
 */
package com.daltavex.allfree.utils.calendarist.base;

import android.icu.util.ChineseCalendar;

import com.daltavex.allfree.utils.calendarist.pojo.CycleDate;
import com.daltavex.allfree.utils.calendarist.pojo.LunarDate;
import com.daltavex.allfree.utils.calendarist.utils.CalendaristUtils;

import java.util.Calendar;

/**
 * 公历转农历与干支纪年（基于系统的 ChineseCalendar，Android 7.0 起可用）
 */
public class Calendarist {

    private final long millis;

    private Calendarist(long millis) {
        this.millis = millis;
    }

    /** A solar (Gregorian) moment in milliseconds. */
    public static Calendarist fromSolar(long millis) {
        return new Calendarist(millis);
    }

    private ChineseCalendar chinese() {
        ChineseCalendar calendar = new ChineseCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public LunarDate toLunar() {
        ChineseCalendar calendar = chinese();
        Calendar solar = Calendar.getInstance();
        solar.setTimeInMillis(millis);
        // ChineseCalendar months count from 0, so 1 is added to get 1 to 12.
        int lunarMonth = calendar.get(ChineseCalendar.MONTH) + 1;
        int solarYear = solar.get(Calendar.YEAR);
        // Early in the solar year the lunar year may still be the previous one.
        int lunarYear = lunarMonth > solar.get(Calendar.MONTH) + 1 ? solarYear - 1 : solarYear;
        // Example: a moment in solar February that falls in lunar month 12 gives 12 > 2, so the
        // previous solar year is used.
        return new LunarDate(lunarYear, lunarMonth, calendar.get(ChineseCalendar.DAY_OF_MONTH),
                calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1);
    }

    public CycleDate toCycle() {
        // ChineseCalendar.YEAR is the year within the cycle, 1 to 60, which getCycleString turns
        // into its stem-branch name.
        return new CycleDate(CalendaristUtils.getCycleString(chinese().get(ChineseCalendar.YEAR)));
    }
}
