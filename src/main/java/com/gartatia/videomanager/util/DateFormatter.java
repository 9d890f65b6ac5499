/*
 * Both public methods turn seconds into milliseconds, build a Calendar for the message time and
 * test cases from nearest to farthest, returning at the first match. isSameDay and isSameYear
 * compare Calendar fields against the current clock in the default time zone. format builds a new
 * SimpleDateFormat with Locale.CHINA for each call.
 */
package com.gartatia.videomanager.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's message times into the text the message screens show. The server sends Unix
 * time in seconds (MessagePOJO.DialogSummary.lastTime, DialogItem.timestamp).
 */
public class DateFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Time of a message in the message list and in a row's author header, relative to now:
     * "刚刚" under a minute, "N分钟前" under an hour, "N小时前" earlier today, "昨天 HH:mm" for
     * yesterday, "MM-dd HH:mm" within this year, "yyyy-MM-dd" before.
     */
    public static String formatTime(long seconds) {
        // Multiplied as long so large second values do not overflow int.
        long time = seconds * 1000L;
        long now = System.currentTimeMillis();
        long diff = now - time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The diff >= 0 checks send future times (clock skew) past the relative labels to the date
        // formats. Example: 90 s ago gives diff 90000, which is 1 minute, so "1分钟前".
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        // Example: 5 h ago on the same calendar day gives "5小时前"; at 02:00 the same 5 h falls on
        // yesterday and gives "昨天 21:00".
        if (diff >= 0 && isSameDay(calendar, now, 0)) {
            return (diff / HOUR) + "小时前";
        }
        if (isSameDay(calendar, now, -1)) {
            return "昨天 " + format("HH:mm", time);
        }
        if (isSameYear(calendar, now)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Text of the time separator rows inside a dialog: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "MM月dd日 HH:mm" within this year, "yyyy年MM月dd日 HH:mm" before.
     */
    public static String formatTimeline(long seconds) {
        long time = seconds * 1000L;
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (isSameDay(calendar, now, 0)) {
            return format("HH:mm", time);
        }
        if (isSameDay(calendar, now, -1)) {
            return "昨天 " + format("HH:mm", time);
        }
        if (isSameYear(calendar, now)) {
            return format("MM月dd日 HH:mm", time);
        }
        return format("yyyy年MM月dd日 HH:mm", time);
    }

    /**
     * True if calendar falls on the day that is dayOffset days from the day of now.
     */
    private static boolean isSameDay(Calendar calendar, long now, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        // Adding -1 day on 1 January rolls back to 31 December of the year before, so comparing
        // the year as well as the day of year still matches yesterday.
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        return day.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(Calendar calendar, long now) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    private static String format(String pattern, long time) {
        // A new instance on every call, because SimpleDateFormat is not thread-safe to share.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
