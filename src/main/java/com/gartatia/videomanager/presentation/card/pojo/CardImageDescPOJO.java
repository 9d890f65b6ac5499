/*
 * Card holding a cover image and a text, plus the id and header it inherits from CardPOJO.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;

public class CardImageDescPOJO extends CardPOJO {
    public UniversalImagePOJO cover; // 封面
    public String text; // 文字描述
}
