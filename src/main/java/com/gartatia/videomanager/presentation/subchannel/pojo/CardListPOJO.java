/*
 * Plain holder for one card list: its list metadata, a menu, the channel header and the card
 * entities, all as public mutable fields.
 */
package com.gartatia.videomanager.presentation.subchannel.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMenuPOJO;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

/**
 * Card list POJO class
 */
public class CardListPOJO {

    public ApiListMetaPOJO meta;
    public ApiListMenuPOJO menu;
    public ChannelHeaderPOJO header;
    public ArrayList<CardEntity> list;

}
