/*
 * Response body of a search request: the result items, list metadata, and the tabs offered for the
 * keyword, each with a title and a URL.
 */
package com.gartatia.videomanager.presentation.search.pojo;

import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;
import com.gartatia.videomanager.presentation.common.pojo.GridListDefaultItemPOJO;

import java.util.ArrayList;

public class SearchResultPOJO {
	
	public ArrayList<GridListDefaultItemPOJO>list;
	
	public ApiListMetaPOJO meta;
	
	public ArrayList<SearchTab> tab;
	
	public class SearchTab{
		public String title;
		public String url;
	}
}
