/*
 * Holds one activity visit as a name and a duration, and converts it to and from a single
 * "name:duration" text line so it can be kept in a newline-joined list.
 */
package com.galvatra.alc.sdk.entity;

public class ActivityRecordEntity {
    private static final String SEPARATOR = ":";
    public String name;
    public long duration;

    public ActivityRecordEntity(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    /**
     * Returns null unless the line splits into exactly two parts, so a name containing ":" cannot
     * be read back; "Main:1500" gives name "Main" and duration 1500, and a non-numeric duration
     * makes parseLong throw.
     */
    public static ActivityRecordEntity generate(String line) {
        ActivityRecordEntity activityRecord = null;
        String[] segments = line.split(SEPARATOR);

        if (segments.length != 2) {
            return activityRecord;
        }

        String name = segments[0];
        long duration = Long.parseLong(segments[1]);

        activityRecord = new ActivityRecordEntity(name, duration);

        return activityRecord;
    }

    @Override
    public String toString() {
        return name + SEPARATOR + Long.toString(duration);
    }

}
