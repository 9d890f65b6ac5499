/*
 * Album card data: a header and a list of targetable pictures; it does not extend CardPOJO.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.TargetAbleImagePOJO;

import java.util.ArrayList;

public class CardPictureAlbumPOJO {
    public CardHeaderPOJO header;
    public ArrayList<TargetAbleImagePOJO> pics;
}
