package com.dralatro.provider.semester.bean;

import java.util.Calendar;

/**
 * A solar (Gregorian) date; month is 1-based.
 */
public class Solar {

    private final int year;
    private final int month;
    private final int day;

    public Solar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Epoch milliseconds at local midnight of this date.
     */
    public long toTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
