/*
 * Turns lunar month and day numbers, and a cycle year, into Chinese text using fixed lookup
 * tables.
 */
package com.daltavex.allfree.utils.calendarist.utils;

/**
 * 农历月、日与干支的中文写法
 */
public class CalendaristUtils {

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    /** 1 -> 正月, 11 -> 冬月, 12 -> 腊月; "" outside 1..12. */
    public static String getChinaMonthString(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return MONTHS[month - 1] + "月";
    }

    /** 1 -> 初一, 10 -> 初十, 15 -> 十五, 20 -> 二十, 21 -> 廿一, 30 -> 三十; "" outside 1..30. */
    public static String getChinaDayString(int day) {
        if (day < 1 || day > 30) {
            return "";
        }
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿"};
        // day / 10 picks 初, 十 or 廿, and day % 10 picks the digit: 15 gives 十五 and 23 gives 廿三.
        // Multiples of ten return earlier because day % 10 - 1 would be -1.
        return tens[day / 10] + DAY_DIGITS[day % 10 - 1];
    }

    /** The stem-branch name of a year of the sixty-year cycle, 1 (甲子) to 60 (癸亥). */
    public static String getCycleString(int cycleYear) {
        // The double modulo keeps the index in 0 to 59 for any int, including zero or negative
        // values. Cycle year 1 gives index 0, 甲子. Cycle year 60 gives 59, where 59 % 10 = 9 (癸)
        // and 59 % 12 = 11 (亥).
        int index = ((cycleYear - 1) % 60 + 60) % 60;
        return STEMS[index % 10] + BRANCHES[index % 12];
    }
}
