/*
 * Card whose only content beyond CardPOJO's id and header is one cover image.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;

public class CardImagePOJO extends CardPOJO {
    public UniversalImagePOJO cover; // 封面
}
