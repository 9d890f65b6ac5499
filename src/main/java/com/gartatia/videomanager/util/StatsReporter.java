/*
 * Sends analytics events through Umeng's MobclickAgent, each with a small map of string
 * attributes. The screen-entry events carry the hour of day; the others carry the filter name, the
 * MV position, or the MV list type and row. Every method builds a new map per call, so no state is
 * shared between events. Numbers are turned into strings because the map holds only strings.
 */
package com.gartatia.videomanager.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events with a value, sent through Umeng like the app's other events.
 */
public class StatsReporter {

    /** Hour of the day (0-23) at the moment of the call. */
    private static String hourOfDay() {
        // Calendar.getInstance uses the device's default time zone, so the hour is local. A call
        // at 21:30 reports "21".
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /** The main screen was entered; reports the hour of day. */
    public static void reportEntryTime(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hour", hourOfDay());
        // Each event id is a fixed string, so all calls of one method are counted under the same
        // event.
        MobclickAgent.onEvent(context, "do_entry_time_100", map);
    }

    /** The play screen was opened; reports the hour of day. */
    public static void reportPlayerTime(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hour", hourOfDay());
        MobclickAgent.onEvent(context, "do_player_time_100", map);
    }

    /** A filter was picked in the recorder; reports its name. */
    public static void reportFilterSelected(Context context, String filterName) {
        Map<String, String> map = new HashMap<String, String>();
        // The name is put in the map as given; a null name goes in as a null value.
        map.put("filter", filterName);
        MobclickAgent.onEvent(context, "do_filter_selected_100", map);
    }

    /** Encoding was started with the MV at this position. */
    public static void reportMvSelected(Context context, int position) {
        Map<String, String> map = new HashMap<String, String>();
        // The position is sent as text, so 3 becomes "3".
        map.put("position", String.valueOf(position));
        MobclickAgent.onEvent(context, "do_mv_selected_100", map);
    }

    /** An MV row was tapped; reports the list kind and the row. */
    public static void reportMvClick(Context context, int mvType, int position) {
        Map<String, String> map = new HashMap<String, String>();
        // Both values are separate attributes of one event. Type 2 and row 5 send type "2" and
        // position "5" together.
        map.put("type", String.valueOf(mvType));
        map.put("position", String.valueOf(position));
        MobclickAgent.onEvent(context, "do_mv_click_100", map);
    }
}
