/*
 * Turns a stored timestamp into a short age label. It tries the full date-time pattern first and
 * then the date-only pattern, both read in the device's default time zone.
 */
package com.sollavik.mobile.topnews.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * Lengths in milliseconds, so they compare directly with the difference of two epoch times.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Describes how long ago a local time ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") was:
     * "刚刚" under a minute (or in the future), then "N分钟前", "N小时前", "N天前" up to 30 days,
     * and the date "yyyy-MM-dd" beyond. Text that does not parse is returned unchanged.
     */
    public static String getDateDiff(String time) {
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        Date date = parse(time, "yyyy-MM-dd HH:mm:ss");
        // Date-only text fails the first pattern, so it gets this second attempt.
        if (date == null) {
            date = parse(time, "yyyy-MM-dd");
        }
        if (date == null) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            // Integer division truncates. For example, 125 minutes is 7,500,000 ms, divided by
            // 3,600,000 gives "2小时前".
            return diff / HOUR + "小时前";
        }
        if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static Date parse(String time, String pattern) {
        try {
            // A fresh formatter per call means no SimpleDateFormat instance is shared between
            // threads. The text is trimmed, so surrounding spaces do not break parsing.
            return new SimpleDateFormat(pattern).parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
