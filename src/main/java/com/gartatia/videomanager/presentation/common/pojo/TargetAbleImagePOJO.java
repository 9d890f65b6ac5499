/*
 * Image with a span that can also be opened as a target; a span of 0 falls back to getSpan's
 * argument.
 */
package com.gartatia.videomanager.presentation.common.pojo;

public class TargetAbleImagePOJO extends BaseTargetPOJO {
    public int span;
    public UniversalImagePOJO cover;

    public int getSpan(int defaultValue) {
        return span != 0 ? span : defaultValue;
    }
}
