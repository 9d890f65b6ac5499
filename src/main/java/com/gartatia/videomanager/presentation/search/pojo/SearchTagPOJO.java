/*
 * Response body listing search tags, each carrying only its name.
 */
package com.gartatia.videomanager.presentation.search.pojo;

import java.util.List;

public class SearchTagPOJO {
	public List<SearchTag>list;
	
	public class SearchTag{
		public String tagname;
	}
}
