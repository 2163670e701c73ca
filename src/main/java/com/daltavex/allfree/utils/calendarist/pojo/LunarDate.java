/*
 * An immutable lunar date produced by Calendarist.toLunar. Month and day are plain numbers that
 * CalendaristUtils turns into Chinese names. The leap flag marks an intercalary month that shares
 * its number with the month before it.
 */
package com.daltavex.allfree.utils.calendarist.pojo;

/**
 * 农历日期：年（公历纪年）、月（1-12）、日（1-30），以及是否闰月
 */
public class LunarDate {

    private final int year;
    private final int month;
    private final int day;
    private final boolean isLeapMonth;

    public LunarDate(int year, int month, int day, boolean isLeapMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.isLeapMonth = isLeapMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isLeapMonth() {
        return isLeapMonth;
    }
}
