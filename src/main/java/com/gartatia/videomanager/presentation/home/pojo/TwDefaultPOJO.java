/*
 * Holds everything one page response can carry: paging meta, grid items, person and topic cards,
 * banner headers, ChannelItem tags and a single TwTopicPOJO.
 */
package com.gartatia.videomanager.presentation.home.pojo;

import com.gartatia.videomanager.presentation.card.pojo.TwCardHeaderPOJO;
import com.gartatia.videomanager.presentation.card.pojo.TwCardPersonPOJO;
import com.gartatia.videomanager.presentation.card.pojo.TwCardTopicPOJO;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;
import com.gartatia.videomanager.presentation.subchannel.beans.ChannelItem;

import java.util.ArrayList;

public class TwDefaultPOJO {
    public ApiListMetaPOJO meta;
    public ArrayList<TwGridListDefaultItemPOJO> list;
    public ArrayList<TwCardPersonPOJO> persons;
    public ArrayList<TwCardTopicPOJO> topics;
    public ArrayList<TwCardHeaderPOJO> banner;
    /**
     * Tags arrive as ChannelItem objects, the same type HorizontalScrollTitle builds its tabs
     * from.
     */
    public ArrayList<ChannelItem> tags;
    public TwTopicPOJO topic;
}
