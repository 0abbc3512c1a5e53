/*
 * Singleton front for search. Observer registration is passed straight to SearchResultFacade, and
 * search wraps its arguments in a KeywordSearchWrapper that SearchRequestManager runs as a
 * suggestion request.
 */
package com.baidu.baidumaps.common.search;

import com.baidu.mapframework.query.KeywordSearchWrapper;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 查询搜索管理器
 * 
 */
public class SearchManager {
	private static SearchManager instance = null;

	private ArrayList<String> keywords = null;
	private SearchManager() {
	}

	/**
	 * 
	 * 
	 * @return 数据服务管理对象
	 */
	public static SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();

		}
		return instance;
	}

	/**
	 * 添加观察者
	 * 
	 */

	public void addObserver(Observer obser) {
		SearchResultFacade.getInstance().addObserver(obser);
	}

	/**
	 * 删除观察者
	 * 
	 */

	public void removeObserver(Observer obser) {
		SearchResultFacade.getInstance().removeObserver(obser);
	}

	/**
	 * 检索，用于获取自动联想结果
	 * 
	 */
	public boolean search(String keyword, int type, int cityid,
			MapBound mapbound, int mapLevel, Point loc, String highLightFlag) {
		// keyword must not be null; it is trimmed first, so the length checks apply to the trimmed
		// text.
		keyword = keyword.trim();
		// Empty or over 99 characters returns false without sending a request; for example "  cafe
		// " trims to length 4 and goes through.
		if (keyword.length() == 0 || keyword.length() > 99) {
			return false;
		}

		KeywordSearchWrapper searchWrapper = new KeywordSearchWrapper(keyword,
				type, cityid, mapbound, mapLevel, loc, highLightFlag);
		// The return value is whatever runSuggestion reports for this wrapper.
		return com.baidu.mapframework.query.SearchRequestManager.getInstance().runSuggestion(searchWrapper);
	}

	/**
	 * Always returns false; no field or argument affects the result.
	 */
	public boolean isEnabled() {
		return false;
	}
}
