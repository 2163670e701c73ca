/*
 * Holds one stem-branch year name, built by Calendarist.toCycle from the cycle year.
 */
package com.daltavex.allfree.utils.calendarist.pojo;

/**
 * 干支纪年，例如 "甲子"
 */
public class CycleDate {

    private final String eraYear;

    public CycleDate(String eraYear) {
        this.eraYear = eraYear;
    }

    public String getEraYear() {
        return eraYear;
    }
}
