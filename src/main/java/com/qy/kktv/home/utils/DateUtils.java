/*
 * Formats, parses and compares dates and times, mostly through fresh SimpleDateFormat instances
 * over millisecond timestamps. Some methods also read and write LocalDataPref: a seconds-based
 * clock under "key_cur_time", the VIP expiry string under "KEY_VIP_EXPIRE_DATA", and the
 * last-visit stamp under "KEY_DATE". addExpireDate extends the expiry through getDateAdd and
 * stores it, and distanceExpire parses that same key back into remaining days and hours. setAlarm
 * parses the string from getExpireDate and schedules a broadcast for that instant. getNowTime
 * shifts the device clock by an offset kept in the "km_share" preferences, and getSdf-based
 * formatters pin GMT+8 while the others use the device's default zone.
 */
package com.qy.kktv.home.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qy.kktv.home.LocalDataPref;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final String YMD_1 = "yyyyMMdd";
    public static final String YMDHM_1 = "yyyy-MM-dd HH:mm";
    public static final String MM_DD = "MM-dd";
    public static final String DD_HH = "HH:mm";
    public static final String PATTERN_Hms = "HH:mm:ss";
    public static final String DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DF_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String PATTERN_E = "EE";
    /**
     * month counts a fixed 31 days, so year works out to 12 × 31 = 372 days rather than a calendar
     * year.
     */
    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    private static final long month = 31 * day;// 月
    private static final long year = 12 * month;// 年
    /**
     * Name of the SharedPreferences file that getNowTime reads the server offset from.
     */
    private static final String SPREFS_NAME = "km_share";

    /**
     * Uses the device clock and default time zone; addExpireDate falls back to this string when no
     * stored base date exists.
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * The stored value is in seconds, so it is multiplied by 1000; anything below 10 falls back to
     * the device clock. For example, a stored 120 formats 120,000 ms.
     */
    public static String getCurrentTime(String pattern) {
        long time = LocalDataPref.getInstance().getLong("key_cur_time");
        if (time < 10) {
            time = System.currentTimeMillis();
        } else {
            time *= 1000;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date(time);
        return sdf.format(date);
    }


    /**
     * Works like getCurrentTime(pattern), but it also writes the stored seconds back plus 60.
     * Successive calls therefore return times one minute apart. A stored 600 formats 600,000 ms
     * and leaves 660 behind, and the value returned is always the one from before the advance.
     */
    public static String getOnTime(String pattern) {
        long time = LocalDataPref.getInstance().getLong("key_cur_time");
        if (time < 10) {
            time = System.currentTimeMillis();
        } else {
            long nextTime = time + 60;
            time *= 1000;
            LocalDataPref.getInstance().putValue("key_cur_time", nextTime);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Pins the Asia/Shanghai zone, so the text does not depend on the device's zone setting.
     */
    public static String date(String format, long tm) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return dateFormat.format(new Date(tm));
    }

    /**
     * 根据天数获取到期时间
     *
     * @param day
     * @return
     */
    public static String addExpireDate(int day) {
        // The base date is chosen in this order: the stored expiry, then KEY_FIRST_GET_VIP, then
        // the current time. An existing expiry is therefore extended rather than restarted from
        // now.
        String date = LocalDataPref.getInstance().getString("KEY_VIP_EXPIRE_DATA");
        if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(LocalDataPref.getInstance().getString("KEY_FIRST_GET_VIP"))) {
            date = LocalDataPref.getInstance().getString("KEY_FIRST_GET_VIP");
        } else if (TextUtils.isEmpty(date) && TextUtils.isEmpty(LocalDataPref.getInstance().getString("KEY_FIRST_GET_VIP"))) {
            date = getCurrentTime();
        }
        // getDateAdd returns an empty string only for an empty base; in that case nothing is
        // stored and "" is returned.
        String expireDate = getDateAdd(date, day);
        if (TextUtils.isEmpty(expireDate)) {
            return "";
        } else {
            LocalDataPref.getInstance().putVipExpireDate(expireDate);
            return expireDate;
        }
    }

    public static String getExpireDate() {
        return LocalDataPref.getInstance().getExpireDate();
    }

    /**
     * 获取day天数后的日期
     *
     * @param day
     * @param dayAddNum
     * @return
     */
    public static String getDateAdd(String day, long dayAddNum) {
        // Both parse and format use yyyy-MM-dd HH:mm:ss in the default zone, and the input must
        // match that pattern.
        SimpleDateFormat df = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date nowDate = null;
        if (TextUtils.isEmpty(day)) {
            return "";
        }
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adds whole 24-hour blocks: 3 days add 259,200,000 ms. dayAddNum is a long, so the
        // product is computed in long arithmetic and does not overflow int.
        Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24 * 60 * 60 * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        String dateOk = simpleDateFormat.format(newDate2);
        return dateOk;
    }

    /**
     * 判断两个日期的大小
     *
     * @param str1
     * @param str2
     * @return true 大于 false 小于等于
     */
    public static boolean isDateOneBigger(String str1, String str2) {
        // An empty str2 counts as str1 being bigger. Equal days give false, because neither branch
        // sets the flag.
        boolean isBigger = false;
        if (TextUtils.isEmpty(str2)) {
            return true;
        }
        // Only the yyyy-MM-dd prefix is parsed; DateFormat.parse(String) ignores trailing text, so
        // full timestamps compare by calendar day alone.
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD);
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
        } else if (dt1.getTime() < dt2.getTime()) {
            isBigger = false;
        }
        return isBigger;
    }

    /**
     * 根据参数获取两个日期之间的天数
     *
     * @param time
     * @return 天数
     */
    public static long distanceDay(long time) {
        // Returns whole days left until time, truncated, so 36 hours ahead gives 1. Any past time
        // gives -1, and less than a day ahead gives 0.
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
            Date currentDate = new Date(System.currentTimeMillis());
            Date expireDate = new Date(time);
            long diff = expireDate.getTime() - currentDate.getTime();
            if (diff < 0) {
                return -1;
            }
            long day = diff / nd;// 计算差几天
            return day;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取系统当前日期与到期日期之间的天数
     *
     * @return 剩余时间
     */
    public static String distanceExpire(int addDay, boolean onlyDay) throws Exception {
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;

        // A missing or malformed expiry string makes sdf.parse throw, and the exception propagates
        // to the caller.
        String expireStr = LocalDataPref.getInstance().getString("KEY_VIP_EXPIRE_DATA");
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date currentDate = new Date(System.currentTimeMillis());
        Date expireDate = sdf.parse(expireStr);
        long diff = expireDate.getTime() - currentDate.getTime();
        // Long division truncates toward zero, so a past expiry yields non-positive parts: for
        // example, -5 hours gives day 0 and hour -5.
        day = diff / nd;// 计算差几天
        hour = diff % nd / nh;// 计算差几小时
        min = diff % nd % nh / nm;// 计算差几分钟
        sec = diff % nd % nh % nm / ns;
        // addDay is added to the whole-day count only. A 50-hour difference with addDay 1 gives
        // newday 3 and hour 2, which prints as "3天2小时".
        long newday = addDay + day;
        // In day-only mode a zero day count is shown in hours, clamped to "0小时" when the hours are
        // negative.
        if (onlyDay) {
            if (newday == 0) {
                if (hour >= 0) {
                    return hour + "小时";
                } else {
                    return "0小时";
                }
            }
            return newday + "天";
        }
        // Any negative day or hour part makes the method return the literal "vip" instead of a
        // countdown.
        if (newday >= 0 && hour >= 0) {
            return newday + "天" + hour + "小时";
        } else {
            return "vip";
        }
    }

    /**
     * 获取有效期时间
     *
     * @return
     */
    public static String distanceSubsrible(long expireTime) throws Exception {
        // expireTime is a duration in milliseconds, not a timestamp; it is split the same way as
        // in distanceExpire.
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        long diff = expireTime;
        day = diff / nd;// 计算差几天
        hour = diff % nd / nh;// 计算差几小时
        min = diff % nd % nh / nm;// 计算差几分钟
        sec = diff % nd % nh % nm / ns;
        // Only durations under one day that are not negative are shown, zero-padded. 3,725,000 ms
        // becomes "01:02:05". Anything of a day or more, or negative, gives "00:00:00".
        if (day == 0 && (hour >= 0 && min >= 0 && sec >= 0)) {
            return ((hour >= 10 ? "" + hour : "0" + hour) + ":" + (min >= 10 ? "" + min : "0" + min) + ":" + (sec >= 10 ? "" + sec : "0" + sec));
        }
        return "00:00:00";
    }

    /**
     * 获取是否是一天后测时间
     *
     * @param startTime
     * @return
     */
    public static boolean isSuperOneDay(long startTime) {
        // True only when startTime lies at least a full 24 hours in the future; past times give a
        // negative quotient and return false.
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date currentDate = new Date(System.currentTimeMillis());
        Date startDate = new Date(startTime);
        long diff = startDate.getTime() - currentDate.getTime();
        return diff / nd >= 1;
    }

    /**
     * Only HH:mm is parsed, so the Date falls on the epoch day in the default zone. It effectively
     * carries a time-of-day offset. Returns null on a parse failure.
     */
    public static Date stringToDateEpg(String str) {
        Date date = null;
        DateFormat df = new SimpleDateFormat(DD_HH);
        try {
            date = df.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 字符串转Date
     *
     * @param str
     * @return date
     */
    public static Date stringToDate(String str) {
        // Returns null when the text does not match yyyy-MM-dd HH:mm:ss.
        Date date = null;
        DateFormat df = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        try {
            date = df.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A null parse result maps to 0 instead of throwing.
     */
    public static long stringToLongEpg(String strTime) throws ParseException {
        long currentTime = 0;
        Date date = stringToDateEpg(strTime); // String类型转成date类型
        if (date == null) {
            return 0;
        } else {
            currentTime = dateToLong(date); // date类型转成long类型
            return currentTime;
        }
    }

    /**
     * 字符串转long
     *
     * @param strTime
     * @return long
     * @throws ParseException
     */
    public static long stringToLong(String strTime) throws ParseException {
        // Unparseable text yields 0, which setAlarm passes straight to AlarmManager.
        long currentTime = 0;
        Date date = stringToDate(strTime); // String类型转成date类型
        if (date == null) {
            return 0;
        } else {
            currentTime = dateToLong(date); // date类型转成long类型
            return currentTime;
        }
    }

    /**
     * date转long
     *
     * @param date
     * @return long
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * 将毫秒转换成yyyy-MM-dd HH:mm:ss格式
     *
     * @param dateL
     * @return
     */
    public static String formatDateTime(long dateL) {
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date date = new Date(dateL);
        return sdf.format(date);
    }

    public static String formatDateTimeToDay(long dateL) {
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD);
        Date date = new Date(dateL);
        return sdf.format(date);
    }

    /**
     * Returns the hour of day, 0 to 23, in the device's default zone.
     */
    public static int formatDateTimeToHour(long dateL) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date date = new Date(dateL);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 设置定时广播 推退订
     *
     * @param context
     * @param cls
     * @throws Exception
     */
    public static void setAlarm(Context context, Class cls) throws Exception {
        // The broadcast is a one-shot RTC_WAKEUP alarm at the stored expiry instant. A time
        // already in the past, such as the 0 from a failed parse, makes AlarmManager fire at once.
        String expireDateStr = getExpireDate();
        long expireDateLong = stringToLong(expireDateStr);
        try {
            Intent intent = new Intent(context, cls);
            // Request code 0 with the same component yields a matching PendingIntent, so a new
            // alarm for the same cls replaces the previous one. This includes alarms set through
            // setVodAlarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, expireDateLong, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * time is an absolute wall-clock time in milliseconds, used as the RTC_WAKEUP trigger.
     */
    public static void setVodAlarm(Context context, Class cls, long time) throws Exception {
        try {
            Intent intent = new Intent(context, cls);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares year, month and day of month as each Calendar sees them in its own zone; only
     * getGivingTimeWeekStr calls it.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.DATE) == cal2
                .get(Calendar.DATE)));
    }

    /**
     * Returns false if either argument is null.
     */
    public static boolean isSameDay(Date date, Date sameDate) {
        if (date != null && sameDate != null) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(sameDate);
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);

            if ((nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)
                    && (nowCalendar.get(Calendar.MONTH)) == (dateCalendar.get(Calendar.MONTH))
                    && (nowCalendar.get(Calendar.DATE) == dateCalendar.get(Calendar.DATE)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 for the same day, 1 when endDate's day of month is earlier, and 2 when it is
     * later. It returns 1 when either argument is null. Because equality is caught first, the <=
     * and >= tests act as strict. Endings in a different year or month fall through to 0. For
     * example, endDate on the 5th and currentDate on the 9th of one month give 1.
     */
    public static int sameDay(Date endDate, Date currentDate) {
        if (endDate != null && currentDate != null) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(endDate);
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(currentDate);

            if ((nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)
                    && (nowCalendar.get(Calendar.MONTH)) == (dateCalendar.get(Calendar.MONTH))
                    && (nowCalendar.get(Calendar.DATE) == dateCalendar.get(Calendar.DATE)))) {
                return 0;//当天
            } else if ((nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)
                    && (nowCalendar.get(Calendar.MONTH)) == (dateCalendar.get(Calendar.MONTH))
                    && (nowCalendar.get(Calendar.DATE) <= dateCalendar.get(Calendar.DATE)))) {
                return 1;//以前
            } else if ((nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)
                    && (nowCalendar.get(Calendar.MONTH)) == (dateCalendar.get(Calendar.MONTH))
                    && (nowCalendar.get(Calendar.DATE) >= dateCalendar.get(Calendar.DATE)))) {
                return 2;//以后
            }
            return 0;
        }
        return 1;
    }

    public static int getHour(Date date) {
        if (date == null)
            return 0;
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        return dateCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the hour of day in the default zone for a millisecond timestamp.
     */
    public static int getHour(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取明天0点.
     *
     * @return 返回明天0点时间.
     */
    public static long getTomorrowTime() {
        // Returns the start of the next day in the default zone. Clearing the fields before adding
        // one day makes the result midnight, not now plus 24 hours.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 先把今天的时分秒置零.
        c.add(Calendar.DATE, 1);  // 然后加一天.
        return c.getTimeInMillis();
    }

    public static boolean isSameDay() {
        // Each call sets LOAD_LAST_CHANNEL to true before checking anything.
        LocalDataPref.getInstance().putValue("LOAD_LAST_CHANNEL", true);
        String lastTime = LocalDataPref.getInstance().getString("KEY_DATE", "1979");
        if (TextUtils.isEmpty(lastTime)) {
            return false;
        }
        // The stamp is overwritten with now before the comparison. A second call on the same
        // calendar day therefore sees the fresh stamp and returns true.
        LocalDataPref.getInstance().putValue("KEY_DATE", "" + System.currentTimeMillis());
        try {
            long last = Long.parseLong(lastTime);
            Date lastDate = new Date(last);
            Date currentDate = new Date(System.currentTimeMillis());
            return isSameDay(currentDate, lastDate);
        } catch (Exception e) {
            e.printStackTrace();
            LocalDataPref.getInstance().putValue("KEY_DATE", "" + System.currentTimeMillis());
            return false;
        }
    }

    /**
     * Formats with YMDHM_1, yyyy-MM-dd HH:mm, through getDateString, so second-based input is also
     * accepted.
     */
    public static String getYMDDHHSSataString(long milliSeconds) {
        return getDateString(milliSeconds, YMDHM_1);
    }

    public static String getDateString(long milliSeconds, String pattern) {
        String t = String.valueOf(milliSeconds);
        // A 10-digit value is treated as seconds: 1234567890 becomes 1,234,567,890,000 ms. Any
        // other length is used as milliseconds.
        if (t.length() == 10) {
            milliSeconds *= 1000;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date dt = new Date(milliSeconds);
        return sdf.format(dt);
    }

    public static String getNowDate(String pattern) {
        return getDateString(System.currentTimeMillis(), pattern);
    }

    /**
     * 获取当前时间------服务器校准时间
     *
     * @param context
     * @return
     */
    public static long getNowTime(Context context) {
        // The device clock plus the offset stored under KEY_DIFF_SERVER_TIME. The offset is added
        // only when the key exists.
        SharedPreferences prefs = context.getSharedPreferences(SPREFS_NAME, 0);
        long currentTimeMills = System.currentTimeMillis();
        if (prefs != null && prefs.contains(KEY_DIFF_SERVER_TIME)) {
            long diff = prefs.getLong(KEY_DIFF_SERVER_TIME, 0);
            currentTimeMills += diff;
        }
        return currentTimeMills;
    }


    /**
     * Formats the server-corrected time as yyyyMMdd in GMT+8.
     */
    public static String getNowDate(Context context) {
        return getDate(2, getNowTime(context));
    }

    /**
     * 格式化日期.
     *
     * @param type     日期的类型.
     *                 1:格式：HH:mm.
     *                 2:格式：yyyyMMdd.
     *                 3:格式：yyyy-MM-dd.
     *                 4:格式：yyyy/MM/dd.
     *                 5:格式：HH:mm:ss.
     *                 ,6:格式：HHmmss.
     *                 ,7:格式：HH.
     *                 ,8:格式：yyyyMMddHHmmss.
     * @param tm       毫秒时间戳.
     * @return String 返回type类型的格式化日期.
     */
    public static String getDate(int type, long tm) {
        // Types 9 to 13 go beyond the list above. Any other value keeps the yyyy/MM/dd HH:mm:ss
        // default.
        String format = "yyyy/MM/dd HH:mm:ss"; // 时间类型.
        if (type == 1) {
            format = "HH:mm";
        } else if (type == 2) {
            format = "yyyyMMdd";
        } else if (type == 3) {
            format = "yyyy-MM-dd";
        } else if (type == 4) {
            format = "yyyy/MM/dd";
        } else if (type == 5) {
            format = "HH:mm:ss";
        } else if (type == 6) {
            format = "HHmmss";
        } else if (type == 7) {
            format = "HH";
        } else if (type == 8) {
            format = "yyyyMMddHHmmss";
        } else if (type == 9) {
            format = "yyyy-MM-dd-HH";
        } else if (type == 10) {
            format = "yyyy-MM-dd HH:mm:ss";
        } else if (type == 11) {
        	format = "yyyyMMddHHmm";
        } else if (type == 12) {
            format = "HHmm";
        } else if (type == 13) {
            format = "yyyyMMddHH";
        }
        return toolDate(format, tm);
    }

    /**
     * 公用日期化工具.
     *
     * @param format
     * @param tm
     * @return String
     */
    private static String toolDate(String format, long tm) {
        return getSdf(format).format(new Date(tm));
    }

    /**
     * A new instance is built on every call, because SimpleDateFormat keeps mutable state and is
     * not thread-safe. The zone is fixed to GMT+8 and the locale to Locale.CHINA.
     */
    public static SimpleDateFormat getSdf(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));// 东八区
        return sdf;
    }

    public static String getTodayDateStr() {
        // Uses the device's default zone, unlike getNowDate(Context). Near midnight on a device
        // outside GMT+8 the two strings can differ.
        return getDateStr(System.currentTimeMillis(), "yyyyMMdd");
    }

    public static String getDateStr(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }


    public static int getDay(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Truncates both now and the argument to midnight in the default zone, then compares the two
     * instants.
     */
    public static boolean isToday(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 先把今天的时分秒置零.
        long firstOfDay = c.getTimeInMillis();

        c.setTimeInMillis(milliSeconds);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 把时间的时分秒置零.

        return firstOfDay == c.getTimeInMillis();
    }

    /**
     * Truncates today to midnight and steps back one calendar day before comparing.
     */
    public static boolean isYesterday(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 先把今天的时分秒置零.
        c.add(Calendar.DATE, -1); // 然后减一天.
        long firstOfDay = c.getTimeInMillis();

        c.setTimeInMillis(milliSeconds);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 把时间的时分秒置零.

        return firstOfDay == c.getTimeInMillis();
    }


    /**
     * Sets each listed field to 0. Callers pass HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND to
     * move a calendar to the start of its day.
     */
    public static void clearCalendar(Calendar c, int... fields) {
        for (int f : fields) {
            c.set(f, 0);
        }
    }

    public static boolean isTomorrow(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 先把今天的时分秒置零.
        c.add(Calendar.DATE, 1); // 然后加一天.
        long firstOfDay = c.getTimeInMillis();

        c.setTimeInMillis(milliSeconds);
        clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND); // 把时间的时分秒置零.

        return firstOfDay == c.getTimeInMillis();
    }

    public static String getDayOfWeek(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return getDayOfWeek(calendar);
    }


    /**
     * The relative labels for today, yesterday and tomorrow are checked first. Only other dates
     * fall through to the weekday name.
     */
    public static String getDayOfWeek(Calendar calendar) {
        if (isToday(calendar.getTimeInMillis())) {
            return "今天";
        } else if (isYesterday(calendar.getTimeInMillis())) {
            return "昨天";
        } else if (isTomorrow(calendar.getTimeInMillis())) {
            return "明天";
        }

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

    /**
     * 字符串转long
     *
     * @param date
     * @return long
     */
    public static long getLongDate(String date) {
        // Parses an 8-digit yyyyMMdd string to midnight in the default zone. Any failure,
        // including null input, leaves the result at -1.
        long result = -1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YMD_1);
        try {
            Date d = simpleDateFormat.parse(date);
            if (d != null) {
                result = d.getTime();
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static int getMinute(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.MINUTE);
    }

    public static String formatDateSecond(long milliSeconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(new Date(milliSeconds));
    }

    /**
     * Formats and parses back through the same GMT+8 formatter, which drops the time of day. The
     * result is the start of the day in GMT+8, not in the device zone; any failure returns -1.
     */
    public static long getStartMillsByTime(long time) {
        try {
            SimpleDateFormat sdf = getSdf(YMD_1);
            String dateStr = sdf.format(new Date(time));
            return sdf.parse(dateStr).getTime();
        } catch (Throwable e) {
        }
        return -1;

    }


    /**
     * 格式化日期 转换成今天，明天，昨天
     *
     * @param time 需要格式化的时间 如开播时间
     * @return
     */
    public static String getGivingTimeWeekStr(long time) {
        Calendar compareCalendar = Calendar.getInstance();
        compareCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        if (isSameDay(compareCalendar, timeCalendar)) {
            return "今天";
        }
        // The comparison calendar steps to yesterday here, and adding 2 below lands on tomorrow.
        compareCalendar.add(Calendar.DATE, -1);
        if (isSameDay(compareCalendar, timeCalendar)) {
            return "昨天";
        }
        compareCalendar.add(Calendar.DATE, 2);
        if (isSameDay(compareCalendar, timeCalendar)) {
            return "明天";
        }
        // Other dates get the short weekday name from the default locale.
        return getDateStr(time, PATTERN_E);
    }


    /**
     * A compile-time constant, so getNowTime can use it even though it is declared below that
     * method.
     */
    private static final String KEY_DIFF_SERVER_TIME = "fd_time";


}
