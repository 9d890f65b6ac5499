/*
 * Records a named event with its creation time and string-valued parameters, and turns it to and
 * from JSON with Gson so each event fits on one stored line.
 */
package com.galvatra.alc.sdk.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class EventRecordEntity {
    public long timestamp;
    public String event;
    public Map<String, String> params;

    /**
     * The timestamp is taken at construction; params stays null when jsonParams is null, otherwise
     * Gson reads the JSON object into a string map.
     */
    public EventRecordEntity(String event, String jsonParams) {
        this.event = event;
        this.timestamp = System.currentTimeMillis();
        if (jsonParams != null) {
            params = new Gson().fromJson(jsonParams, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }

    public static EventRecordEntity generate(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, EventRecordEntity.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
