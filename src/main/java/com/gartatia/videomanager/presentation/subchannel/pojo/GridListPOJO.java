/*
 * Holds one grid list page: list metadata, a channel header, a separate list of card entities, and
 * the grid's default items in list.
 */
package com.gartatia.videomanager.presentation.subchannel.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;
import com.gartatia.videomanager.presentation.common.pojo.GridListDefaultItemPOJO;

import java.util.ArrayList;

/**
 * Grid list POJO class
 */
public class GridListPOJO {

    public ApiListMetaPOJO meta;
    public ChannelHeaderPOJO header;
    public ArrayList<CardEntity> cards;
    public ArrayList<GridListDefaultItemPOJO> list;

}
