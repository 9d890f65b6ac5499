package com.gartatia.videomanager.data.entity;

import com.google.gson.JsonElement;

public class CardEntity {
    public String id;
    public String type;
    public int span;
    public JsonElement data;

/**
 * Zero means unset, so defaultSpan is returned instead. For example span 0 with defaultSpan 2 gives 2, while span 3
 * gives 3.
 */
public int getSpan(int defaultSpan){
    return span==0?defaultSpan:span;
}

    @Override
    public String toString() {
        return "CardEntity{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", span=" + span +
                ", data=" + data +
                '}';
    }
}
