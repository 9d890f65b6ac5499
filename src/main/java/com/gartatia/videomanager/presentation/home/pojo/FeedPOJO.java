/*
 * Holds one feed page: paging meta plus a list of card entities.
 */
package com.gartatia.videomanager.presentation.home.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class FeedPOJO {
	public ApiListMetaPOJO meta;
	public ArrayList<CardEntity> list;
}
