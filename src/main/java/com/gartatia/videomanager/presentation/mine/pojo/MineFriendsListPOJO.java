/*
 * One page of friend cards as a list of card entities, plus meta whose next link leads to the
 * following page.
 */
package com.gartatia.videomanager.presentation.mine.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class MineFriendsListPOJO {
    public ArrayList<CardEntity> list;
    public ApiListMetaPOJO meta;
}
