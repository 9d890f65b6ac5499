/*
 * Ranking card data: a cover image, a target URI, the ranking entries as plain strings, and a
 * header.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;

import java.util.ArrayList;

public class CardRankingPOJO {

    public UniversalImagePOJO cover;
    public String targetUri;
    public ArrayList<String> rankList;
    public CardHeaderPOJO header;
}
