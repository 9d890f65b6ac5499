package com.gartatia.videomanager.presentation.search;

/**
 * Receives keyword taps, searches, typed keywords, loaded recommendations and the more-hot-tags
 * action from the search views.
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
	 * 推荐词加载完成
	 */
	void onRecommendationsLoaded();
	/**
	 * 输入框文字改变或被点击时，加载推荐词
	 * @param keyword
	 */
	void onKeywordInput(String keyword);
	
	/**
	 * 点击更多热门标签搜索操作
	 * */
	void onMoreHot();
}
