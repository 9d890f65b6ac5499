/*
 * Grid list item that adds a span, a cover image and a card to the URL-or-type target it inherits.
 */
package com.gartatia.videomanager.presentation.common.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;

public class GridListDefaultItemPOJO extends BaseTargetPOJO {
    public int span;
    public UniversalImagePOJO cover;
    public CardEntity card;

    /**
     * A span of 0, the unset int default, falls back: getSpan(2) returns 2 when span is 0 and 3
     * when span is 3.
     */
    public int getSpan(int defaultValue) {
        return span != 0 ? span : defaultValue;
    }

    @Override
    public String toString() {
        return "GridListDefaultItemPOJO{" +
                "cover=" + cover +
                ", span=" + span +
                ", card=" + card +
                '}';
    }
}
