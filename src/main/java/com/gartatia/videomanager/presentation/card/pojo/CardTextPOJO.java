/*
 * Card whose content is a single text string, on top of CardPOJO's id and header.
 */
package com.gartatia.videomanager.presentation.card.pojo;

public class CardTextPOJO extends CardPOJO {

    public String content;

}
