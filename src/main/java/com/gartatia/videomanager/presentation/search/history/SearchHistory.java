/*
 * Holds one saved search, an integer id and its keyword, and names the two table columns
 * SearchHistoryDbHelper uses.
 */
package com.gartatia.videomanager.presentation.search.history;

public class SearchHistory {
	public static String COLUMN_ID="_id";
	public static String COLUMN_KEYWORD="_keyworld";
	private int id;
	
	private String keyword;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
