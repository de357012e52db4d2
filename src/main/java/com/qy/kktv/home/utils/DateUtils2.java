/*
 * Converts between epoch milliseconds, Date objects and display strings for program schedules, and
 * labels a time as yesterday, today or tomorrow. The day checks share one pattern. They take the
 * current time, zero its time-of-day fields through clearCalendar, and shift it by a calendar day
 * where needed. They then compare it with the given time truncated the same way. Calendars and
 * formats use the device's default time zone and locale, and every method that formats or parses
 * builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.qy.kktv.home.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

    /**
     * Parses "yyyy-MM-dd" into local midnight of that day. On a parse failure the trace is printed
     * and null is returned, so callers must check the result.
     */
    public static Date stringToDateEpg(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return date;
    }


    /**
     * Throws NullPointerException for a null date, so a null result of stringToDateEpg(String)
     * must not reach it.
     */
    public static long dateToLong(Date date) {

        return date.getTime();
    }

    /**
     * Gives month and day joined by a dot with no year, e.g. 5 March becomes "03.05".
     */
    public static String dateToYYMM(Date date) {
        SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
        return sdf.format(date);
    }

    /**
     * Keeps only the day part of the time, so stringToDateEpg(String) on this result gives back
     * local midnight of the same day.
     */
    public static String longToStr(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));

    }

    /**
     * The boxed Long is unboxed at setTime, outside the try, so a null time throws
     * NullPointerException. Otherwise the result is 24-hour "HH:mm", e.g. "19:30", and the empty
     * string is returned only if formatting itself throws.
     */
    public static String stringToDateEpg(Long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        date.setTime(time);

        try {
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Month and day with a dash, e.g. 5 March gives "03-05".
     */
    public static String formatProgramDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date(date));
    }

    /**
     * format is a SimpleDateFormat pattern, and an invalid one throws IllegalArgumentException
     * from the constructor.
     */
    public static String formatProgramDate(long date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(date));
    }

    /**
     * 24-hour hours and minutes; formatDateSecond below adds seconds.
     */
    public static String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(date));
    }

    public static String formatDateSecond(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(date));
    }

    /**
     * Relative words take priority: a time on today's date gives "今天" (today), the day before
     * gives "昨天" and the day after gives "明天". Any other date gives "周" plus its weekday, e.g. a
     * Monday two days ahead gives "周一". The relative checks use only the calendar's instant in the
     * default zone, while DAY_OF_WEEK is read in the calendar's own zone.
     */
    public static String getDayOfWeek(Calendar c) {
        if (isToday(c.getTimeInMillis())) {
            return "今天";
        } else if (isYesterday(c.getTimeInMillis())) {
            return "昨天";
        } else if (isTomorrow(c.getTimeInMillis())) {
            return "明天";
        }
        int i = c.get(Calendar.DAY_OF_WEEK);
        String dayOfWeek = "";
        switch (i) {
            case Calendar.SUNDAY:
                dayOfWeek = "周日";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "周一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "周二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "周三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "周四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "周五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "周六";
                break;
        }
        return dayOfWeek;
    }

    /**
     * Single-character form of getDayOfWeek: "今", "昨" or "明" for the relative days, otherwise the
     * bare weekday character such as "一" for Monday or "日" for Sunday.
     */
    public static String getDayOfShortWeek(Calendar c) {
        if (isToday(c.getTimeInMillis())) {
            return "今";
        } else if (isYesterday(c.getTimeInMillis())) {
            return "昨";
        } else if (isTomorrow(c.getTimeInMillis())) {
            return "明";
        }
        int i = c.get(Calendar.DAY_OF_WEEK);
        String dayOfWeek = "";
        switch (i) {
            case Calendar.SUNDAY:
                dayOfWeek = "日";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "六";
                break;
        }
        return dayOfWeek;
    }

    /**
     * Wraps an epoch-millisecond time in a default-zone Calendar for getDayOfWeek(Calendar).
     */
    public static String getDayOfWeek(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return getDayOfWeek(c);
    }

    /**
     * 是否为今天
     */
    public static boolean isToday(long date) {
        // Both now and the given time are truncated to midnight and compared. For example, 23:59
        // tonight and 00:05 this morning map to the same value, while 00:00 tomorrow does not.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long longToday = c.getTimeInMillis();
        c.setTimeInMillis(date);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long longDate = c.getTimeInMillis();
        return longToday == longDate;
    }

    /**
     * Midnight at the start of tomorrow in the default zone. add(DATE, 1) keeps the wall-clock
     * fields, so the result stays on midnight even across a daylight-saving change, where adding
     * 24 hours would not.
     */
    public static long getTomorrowTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    /**
     * This getter and those below each read one field of the time in the default zone: day of
     * month 1 to 31, hour 0 to 23, minute, second, day of year 1 to 366, or millisecond.
     */
    public static int getDay(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.MINUTE);
    }

    public static int getSecond(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.SECOND);
    }

    public static int getDayYear(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    public static int getMillisecond(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.MILLISECOND);
    }


    /**
     * 是否为明天
     */
    public static boolean isTomorrow(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        // The shift comes after truncation, so the reference stays on midnight and matches the
        // truncated target. isYesterday below is the same check shifted back one day.
        c.add(Calendar.DATE, 1);
        long longTomorrow = c.getTimeInMillis();
        c.setTimeInMillis(date);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long longDate = c.getTimeInMillis();
        return longTomorrow == longDate;
    }

    /**
     * 是否为昨天
     */
    public static boolean isYesterday(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        c.add(Calendar.DATE, -1);
        long longYesterday = c.getTimeInMillis();
        c.setTimeInMillis(date);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long longDate = c.getTimeInMillis();
        return longYesterday == longDate;
    }

    /**
     * Sets each listed field to 0 on the given Calendar in place. The instant is recomputed on the
     * next getTimeInMillis, so clearing HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND yields that
     * day's midnight.
     */
    public static void clearCalendar(Calendar c, int... fields) {
        for (int i : fields) {
            c.set(i, 0);
        }
    }

    /**
     * Today's date as "yyyy-MM-dd", the same form that longToStr produces.
     */
    public static String getCurrentTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses a compact "yyyyMMdd" string to local midnight in milliseconds. Any failure, including
     * null input, is swallowed and gives 0.
     */
    public static long getDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long date = 0;
        try {
            date = sdf.parse(dateStr).getTime();

        } catch (Exception e) {

        }

        return date;

    }

    /**
     * Weekday name only, without the today/yesterday/tomorrow words of getDayOfWeek. Exactly one
     * of the seven checks matches, so the result is a single "周" name.
     */
    public static String getWeekNew(long time) {
        Calendar calendar = Calendar.getInstance();
        Date d = new Date(time);
        calendar.setTime(d);

        //获得是周几
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String info;
        String date = "";
        if (week == Calendar.SUNDAY) {
            info = "周日";
            date = date + info;

        }
        if (week == Calendar.MONDAY) {
            info = "周一";
            date = date + info;

        }
        if (week == Calendar.TUESDAY) {
            info = "周二";
            date = date + info;

        }
        if (week == Calendar.WEDNESDAY) {
            info = "周三";
            date = date + info;

        }
        if (week == Calendar.THURSDAY) {
            info = "周四";
            date = date + info;

        }
        if (week == Calendar.FRIDAY) {
            info = "周五";
            date = date + info;

        }
        if (week == Calendar.SATURDAY) {
            info = "周六";
            date = date + info;

        }

        return date;

    }

    /**
     * When the value read as milliseconds falls before the year 2000, it is taken as seconds and
     * multiplied by 1000. For example, 1,700,000,000 as milliseconds is under 20 days after the
     * epoch, so it becomes 1,700,000,000,000, while a value already in milliseconds passes
     * through. Zero and negative values also fall before 2000 and are multiplied.
     */
    public static long getMillSeconds(long time) {
        Calendar cal = Calendar.getInstance();//使用日历类
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        if (year < 2000) {
            return time * 1000L;
        } else {
            return time;
        }

    }

    /**
     * time is the remaining milliseconds, and any partial day rounds up. For example, 36 hours
     * (129,600,000) leaves a remainder of 43,200,000 after one 86,400,000 day, so 1 + 1 gives
     * "2天后到期". Zero or less gives "已到期", and anything up to exactly one day gives "1天后到期".
     */
    public static String getWarnTime(long time) {
        if (time <= 0) {
            return "已到期";
        } else if (time <= 24 * 60 * 60 * 1000) {
            return "1天后到期";
        } else {
            long temp = time % (24 * 60 * 60 * 1000);
            int day = (int) ((time - temp) / (24 * 60 * 60 * 1000));
            if (temp > 0) {
                day += 1;
            }
            return String.format("%s天后到期", day);
        }
    }

}
