/*
 * Compares dates by formatting millisecond times as yyyy-MM-dd in the device's default time zone
 * and comparing the strings. Two times count as the same day when their local calendar dates
 * match, whatever their distance in hours.
 */
package com.melrivel.wallpager.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期字符串统一为 yyyy-MM-dd
 */
public class DateUtils {

    private static String format(long millis) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 今天的日期字符串
     */
    public static String getDateStr() {
        return format(System.currentTimeMillis());
    }

    public static boolean isToday(String dateStr) {
        // Null, or a date in any other format, returns false.
        return getDateStr().equals(dateStr);
    }

    /**
     * 两个时间是否在同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        return format(time1).equals(format(time2));
    }

    /**
     * 上次看广告解锁的时间不是今天，可以再看广告
     */
    public static boolean isDifferentDay(long lastTime, long now) {
        // For example, 23:59 one evening and 00:01 the next morning are two minutes apart, yet
        // this returns true.
        return !isSameDay(lastTime, now);
    }
}
