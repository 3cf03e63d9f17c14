/*
 * Turns timestamps into display strings, parses strings into dates, formats elapsed durations and
 * throttles repeated clicks. Inputs come as millisecond longs, second strings or millisecond
 * strings, so each method's unit matters. Most formatters share one static SimpleDateFormat and
 * set a pattern on it before every use. The relative-time methods measure seconds elapsed since
 * the timestamp and pick a wording or pattern by threshold. The calendar-based methods compare the
 * year, month and day of the timestamp with today's. The click throttle keeps the last accepted
 * click time in a static field.
 */
package com.ixvivel.libs.tools;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All methods that use the shared sdf call applyPattern on it before they format or parse.
 * These methods are synchronized on the class, so concurrent calls cannot replace each other's
 * pattern or use the non-thread-safe SimpleDateFormat at the same time. timeFormat builds its own
 * formatter, so it does not need the lock.
 */
public class TimeUtil {
    /**
     * Patterns handed to applyPattern or passed in by callers; FORMAT_DATE is also used to read a
     * timestamp's year from the first four characters of its output.
     */
    public static final String FORMAT_DATE = "yyyy.MM.dd";
    public static final String FORMAT_DATE2 = "yyyy-MM-dd";
    public static final String FORMAT_DATE3 = "MM.dd";
    public static final String FORMAT_DATE4 = "yyyy年MM月dd日";
    public static final String FORMAT_TIME = "HH:mm";
    public static final String FORMAT_DATE_TIME = "yyyy.MM.dd HH:mm";
    public static final String FORMAT_MONTH_DAY_TIME = "MM月dd日 HH:mm";
    public static final String FORMAT_MONTH_DAY_TIME2 = "MM-dd HH:mm";
    public static final String FORMAT_DATE30 = "MM-dd";
    /**
     * Built with the default pattern; after any call it holds whatever pattern that call applied
     * last, so every user applies its own pattern first.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat();

    /**
     * Millisecond time of the last accepted click, shared by both invalidClickInterval overloads;
     * starting at 0 makes the first check pass.
     */
    private static long lastClickTime = 0;


    /**
     * 根据时间戳，返回描述性的时间，如几分钟或几小时前
     *
     * @param timestamp
     * @return
     */
    public static String getDescriptionTimeFromTimestamp(long timestamp) {
        long currentTime = System.currentTimeMillis();
        // Timestamp is in milliseconds; a future timestamp gives a negative gap and falls through
        // to "刚刚".
        long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
        String timeStr = null;
        // Comparisons are strict and divisions truncate: a 7200 s gap is over HOUR and gives
        // 7200/3600 = "2小时前", exactly 60 s still gives "刚刚", and 89 days gives 89/30 = "2个月前".
        if (timeGap > YEAR) {
            timeStr = timeGap / YEAR + "年前";
        } else if (timeGap > MONTH) {
            timeStr = timeGap / MONTH + "个月前";
        } else if (timeGap > DAY) {// 1天以上
            timeStr = timeGap / DAY + "天前";
        } else if (timeGap > HOUR) {// 1小时-24小时
            timeStr = timeGap / HOUR + "小时前";
        } else if (timeGap > MINUTE) {// 1分钟-59分钟
            timeStr = timeGap / MINUTE + "分钟前";
        } else {// 1秒钟-59秒钟
            timeStr = "刚刚";
        }
        return timeStr;
    }

    /**
     * 根据时间戳，返回描述性的时间 ，如22:22 ,12-12  2014-12-12
     *
     * @param timestamp
     * @return
     */
    public static String getDescriptionTimeFromTimestamp2(long timestamp) {
        long currentTime = System.currentTimeMillis();
        // Same thresholds as the method above, but past a day it switches to a date or time
        // pattern, so any gap between 30 days and a year still prints MM-dd.
        long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
        String timeStr = null;
        if (timeGap > YEAR) {
            timeStr = getFormatTimeFromTimestamp(timestamp, FORMAT_DATE2);
        } else if (timeGap > DAY) {// 1天以上
            timeStr = getFormatTimeFromTimestamp(timestamp, FORMAT_DATE30);
        } else if (timeGap > HOUR) {// 1小时-24小时
            timeStr = getFormatTimeFromTimestamp(timestamp, FORMAT_TIME);
        } else if (timeGap > MINUTE) {// 1分钟-59分钟
            timeStr = timeGap / MINUTE + "分钟前";
        } else {// 1秒钟-59秒钟
            timeStr = "刚刚";
        }
        return timeStr;
    }

    /**
     * 根据秒级时间戳，返回  如:10.19
     *
     * @param time
     * @return
     */
    public static synchronized String getFormatDateFromTimestamp(String time) {
        // Turns seconds into milliseconds by appending three zeros to the text, e.g. "1600000000"
        // becomes "1600000000000" before conversion.
        String numTime = time + "000";
        long timestamp = Utils.string2long(numTime);
        sdf.applyPattern(FORMAT_DATE3);
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * 根据秒级时间戳，格式：yyyy.MM.dd 上/下午 HH:mm
     *
     * @param time
     * @return
     */
    public static synchronized String getTimeWithAmOrPm(String time) {
        try {
            // Input is seconds as a string; a non-numeric value throws, is printed, and "" is
            // returned.
            long timestamp = Long.parseLong(time) * 1000;
            sdf.applyPattern(TimeUtil.FORMAT_DATE);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Reads the year by formatting with yyyy.MM.dd and taking the first four characters,
            // then compares it with the current year.
            int year = Utils.string2int(sdf.format(new Date(timestamp)).substring(0, 4));
            if (currentYear == year) {
                sdf.applyPattern(FORMAT_MONTH_DAY_TIME);
            } else {
                sdf.applyPattern(FORMAT_DATE_TIME);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            // Both candidate patterns contain exactly one space, which is replaced by the AM/PM
            // label, e.g. "10月19日 14:30" becomes "10月19日 下午 14:30"; the hour stays in 24-hour
            // form.
            return sdf.format(timestamp).replace(" ", cal.get(Calendar.AM_PM) == 0 ? " 上午 " : " 下午 ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 根据时间戳和格式化字符串(如：yyyy.MM.dd HH:mm)，获取相应时间(yyyy为4位，MM为2位数，dd为2位数的月中日,HH为2位数小时,mm为分钟)，注：还有一些其它符合
     *
     * @param timestamp
     * @param format
     * @return
     */
    public static synchronized String getFormatTimeFromTimestamp(long timestamp,
                                                    String format) {
        // A null or blank format uses the same year rule as getTimeWithAmOrPm: MM月dd日 HH:mm this
        // year, yyyy.MM.dd HH:mm otherwise; any other format goes straight to applyPattern, which
        // throws IllegalArgumentException for an invalid pattern.
        if (format == null || format.trim().equals("")) {
            sdf.applyPattern(TimeUtil.FORMAT_DATE);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int year = Utils.string2int(sdf.format(new Date(timestamp)).substring(0, 4));
            if (currentYear == year) {
                sdf.applyPattern(FORMAT_MONTH_DAY_TIME);
            } else {
                sdf.applyPattern(FORMAT_DATE_TIME);
            }
        } else {
            sdf.applyPattern(format);
        }
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * 根据时间戳返回日期,时间混排：如fmtSeconds = 3600，那么1小时之内显示
     * x分钟前，1个小时之外显示转换后的时间
     *
     * @param timestamp
     * @param fmtSeconds
     * @param format
     * @return
     */
    public static String getMixTimeFromTimestamp(long timestamp,
                                                 long fmtSeconds, String format) {
        long currentTime = System.currentTimeMillis();
        long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
        // The boundary is inclusive: with fmtSeconds = 3600 a gap of exactly 3600 s gives the
        // relative "60分钟前", while 3601 s switches to the formatted date.
        if (timeGap <= fmtSeconds) {
            return getDescriptionTimeFromTimestamp(timestamp);
        } else {
            return getFormatTimeFromTimestamp(timestamp, format);
        }
    }

    /**
     * Durations in seconds for the relative-time thresholds; a month is a fixed 30 days and a year
     * a fixed 365 days.
     */
    private static final int MINUTE = 60;// 秒
    private static final int HOUR = 60 * 60;// 小时
    private static final int DAY = 24 * 60 * 60;// 天
    private static final int MONTH = 30 * 24 * 60 * 60;// 月
    private static final int YEAR = 365 * 24 * 60 * 60;// 年

    /**
     * 根据格式化字符串,获取当前时间的对应时间
     *
     * @param format
     * @return
     */
    public static synchronized String getCurrentTime(String format) {
        // A null or blank format falls back to FORMAT_DATE_TIME; the same fallback is used by the
        // parse and Date-format methods below.
        if (format == null || format.trim().equals("")) {
            sdf.applyPattern(TimeUtil.FORMAT_DATE_TIME);
        } else {
            sdf.applyPattern(format);
        }
        return sdf.format(new Date());
    }

    /**
     * 根据格式化字符串(yyyy.MM.dd HH:mm)获得时间
     *
     * @param strTime
     * @param format
     * @return
     */
    public static synchronized Date getTimeFromString(String strTime, String format) {
        // On a ParseException this returns the current time rather than null, so callers cannot
        // tell a bad string from "now".
        if (format == null || format.trim().equals("")) {
            sdf.applyPattern(TimeUtil.FORMAT_DATE_TIME);
        } else {
            sdf.applyPattern(format);
        }
        Date date = null;
        try {
            date = sdf.parse(strTime);
        } catch (ParseException e) {
            ZLog.i("TimeUtil", "时间转换错误，现在一个当前时间");
            date = new Date();
        }
        return date;
    }

    /**
     * 根据时间对象（Date）和格式（yyyy.MM.dd HH:mm）字符串 转为对应的时间字符串（格式字符串）
     *
     * @param time
     * @param format
     * @return
     */
    public static synchronized String getStringFromTime(Date time, String format) {
        if (format == null || format.trim().equals("")) {
            sdf.applyPattern(TimeUtil.FORMAT_DATE_TIME);
        } else {
            sdf.applyPattern(format);
        }
        return sdf.format(time);
    }

    /**
     * 获取当前星期
     *
     * @return
     */
    public static int getDayInWeek() {
        // Calendar numbers the days 1 for Sunday through 7 for Saturday.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 根据秒级时间戳，上午/下午
     *
     * @param _time
     * @param format
     * @return
     */
    public static synchronized String getTimeWithAP(String _time, String format) {
        try {
            // Input is seconds; the AM/PM label is appended after the formatted text, and a bad
            // number or a null format is caught and yields "".
            long time = Long.parseLong(_time) * 1000;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            sdf.applyPattern(format);//HH:mm
            return sdf.format(time) + " " + (cal.get(Calendar.AM_PM) == 0 ? "上午" : "下午");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 秒转 yyyy-MM-dd格式
     *
     * @param _time
     * @return
     */
    public static synchronized String getDateStringFromTime(String _time) {
        String time = "";
        try {
            // Seconds become milliseconds, then pass through a string and back; if _time is not a
            // number the first parse throws, the empty catch swallows it, and "" is returned.
            time = Long.parseLong(_time) * 1000 + "";
            sdf.applyPattern(TimeUtil.FORMAT_DATE2);
            // DateFormat.format accepts a Number and treats it as epoch milliseconds.
            time = sdf.format(Long.parseLong(time));
        } catch (Exception e) {
        }

        return time;
    }

    /**
     * 秒转 yyyy年MM月dd日格式
     *
     * @param _time
     * @return
     */
    public static synchronized String getDateStringFromTime2(String _time) {
        String time = "";
        try {
            // Same flow as getDateStringFromTime, but with the yyyy年MM月dd日 pattern.
            time = Long.parseLong(_time) * 1000 + "";
            sdf.applyPattern(TimeUtil.FORMAT_DATE4);
            time = sdf.format(Long.parseLong(time));
        } catch (Exception e) {
        }

        return time;
    }

    //秒转 yyyy-MM-dd HH:mm格式
    public static synchronized String getFormatToMinutesTime(String _time) {
        String time = "";
        try {
            // Same seconds-to-milliseconds flow, giving yyyy-MM-dd HH:mm; failures print a stack
            // trace and return "".
            time = Long.parseLong(_time) * 1000 + "";
            sdf.applyPattern("yyyy-MM-dd HH:mm");
            time = sdf.format(Long.parseLong(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    //秒转时间格式
    public static String getStringFromTime(String _time) {
        //统一转换为毫秒
        long timestamp = Long.parseLong(_time) * 1000;
        // The parse above is not caught here, so a non-numeric _time throws NumberFormatException
        // to the caller.
        return getStringFromLongTime(timestamp);
    }

    /**
     * Chooses a pattern by comparing calendar fields of the timestamp with now: an earlier year
     * gives yyyy-MM-dd, an earlier month of this year gives MM-dd, and within the same month the
     * day difference decides.
     */
    public static synchronized String getStringFromLongTime(long timestamp) {
        String time = "";
        try {
            //判断是否为同一天 ,日期
            long currentTime = System.currentTimeMillis();
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timestamp);
            int year1 = cal1.get(Calendar.YEAR);
            int month1 = cal1.get(Calendar.MONTH);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(currentTime);
            int year2 = cal2.get(Calendar.YEAR);
            int month2 = cal2.get(Calendar.MONTH);
            if (year2 > year1) {//不同年 yyyy-MM-dd
                sdf.applyPattern(TimeUtil.FORMAT_DATE2);
                time = sdf.format(timestamp);
            } else {//同年
                // The month test comes before the day test, so with today on March 5 a timestamp
                // on Feb 28 shows "02-28" even if it was yesterday.
                if (month2 > month1) {//不同月 MM-dd
                    sdf.applyPattern(TimeUtil.FORMAT_DATE30);
                    time = sdf.format(timestamp);
                } else {
                    int day1 = cal1.get(Calendar.DAY_OF_MONTH);
                    int day2 = cal2.get(Calendar.DAY_OF_MONTH);
                    // A day difference of 0 gives HH:mm and 1 gives "昨天  HH:mm". Anything else,
                    // including a future day that makes it negative, gives MM-dd HH:mm; for
                    // example, today March 5 and a timestamp of March 4 22:10 give "昨天  22:10".
                    int day = day2 - day1;
                    if (day == 0) {//同一天 HH:mm
                        sdf.applyPattern(TimeUtil.FORMAT_TIME);
                        time = sdf.format(timestamp);
                    } else if (day == 1) {//昨天 HH:mm
                        sdf.applyPattern(TimeUtil.FORMAT_TIME);
                        time = "昨天  " + sdf.format(timestamp);
                    } else {//MM-dd HH:mm
                        sdf.applyPattern(TimeUtil.FORMAT_MONTH_DAY_TIME2);
                        time = sdf.format(timestamp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * 根据毫秒时间戳，格式：HH:mm  MM-dd HH:mm  MM-dd  yyyy-MM-dd
     *
     * @param _time
     * @return
     */
    public static synchronized String getTimeStringFromTime(String _time) {
        try {
            // Unlike getStringFromLongTime, the input is a millisecond string, there is no
            // "yesterday" label, and a difference of zero or less (same day or a later day this
            // month) prints only HH:mm.
            long time = Utils.string2long(_time);
            long currentTime = System.currentTimeMillis();
            //日期
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(time);
            int year1 = cal1.get(Calendar.YEAR);
            int month1 = cal1.get(Calendar.MONTH);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(currentTime);
            int year2 = cal2.get(Calendar.YEAR);
            int month2 = cal2.get(Calendar.MONTH);
            if (year2 > year1) {//不同年 yyyy-MM-dd
                sdf.applyPattern(TimeUtil.FORMAT_DATE2);
                return sdf.format(time);
            } else if (month2 > month1) {//不同月 MM-dd
                sdf.applyPattern(TimeUtil.FORMAT_DATE30);
                return sdf.format(time);
            } else {
                int day1 = cal1.get(Calendar.DAY_OF_MONTH);
                int day2 = cal2.get(Calendar.DAY_OF_MONTH);
                int day = day2 - day1;
                if (day <= 0) {//同一天
                    sdf.applyPattern(TimeUtil.FORMAT_TIME);
                    return sdf.format(time);
                } else {//不是同一天
                    sdf.applyPattern(TimeUtil.FORMAT_MONTH_DAY_TIME2);
                    return sdf.format(time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 根据秒级时间戳，格式：yyyy年MM月dd日 HH:mm 或 MM月dd日 HH:mm
     *
     * @param _time
     * @return
     */
    public static synchronized String formatTime(String _time) {
        String time = "";
        try {
            // Input is seconds; an earlier year includes the year, and every other case (later
            // years included) uses MM月dd日 HH:mm, since the last two branches apply the same
            // pattern.
            long mTime = Long.parseLong(_time) * 1000;
            long currentTime = System.currentTimeMillis();
            //日期
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(mTime);
            int year1 = cal1.get(Calendar.YEAR);
            int month1 = cal1.get(Calendar.MONTH);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(currentTime);
            int year2 = cal2.get(Calendar.YEAR);
            int month2 = cal2.get(Calendar.MONTH);
            if (year2 > year1) {//不同年 yyyy年MM月dd日 HH:mm
                sdf.applyPattern("yyyy年MM月dd日 HH:mm");
                time = sdf.format(mTime);
            } else if (month2 > month1) {//不同月 MM月dd日 HH:mm
                sdf.applyPattern("MM月dd日 HH:mm");
                time = sdf.format(mTime);
            } else {
                sdf.applyPattern("MM月dd日 HH:mm");
                time = sdf.format(mTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * 防止快速点击当前波折时间点
     *
     * @return 当前state
     */
    public static boolean invalidClickInterval() {
        // Uses a 300 ms minimum gap.
        return invalidClickInterval(300);
    }

    /**
     * 防止快速点击当前波折时间点
     *
     * @param MIN_CLICK_INTERVAL
     * @return 当前state
     */
    public static boolean invalidClickInterval(int MIN_CLICK_INTERVAL) {
        // Returns true when the click should be ignored. Only accepted clicks move lastClickTime,
        // so with 300 ms and taps at 0, 200 and 400 ms, the first and third are accepted and the
        // second is rejected. The field is shared by all callers and is not synchronized.
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_INTERVAL) {
            flag = false;
            lastClickTime = System.currentTimeMillis();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 格式化时间
     *
     * @param timeMillis
     * @param pattern    "yyyy-MM-dd"
     * @return
     */

    public static String timeFormat(long timeMillis, String pattern) {
        // A fresh formatter per call, fixed to Locale.CHINA, which affects only locale-dependent
        // fields such as month or weekday names.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(timeMillis));
    }

    //格式化照片拍摄时间 "yyyy-MM-dd"
    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }

    //格式化照片拍摄时间 路径
    public static String formatPhotoDate(String path) {
        // Returns "1970-01-01" when the path does not exist; otherwise it formats the file's
        // last-modified time, which is in milliseconds.
        String date = "1970-01-01";
        File file = new File(path);
        if (file.exists()) {
            long time = file.lastModified();
            date = formatPhotoDate(time);
        }
        return date;
    }

    /**
     * 获取格式化秒转 时间字符串
     *
     * @param seconds
     * @return
     */
    public static synchronized String getSeriousTime(long seconds) {
        String time = "";
        try {
            // Seconds to milliseconds, then formatted as yyyy-MM-dd.
            long timestamp = seconds * 1000;
            sdf.applyPattern("yyyy-MM-dd");
            time = sdf.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * @param time ms
     * @return
     */
    public static String converLongTimeToStr(long time) {
        // Milliseconds to [HH:]MM:SS; hours are not capped at 24 and leftover milliseconds are
        // dropped, e.g. 3,725,000 ms gives "01:02:05" and 65,000 ms gives "01:05".
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;

        long hour = (time) / hh;
        long minute = (time - hour * hh) / mi;
        long second = (time - hour * hh - minute * mi) / ss;

        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        if (hour > 0) {
            return strHour + ":" + strMinute + ":" + strSecond;
        } else {
            return strMinute + ":" + strSecond;
        }
    }

    /**
     * @param time 秒
     * @return
     */
    public static String getTimeToStr(long time) {
        // Seconds to [HH:]MM:SS, with the hour part shown only when it is non-zero, e.g. 3725
        // gives "01:02:05" and 59 gives "00:59".
        long hour = time / 3600;
        long minute = time % 3600 / 60;
        long second = time % 60;

        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        if (hour > 0) {
            return strHour + ":" + strMinute + ":" + strSecond;
        } else {
            return strMinute + ":" + strSecond;
        }
    }

}
