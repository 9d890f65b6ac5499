/*
 * Abstract base for cards, adding an id and a header to the target fields of BaseTargetPOJO.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

public abstract class CardPOJO extends BaseTargetPOJO {

    public String id;
    public CardHeaderPOJO header;
}
