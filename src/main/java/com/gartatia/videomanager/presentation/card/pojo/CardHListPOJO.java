/*
 * Data for a horizontal list card: a header, the item height in dp, and items that each add a
 * title to a targetable image.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.TargetAbleImagePOJO;

import java.util.ArrayList;

public class CardHListPOJO {

    public class ListItem extends TargetAbleImagePOJO {
        public String title;
    }


    public CardHeaderPOJO header;

    public int itemHeightDP;
    public ArrayList<ListItem> list;
}
