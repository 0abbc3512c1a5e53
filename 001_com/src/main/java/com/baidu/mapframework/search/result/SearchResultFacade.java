/*
 * Public front for the search results kept by the SearchResultHolder singleton. Through it callers
 * read stored results, the last error and the last search type, write results, and add or remove
 * Observers. Every method forwards to SearchResultHolder.getInstance(), so the first call of any
 * of them builds the holder, which registers itself as SearchManager's result listener.
 */
package com.baidu.mapframework.search.result;

import java.util.Observable;
import java.util.Observer;

/**
 * 取得检索结果。 <br>
 * 处理后的结果存储在SearchResultHolder中，由其通知到上层。
 * <br>
 */
public final class SearchResultFacade {
	
    // 检索请求目前存在2种结果格式：字符串和对象
	
    public static final int FORMAT_STRING = 0;
    
    public static final int FORMAT_OBJECT = 1;

    private static SearchResultFacade instance;
	
	/**
	 * 检索中心构造类
	 */
	private SearchResultFacade() {
	}

	/**
	 * 单例模式，取得检索中心实例
	 * 
	 * @return SearchResultFacade
	 */
	public static SearchResultFacade getInstance() {
		if (instance == null) {
			instance = new SearchResultFacade();
		}
		return instance;
	}

	/**
	 * 取得某一种检索结果源对象
	 * 
	 * @param searchType
	 *            int 检索结果内容
	 * @param formatType
	 *            int 检索结果格式
	 * @return Object
	 */
	public Object getResult(int searchType, int formatType) {
		// Only FORMAT_OBJECT reads the object slot; any other format, including unknown values,
		// reads the string slot. searchType indexes a 32-slot array, so values outside 0..31 throw
		// ArrayIndexOutOfBoundsException.
		return (FORMAT_OBJECT == formatType) ? SearchResultHolder.getInstance()
				.getResultObject(searchType) : SearchResultHolder.getInstance()
				.getResultString(searchType);
	}

	/**
	 *  如果检索请求在处理过程中发生错误，则该错误标记被置位可以通过这个接口取得错误标志
	 *  
	 * @return int error value
	 */
	public int getLastError() {
		return SearchResultHolder.getInstance().getLastError();
	}

	public int getLastSearchType() {
		return SearchResultHolder.getInstance().getLastSearchType();
	}

	/**
	 * 给检索的结果赋值
	 * 
	 * @param searchType
	 * @param searchResult
	 * @param formatType
	 */
	public void setResult(int searchType, Object searchResult, int formatType) {
		// A string result must really be a String, or ClassCastException is thrown before anything
		// is stored. Any other format stores the object as it is.
		if (formatType == FORMAT_STRING) {
			if (!(searchResult instanceof String))
				throw new ClassCastException();
			SearchResultHolder.getInstance().setResultString(searchType,
					(String) searchResult);
		} else {
			SearchResultHolder.getInstance().setResultObject(searchType,
					searchResult);
		}
	}
	
	public String getErrorMessage(int errorNo) {
		return SearchResultHolder.getInstance().getErrorMessage(errorNo);
	}

	/**
	 * 添加观察者
	 * @param observer
	 */
	public void addObserver(Observer observer) {
		SearchResultHolder.getInstance().addObserver(observer);
	}

	/**
	 * 删除观察者
	 * @param observer
	 */
	public void removeObserver(Observer observer) {
		SearchResultHolder.getInstance().deleteObserver(observer);
	}

	public Observable getObservable() {
		return SearchResultHolder.getInstance();
	}
}
