/*
 * Day entry: a week label plus the date in two text formats.
 */
package com.qy.kktv.home.d;

/**
 * One day in the program date list.
 */
public class DateItem {
    public String mWeek;
    public String mDate;// MM-dd
    public String mProgramDate;// yyyyMMdd
}
