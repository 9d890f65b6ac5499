/*
 * Collects one upload payload: the session, its activity, page and event records, and device data,
 * which Gson turns into the JSON body. Each setter takes a newline-joined string as kept in
 * preferences and parses every line with the matching entity's generate. When that string is null
 * the list is left null.
 */
package com.galvatra.alc.sdk.entity;

import com.google.gson.Gson;
import com.galvatra.alc.sdk.service.DeviceInfo;
import com.galvatra.alc.sdk.service.UploadClient;

import java.util.ArrayList;
import java.util.List;

public class UploadRecordEntity {
    private static final String TAG = UploadClient.class.getSimpleName();
    public long timestamp;
    public SessionEntity session;
    public List<ActivityRecordEntity> activities;
    public List<PageRecordEntity> pages;
    public List<EventRecordEntity> events;
    public DeviceInfo.DeviceInfoData device;
    /**
     * Both flags start false; AlcStoreProvider sets isBegin on the first upload of a session and
     * isEnd on the upload that ends it.
     */
    public boolean isBegin = false;
    public boolean isEnd = false;


    public UploadRecordEntity(SessionEntity session) {
        this.session = session;
    }

    /**
     * A line that ActivityRecordEntity.generate rejects adds a null entry, so the list can hold
     * nulls; "A:10\nB:20" yields two records with durations 10 and 20.
     */
    public void setActivitiesString(String activities) {
        if (activities != null) {
            String[] segments = activities.split("\n");
            List<ActivityRecordEntity> records = new ArrayList<>(segments.length);

            for (String segment : segments) {
                records.add(ActivityRecordEntity.generate(segment));
            }

            this.activities = records;
        }
    }

    public void setPagesString(String pages) {
        if (pages != null) {
            String[] segments = pages.split("\n");
            List<PageRecordEntity> records = new ArrayList<>(segments.length);

            for (String segment : segments) {
                records.add(PageRecordEntity.generate(segment));
            }

            this.pages = records;
        }
    }

    public void setEventString(String events) {
        if (events != null) {
            String[] segments = events.split("\n");
            List<EventRecordEntity> records = new ArrayList<>(segments.length);

            for (String segment : segments) {
                records.add(EventRecordEntity.generate(segment));
            }

            this.events = records;
        }
    }

    public void setDeviceInfo(DeviceInfo.DeviceInfoData info) {
        this.device = info;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
