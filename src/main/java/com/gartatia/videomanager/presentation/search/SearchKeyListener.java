package com.gartatia.videomanager.presentation.search;

/**
 * Receives keyword taps, searches, history clearing and the more-hot-tags action from the tag
 * views.
 */
public interface SearchKeyListener {
	/**
	 * 点击的回调
	 * @param keyword
	 */
	void onTagSelected(String keyword);
	
	/**
	 * 点击后请求以后
	 * @param keyword
	 */
	void onSearchKey(String keyword);
	
	/**
	 *清除历史操作
	 */
	void onClearHistory();
	/**
	 * 点击可能勾搭key
	 * @param keyword
	 */
	void onTagClick(String keyword);
	
	/**
	 * 点击更多热门标签搜索操作
	 * */
	void onMoreHot();
}
