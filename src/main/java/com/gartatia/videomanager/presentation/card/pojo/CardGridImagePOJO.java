/*
 * Grid card of images. getSpanCount treats a spanCount of 0 as one column per image, so 4 images
 * give 4 columns, and in that case it needs list to be non-null.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.TargetAbleImagePOJO;

import java.util.ArrayList;

public class CardGridImagePOJO extends CardPOJO {
    public int spanCount;
    public ArrayList<TargetAbleImagePOJO> list;

    public int getSpanCount() {
        return spanCount == 0 ? list.size() : spanCount;
    }
}
