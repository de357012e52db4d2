/*
 * Immutable triple for one calendar day: the weekday label, the short date shown on screen and the
 * compact date used for programme lookups.
 */
package com.qy.kktv.home.d;

/**
 * One day in the time-shift calendar.
 */
public class ProgramDate {
    private String weekStr;
    private String showDateStr;// MM-dd
    /**
     * This is the form HkView hands to refreshPrograms.
     */
    private String useDateStr;// yyyyMMdd

    public ProgramDate(String weekStr, String showDateStr, String useDateStr) {
        this.weekStr = weekStr;
        this.showDateStr = showDateStr;
        this.useDateStr = useDateStr;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public String getShowDateStr() {
        return showDateStr;
    }

    public String getUseDateStr() {
        return useDateStr;
    }
}
