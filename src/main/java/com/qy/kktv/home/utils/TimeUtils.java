/*
 * Converts between epoch milliseconds, Date objects and date strings for display, using
 * SimpleDateFormat and Calendar in the device's default time zone and locale. Each method creates
 * its own formatter or calendar, so no state is shared between calls. isToday, isYesterday and
 * isTomorrow move both the current time and the argument to local midnight with clearCalendar,
 * then compare the two instants. getDayOfWeek and getDayOfShortWeek build on those checks to label
 * a day as relative or as a weekday.
 */
package com.qy.kktv.home.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static final String DD_HH = "HH:mm";
    public static final String MM_DD = "MM.dd";
    public static final String YY_MM_DD = "yyyy-MM-dd";
    /**
     * Parses yyyy-MM-dd to local midnight of that day. Unparseable text prints a stack trace and
     * returns null, and passing that null to dateToLong throws NullPointerException.
     */
    public static Date stringToDateEpg(String dateStr) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * A null Long is unboxed in setTime and throws before the try is reached.
     */
    public static String stringToDateEpg(Long data) {
        DateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        date.setTime(data);
        String dataStr = "";
        try {
            dataStr = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * Uses the same pattern as stringToDateEpg(String), so the two convert a day back and forth at
     * day precision in the default zone.
     */
    public static String longToStr(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date(date);
        return simpleDateFormat.format(dt);
    }

    public static String dateToYYMM(Date date) {
        DateFormat format = new SimpleDateFormat("MM.dd");
        return format.format(date);
    }

    /**
     * DAY_OF_WEEK is always between 1 and 7, so exactly one branch appends. Unlike getDayOfWeek,
     * this gives no today or yesterday labels.
     */
    public static String getWeekNew(long time) {
        String week = "";
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            week += "周日";
        }
        if (dayOfWeek == Calendar.MONDAY) {
            week += "周一";
        }
        if (dayOfWeek == Calendar.TUESDAY) {
            week += "周二";
        }
        if (dayOfWeek == Calendar.WEDNESDAY) {
            week += "周三";
        }
        if (dayOfWeek == Calendar.THURSDAY) {
            week += "周四";
        }
        if (dayOfWeek == Calendar.FRIDAY) {
            week += "周五";
        }
        if (dayOfWeek == Calendar.SATURDAY) {
            week += "周六";
        }
        return week;
    }

    /**
     * Parses compact yyyyMMdd to local-midnight milliseconds. Any failure, including null input,
     * returns 0.
     */
    public static long getDate(String dateStr) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = sf.parse(dateStr);
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clearing the hour, minute, second and millisecond moves each instant to local midnight, so
     * any two times on the same calendar day compare equal.
     */
    public static boolean isToday(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long firstOfDay = c.getTimeInMillis();
        c.setTimeInMillis(milliSeconds);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return firstOfDay == c.getTimeInMillis();
    }

    /**
     * add(DATE, -1) runs after the clearing, and Calendar rolls across month and year boundaries,
     * so the first of a month still finds the last day of the previous month.
     */
    public static boolean isYesterday(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        // 让日期减1，变成昨天
        c.add(Calendar.DATE, -1);
        long firstOfDay = c.getTimeInMillis();
        c.setTimeInMillis(milliSeconds);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return firstOfDay == c.getTimeInMillis();
    }

    public static boolean isTomorrow(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        // 让日期加1，变成明天
        c.add(Calendar.DATE, 1);
        long firstOfDay = c.getTimeInMillis();
        c.setTimeInMillis(milliSeconds);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return firstOfDay == c.getTimeInMillis();
    }

    /**
     * Returns the local date as yyyy-MM-dd, or an empty string if formatting throws.
     */
    public static String getCurrentTime() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = new Date(System.currentTimeMillis());
            return simpleDateFormat.format(dt);
        } catch (Exception e){
            return "";
        }

    }

    /**
     * Returns the next local midnight, which is the start of tomorrow in milliseconds.
     */
    public static long getTomorrowTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    /**
     * Sets each given field to 0 in order. Callers pass HOUR_OF_DAY rather than HOUR; clearing
     * HOUR on an afternoon time would land on noon instead of midnight.
     */
    public static void clearCalendar(Calendar c, int... fields) {
        for (int f : fields) {
            c.set(f, 0);
        }
    }

    /**
     * 格式化时间，如 10:35
     * @param milliSeconds
     * @return  时间，格式 HH:mm
     */
    public static String formatDate(long milliSeconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    /**
     * 格式化日期，如 10-09
     * @param milliSeconds
     * @return 日期，格式 MM-dd
     */
    public static String formatProgramDate(long milliSeconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    /**
     * 格式化秒级时间，如 08:35:18
     * @param milliSeconds
     * @return  时间，格式 HH:mm:ss
     */
    public static String formatDateSecond(long milliSeconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(milliSeconds);
        return simpleDateFormat.format(date);
    }

    /**
     * These getters read one field in the default time zone. HOUR_OF_DAY is the 24-hour field, so
     * a late-evening time gives 23, not 11.
     */
    public static int getHour(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSecond(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.SECOND);
    }

    public static int getDay(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.DATE);
    }

    public static int getDayYear(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int getMillisecond(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Wraps the instant in a Calendar so the relative labels of the Calendar overload apply.
     */
    public static String getDayOfWeek(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return getDayOfWeek(calendar);
    }

    /**
     * 显示的是周几
     * @param calendar
     * @return "今天", "昨天", "明天", "周日", "周一", "周二", "周三", "周四", "周五", "周六"其中一个
     */
    public static String getDayOfWeek(Calendar calendar) {
        // Relative labels take priority: a Sunday that is also today returns 今天, not 周日.
        if (isToday(calendar.getTimeInMillis())) {
            return "今天";
        } else if (isYesterday(calendar.getTimeInMillis())) {
            return "昨天";
        } else if (isTomorrow(calendar.getTimeInMillis())) {
            return "明天";
        } else {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return "周日";
                case Calendar.MONDAY:
                    return "周一";
                case Calendar.TUESDAY:
                    return "周二";
                case Calendar.WEDNESDAY:
                    return "周三";
                case Calendar.THURSDAY:
                    return "周四";
                case Calendar.FRIDAY:
                    return "周五";
                case Calendar.SATURDAY:
                    return "周六";
                default:
                    return "";
            }
        }
    }

    /**
     * Uses the same order of checks as getDayOfWeek, with one-character labels; a day two days
     * ahead gets only its weekday character.
     */
    public static String getDayOfShortWeek(Calendar calendar) {
        if (isToday(calendar.getTimeInMillis())) {
            return "今";
        } else if (isYesterday(calendar.getTimeInMillis())) {
            return "昨";
        } else if (isTomorrow(calendar.getTimeInMillis())) {
            return "明";
        } else {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return "日";
                case Calendar.MONDAY:
                    return "一";
                case Calendar.TUESDAY:
                    return "二";
                case Calendar.WEDNESDAY:
                    return "三";
                case Calendar.THURSDAY:
                    return "四";
                case Calendar.FRIDAY:
                    return "五";
                case Calendar.SATURDAY:
                    return "六";
                default:
                    return "";
            }
        }
    }

    /**
     * Takes a remaining duration in milliseconds, not an instant, and rounds partial days up.
     * Example: 1.5 days is 129600000 ms, which leaves more = 43200000, so dayNum = 1 + 1 = 2 and
     * the text is 2天后到期. Exactly one day or less gives 1天后到期, and zero or a negative value gives
     * 已到期.
     */
    public static String getWarnTime(long expireTime) {
        long second = 1000;
        long minute = 60 * second;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (expireTime <= 0){
            return "已到期";
        }

        if (expireTime <= day) {
            return "1天后到期";
        }

        long more = expireTime % day;
        int dayNum = (int) ((expireTime - more) / day);
        if (more > 0) {
            dayNum += 1;
        }
        return String.format("%s天后到期", dayNum);
    }

    /**
     * A value whose year, read as milliseconds, falls before 2000 is treated as seconds and scaled
     * by 1000. Example: 1700000000 ms is under 20 days after the epoch, so the method returns
     * 1700000000000.
     */
    public static long getMillSeconds(long milliSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSecond);
        if (calendar.get(Calendar.YEAR) < 2000) {
            return 1000L * milliSecond;
        }
        return milliSecond;
    }

}
