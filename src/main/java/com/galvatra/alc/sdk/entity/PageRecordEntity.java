/*
 * Records a page visit by path, duration and optional string parameters, and turns it to and from
 * JSON with Gson so each record fits on one stored line.
 */
package com.galvatra.alc.sdk.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PageRecordEntity {
    public long duration;
    public String path;
    public Map<String, String> params;

    /**
     * params stays null when no JSON is given; otherwise Gson parses the JSON object into a map of
     * strings.
     */
    public PageRecordEntity(String path, long duration, String jsonParams) {
        this.path = path;
        this.duration = duration;
        if (jsonParams != null) {
            params = new Gson().fromJson(jsonParams, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }

    public static PageRecordEntity generate(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PageRecordEntity.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
