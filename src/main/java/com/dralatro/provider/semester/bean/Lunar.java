package com.dralatro.provider.semester.bean;

/**
 * A Chinese lunar date; the conversion to solar is done by cn.6tail:lunar.
 */
public class Lunar {

    private final int year;
    private final int month;
    private final int day;

    public Lunar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Epoch milliseconds at local midnight of the solar date this lunar date falls on.
     */
    public long toSolarTimestamp() {
        com.nlf.calendar.Solar solar = com.nlf.calendar.Lunar.fromYmd(year, month, day).getSolar();
        return new Solar(solar.getYear(), solar.getMonth(), solar.getDay()).toTimestamp();
    }
}
