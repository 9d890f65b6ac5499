/*
 * Tracks the running collection session as an id, a last-touched time, a summed duration and an
 * item count, and stores it as one colon-joined line. generate parses that line back, and reset
 * clears the counters but keeps the id. The no-argument constructor starts a new session with a
 * generated id at the current time.
 */
package com.galvatra.alc.sdk.entity;

import android.util.Log;

import com.galvatra.alc.sdk.util.IdGenerator;

public class SessionEntity {

    private static final String SEPARATOR = ":";
    public String sid;
    public long timestamp;
    public long duration;
    public int itemCount;

    public SessionEntity() {
        this(IdGenerator.generate(), System.currentTimeMillis(), 0, 0);
    }

    public SessionEntity(String sid, long timestamp, long duration, int itemCount) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.duration = duration;
        this.itemCount = itemCount;
    }

    /**
     * Returns null unless the line has exactly four colon-separated parts, so an sid containing
     * ":" cannot be read back; "ab:1000:500:3" gives timestamp 1000, duration 500 and count 3.
     */
    public static SessionEntity generate(String line) {
        SessionEntity sessionEntity = null;
        String[] segments = line.split(SEPARATOR);

        Log.d("Alc", String.format("raw %s %d !", line, segments.length));

        if (segments.length != 4) {
            return sessionEntity;
        }

        String sid = segments[0];
        long timestamp = Long.parseLong(segments[1]);
        long duration = Long.parseLong(segments[2]);
        int itemCount = Integer.parseInt(segments[3]);
        sessionEntity = new SessionEntity(sid, timestamp, duration, itemCount);

        return sessionEntity;
    }

    /**
     * The sid is kept, so uploads after a reset still share the same session id.
     */
    public void reset() {
        this.duration = 0;
        this.itemCount = 0;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return sid + SEPARATOR
                + Long.toString(timestamp) + SEPARATOR
                + Long.toString(duration) + SEPARATOR
                + Integer.toString(itemCount);
    }

}
