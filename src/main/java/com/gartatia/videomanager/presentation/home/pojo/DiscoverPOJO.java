/*
 * Holds one page of a discover listing: paging meta, card entities, a header for the list and grid
 * items. It has the same shape as NewestPOJO.
 */
package com.gartatia.videomanager.presentation.home.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.card.pojo.CardHeaderPOJO;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;
import com.gartatia.videomanager.presentation.common.pojo.GridListDefaultItemPOJO;

import java.util.ArrayList;

public class DiscoverPOJO {
	public ApiListMetaPOJO meta;
	public ArrayList<CardEntity> cards;
	public CardHeaderPOJO listHeader;

	public ArrayList<GridListDefaultItemPOJO> list;
}
